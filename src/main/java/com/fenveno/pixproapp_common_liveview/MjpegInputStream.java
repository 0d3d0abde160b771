package com.fenveno.pixproapp_common_liveview;

import android.graphics.Bitmap;

import com.fenveno.pixproapp_common_liveview.frg_glliveview.AofJPEGStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * The camera's live MJPEG stream read frame by frame, for MjpegView and the GL live view.
 * AofJPEGStream does the reading (HTTP connection, part header, Content-Length, backlog skipping);
 * this class adds what the two readers count on: a read error or the end of the stream is thrown
 * as an IOException, so they can report a lost stream.
 */
public class MjpegInputStream extends DataInputStream
{
    /** AofJPEGStream keeps one connection for all its streams; only the newest stream owns it. */
    private static MjpegInputStream mCurrent = null;

    private final AofJPEGStream mJpegStream;
    /** Size of the last frame read, for mapping a point on the view to the camera's picture. */
    private volatile int mFrameWidth = 0;
    private volatile int mFrameHeight = 0;

    private MjpegInputStream(AofJPEGStream in)
    {
        super(in);
        mJpegStream = in;
    }

    /**
     * Opens the stream at url; null when the camera does not answer. AofJPEGStream's buffer (400100
     * bytes) also bounds the frame size, so frameBufSize is not used.
     */
    public static MjpegInputStream create(String url, int frameBufSize)
    {
        AofJPEGStream in = AofJPEGStream.getStream(url);
        if (in == null)
            return null;
        // This is synchronized with stop, so stopping an older stream cannot release the
        // connection this new one shares.
        synchronized (MjpegInputStream.class) {
            mCurrent = new MjpegInputStream(in);
            return mCurrent;
        }
    }

    /**
     * Blocks for the next frame. null means the frame was skipped (no header, too large, or not a
     * JPEG); a read that fails or finds the end of the stream throws.
     */
    public Bitmap readMjpegFrame() throws IOException
    {
        Bitmap frame = mJpegStream.getBitmap();
        // The probe runs only when no byte is buffered, so a skipped frame with more data waiting
        // returns null without blocking.
        if (frame == null && mJpegStream.available() == 0) {
            // getBitmap hides its read errors: a stream that has ended or broken fails here again.
            mJpegStream.mark(1);
            if (mJpegStream.read() < 0)
                throw new EOFException("live stream ended");
            mJpegStream.reset();
        }
        if (frame != null) {
            mFrameWidth = frame.getWidth();
            mFrameHeight = frame.getHeight();
        }
        return frame;
    }

    /** 0 until a frame has been read. */
    public int getFrameWidth()
    {
        return mFrameWidth;
    }

    public int getFrameHeight()
    {
        return mFrameHeight;
    }

    /** Drops the connection, which also ends a read blocked on another thread. */
    public void stop()
    {
        synchronized (MjpegInputStream.class) {
            // An older stream leaves the shared connection to the newest one and only closes
            // itself.
            if (mCurrent == this) {
                mJpegStream.releaseStream();
                mCurrent = null;
            }
        }
        try {
            close();
        } catch (IOException e) {
            Aof_LogCat.flow_e("[MjpegInputStream] ", "close: " + e);
        }
    }
}
