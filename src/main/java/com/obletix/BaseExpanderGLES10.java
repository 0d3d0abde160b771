/*
 * Gives an OpenGL ES 1.x expander its main texture and background colour, and funnels the
 * interface's many entry points into a few calls. The two-argument initialize creates and
 * configures one texture on the target chosen by shaderType. For the external target it also wraps
 * that texture in a SurfaceTexture so a producer can feed frames into it. The GL10 overloads and
 * the longer initialize variants drop their extra arguments and forward to the no-argument
 * drawFrame, the two-argument changeSize and the two-argument initialize; the first two are not
 * defined in this class. Most setters do nothing here.
 */
package com.obletix;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the expanders that draw with OpenGL ES 1.x (fixed pipeline): it owns the main texture
 * (mShaderType holds its target, GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES) and the background
 * colour; the subclass draws.
 */
abstract class BaseExpanderGLES10 implements IAofExpander {

    protected int mImgWidth;
    protected int mImgHeight;
    /**
     * Holds GL_TEXTURE_2D until initialize runs; bindMainTexture and every texture call use this
     * target.
     */
    protected int mShaderType = GLES10.GL_TEXTURE_2D;
    /**
     * Stays 0 until initialize, so bindMainTexture called earlier binds texture name 0.
     */
    protected int mTextureID = 0;
    protected float[] mBGColor = {0f, 0f, 0f, 1f};
    /**
     * Set to identity here and never changed in this class; getSTMatrix hands out this same array.
     */
    protected final float[] mSTMatrix = new float[16];

    BaseExpanderGLES10(int imgWidth, int imgHeight) {
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
        android.opengl.Matrix.setIdentityM(mSTMatrix, 0);
    }

    protected void glClearColor() {
        GLES10.glClearColor(mBGColor[0], mBGColor[1], mBGColor[2], mBGColor[3]);
    }

    /** GL thread: makes the main texture; shaderType is SHADER_2D or SHADER_OES. */
    @Override
    public SurfaceTexture initialize(int expMode, int shaderType) {
        // Any shaderType other than SHADER_OES yields a plain 2D texture.
        mShaderType = (shaderType == SHADER_OES) ? GL_TEXTURE_EXTERNAL_OES : GLES10.GL_TEXTURE_2D;
        int[] tex = new int[1];
        GLES10.glGenTextures(1, tex, 0);
        mTextureID = tex[0];
        GLES10.glBindTexture(mShaderType, mTextureID);
        GLES10.glTexParameterf(mShaderType, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
        GLES10.glTexParameterf(mShaderType, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        // External textures accept only clamp-to-edge wrapping, and this setting also suits the 2D
        // case.
        GLES10.glTexParameterf(mShaderType, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
        GLES10.glTexParameterf(mShaderType, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
        // Returns null for the 2D target, so callers must handle a null SurfaceTexture.
        return (shaderType == SHADER_OES) ? new SurfaceTexture(mTextureID) : null;
    }

    @Override
    public SurfaceTexture initialize(GL10 gl, int expMode, int shaderType) { return initialize(expMode, shaderType); }

    @Override
    public SurfaceTexture initialize(int expMode, int shaderType, PointF center, float expAngle) { return initialize(expMode, shaderType); }

    @Override
    public SurfaceTexture initialize(GL10 gl, int expMode, int shaderType, PointF center, float expAngle) { return initialize(expMode, shaderType); }

    @Override
    public void drawFrame(GL10 gl) { drawFrame(); }

    @Override
    public boolean drawFrame(int descriptor) {
        // Reports success unconditionally, and the descriptor is not used.
        drawFrame();
        return true;
    }

    @Override
    public Bitmap drawFrame(int width, int height, int invert) {
        // Resizes before drawing; invert is ignored and nothing is read back, hence the null
        // Bitmap.
        changeSize(width, height);
        drawFrame();
        return null;
    }

    @Override
    public void bindMainTexture() { GLES10.glBindTexture(mShaderType, mTextureID); }

    @Override
    public float[] getSTMatrix() { return mSTMatrix; }

    @Override
    public void changeSize(GL10 gl, int w, int h) { changeSize(w, h); }

    @Override
    public void setBGColor(int r, int g, int b, int a) {
        // Scales 0..255 channels to 0..1; for example (255, 128, 0, 255) gives (1.0, about 0.502,
        // 0.0, 1.0). Nothing clamps the input, so values outside 0..255 give components outside
        // 0..1.
        mBGColor = new float[] {r / 255f, g / 255f, b / 255f, a / 255f};
    }

    @Override
    public void getLimitedPosition(LimitPos hor, LimitPos ver) {
        // Leaves the horizontal position unbounded and limits the vertical one to half a unit
        // either side.
        hor.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
        ver.set(-0.5f, 0.5f);
    }

    @Override
    public void resetLensCalib() { }

    @Override
    public void setLensCalib(float a, float b, float c, float d, float g, float h) { }

    @Override
    public void setEqRectType(int type) { }

    @Override
    public void setViewMode(int mode) { }

    @Override
    public void setFrontModeAspect(float aspect) { }

    @Override
    public void setExpMode(int mode) { }

    @Override
    public void setExpMode(GL10 gl, int mode) { setExpMode(mode); }

    /**
     * Returning false reports that the level data was not applied.
     */
    @Override
    public boolean setLevelData(float roll, float pitch, Axis[] ac, Axis[] gy, Axis[] mg) { return false; }

    @Override
    public void setRotate(int rotMode) { }

    @Override
    public void setCurrentEffect(String effectName) { }

    @Override
    public void setEisMargin(float marginH, float marginV) { }

    @Override
    public void setLensType(int type) { }
}
