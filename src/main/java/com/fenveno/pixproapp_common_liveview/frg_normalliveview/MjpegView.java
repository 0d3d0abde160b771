/*
 * Shows a live MJPEG stream on a SurfaceView. A single-thread executor runs MjpegViewThread, which
 * reads frames from the MjpegInputStream while mRun is set and the surface exists. Each frame is
 * rotated if asked, placed by destRect and drawn, either directly or through MjpegDisplayThread
 * posted to the view's Handler. The reader and drawing code share volatile flags and the display
 * size, which is guarded by the mSurfaceHolder lock. The usual order is setSource (which starts
 * playback), then stopPlayback before the view is detached; takeOneFrame grabs a thumbnail of the
 * next drawn frame, and repeated read errors are reported through onLvStateResponse.
 */
package com.fenveno.pixproapp_common_liveview.frg_normalliveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenveno.pixproapp_common_liveview.MjpegInputStream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * Bit flags tested by the fps overlay code: bit 1 puts it at the top and bit 8 puts it at the
     * left. UPPER_LEFT 9 is 8|1, and LOWER_RIGHT 6 has neither bit, so it sits at the bottom
     * right.
     */
    public final static int POSITION_UPPER_LEFT  = 9;
    public final static int POSITION_UPPER_RIGHT = 3;
    public final static int POSITION_LOWER_LEFT  = 12;
    public final static int POSITION_LOWER_RIGHT = 6;

    /**
     * Placement modes for destRect: native size centered, scaled to fit with aspect kept, or
     * stretched to the whole surface.
     */
    public final static int SIZE_STANDARD	    = 1;
    public final static int SIZE_BEST_FIT	    = 4;
    public final static int SIZE_FULLSCREEN     = 8;

    /**
     * Input codes for SetMjpegRotation, which maps them to clockwise Matrix degrees.
     */
    public final int ROTATION_NORMAL = 0;
    public final int ROTATION_RIGHT = 1;
    public final int ROTATION_LEFT = 3;
    public final int ROTATION_INVERT = 2;

    private SurfaceHolder mSurfaceHolder;
    private int dispWidth;
    private int dispHeight;

    public interface onLvStateResponse{
        void onDisconnect();
    }




    private static final String LOG_TAG = "MJPEG VIEW";
    private MjpegViewThread m_thread;
    private ExecutorService m_executor;

    private MjpegInputStream mMjInStream = null;
    private boolean showFps = false;
    private volatile boolean mRun = false;
    private volatile boolean surfaceDone = false;
    private Paint overlayPaint;
    private int overlayTextColor;
    private int overlayBackgroundColor;
    private int ovlPos;
    private int displayMode = SIZE_BEST_FIT;
    private Rect bmp_display = new Rect(0, 0, 0, 0);
    private volatile HttpURLConnection m_HttpConnection = null;
    private boolean isFocus = false;
    private int mRotation = 0;

    public Rect getDisplayBmpSize() {
        return bmp_display;
    }


    public void SetMjpegFocusStatus(boolean focus){
        isFocus = focus;
    }

    public void SetMjpegRotation(int rotation){
        // RIGHT maps to 270 degrees and LEFT to 90. Any other value leaves the previous rotation
        // in place.
        switch(rotation){
            case ROTATION_NORMAL:
                mRotation = 0;
                break;
            case ROTATION_RIGHT:
                mRotation = 270;
                break;
            case ROTATION_LEFT:
                mRotation = 90;
                break;
            case ROTATION_INVERT:
                mRotation = 180;
                break;
        }
    }

    /**
     * the Handler is for the new thread disply bitmap
     */
    private final Handler mHandler = new Handler();
    /**
     * Not a thread: a Runnable that the reader hands each frame to and that is posted on mHandler,
     * so drawing runs on the Looper thread that built the view.
     */
    private MjpegDisplayThread mjDisplayTask = new MjpegDisplayThread();
    private boolean enableDisplayThread = true;

    private class MjpegDisplayThread implements Runnable{

        private Bitmap bm = null;
        Canvas c  = null;
        Paint p = new Paint();
        Rect destRect;
        Bitmap bMapRotate;
        Paint stroke_P = new Paint();


        /**
         * Accepts a frame only when none is pending. Frames that arrive while one waits to be
         * drawn are dropped, not queued.
         */
        public void SetVideoFrame(Bitmap bmp)
        {
            if( (bmp != null) && (bm == null) )
            {
                bm = bmp;
                mHandler.post(mjDisplayTask);
            }
        }

        @Override
        public void run() {
            // red frame drawn around the picture when focused
            stroke_P.setColor(Color.RED);
            stroke_P.setStyle(Paint.Style.STROKE);
            stroke_P.setStrokeWidth(10);

            if(bm != null){

                // Keeps the thumbnail's aspect ratio by fixing one requested side. A 640x480 frame
                // with requested height 90 gets width 640*90/480 = 120, and a portrait frame keeps
                // the width instead. The computed side stays stored for later grabs.
                if(m_takeFrame){
                    if (bm.getWidth() > bm.getHeight()){
                        m_thumb_width = (bm.getWidth()*m_thumb_height)/bm.getHeight();
                    }
                    else {
                        m_thumb_height = (bm.getHeight()*m_thumb_width)/bm.getWidth();
                    }

                    final Bitmap thumb = Bitmap.createScaledBitmap(bm, m_thumb_width, m_thumb_height, false);
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_onthumbLoaderListener.onImageLoader(thumb);
                        }
                    });
                    m_takeFrame = false;
                }


                // Rotation makes a new bitmap whose sides are swapped for 90 and 270 degrees, so
                // destRect sees the rotated size.
                if(mRotation != 0){
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postRotate(mRotation);
                    bm = bMapRotate = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }

                // lockCanvas can return null when the surface is not ready. Then nothing is drawn,
                // and the unlock below is skipped.
                c = mSurfaceHolder.lockCanvas();
                synchronized(mSurfaceHolder){
                    if(c != null){
                        destRect = destRect(bm.getWidth(),bm.getHeight());
                        c.drawColor(0xFF181818);
                        c.drawBitmap(bm, null, destRect, p);
                        if(isFocus)
                            c.drawRect(5, 5, dispWidth - 5, dispHeight - 5, stroke_P);
                    }
                }
                // Clearing bm frees the pending slot so SetVideoFrame accepts the next frame,
                // also when this one could not be drawn.
                bm = null;
            }
            if(c != null){
                mSurfaceHolder.unlockCanvasAndPost(c);
                c = null;
            }
        }

    }

    /**
     * Shuts down the reader executor and waits until it has terminated.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        // shutdown does not stop a running task, so this loop on the UI thread ends only after the
        // reader loop returns, which needs mRun cleared first, for example by stopPlayback.
        m_executor.shutdown();
        while (!m_executor.isTerminated())
        {}
        super.onDetachedFromWindow();
    }

    /**
     * Works in surface pixels from dispWidth and dispHeight. It also writes the result into
     * bmp_display, the same instance getDisplayBmpSize returns, and returns null for an unknown
     * mode.
     */
    private Rect destRect(int bmw,int bmh) {
        // computes where the frame is drawn and records it in bmp_display
        if (displayMode == SIZE_STANDARD) {
            final int left,top;
            // A frame larger than the surface gets a negative left or top and is cropped evenly on
            // both sides.
            left = dispWidth / 2 - bmw / 2;
            top = dispHeight / 2 - bmh / 2;
            bmp_display.set(left,top,left + bmw,top + bmh);
            return new Rect(left, top, left + bmw, top + bmh);
        }

        if (displayMode == SIZE_BEST_FIT) {

            // Fits the width first, then the height if the frame would be too tall. For a
            // 1080x1920 surface and a 640x480 frame, bmh = 1080/1.333 = 810, and top = 960 - 405 =
            // 555, giving (0,555,1080,1365).
            float bmasp = (float) bmw / (float) bmh;

            bmw = dispWidth;
            bmh = (int) (dispWidth / bmasp);

            if (bmh > dispHeight) {
                bmh = dispHeight;
                bmw = (int) (dispHeight * bmasp);
            }

            final int left,top;
            left= dispWidth / 2 - bmw / 2;
            top = dispHeight / 2 - bmh / 2;
            bmp_display.set(left,top,left + bmw,top + bmh);

            return new Rect(left, top, left + bmw, top + bmh);

        }
        if (displayMode == SIZE_FULLSCREEN){
            bmp_display.set(0,0,dispWidth,dispHeight);
            return new Rect(0, 0, dispWidth, dispHeight);

        }
        return null;
    }

    private class MjpegViewThread extends Thread {


            private int frameCounter = 0;
            private long start;
            private Bitmap ovl;
            private int error_count = 0;


            /**
             * Stores the holder in the outer view's field that both drawing paths lock and draw
             * on.
             */
            public MjpegViewThread(SurfaceHolder surfaceHolder, Context context) {
                mSurfaceHolder = surfaceHolder;
                mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
            }

            public void setSurfaceSize(int width, int height) {
                // Takes the same lock the drawing code holds, so the size never changes in the
                // middle of a draw.
                synchronized(mSurfaceHolder) {
                    dispWidth = width;
                    dispHeight = height;
                }
            }

            /**
             * Builds a bitmap 2 px larger than the text bounds, fills it with the background color
             * and centers the text vertically using ascent plus descent. It changes the color of
             * the passed paint.
             */
            private Bitmap makeFpsOverlay(Paint p, String text) {
                Rect b = new Rect();
                p.getTextBounds(text, 0, text.length(), b);
                int bwidth  = b.width()+2;
                int bheight = b.height()+2;
                Bitmap bm = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bm);
                p.setColor(overlayBackgroundColor);
                c.drawRect(0, 0, bwidth, bheight, p);
                p.setColor(overlayTextColor);
                c.drawText(text, -b.left+1,(bheight/2)-((p.ascent()+p.descent())/2)+1, p);
                return bm;
            }

            public void run() {
                start = System.currentTimeMillis();
                PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
                Bitmap bm;
                Rect destRect;
                Canvas c = null;
                Paint p = new Paint();
                String fps = "";

                // red frame drawn around the picture when focused
                Paint stroke_P = new Paint();
                stroke_P.setColor(Color.RED);
                stroke_P.setStyle(Paint.Style.STROKE);
                stroke_P.setStrokeWidth(10);

                while (mRun) {
                    // While the surface is gone, the loop keeps running without reading until
                    // surfaceCreated sets the flag again or mRun is cleared.
                    if(surfaceDone) {
                        try {
                            bm = mMjInStream.readMjpegFrame();
                            // Counts only consecutive failures, since any successful read resets
                            // the count.
                            error_count = 0;
                            if(enableDisplayThread){
                                if(bm != null){
                                    mjDisplayTask.SetVideoFrame(bm);
                                }
                            }
                            else{
                                // Direct drawing path on this reader thread. Only this path draws
                                // the fps overlay.
                                if(bm != null){
                                    if(m_takeFrame){
                                        if (bm.getWidth() > bm.getHeight()){
                                            m_thumb_width = (bm.getWidth()*m_thumb_height)/bm.getHeight();
                                        }
                                        else {
                                            m_thumb_height = (bm.getHeight()*m_thumb_width)/bm.getWidth();
                                        }
                                        final Bitmap thumb = Bitmap.createScaledBitmap(bm, m_thumb_width, m_thumb_height, false);
                                        m_handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_onthumbLoaderListener.onImageLoader(thumb);
                                            }
                                        });
                                        m_takeFrame = false;
                                    }

                                    if(mRotation != 0){
                                        Matrix matrix = new Matrix();
                                        matrix.reset();
                                        matrix.postRotate(mRotation);
                                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                                    }

                                    c = mSurfaceHolder.lockCanvas();

                                    synchronized (mSurfaceHolder) {
                                        if (c != null) {
                                            destRect = destRect(bm.getWidth(),bm.getHeight());

                                            c.drawColor(0xFF181818);
                                            c.drawBitmap(bm, null, destRect, p);
                                            if(isFocus)
                                                c.drawRect(5, 5, dispWidth - 5, dispHeight - 5, stroke_P);

                                            if (showFps) {
                                                p.setXfermode(mode);
                                                if (ovl != null) {
                                                    // Uses the POSITION bit flags. For LOWER_RIGHT (6),
                                                    // both bits are clear, so the overlay is aligned to
                                                    // destRect's bottom and right edges.
                                                    int top = ((ovlPos & 1) == 1) ? destRect.top : destRect.bottom - ovl.getHeight();
                                                    int left = ((ovlPos & 8) == 8) ? destRect.left : destRect.right - ovl.getWidth();
                                                    c.drawBitmap(ovl, left, top, null);
                                                }
                                                p.setXfermode(null);
                                                // Counts frames drawn. Once at least a second has
                                                // passed, the count becomes the text for the next
                                                // second, so no overlay shows during the first
                                                // second.
                                                frameCounter++;
                                                if ((System.currentTimeMillis() - start) >= 1000) {
                                                    fps = String.valueOf(frameCounter) + "fps";
                                                    frameCounter = 0;
                                                    start = System.currentTimeMillis();
                                                    ovl = makeFpsOverlay(overlayPaint, fps);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException e){
                            error_count++;

                            // Errors 1 to 9 are only logged. The 10th posts onDisconnect on the
                            // main handler and resets the count, so another 10 errors report
                            // again.
                            if(error_count < 10){
                                Log.e(LOG_TAG, "MPEG view IO Error :" + e.toString());
                            }
                            else {
                                if(mLvState != null){
                                    m_handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLvState.onDisconnect();
                                        }
                                    });
                                }
                                error_count = 0;
                            }
                        }
                    } // end if surfaceDone

                    // Unlocks only the canvas locked in the direct path, because
                    // MjpegDisplayThread unlocks its own.
                    if(!enableDisplayThread)
                        if(c != null) {
                            mSurfaceHolder.unlockCanvasAndPost(c);
                            c = null;
                        }
                    } //end while mRun
                }//end run
            }

    public interface onthumbLoaderListener
    {
        void onImageLoader(Bitmap thumb);
    }

    /**
     * Shared between the caller and whichever thread draws. m_takeFrame is cleared after one
     * thumbnail is delivered.
     */
    private volatile boolean m_takeFrame = false;
    private volatile onthumbLoaderListener m_onthumbLoaderListener = null;
    private volatile int m_thumb_width = 0;
    private volatile int m_thumb_height = 0;
    private final Handler m_handler = new Handler();


    /**
     * Asks for a thumbnail of the next drawn frame. The listener is called through m_handler, and
     * one of width or height is recomputed from the frame's aspect ratio.
     */
    public void takeOneFrame(onthumbLoaderListener listener, int width, int height)
    {

        m_takeFrame = true;
        m_onthumbLoaderListener = listener;
        m_thumb_width = width;
        m_thumb_height = height;
    }


    private void init(Context context) {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // ThreadExcutor for Input Stream
        m_executor = Executors.newFixedThreadPool(1);
        m_thread = new MjpegViewThread(holder, context);
        setFocusable(true);

        // overlayPaint
        overlayPaint = new Paint();
        overlayPaint.setTextAlign(Paint.Align.LEFT);
        overlayPaint.setTextSize(12);
        overlayPaint.setTypeface(Typeface.DEFAULT);
        overlayTextColor = Color.WHITE;
        overlayBackgroundColor = Color.BLACK;
        ovlPos = MjpegView.POSITION_LOWER_RIGHT;
        // Overrides the field's SIZE_BEST_FIT default.
        displayMode = MjpegView.SIZE_STANDARD;
        // The view is usually not laid out yet, so these may be 0 until surfaceChanged supplies
        // the real size.
        dispWidth = getWidth();
        dispHeight = getHeight();
    }

    public MjpegView(Context context){
        super(context);
        init(context);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {

            m_thread.setSurfaceSize(w, h);

        Log.d(LOG_TAG,"surface changed! "+w+","+h);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceDone = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceDone = true;
        Log.d(LOG_TAG,"surface creadted!");
    }

    public void StartMotionJPEG(String url){

    }


    /**
     * Does nothing until a stream is set. Submission can throw, for example, once the executor has
     * been shut down in onDetachedFromWindow.
     */
    public void startPlayback() {
        if(mMjInStream != null) {
            mRun = true;
            try{
                m_executor.execute(m_thread);
            }catch (Exception e){
                Log.e("AAAA","MjpegView : startPlayback() cause Exception Error");
            }
        }
    }

    /**
     * Clearing mRun lets the reader loop exit after its current read. The stream stays open.
     */
    public void OnlyStopShowMJpg() {
        mRun = false;
        m_thread.interrupt();

        if(m_HttpConnection != null){
            m_HttpConnection.disconnect();
            m_HttpConnection = null;
        }
    }

    /**
     * Also closes and stops the stream, so a new source must be set before playback can resume.
     */
    public void stopPlayback() {
        OnlyStopShowMJpg();

        if(mMjInStream != null){
            try {
                mMjInStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mMjInStream.stop();
        }

    }

    /**
     * A null source is ignored. A non-null one starts playback at once.
     */
    public void setSource(MjpegInputStream source) {
        if(source != null){
            mMjInStream = source;
            startPlayback();
        }
    }
    /**
     * These overlay settings take effect the next time the fps overlay is rebuilt, about once a
     * second.
     */
    public void setOverlayPaint(Paint p) {
        overlayPaint = p;
    }

    public void setOverlayTextColor(int c) {
        overlayTextColor = c;
    }

    public void setOverlayBackgroundColor(int c) {
        overlayBackgroundColor = c;
    }

    /**
     * Takes a POSITION_ bit-flag value, so bit 1 selects top and bit 8 selects left.
     */
    public void setOverlayPosition(int p) {
        ovlPos = p;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    onLvStateResponse mLvState = null;

    /**
     * The listener's onDisconnect is posted to the main handler after 10 consecutive read errors.
     */
    public void registStateListener(onLvStateResponse listener){
        mLvState = listener;
    }
}
