/*
 * Shows a still image on a GL surface through an AofImageRenderer. It forwards view changes
 * (position, scale, mode, inversion, size, share state) to the renderer. Most setters wrap the
 * renderer call in queueEvent so it runs on the GL thread, and most then ask for a redraw. The
 * last clamped view position is kept in mPF, which adujstExpModePos and UpdateInDomeView both read
 * and write. Aof_StopRender clears mRenderer, so queued tasks that run afterwards skip their
 * renderer call.
 */
package com.fenveno.playbackview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.fenveno.mediamgr.AofMediaInfo;
import com.obletix.IAofExpander;

public class AofImageViewer extends GLSurfaceView {
    private static final String LOG_TAG = "[Comm]" + "AofImageViewer";

    /**
     * Draw-state codes handed to the renderer's SetVRShareDrawState; vrshare_setting sets TO_DRAW
     * once it has reconfigured the renderer.
     */
    private static final int VRSHARE_DRAWSTATE_IDLE = 1;
    private static final int VRSHARE_DRAWSTATE_TO_DRAW = 2;
    private static final int VRSHARE_DRAWSTATE_DRAW_DONE = 3;

    /**
     * One shared PointF is updated in place and returned by several methods, so a caller holding
     * it sees later updates.
     */
    private PointF mPF = new PointF(0.0f, 0.0f);
    public AofImageRenderer mRenderer = null;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view; Aof_StopRender drops all of its pending callbacks and messages.
     */
    Handler mHdr = new Handler();

