/*
 * Renders the live view and feeds it from an MJPEG stream. A MovieStream thread reads frames from
 * MjpegInputStream and posts each usable bitmap to the view's handler. The handler queues it to
 * the GL thread, where it is uploaded as the texture, a redraw is requested and the bitmap is
 * recycled. Drawing, resizing and view settings go to AofExpander; position and scale are also
 * stored here so onSurfaceChanged can refit them. After setMode, frames are dropped until one has
 * the shape the new mode expects, and mode 6 takes its aspect ratio and rotation from that frame.
 */
package com.fenveno.pixproapp_common_liveview.frg_glliveview;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import com.fenveno.pixproapp_common_liveview.MjpegInputStream;
import com.obletix.AofExpander;
import com.obletix.IAofExpander;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AofLiveViewRenderer implements GLSurfaceView.Renderer
{
    private class MovieStream extends Thread
    {
        // 재생 URL
        private final String mUrl = mIp;

        // MJPEG 스트리밍 출력 스트림
        private MjpegInputStream mInput = null;

        // 스트리밍 처리를 위한 스레드 플래그
        private boolean mIsRun = true;
        public void stopStream()
        {
            mIsRun = false;
        }
        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public void run()
        {
            Log.d("surface","URL"+mUrl);
            // A null result is retried by the else branch below, every 500 ms.
            mInput = MjpegInputStream.create(mUrl, MjFrameBuf);
            int ex_cnt=0;
            int limit_try=10;
            // The flag is checked once per loop, so a read already in progress finishes before the
            // thread stops.
            while(mIsRun)
            {
                if(mInput!=null)
                {
                    try
                    {
                        final Bitmap bitmap_frame=getTexture();

                        // The thumbnail is a copy, since the frame is recycled after its upload.
                        if (mIsRecording) {
                            mThumbnail = (bitmap_frame != null) ? bitmap_frame.copy(bitmap_frame.getConfig(), false) : null;
                            mLiveView.mHdr.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLiveView.setThumbnail(mThumbnail);
                                }
                            });
                            mIsRecording = false;
                        }

                        // ex_cnt is reset only when a frame is delivered; null frames and dropped
                        // frames leave it unchanged.
                        if (bitmap_frame != null && !mIsDropFrame) {
                            ex_cnt = 0;
                            mLiveView.mHdr.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The bitmap passes from this thread to the handler and then
                                    // onto the GL thread, where the GL context is current. There
                                    // texImage2D loads it into the bound 2D texture, and only
                                    // after that upload is the bitmap recycled.
                                    mLiveView.queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap_frame, 0);
                                            mLiveView.requestRender();
                                            bitmap_frame.recycle();
                                        }
                                    });
                                }
                            });
                        }
                    }
                    catch(IOException e)
                    {
                        // After more than limit_try counted failures with no delivered frame in
                        // between, the view is told of the disconnect. The input is then stopped
                        // and cleared so the else branch reconnects.
                        ex_cnt ++;
                        if(ex_cnt++>limit_try)
                        {
                            mLiveView.mHdr.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLiveView.notifydisconnect();
                                }
                            });
                            ex_cnt = 0;
                            e.printStackTrace();
                            mInput.stop();
                            mInput = null;
                        }
                    }
                    catch(OutOfMemoryError OM)
                    {
                        OM.printStackTrace();
                    }
                }
                else
                {
                    mInput = MjpegInputStream.create(mUrl, MjFrameBuf);
                    // wait before the next try while the camera does not answer
                    if (mInput == null)
                        android.os.SystemClock.sleep(500);
                }
            }

            // The input is closed on this thread once the loop has ended.
            if(mInput!=null)
            {
                mInput.stop();
                mInput = null;
                Log.i("AAAA","movie thread release");
            }
        }

        /**
         * Reads one frame and filters it while a mode change is pending.
         */
        private Bitmap getTexture() throws IOException
        {
            Bitmap ret = mInput.readMjpegFrame();

            if (ret != null) {

                int w=ret.getWidth();
                int h=ret.getHeight();

                // While dropping, mode 6 rejects square frames and other modes reject non-square
                // ones. For example, a 1920x1080 frame after switching to mode 6 is kept and ends
                // the drop. Setting mAspectRatio to -1 then forces the ratio check below to see a
                // change.
                if (mIsDropFrame) {
                    if (mExpMode == 6 && w == h)
                        return null;
                    else if (mExpMode != 6 && w != h)
                        return null;
                    else {
                        mAspectRatio = -1;
                        mIsDropFrame = false;
                    }
                }

                if (mExpMode == 6) { //if circular mode
                    final float newAspectRatio = (((float) w) / h);
                    // mAspectRatio starts at -0.1 and becomes -1 after a drop, so the first mode-6
                    // frame always triggers an update; 1920x1080 gives about 1.78. The update
                    // passes through the handler to the GL thread, where setExpMode applies the
                    // mode and ratio and setRotate reapplies the stored orientation.
                    if (newAspectRatio != mAspectRatio) {//if aspect ratio has changed

                        //update the aspect ratio
                        mLiveView.mHdr.post(new Runnable() {
                            @Override
                            public void run() {
                                mLiveView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        setExpMode(newAspectRatio);
                                        setRotate(mOrientation);
                                    }
                                });
                            }
                        });
                    }
                }

            }
            return ret;
        }
    }

    /**
     * 각 프레임 버퍼의 크기
     */
    final int MjFrameBuf = 400000;
    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_90 = 1;
    public static final int ORIENTATION_180 = 2;
    public static final int ORIENTATION_270 = 3;
    private String mIp;
    /**
     * 사용되는 OpenGL 버전
     */
    final int USING_OPEN_GL_VERSION = 0;

    /**
     * 이 렌더러를 관리하는 AofLiveView
     */
    private AofLiveView mLiveView;
    /**
     * 이 렌더러에 설정된 모드
     */
    int mExpMode;
    /**
     * setMode does not pass mode 6 to the expander, so mode 6 is applied here once a frame's
     * aspect ratio is known.
     */
    public void setExpMode(float aspectRatio){
        mAofExpander.setExpMode(mExpMode);
        setAspectRatio(aspectRatio);
    }

    /**
     * Starts at a negative value so the first real frame ratio always differs from it.
     */
    private float mAspectRatio = -0.1f;
    private int mOrientation = ORIENTATION_0;

    private AofExpander mAofExpander = null;

    private MovieStream mMovieStream = null;

    public AofLiveViewRenderer(AofLiveView liveView, int mode, String ip)
    {
        mLiveView = liveView;
        mExpMode = mode;
        mIp = ip;

        mAofExpander = new AofExpander(USING_OPEN_GL_VERSION);
    }

    /**
     * 라이브 뷰를 위한 스트리밍을 시작한다.
     */
    public void startStream()
    {
        // A running thread is kept; a new one is created only after stopStream has cleared the
        // field.
        if(mMovieStream==null)
        {
            mMovieStream = new MovieStream();
            mMovieStream.start();
        }
    }

    /**
     * 라이브 뷰를 위한 스트리밍을 중지한다.
     */
    public void stopStream()
    {
        if(mMovieStream!=null)
        {
            mMovieStream.stopStream();
            try
            {
                // Waits at most 2 seconds; the field is cleared even if the thread is still
                // finishing its last read.
                mMovieStream.join(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            mMovieStream = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Nothing is drawn while frames are being dropped after a mode change.
        if (!mIsDropFrame)
            mAofExpander.drawFrame();
    }

    float pos_X;
    float pos_Y;
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // The stored position is fitted to the limits read after the resize: clamped, or wrapped
        // in x for modes 2 and 4, the same way as in AofLiveView. The stored scale is then
        // reapplied.
        mAofExpander.changeSize(width, height);
        if(mAofExpander!=null)
        {
            boolean isPanorma = (mExpMode == 2 || mExpMode == 4)?true:false;

            IAofExpander.LimitPos lx = new IAofExpander.LimitPos();
            IAofExpander.LimitPos ly = new IAofExpander.LimitPos();
            getLimitedPos(lx,ly);

            // The locals shadow the fields, so the stored position itself is never changed here.
            float pos_X = this.pos_X;
            float pos_Y = this.pos_Y;

            if(this.pos_X < lx.min)
            {
                pos_X = (isPanorma)?lx.max:lx.min;
            }
            else if(this.pos_X > lx.max)
            {
                pos_X = (isPanorma)?lx.min:lx.max;
            }

            if(this.pos_Y < ly.min)
            {
                pos_Y = ly.min;
            }
            else if(this.pos_Y > ly.max)
            {
                pos_Y = ly.max;
            }

            mAofExpander.setViewPosition(pos_X, pos_Y);
            mAofExpander.setScale(curScale);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        mAofExpander.initialize(mExpMode, 0);

        mAofExpander.setBGColor(0, 24, 24, 24);

    }

    public void setViewPosition(float xpos, float ypos)
    {
        mAofExpander.setViewPosition(xpos,ypos);
        // Stored so onSurfaceChanged can reapply the position after a resize.
        pos_X=xpos;
        pos_Y=ypos;
    }
    /**
     * Stored so onSurfaceChanged can reapply the scale after a resize.
     */
    float curScale = 1.0f;
    public void setScale(float scale)
    {
        mAofExpander.setScale(scale);
        curScale = scale;
    }

    /**
     * Starts a drop, so frames are discarded until one fits the new mode. Clearing the handler
     * removes frame uploads, thumbnails and aspect updates already posted for the old mode. Mode 6
     * is not sent to the expander here; setExpMode does that once a fitting frame's ratio is
     * known.
     */
    public void setMode(int mode)
    {
        mExpMode = mode;
        dropframe();                                //drop running frame
        mLiveView.mHdr.removeCallbacksAndMessages(null);//remove posted thread which can generate thumbnail
        if(mAofExpander!=null)
        {
            if(mExpMode!= 6)
                mAofExpander.setExpMode(mode);
        }
    }

    private Bitmap mThumbnail = null;
    /**
     * Set by generateThumbnail and cleared by the stream thread after it copies one frame. Each
     * request therefore yields one thumbnail, which is null if that frame was null.
     */
    private boolean mIsRecording = false;
    public void generateThumbnail() {
        mIsRecording = true;
    }
    public void setAspectRatio(float aspectRatio){
        /** change the aspect ratio to ratio=aspectRatio */
        mAspectRatio = aspectRatio;
        Log.d("TAG","----aspect ratio----"+mAspectRatio);
        mAofExpander.setFrontModeAspect(mAspectRatio);
    }

    public void setRotate(int mOrientation) {
        this.mOrientation = mOrientation;
        // The orientation is stored in every mode so it can be reapplied when mode 6 gets its
        // aspect ratio. Only mode 6 passes it to the expander, and values other than the four
        // constants are ignored.
        if (mExpMode != 6) return;
        switch (mOrientation) {
            case ORIENTATION_0:
                mAofExpander.setRotate(0);
                break;
            case ORIENTATION_90: //라이브 뷰에서 왼쪽이 기울어짐
                mAofExpander.setRotate(1);
                break;
            case ORIENTATION_180: //상하 반전
                mAofExpander.setRotate(2);
                break;
            case ORIENTATION_270: //라이브 뷰에서 오른쪽이 기울어짐
                mAofExpander.setRotate(3);
                break;
        }

    }


    /**
     * Read by the stream thread and by onDrawFrame. getTexture clears it when a fitting frame
     * arrives, and renderframe clears it directly.
     */
    private boolean mIsDropFrame=false;
    public void dropframe(){
        mIsDropFrame=true;
    }
    public void renderframe(){
        mIsDropFrame=false;
    }

    public void setRoundInvers(boolean button_value)
    {
        mAofExpander.setRoundInversed(button_value);
    }

    public void getLimitedPos(IAofExpander.LimitPos lx, IAofExpander.LimitPos ly)
    {
        mAofExpander.getLimitedPosition(lx, ly);
    }

    public void setEisMargin(float Depression,float Margin)
    {
        mDepression = Depression;
        mMargin = Margin;
        mAofExpander.setEisMargin(Depression, Margin);
    }

    float mDepression;
    float mMargin;
}
