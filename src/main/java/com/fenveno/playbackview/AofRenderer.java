/*
 * Draws MediaPlayer video frames through an AofExpander on a GLSurfaceView. On surface creation it
 * initializes the expander, which yields a SurfaceTexture; it registers itself as that texture's
 * frame listener and hands the player and texture to the Callback so the caller can connect them.
 * onFrameAvailable, which may run on any thread, sets a flag under the object lock. onDrawFrame
 * consumes that flag on the GL thread, latching the new frame and its transform matrix before the
 * expander draws. The surface size from onSurfaceChanged is kept for mode changes and screen
 * capture.
 */
package com.fenveno.playbackview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.obletix.AofExpander;
import com.obletix.IAofExpander;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AofRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "AofRender";

    private AofExpander     mAofExp  = null;
    private MediaPlayer     mMediaPlayer;
    /**
     * Guarded by this object's lock: set by onFrameAvailable, cleared by onDrawFrame and
     * onSurfaceCreated.
     */
    private boolean         mIsUpdateSurface = false;
    private SurfaceTexture  mSurface = null;
    private Callback        mCBR = null;
    private float           mAspectRatio = 0;

    /**
     * Last surface size; stays 0 until onSurfaceChanged runs.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * mExpMode keeps the caller's view type, which is tested against 0 for the aspect ratio;
     * mAofExpMode holds the mapped expander mode used by initialize.
     */
    private int mExpMode = 0;
    private int mAofExpMode = 0;

    interface Callback {
        void onSurfaceCreated(MediaPlayer mp, SurfaceTexture st);
    };

    /**
     * Uses the same table as ConvertMode, but an unlisted type leaves mAofExpMode at 0 where
     * ConvertMode would give 6; for example, type 10 maps to 7 and type 4 maps to 0.
     */
    public AofRenderer(MediaPlayer mp, int Type, Callback cb, float aspect_ratio) {
        Log.i(TAG, "created");

        mExpMode = Type;
        mAspectRatio = aspect_ratio;
        // map the playback view type to the expander mode
        switch(Type) {
            case 0:
                mAofExpMode = 6;
                break;
            case 1:
                mAofExpMode = 2;
                break;
            case 2:
                mAofExpMode = 1;
                break;
            case 3:
                mAofExpMode = 0;
                break;
            case 6:
                mAofExpMode = 4;
                break;
            case 9:
                mAofExpMode = 5;
                break;
            case 10:
                mAofExpMode = 7;
                break;
            case 11:
                mAofExpMode = 8;
                break;
            case 12:
                mAofExpMode = 9;
                break;
            default:
                break;
        }

        mAofExp = new AofExpander(0);
        mMediaPlayer = mp;
        mCBR = cb;
    }

    public void setViewPosition(float x, float y) {
        mAofExp.setViewPosition(x, y);
    }

    public void setRoundInversed(boolean bInversed) {
        mAofExp.setRoundInversed(bInversed);
    }

    /**
     * Must run on the GL thread with the context current, because it calls glReadPixels; failures
     * are only printed.
     */
    public void captureBitmap(final Context ctx, Handler handler) {
        try {
            IntBuffer pixelBuffer = IntBuffer.allocate(mWidth * mHeight);
            int offset = mWidth * mHeight;

            // read rows bottom-up so the bitmap is not upside down
            int step = 0;
            while(step < mHeight) {
                // GL row 0 is the bottom row, so row step lands at offset (mHeight-1-step)*mWidth;
                // with width 4 and height 3, step 0 writes at 8 and step 2 writes at 0.
                offset -= mWidth;
                pixelBuffer.position(offset);
                GLES20.glReadPixels(0, step, mWidth, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                step++;
            }

            final Bitmap b = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            // The last row read left the buffer position at 0, which is where copyPixelsFromBuffer
            // starts reading.
            b.copyPixelsFromBuffer(pixelBuffer);

            // The file write and the toast run on the handler's thread, off the GL thread.
            handler.post(new Runnable() {
                public void run() {
                    File folder = Environment.getExternalStorageDirectory();
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

                    try {

                        // Named by the capture time in yyyyMMdd_HHmmss form in the external
                        // storage root, so two captures in the same second reuse the name.
                        FileOutputStream fo = new FileOutputStream(new File(folder, sdf.format(date) + ".jpg"));
                        b.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                        fo.flush();
                        fo.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bitmap is recycled whether or not the write succeeded.
                    b.recycle();

                    if(ctx != null)
                        Toast.makeText(ctx, sdf.format(date) + ".jpg", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getLimitedPos(IAofExpander.LimitPos limitpos_x, IAofExpander.LimitPos limit_y) {
        mAofExp.getLimitedPosition(limitpos_x, limit_y);
    }

    /**
     * Maps only types 0, 1, 2, 3, 6 and 9; any other value, including 10, 11 and 12, is passed to
     * the expander unchanged (10 stays 10, whereas ConvertMode gives 7), and the size is not
     * reapplied.
     */
    public void setmode(int mode) {
        switch (mode) {
            case 0:
                mode = 6;
                break;
            case 1:
                mode = 2;
                break;
            case 2:
                mode = 1;
                break;
            case 3:
                mode = 0;
                break;
            case 6:
                mode = 4;
                break;
            case 9:
                mode = 5;
                break;
        }
        mAofExp.setExpMode(mode);
    }

    public void setScale(float scale) {
        mAofExp.setScale(scale);
    }

    /**
     * Takes an expander mode as is and resets the size to the surface size from onSurfaceChanged.
     */
    public void setExpMode(int mode) {
        mAofExp.setExpMode(mode);
        mAofExp.changeSize(mWidth, mHeight);
    }

    public void setEisMargin(float HorzKeepDeg, float VertKeepDeg) {
        mAofExp.setEisMargin(HorzKeepDeg, VertKeepDeg);
    }

    @Override
    public synchronized void onFrameAvailable(final SurfaceTexture st) {
        mIsUpdateSurface = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // If latching the frame fails, the flag is cleared and this frame is skipped without
        // drawing.
        synchronized (this){
            if (mIsUpdateSurface) {
                try {
                    mSurface.updateTexImage();
                    // The texture's transform matrix is written straight into the array the
                    // expander draws with.
                    mSurface.getTransformMatrix(mAofExp.getSTMatrix());
                } catch (Exception e) {
                    e.printStackTrace();
                    mIsUpdateSurface = false;
                    return;
                }
                mIsUpdateSurface = false;
            }
        }

        // Runs even when no new frame arrived, redrawing the last latched texture.
        mAofExp.drawFrame();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        mWidth = width;
        mHeight = height;

        mAofExp.changeSize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        mSurface = mAofExp.initialize(mAofExpMode, 1);
        mAofExp.setBGColor(0, 0, 0, 0);

        // set aspect ratio
        if (0 == mExpMode && 0.0f != mAspectRatio) {
            mAofExp.setFrontModeAspect(mAspectRatio);
        }

        // The listener is registered before the callback, so frames the player produces once
        // connected raise the flag.
        mSurface.setOnFrameAvailableListener(this);

        if(mCBR != null) {
            mCBR.onSurfaceCreated(mMediaPlayer, mSurface);
        }

        synchronized (this){
            mIsUpdateSurface = false;
        }
    }

    // convert playback view type to expander mode
    public static int ConvertMode(int type) {
        int mode = 6;

        switch (type) {
            case 0:
                mode = 6;
                break;
            case 1:
                mode = 2;
                break;
            case 2:
                mode = 1;
                break;
            case 3:
                mode = 0;
                break;
            case 6:
                mode = 4;
                break;
            case 9:
                mode = 5;
                break;
            case 10:
                mode = 7;
                break;
            case 11:
                mode = 8;
                break;
            case 12:
                mode = 9;
                break;
        }

        return mode;
    }
}
