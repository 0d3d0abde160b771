package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Stand-in for the FFmpegMediaMetadataRetriever library (video metadata and frame grabber with
 * its own native FFmpeg), which is not served here. It keeps the members AofRegenFile calls and
 * hands them on to Android's own MediaMetadataRetriever, which reads the same keys.
 */
public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_VIDEO_WIDTH =
            String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    public static final String METADATA_KEY_VIDEO_HEIGHT =
            String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    public static final String METADATA_KEY_VIDEO_ROTATION =
            String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    public static final String METADATA_KEY_DURATION =
            String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION);

    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    /** A file path, or "/proc/<pid>/fd/<fd>" of an open descriptor. */
    public void setDataSource(String path) {
        mRetriever.setDataSource(path);
    }

    public String extractMetadata(String key) {
        // Keys here are Android's numeric codes as text, not FFmpeg names; other strings throw
        // NumberFormatException.
        return mRetriever.extractMetadata(Integer.parseInt(key));
    }

    /** timeUs < 0 gives any representative frame. */
    public Bitmap getFrameAtTime(long timeUs) {
        return mRetriever.getFrameAtTime(timeUs);
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (Exception e) {
            // nothing to free
        }
    }
}
