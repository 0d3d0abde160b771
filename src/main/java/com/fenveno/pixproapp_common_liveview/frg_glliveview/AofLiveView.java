/*
 * Hosts the live view on a GLSurfaceView with an OpenGL ES 2 context; AofLiveViewRenderer does the
 * drawing and streaming. Each setter wraps its renderer call in queueEvent so it runs on the GL
 * thread, then calls requestRender for one redraw, because the view renders only when dirty.
 * Results for the caller, such as the adjusted view position, go back through mHdr to the
 * LiveViewCallback. onResume starts the renderer's stream thread, and onPause stops it and clears
 * pending handler posts. The constructor calls onResume, so streaming begins as soon as the view
 * exists.
 */
package com.fenveno.pixproapp_common_liveview.frg_glliveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.obletix.IAofExpander;

/**
 * LiveView 디스플레이를 위한 GLSurfaceView이다.
 */
public class AofLiveView extends GLSurfaceView
{
    public interface LiveViewCallback
    {
        void disconnect();
        void setThumbnail(Bitmap img);
        void Aof_SetRealViewPosition(float pos_x,float pos_y);
    }

    /**
     * Null when the one-argument constructor is used.
     */
    LiveViewCallback mCallback;

    AofLiveViewRenderer mRenderer = null;

    /**
     * Bound to the Looper of the thread that constructs the view. The renderer's stream thread
     * also posts through it, and onPause clears everything pending on it.
     */
    Handler mHdr = new Handler();

    /**
     * 생성자이다.
     * @param context
     */
    public AofLiveView(Context context)
    {
        // Defaults to mode 2 with no address and no callback.
        this(context,2,null,null);
    }

    /**
     * 생성자이다.
     * @param context
     */
    public AofLiveView(Context context, int mode, String ip, LiveViewCallback callback)
    {
        super(context);
        setEGLContextClientVersion(2);
        mCallback=callback;
        if(mRenderer == null)
            mRenderer = new AofLiveViewRenderer(this, mode, ip);

        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        onResume();
    }

    public void stopStream()
    {
        // Pausing first stops the stream thread. Clearing the renderer afterwards turns every
        // null-checked setter into a no-op.
        onPause();
        if(mRenderer!=null)
        {
            mRenderer.stopStream();
            mRenderer = null;
        }
    }

    @Override
    public void onPause()
    {
        if(mRenderer!=null)
        {
            mRenderer.stopStream();
        }
        // Discards frame uploads, thumbnails and position reports still waiting on the handler, so
        // none of them arrives after the pause.
        mHdr.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The renderer starts a thread only if none is held, so repeated resumes do not create
        // extra threads.
        if(mRenderer!=null)
            mRenderer.startStream();
    }

