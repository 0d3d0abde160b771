/*
 * Reads an MJPEG stream over HTTP and turns each part into a Bitmap. getStream opens a connection
 * with no proxy and wraps its body in a 400100-byte buffer. getBitmap then marks the buffer, finds
 * the image start marker, and parses the part header before it for Content-Length. It rewinds and
 * reads exactly that many bytes for BitmapFactory. The HTTP connection is static, so all instances
 * share one: opening a new stream disconnects the previous one, and releaseStream on any instance
 * closes it.
 */
package com.fenveno.pixproapp_common_liveview.frg_glliveview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenveno.AofConstants;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Properties;

public class AofJPEGStream extends DataInputStream
{
    /**
     * Fixed block size used by getBitmap to discard backlog once a frame has been decoded.
     * mlastContentLength stays 0 until the first frame, and while it is 0 no skipping happens.
     */
    private final int SKIP_FRAME_LENGTH = 192000;
    private int mlastContentLength;
    private static HttpURLConnection mHttpConnection = null;

    private AofJPEGStream(InputStream in)
    {
        // The buffer size matches the mark limit and the scan limit used below, so reset can
        // return to the mark after a search through a whole part.
        super(new BufferedInputStream(in, 400100));
    }

    public void releaseStream()
    {
        if(mHttpConnection!=null)
        {
            mHttpConnection.disconnect();
            mHttpConnection = null;
        }
    }

    /** url에 있는 mjpeg 스트리밍 영상이 출력되는 스트림을 받아 AofJPEGStream으로 구성하고 이를 반환한다.
     *
     * @param url
     * @return
     */
    public static AofJPEGStream getStream(String url)
    {
        AofJPEGStream ret = null;

        try
        {
            if(mHttpConnection!=null)
                mHttpConnection.disconnect();

            if(url!=null)
            {
                mHttpConnection = (HttpURLConnection)(new URL(url)).openConnection(Proxy.NO_PROXY);
                mHttpConnection.setRequestProperty("User-Agent", "AOF LiveView");
                // Returns null when url is null or when opening or reading the connection throws;
                // the exception is only printed.
                ret = new AofJPEGStream(mHttpConnection.getInputStream());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Properties.load reads a header line such as "Content-Length: 1234" as key and value. When
     * that line is absent, getProperty gives null and parseInt throws NumberFormatException. The
     * length is then found by scanning forward from the current position for the end marker and
     * adding the marker's length, so it counts every byte up to and including the marker.
     */
    private int parseContentLength(byte[] header)
    {
        int ret = -1;

        ByteArrayInputStream headerIn = new ByteArrayInputStream(header);
        Properties props = new Properties();

        try
        {
            props.load(headerIn);
            ret = Integer.parseInt(props.getProperty("Content-Length"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            ret = getSeqeunceInStream(this, AofConstants.END_OF_FILE) + AofConstants.END_OF_FILE.length;
        }

        return ret;
    }

    /**
     * Reads byte by byte, at most 400100 bytes, and returns the offset of the match's first byte
     * from where reading started. The stream is left just past the match. For a two-byte seq whose
     * last byte is read at i=5 the result is 4. The result is -1 when nothing matches within the
     * limit or a read fails, including at end of stream. On a mismatch idx goes back to 0.
     */
    private int getSeqeunceInStream(DataInputStream dIn, byte[] seq)
    {
        int ret = -1;
        int ch;

        int idx = 0;

        try
        {
            for(int i=0; i<400100; i++)
            {
                // The cast turns the 0..255 value back into a signed byte so it can compare equal
                // with elements of the byte array.
                ch = (byte) dIn.readUnsignedByte();

                if(ch==seq[idx])
                {
                    idx++;

                    if(idx==seq.length)
                    {
                        ret = i - (seq.length-1);
                        break;
                    }
                }
                else
                    idx = 0;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public Bitmap getBitmap()
    {
        Bitmap ret = null;

        try
        {
            // Backlog skip, traced: with 500000 bytes available and a block of 192000, the loop
            // counts two blocks (384000) and one is taken back. That skips 192000 bytes and leaves
            // 308000. The end-marker scan then moves reading to just past the next marker.
            int losingfrdcnt = available();
            if(mlastContentLength != 0 && losingfrdcnt > mlastContentLength )
            {
                int skipframe = 0;

                while(losingfrdcnt > mlastContentLength)
                {
                    losingfrdcnt -= mlastContentLength;
                    skipframe += mlastContentLength;
                }

                skipframe -= mlastContentLength;
                skipBytes(skipframe >= 0 ? skipframe : 0);
                getSeqeunceInStream(this, AofConstants.END_OF_FILE);
            }

            // The mark lets the stream rewind here twice: once to read the header and once to read
            // the image.
            mark(400100);

            // JPEG 파일의 헤더 시작 위치를 찾는다.
            int headerIdx = getSeqeunceInStream(this, AofConstants.START_OF_IMAGE);

            // 0 means the marker is at the very start and -1 means it was not found; neither
            // returns a frame.
            if(headerIdx>0)
            {
                // 헤더의 내용을 읽는다.
                reset();
                byte[] header = new byte[headerIdx];
                // Reading the header leaves the stream at the image start, which is where the
                // fallback scan in parseContentLength begins.
                readFully(header);

                // 이미지 데이터의 길이를 확인한다.
                int contentLength = parseContentLength(header);

                // A length outside 1..400100 gives no bitmap for this call.
                if(contentLength > 0 && contentLength <= 400100)
                {
                    // 전체 데이터를 읽는다.
                    reset();
                    byte[] imgBuf = new byte[contentLength];
                    skipBytes(headerIdx);
                    readFully(imgBuf);
                    // From the first decoded frame on, the backlog check at the top of this method
                    // is active.
                    mlastContentLength = SKIP_FRAME_LENGTH;

                    ByteArrayInputStream imgIn = new ByteArrayInputStream(imgBuf);
                    ret = BitmapFactory.decodeStream(imgIn);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }
}
