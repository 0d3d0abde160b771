/*
 * Shows one still Bitmap on a GLSurfaceView by passing drawing, sizing, scaling and view-position
 * calls to an AofExpander. Each constructor stores the bitmap and a texture size limit read
 * through its own EGL query. onSurfaceCreated initializes the expander and calls displayImage.
 * displayImage rotates and downsizes the bitmap on the calling thread, then queues its upload and
 * a render request on the GL thread. onSurfaceChanged records the size and GL handle. When the
 * share state has been set to VRSHARE_DRAWSTATE_TO_DRAW, the next onDrawFrame reads the drawn
 * frame back, saves it as a JPEG and reports the path through the callback.
 */
package com.fenveno.playbackview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fenveno.mediamgr.AofMediaInfo;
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

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 *
 * OpenGL Render for displaying Normal picture.
 */
public class AofImageRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "AAAA";
    private AofExpander mAofExpander = null;

    /**
     * Turned on by rotateImage; from then on getTexture rotates the source bitmap by angle degrees
     * before uploading it.
     */
    private boolean rotate = false;
    private float angle = 0;
    /**
     * Width over height of the last prepared bitmap in mode 0; 0 means no ratio yet, which
     * onSurfaceCreated checks before passing it on.
     */
    public float mAspectRatio = 0;
    private Bitmap mBitmap = null;
    /**
     * Longest side, in pixels, allowed for the uploaded bitmap; each constructor replaces it with
     * getMaxTextureSize, which never returns less than 1024.
     */
    private int m_MaximumTextureSize = 1024;
    private final boolean mIsCheckMaximumTextureLimit = true;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Holds one of the three constants below; only VRSHARE_DRAWSTATE_TO_DRAW, set from outside
     * through SetVRShareDrawState, makes onDrawFrame save a screenshot.
     */
    private int mVRShareDrawState = VRSHARE_DRAWSTATE_IDLE;
    private static final int VRSHARE_DRAWSTATE_IDLE = 1;
    private static final int VRSHARE_DRAWSTATE_TO_DRAW = 2;
    private static final int VRSHARE_DRAWSTATE_DRAW_DONE = 3;
    /**
     * Inside this class only onRotateDone and onSaveBitmapDone are invoked.
     */
    public interface IRenderCallback {
        void onScreenshotTaken(Bitmap bmp);
        void onRotateDone();
        void onDrawFrameDone();
        void onSaveBitmapDone(String filePath);
    }
    private long mTimeStart = -1;
    private long mTimeEnd = -1;
    private long mTimeDiff = -1;

    private String MEASURETIME_TAG = "WWWW";
    private String MEASURETIME_IDENTIFY = "render ";
    protected IRenderCallback mCallBack = null;
    private String mFilePath = null;
    /**
     * JPEG quality, 0 to 100, handed to Bitmap.compress when a screenshot is saved.
     */
    private int mBitmapRatio = 50;
    private AofImageViewer mImageViewer;

    /**
     * Only this constructor also takes the file path and JPEG quality that onDrawFrame needs to
     * save a screenshot; mode is kept raw in mExpMode and also converted for the expander.
     */
    public AofImageRenderer(Context context, AofImageViewer converted, int mode, Bitmap bitmap,
                            IRenderCallback callback, String filePath, int bitmapRatio){
        mAofExpander = new AofExpander(0);
        mImageViewer = converted;
        mExpMode = mode;
        Log.i(LOG_TAG, "in AofImageRenderer()");
        // getMaxTextureSize opens and terminates its own EGL display, so it works before any GL
        // surface exists.
        m_MaximumTextureSize = getMaxTextureSize();
        mBitmap = bitmap;
        mCallBack = callback;
        mFilePath = filePath;
        mBitmapRatio = bitmapRatio;
        mAofExpMode = AofRenderer.ConvertMode(mode);
    }

    public AofImageRenderer(Context context, AofImageViewer converted, int mode, String path,
            AofMediaInfo mediainfo, Bitmap bitmap){
        mAofExpander = new AofExpander(0);
        mImageViewer = converted;
        mExpMode = mode;

        m_MaximumTextureSize = getMaxTextureSize();
        mBitmap = bitmap;
        mAofExpMode = AofRenderer.ConvertMode(mode);

    }

    /**
     * Takes a callback, but mFilePath stays null until setFilePath is called and mBitmapRatio
     * keeps its default of 50.
     */
    public AofImageRenderer(Context context, AofImageViewer converted, int mode, String path,
                     AofMediaInfo mediainfo, Bitmap bitmap, IRenderCallback callback){
        mAofExpander = new AofExpander(0);
        mImageViewer = converted;
        mExpMode = mode;
        mBitmap = bitmap;
        mCallBack = callback;
        m_MaximumTextureSize = getMaxTextureSize();
        mAofExpMode = AofRenderer.ConvertMode(mode);

    }

    /**
     * Reads EGL_MAX_PBUFFER_WIDTH from every config and keeps the largest, with a floor of 1024;
     * configs reporting 0, 4096 and 8192 give 8192, and all zeros give 1024.
     */
    public int getMaxTextureSize() {
        //  Dig into standard Android GLES classes.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] num_config = new int[1];
        // A null array makes this first call only report how many configs exist, so the array
        // below can be sized before the second call fills it.
        egl.eglGetConfigs(display, null, 0, num_config);
        int numConfigs = num_config[0];
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglGetConfigs(display, configs, numConfigs, num_config);

        //  Measure EGL attributes looking for the largest texture size available.
        int[] value = new int[1];
        int maxTex = 0;
        for (int i = 0; i < numConfigs; i++) {
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            if (maxTex < value[0]) {
                maxTex = value[0];
            }
        }

        //  Tear down and terminate the EGL stuff.
        egl.eglTerminate(display);

        //  Return the size of the largest GL texture.
        //  Fall back to a minimum size if the query fails.
        maxTex = Math.max(maxTex, 1024);
        Log.i("AofImageRenderer", "getMaxTextureSize():" +
              "Maximum GL texture size=" + Integer.toString(maxTex));

        return maxTex;
    }

    /**
     * Sets whether the roundness is inversed.
     */
    public void setRoundInversed(boolean value) {
        mAofExpander.setRoundInversed(value);
    }
    public void getLimitedPos(IAofExpander.LimitPos limitedPos, IAofExpander.LimitPos limit_type){
        mAofExpander.getLimitedPosition(limitedPos, limit_type);
    }

    protected GL10 mGl;

    @Override
    public void onDrawFrame(GL10 gl) {
        // Exceptions from drawing or saving are logged here rather than thrown out of the render
        // thread.
        try {
            mAofExpander.drawFrame();
            // The state moves to DRAW_DONE before the capture, so only one frame is saved per
            // request; a new save needs SetVRShareDrawState(TO_DRAW) again.
            if(mVRShareDrawState == VRSHARE_DRAWSTATE_TO_DRAW) {
                mVRShareDrawState = VRSHARE_DRAWSTATE_DRAW_DONE;
                Log.i(LOG_TAG, "onDrawFrame vrshare draw done !!!!");

                if (mCallBack != null) {
                    Log.i(LOG_TAG, "call takeScreenshot()");
                    // The read-back runs in the same call, right after drawFrame, so it captures
                    // the frame just drawn.
                    takeScreenshot(mFilePath, mWidth, mHeight, mBitmapRatio);
                    mCallBack.onSaveBitmapDone(mFilePath);
                }
            }
        } catch(RuntimeException e) {
            Log.w("AofImageRenderer", e);
        }
    }



    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mAofExpander.changeSize(width, height);
        mWidth = width;
        mHeight = height;
        // takeScreenshot reads pixels through this handle, so a save can happen only after a
        // surface size change has been seen.
        mGl = gl;
        Log.i(LOG_TAG, "onSurfaceChanged ");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The expander gets the converted mode, and a background with every RGBA channel at 0.
        mAofExpander.initialize(mAofExpMode, 0);
        mAofExpander.setBGColor(0,0,0,0);
        // Front scene mode
        if(mExpMode == 0 && 0 != mAspectRatio){
            mAofExpander.setFrontModeAspect(mAspectRatio);
        }
        displayImage();
    }

    /**
     * The upload has to run inside queueEvent because texImage2D needs the GL context, which only
     * the GL thread holds. It fills whatever texture is bound to GL_TEXTURE_2D when it runs, then
     * requestRender asks for a draw.
     */
    public void displayImage(){
        try {
            // Declared final so the Runnable can capture it; it is null when no bitmap was
            // supplied.
            final Bitmap bitmapFrame = getTexture();
            mImageViewer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The ratio is sent unless it is exactly 1.0, so an unset ratio of 0 is passed
                    // as well.
                    if(1.0f != mAspectRatio){
                        mAofExpander.setFrontModeAspect(mAspectRatio);
                    }


                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapFrame, 0);
                    mImageViewer.requestRender();

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * angle moves 270, 180, 90, 0, then back to 270 on the next call. Each rotation is applied to
     * the original bitmap, so the value is an absolute turn. The callback fires once the upload is
     * queued, before the GL thread has run it.
     */
    public void rotateImage(){
        if(angle == 0){
            angle = 360;
        }
        angle-=90;
        rotate = true;
        displayImage();
        if(mCallBack != null){
            mCallBack.onRotateDone();
        }
    }

    /**
     * Returns mBitmap, rotated when required and clamped so that its longer side fits the texture
     * limit. With a limit of 2048, 4000x3000 becomes 2048x1536 and 3000x4000 becomes 1536x2048.
     * Returns null without a bitmap.
     */
    private Bitmap getTexture() throws IOException {
        Bitmap frmBMP = null;
        if(mBitmap != null){
            Log.i("AofImageRenderer", "----get Bitmap");
            frmBMP =mBitmap;
        }

        if (frmBMP != null) {
            if (rotate) {
                frmBMP = rotateBitmap(frmBMP);
            }
            int width = frmBMP.getWidth();
            int height = frmBMP.getHeight();
            Log.i("AofImageRenderer", "frmBMP's pic width:" + width + " pic height:" + height);
            // The ratio is taken after rotation, so a 90 or 270 degree turn inverts it.
            float aspectRatio = (float) width / (float) height;
            // Front scene mode
            if (mExpMode == 0)
            {
                mAspectRatio = aspectRatio;
            }
            boolean bScaled = false;
            // A square image (ratio 1.0) is checked on its width.
            if (aspectRatio >= 1.0f) {
                if (mIsCheckMaximumTextureLimit
                        && width > m_MaximumTextureSize) {
                    width = m_MaximumTextureSize;
                    height = (int) (width / aspectRatio);
                    bScaled = true;
                }
            } else if (aspectRatio < 1.0f) {
                if (mIsCheckMaximumTextureLimit
                        && height > m_MaximumTextureSize) {
                    height = m_MaximumTextureSize;
                    width = (int) (height * aspectRatio);
                    bScaled = true;
                }
            }

            if (bScaled) {
                frmBMP = Bitmap.createScaledBitmap(frmBMP, width, height, true);
                Log.i("AofImageRenderer", "createScaledBitmap() width:" + width + " height:" + height);
            }
        }
        return frmBMP;
    }
    /**
     * Builds a new bitmap through the rotation matrix with filtering; at 90 or 270 degrees width
     * and height swap.
     */
    private Bitmap rotateBitmap(Bitmap frmBMP){
        Matrix matrix= new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(frmBMP,0,0,frmBMP.getWidth(),frmBMP.getHeight(),matrix,true);
    }

    /**
     * Only the expander's mode changes; mExpMode keeps the constructor's value, so the mode 0
     * aspect handling still follows that value.
     */
    public void setExpMode(int mode){
        int aofExpMode = AofRenderer.ConvertMode(mode);
        mAofExpander.setExpMode(aofExpMode);
    }
    public void setViewPosition(float x, float y) {
        mAofExpander.setViewPosition(x, y);
    }

    public void setScale(float x) {
        mAofExpander.setScale(x);
    }

    public void setEisMargin(float x, float y) {
        mAofExpander.setEisMargin(x, y);
    }

    public void Aof_StopRenderImage() {

    }
    /**
     * Reads the current framebuffer one row at a time, so it must run where the GL context is
     * current. GL row i, counted from the bottom, goes to offset size-(i+1)*width; with a width of
     * 4 and a height of 3, rows 0, 1 and 2 land at 8, 4 and 0, so the image comes out upright.
     */
    public void captureBitmap(final Context ctx, Handler handler){
        try {
            int screenshotSize = mWidth * mHeight;
            IntBuffer pixelBuffer = IntBuffer.allocate(screenshotSize);
            pixelBuffer.position(0);
            int offset = 0;
            // Read rows bottom-up so the bitmap ends up upright
            for (int i = 0; i < mHeight; i++) {
                offset = screenshotSize - (i + 1) * mWidth;
                pixelBuffer.position(offset);
                GLES20.glReadPixels(0, i, mWidth, 1,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                        pixelBuffer);
            }
            final Bitmap bmp = Bitmap.createBitmap(mWidth,
                    mHeight, Bitmap.Config.ARGB_8888);
            // glReadPixels writes RGBA bytes, the same byte order ARGB_8888 keeps in memory, so
            // the bytes copy straight across.
            bmp.copyPixelsFromBuffer(pixelBuffer);
            // The JPEG write, the recycle and the toast run on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    File sd = Environment.getExternalStorageDirectory();
                    final Date date = new Date();
                    // The name has one-second resolution, so two captures within the same second
                    // write to the same file.
                    final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                    try {
                        File fileName = new File(sd, df.format(date) + ".jpg");
                        FileOutputStream out =
                                new FileOutputStream(fileName);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bmp.recycle();
                    if (ctx != null) {
                        Toast.makeText(ctx, "width:" + mWidth + " height:" + mHeight + sd.getAbsolutePath()
                                +"\\" + df.format(date) + ".jpg", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void changeSize(int width, int height){
        mWidth = width;
        mHeight = height;
        mAofExpander.changeSize(mWidth, mHeight);
        Log.i("AAAA", "width:"+mWidth+" height:"+mHeight);
    }
    /**
     * Reads rows 0 to y+h-1 starting at column x, then writes the first h rows into bt flipped
     * vertically. It also swaps bytes 0 and 2 of each int to go from the read-back RGBA to the
     * ARGB that createBitmap(int[]) expects. On a little-endian device, red 0xFF0000FF becomes
     * 0xFFFF0000.
     */
    private Bitmap SavePixels(int x, int y, int w, int h, GL10 gl)
    {
        int b[]=new int[w*(y+h)];
        int bt[]=new int[w*h];
        IntBuffer ib=IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, 0, w, y+h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                ib);

        // Flip vertically and swap the red and blue channels
        for(int i=0, k=0; i<h; i++, k++)
        {
            for(int j=0; j<w; j++)
            {
                int pix=b[i*w+j];
                int pb=(pix>>16)&0xff;// >>0x10 & 0xff
                int pr=(pix<<16)&0x00ff0000;
                int pix1=(pix&0xff00ff00) | pr | pb;
                bt[(h-k-1)*w+j]=pix1;
            }
        }

        Bitmap sb=Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        return sb;
    }

    /**
     * Once bmp is non-null it is always recycled, even when the file cannot be opened, so callers
     * must not use it afterwards.
     */
    public void onScreenshotTaken(Bitmap bmp, String fPath, int bitmapRatio)
    {
        Log.i("AAAA", "onScreenshotTaken ");
        FileOutputStream out = null;
        if (bmp == null){
            Log.i("AAAA", " take screenshot fail");
        } else {
            Log.i("AAAA", "onScreenshotTaken " + fPath);
            try {
                out = new FileOutputStream(new File(fPath));
                bmp.compress(Bitmap.CompressFormat.JPEG, bitmapRatio, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bmp.recycle();
            }
        }
    }
    /**
     * Relies on mGl, so it has to run on the GL thread, as it does when onDrawFrame calls it.
     */
    public void takeScreenshot(String filePath, int width, int height, int bitmapRatio)
    {
        String fPath = filePath;
        Bitmap bmp = SavePixels(0, 0, width, height, mGl);
        onScreenshotTaken(bmp, fPath, bitmapRatio);
    }
    public int GetVRShareDrawState(){
        return mVRShareDrawState;
    }

    public void SetVRShareDrawState(int state){
        mVRShareDrawState = state;
    }
    /**
     * MeasureTimeStart and MeasureTimeEnd share mTimeStart, so nested measurements overwrite each
     * other.
     */
    private void MeasureTimeStart(String tag){
        Log.i(MEASURETIME_TAG, "@@@@"+MEASURETIME_IDENTIFY+tag+" time start");
        mTimeStart = System.nanoTime();
    }
    private void MeasureTimeEnd(String tag){
        mTimeEnd = System.nanoTime();
        // Integer division truncates nanoseconds to whole milliseconds: 25,300,000 ns gives 25.
        mTimeDiff = (mTimeEnd - mTimeStart) / 1000000;
        Log.i(MEASURETIME_TAG, "@@@@"+MEASURETIME_IDENTIFY+tag+" time end");
        Log.i(MEASURETIME_TAG, "********"+MEASURETIME_IDENTIFY+tag+" time diff:" + mTimeDiff + " mili-sec");
    }
    public void setFilePath(String filePath)
    {
        mFilePath = filePath;
    }

    public void setBitmapRatio(int ratio) {
        mBitmapRatio = ratio;
    }


    private static final String LOG_TAG = "[Comm]" + AofImageRenderer.class.getSimpleName();
    private int mExpMode;
    /**
     * Mode already converted by AofRenderer.ConvertMode; this is the value onSurfaceCreated passes
     * to initialize.
     */
    private int mAofExpMode;

    /**
     * Queries GL_MAX_TEXTURE_SIZE, which needs a current GL context and so belongs on the GL
     * thread.
     */
    public int getGLTextureSize() {
        int[] textureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        int maxSize = textureSize[0];
        return maxSize;
    }
    /**
     * Doubles once per significant bit of wh, giving the power of two above its highest set bit,
     * then keeps wh when wh is already that power. For example, 100 gives 128, 64 stays 64, and 0
     * or negative input gives 1.
     */
    private int getPowered2Aligned(int wh) {
        int powered2Start = 1;
        int tmp = wh;
        while (tmp > 0) {
            powered2Start <<= 1;
            tmp >>= 1;
        }
        int powered2Current = powered2Start;
        if (wh * 2 == powered2Current) {
            powered2Current = wh;
        }
        return powered2Current;
    }
    /**
     * Also returns true for 0, because 0 & -1 is 0.
     */
    private boolean isPowered2(int wh) {
        return ((wh & (wh - 1)) == 0);
    }
}