    /**
     * 스크롤오프셋을 설정한다.
     * @param xpos x좌표 상대위치
     * @param ypos y좌표 상대위치
     */
    public void setViewPosition(float xpos, float ypos)
    {
        final float pos_x=xpos;
        final float pos_y=ypos;
        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                mRenderer.setViewPosition(pos_x,pos_y);
            }
        });
        requestRender();
    }
    /**
     * 뷰모드간 거리에 따른 스케일 설정
     * */
    public void setScale(float scale)
    {
        final float final_scale = scale;
        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                mRenderer.setScale(final_scale);
            }
        });
        requestRender();
    }

    public void notifydisconnect()
    {
        mCallback.disconnect();
    }

    /**
     * 라운드 모드 설정한다.
     * */
    public void setMode(int mode)
    {
        final int fin_mode = mode;
        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                mRenderer.setMode(fin_mode);
            }
        });
        requestRender();
    }

    /**
     * Generate the thumbnail of current view mode
     */
    public void generateThumbnail()
    {
        if(mRenderer!=null)
            mRenderer.generateThumbnail();
    }

    public void setThumbnail(Bitmap img) {
        if (mCallback!=null) {
            mCallback.setThumbnail(img);
        }
    }

    /**
     * Goes to the renderer's setExpMode, which reapplies the current mode and then sets this value
     * as the front aspect ratio.
     */
    public void setAspectRatio(float aspectRatio){
        /** change the aspect ratio to the ratio given in parameters */
        final float finalAspectRatio = aspectRatio;
        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                mRenderer.setExpMode(finalAspectRatio);
            }
        });
        requestRender();
    }

    public void setRotate(int mOrientation){
        final int orient = mOrientation;
        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                mRenderer.setRotate(orient);
            }
        });
        requestRender();
    }

    /**
     * Drop the flowing frame
     */
    public void dropframe(){
        // The flag is set directly rather than queued; the stream thread and the GL thread both
        // read it.
        if (mRenderer!=null)
            mRenderer.dropframe();
    }

    /**
     * Render the flowing frame after drop
     */
    public void renderframe(){
        if (mRenderer!=null)
            mRenderer.renderframe();
    }

    public void getLimitedPos(IAofExpander.LimitPos limitX, IAofExpander.LimitPos limitY)
    {
        mRenderer.getLimitedPos(limitX,limitY);
    }

    /**
     * Fits a position into the renderer's current limits. In modes 2 and 4, x wraps to the
     * opposite limit instead of clamping. With x limits -1 and 1 and x = 1.2, mode 2 gives -1 and
     * mode 1 gives 1. y is always clamped. It queries the renderer, so it runs inside the queued
     * GL events below.
     */
    private PointF Aof_AdujstExpModePos(int mode, float position_x, float position_y)
    {
        PointF pos = new PointF(0f, 0f);

        boolean isPanorma = (mode == 2 || mode == 4)?true:false;

        IAofExpander.LimitPos lx = new IAofExpander.LimitPos();
        IAofExpander.LimitPos ly = new IAofExpander.LimitPos();
        getLimitedPos(lx,ly);

        float pos_X = position_x;
        float pos_Y = position_y;

        if(pos_X < lx.min)
        {
            pos_X = (isPanorma)?lx.max:lx.min;
        }
        else if(pos_X > lx.max)
        {
            pos_X = (isPanorma)?lx.min:lx.max;
        }

        if(pos_Y < ly.min)
        {
            pos_Y = ly.min;
        }
        else if(pos_Y > ly.max)
        {
            pos_Y = ly.max;
        }

        pos.x = pos_X;
        pos.y = pos_Y;

        return pos;
    }

    public void Aof_ChangeModeTo(int mode,boolean reverse,float pos_X,float pos_Y,float scale)
    {
        final int Exp_Mode = mode;
        final boolean Reverse = reverse;
        final float position_x = pos_X;
        final float position_y = pos_Y;
        final float curScale = scale;

        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                // Mode and inversion are set before the adjustment, so the limits read are those
                // of the new mode. setMode also clears the handler queue, so the position report
                // must be posted after it to survive.
                mRenderer.setMode(Exp_Mode);
                mRenderer.setRoundInvers(Reverse);

                PointF finPos = Aof_AdujstExpModePos(Exp_Mode, position_x, position_y);
                float fin_X = finPos.x;
                float fin_Y = finPos.y;
                mRenderer.setViewPosition(fin_X,fin_Y);
                mRenderer.setScale(curScale);
                // The callback receives the adjusted position, which may differ from the requested
                // one.
                mHdr.post(() -> { if(mCallback!=null) mCallback.Aof_SetRealViewPosition(fin_X,fin_Y); });
            }
        });
        requestRender();
    }
    /**
     * The renderer's mode is left as it is. The mode argument only chooses between clamping and
     * wrapping x.
     */
    public void Aof_ChangeViewMode(int mode,boolean reverse,float pos_X,float pos_Y)
    {
        final int Exp_Mode = mode;
        final boolean Reverse = reverse;
        final float position_x = pos_X;
        final float position_y = pos_Y;

        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                mRenderer.setRoundInvers(Reverse);

                PointF finPos = Aof_AdujstExpModePos(Exp_Mode, position_x, position_y);
                float fin_X = finPos.x;
                float fin_Y = finPos.y;
                mRenderer.setViewPosition(fin_X,fin_Y);
                mHdr.post(() -> { if(mCallback!=null) mCallback.Aof_SetRealViewPosition(fin_X,fin_Y); });
            }
        });
        requestRender();
    }

    public void Aof_ChangeEISMargin(int mode,float depression,float margin,float pos_X,float pos_Y)
    {
        final int Exp_Mode = mode;
        final float position_x = pos_X;
        final float position_y = pos_Y;
        final float Depression = depression;
        final float Margin = margin;

        queueEvent(() ->
        {
            if(mRenderer!=null)
            {
                // The margin is set first, so the position is fitted to limits read after the new
                // margin is in place.
                mRenderer.setEisMargin(Depression, Margin);

                PointF finPos = Aof_AdujstExpModePos(Exp_Mode, position_x, position_y);
                float fin_X = finPos.x;
                float fin_Y = finPos.y;
                mRenderer.setViewPosition(fin_X,fin_Y);
                mHdr.post(() -> { if(mCallback!=null) mCallback.Aof_SetRealViewPosition(fin_X,fin_Y); });
            }
        });
        requestRender();
    }
}