    /**
     * GLSurfaceView requires the client version and config chooser (RGBA 8888, 16-bit depth, 8-bit
     * stencil) before setRenderer, and the render mode after it; WHEN_DIRTY means frames are drawn
     * only on requestRender.
     */
    public AofImageViewer(Context context, int expMode, Bitmap input, AofImageRenderer.IRenderCallback cb, final String filePath, int bitmap_ratio) {
        super(context);
        setEGLContextClientVersion(2);
        mRenderer = new AofImageRenderer(context, this, expMode, input, cb, filePath, bitmap_ratio);
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Unlike the first constructor, this keeps the default config chooser and the default
     * continuous render mode.
     */
    public AofImageViewer(Context context, int expMode, String filePath, AofMediaInfo mediaInfo, Bitmap bitmap) {

        super(context);
        setEGLContextClientVersion(2);

        mRenderer = new AofImageRenderer(context, this, expMode, filePath, mediaInfo, bitmap);
        setRenderer(mRenderer);
        Log.i(LOG_TAG, "AofImageViewer() call mRenderer.displayImage()");
    }

    public AofImageViewer(Context context, int expMode, String filePath, AofMediaInfo mediaInfo, Bitmap bitmap, AofImageRenderer.IRenderCallback cb) {
        super(context);
        setEGLContextClientVersion(2);

        mRenderer = new AofImageRenderer(context, this, expMode, filePath, mediaInfo, bitmap, cb);
        setRenderer(mRenderer);
        Log.i(LOG_TAG, "AofImageViewer() call mRenderer.displayImage()");
    }

    public void setRoundInversed(final boolean bInversed) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.setRoundInversed(bInversed);
                }
                requestRender();
            }
        });
    }

    /**
     * Returns mPF at once, before the queued task runs, so the caller gets the previous adjusted
     * position; the task's adjustment then queues a further setViewPosition event.
     */
    public PointF setRoundInversedX(final boolean bInversed, final float AngleX, final float AngleY, final int ExpMode, final boolean bPinch) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.setRoundInversed(bInversed);
                    adujstExpModePos(AngleX, AngleY, ExpMode, bPinch);
                }
                requestRender();
            }
        });

        return mPF;
    }

    /**
     * X beyond a limit jumps to the opposite limit in modes 1, 6 and 10, and is clamped to the
     * crossed limit in every other mode; Y is always clamped. With X limits of -180 to 180, x=190
     * becomes -180 in mode 6 and 180 in mode 2.
     */
    public PointF adujstExpModePos(float AngleX, float AngleY, int ExpMode, boolean bPinch) {
        boolean cycle_movement = false;
        float adj_x = AngleX;
        float adj_y = AngleY;

        // these modes wrap around horizontally instead of clamping
        if(ExpMode == 1 || ExpMode == 6 || ExpMode == 10) {
            cycle_movement = true;
        }

        IAofExpander.LimitPos limitposX = new IAofExpander.LimitPos();
        IAofExpander.LimitPos limitposY = new IAofExpander.LimitPos();
        // Limits are fetched fresh on each call, so they follow the renderer's current mode and
        // scale.
        getLimitedPos(limitposX, limitposY);

        if(adj_x < limitposX.min) {
            adj_x = (cycle_movement ? limitposX.max : limitposX.min);
        } else if(adj_x > limitposX.max) {
            adj_x = (cycle_movement ? limitposX.min : limitposX.max);
        }
        if(adj_y < limitposY.min) {
            adj_y = limitposY.min;
        } else if(adj_y > limitposY.max) {
            adj_y = limitposY.max;
        }

        // During a pinch the clamped position is only recorded in mPF, not applied to the view.
        if(!bPinch) {
            setViewPosition(adj_x, adj_y);
        }
        mPF.x = adj_x;
        mPF.y = adj_y;

        return mPF;
    }

    /**
     * Runs on the caller's thread rather than the GL thread and dereferences mRenderer directly.
     */
    public void getLimitedPos(IAofExpander.LimitPos X_Limit, IAofExpander.LimitPos Y_Limit) {
        mRenderer.getLimitedPos(X_Limit, Y_Limit);
    }
    /**
     * The renderer is stopped before the reference is cleared, and the GL thread is paused last; a
     * second call does nothing because mRenderer is already null.
     */
    public void Aof_StopRender(){
        if (mRenderer!=null) {
            mRenderer.Aof_StopRenderImage();
            mHdr.removeCallbacksAndMessages(null);
            mRenderer = null;
            onPause();
        }
    }

    public void setViewPosition(final float x, final float y) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.setViewPosition(x, y);
                }
                requestRender();
            }
        });
    }

    public void setScale(final float scale) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.setScale(scale);
                }
                requestRender();
            }
        });
    }

    public void setExpMode(final int expMode) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.setExpMode(expMode);
                }
                requestRender();
            }
        });
    }

    public void rotateImage() {
        queueEvent(new Runnable() {

            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.rotateImage();
                }
                requestRender();
            }
        });
    }

    /**
     * No requestRender here, so the margin shows up on the next frame drawn for another reason.
     */
    public void setEisMargin(final float HorzKeepDeg, final float VertKeepDeg) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.setEisMargin(HorzKeepDeg, VertKeepDeg);
                }
            }
        });
    }

    /**
     * The horizontal drag is accumulated and clamped without wrapping, while y is replaced
     * outright and not clamped. For example, mPF.x=10, dx=4 and scale=0.5 give 10 - 2 = 8.
     */
    public void UpdateInDomeView(float dx, float scale, float Angle_y){
        IAofExpander.LimitPos limitPosX = new IAofExpander.LimitPos();
        IAofExpander.LimitPos limitPosY = new IAofExpander.LimitPos();
        getLimitedPos(limitPosX, limitPosY);

        mPF.x = mPF.x + (-dx * scale);
        mPF.y = Angle_y;

        if (mPF.x < limitPosX.min) {
            mPF.x = limitPosX.min;
        } else if (mPF.x > limitPosX.max) {
            mPF.x = limitPosX.max;
        }

        setViewPosition(mPF.x, mPF.y);
    }

    /**
     * Only resizes; no redraw is requested.
     */
    public void changeSize(final int width, final int height) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.changeSize(width, height);
                }
            }
        });
    }

    /**
     * All settings are applied in one GL-thread task, and the draw state is set last, so the
     * redraw requested afterwards uses the new file, ratio, size, mode and inversion together.
     */
    public void vrshare_setting(final String filepath, final int bmp_ratio, final int expMode, final int width, final int height, final boolean bInversed) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer != null) {
                    mRenderer.setFilePath(filepath);
                    mRenderer.setBitmapRatio(bmp_ratio);
                    mRenderer.changeSize(width, height);
                    mRenderer.setExpMode(expMode);
                    mRenderer.setRoundInversed(bInversed);
                    mRenderer.SetVRShareDrawState(VRSHARE_DRAWSTATE_TO_DRAW);
                }
                requestRender();
            }
        });
    }

    /**
     * Not queued: it runs on the caller's thread and needs mRenderer to be non-null.
     */
    public void SetVRShareDrawState(int DrawStatus) {
        mRenderer.SetVRShareDrawState(DrawStatus);
    }
}
