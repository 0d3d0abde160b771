package com.fenveno.pixproapp_common_liveview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the thumbnail of the camera's latest capture for the live-view thumbnail button. The url
 * (from the activity) asks the camera for its latest file. The camera answers with the thumbnail
 * itself (a JPEG) or with its file list (XML, as playback reads it); from a list the first file's
 * thumbnail is fetched: its path with the extension ".thm", asked with the list's account query.
 */
public class AofLvLoadLatestThumbnail extends AsyncTask<String, Boolean, Bitmap>
{
    private static final String TAG = "[AofLvLoadLatestThumbnail] ";
    private static final int TIMEOUT_MS = 5000;
    /**
     * Only the first match is used, with surrounding whitespace trimmed: "<fpath>
     * /DCIM/100/IMG_0001.JPG </fpath>" gives "/DCIM/100/IMG_0001.JPG".
     */
    private static final Pattern FILE_PATH = Pattern.compile("<fpath>\\s*([^<]+?)\\s*</fpath>", Pattern.CASE_INSENSITIVE);

    public interface IAofLoadThumbState
    {
        void onPreExecute();

        void checkFileType(boolean isVideo);

        void onCancelled();

        /** thumbnail is null when nothing could be loaded. */
        void onDownloadFinish(Bitmap thumbnail);
    }

    private final String mIp;
    private final int mWidth;
    private final int mHeight;
    private final IAofLoadThumbState mListener;

    /** encryptKey is the account part of the url's query, which the thumbnail request reuses. */
    public AofLvLoadLatestThumbnail(String ip, String encryptKey, int width, int height, IAofLoadThumbState listener)
    {
        mIp = ip;
        mWidth = width;
        mHeight = height;
        mListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        mListener.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... urls)
    {
        try {
            byte[] body = Aof_HttpGet(urls[0]);
            // A JPEG is recognised by its first two bytes, 0xFF 0xD8, the same as
            // AofConstants.START_OF_IMAGE.
            if (!Aof_IsJpeg(body)) {
                Matcher m = FILE_PATH.matcher(new String(body, "UTF-8"));
                if (!m.find() || isCancelled())
                    return null;
                String path = m.group(1);
                String lower = path.toLowerCase();
                // Photo or video is decided from the extension alone, in any case; the flag
                // reaches the listener on the UI thread.
                publishProgress(lower.endsWith(".mp4") || lower.endsWith(".mov"));
                int dot = path.lastIndexOf('.');
                body = Aof_HttpGet("http://" + mIp + (dot > 0 ? path.substring(0, dot) : path) + ".thm"
                        + urls[0].substring(urls[0].indexOf('?')));
            }
            Bitmap image = BitmapFactory.decodeByteArray(body, 0, body.length);
            if (image == null)
                return null;
            // The image is scaled and centre-cropped to exactly mWidth x mHeight.
            Bitmap thumb = ThumbnailUtils.extractThumbnail(image, mWidth, mHeight);
            // The source is recycled only when a new bitmap was made, because the returned one may
            // be the source itself.
            if (thumb != image)
                image.recycle();
            return thumb;
        } catch (IOException e) {
            Aof_LogCat.flow_e(TAG, "thumbnail not loaded: " + e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Boolean... isVideo)
    {
        mListener.checkFileType(isVideo[0]);
    }

    @Override
    protected void onPostExecute(Bitmap thumbnail)
    {
        mListener.onDownloadFinish(thumbnail);
    }

    /**
     * When the task is cancelled, this runs instead of onPostExecute, and the result is not passed
     * on.
     */
    @Override
    protected void onCancelled(Bitmap thumbnail)
    {
        mListener.onCancelled();
    }

    private static boolean Aof_IsJpeg(byte[] data)
    {
        return data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8;
    }

    private static byte[] Aof_HttpGet(String url) throws IOException
    {
        // This is a direct connection that skips any proxy set on the phone, so requests go
        // straight to the camera's address.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status but 200 becomes an IOException, so the caller reports no thumbnail.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read gives -1 at the end of the body.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            // This runs on success and on failure, so no connection is left open.
            conn.disconnect();
        }
    }
}
