/*
 * Draws a textured dome mesh with fixed-function OpenGL ES 1.0, viewed through a perspective
 * camera that callers steer. The constructor takes vertex and UV buffers from DomePrimitive, built
 * from the given center and radius. changeSize sets the viewport and aspect ratio. setViewPosition
 * and setScale store angles and a camera position that drawFrame reads on its next call. drawFrame
 * rebuilds both matrices from identity every frame, so no matrix state carries over between
 * frames.
 */
package com.obletix;

import android.graphics.PointF;
import android.opengl.GLES10;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

class DomeExpanderGLES10 extends BaseExpanderGLES10 {
    public static final String TAG = "DomeExpanderGLES10";
    public static final String VERSION = "141225.0";
    /**
     * Both constants are passed to GL as the stride argument, where zero means tightly packed
     * data: three floats per vertex and two per UV.
     */
    private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 0;

    private float[] mProjectionMat;
    private float[] mModelViewMat;

    private float mDstAspect;

    /**
     * drawFrame scales this by 50 into degrees, so the default PI/2 starts the view rotated about
     * 78.5 degrees around the Y axis.
     */
    private float mAngleX = (float) (Math.PI / 2);
    private float mAngleY = 0.0f;
    private final float VIEW_ANGLE_INIT = 10;
    /**
     * Used as the camera's X position, so setScale moves the eye along the X axis instead of
     * changing the 45-degree field of view.
     */
    private float mViewAngle = VIEW_ANGLE_INIT;

    private FloatBuffer mPolygonVertices = null;
    private FloatBuffer mUVVertices = null;

    public DomeExpanderGLES10(int imgWidth, int imgHeight, PointF center, float radius)
    {
        super(imgWidth, imgHeight);
        this.mProjectionMat = new float[16];
        this.mModelViewMat = new float[16];

        DomePrimitive myDo = new DomePrimitive(center, radius);
        this.mPolygonVertices = myDo.getPolygonVertices();
        this.mUVVertices = myDo.getUVVertices();
    }

    @Override
    public void dumpVersion() {
        Log.i(TAG, "ver:" + VERSION);
    }

    /** GLにフレームの更新指示を行う関数（オーバーライドする場合はsuperし，最後に glFinishすること）.
     */
    @Override
    public void drawFrame() {
        glClearColor();
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT
                | GLES10.GL_DEPTH_BUFFER_BIT);

        // 有効化
        GLES10.glEnable(mShaderType);

        // テクスチャバインド
        GLES10.glBindTexture(mShaderType, mTextureID);

        //カリング
        GLES10.glEnable(GLES10.GL_CULL_FACE);
        // With front faces culled, only triangles showing their back face to the camera are drawn.
        GLES10.glCullFace(GLES10.GL_FRONT);

        // PROJECTION
        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        Matrix.setIdentityM(mProjectionMat, 0);

        // Perspective Projection
        Matrix.perspectiveM(
                mProjectionMat, 0,
                45, // Vertical angle of the angle of view (in degrees, 0 to 180）(FoV)
                mDstAspect,
                0.01f, // Nearer clipping plane distance (> 0
                2000.f); // Farther clipping plane distance
        // mDstAspect comes from changeSize and stays 0 until that method runs.
        GLES10.glLoadMatrixf(mProjectionMat, 0);

        // Model coordinate system -> World coordinate system
        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        Matrix.setIdentityM(mModelViewMat, 0);
        Matrix.setLookAtM(mModelViewMat, 0
                ,mViewAngle ,0.0f ,0.0f             // eye （カメラ位置）
                ,-10.0f ,0.0f ,0.0f                 // center（注視位置）
                ,0.0f, 1.0f, 0.0f);	            // up（視界の上方向）
        // Pans by mAngleX times 50 degrees about the Y axis.
        Matrix.rotateM(mModelViewMat, 0
                , mAngleX * 50.0f, 0.0f, 1.0f, 0.0f );
        // Tilts by mAngleY times 110 degrees about the axis (-sin a, 0, cos a), where a is the pan
        // angle. For example, mAngleX 0 makes the axis (0, 0, 1), the Z axis.
        Matrix.rotateM(mModelViewMat, 0
                , mAngleY * 110.0f, -(float)Math.sin(Math.toRadians(mAngleX*50.0f)), 0.0f, (float)Math.cos(Math.toRadians(mAngleX*50.0f)));
        GLES10.glLoadMatrixf(mModelViewMat, 0);

        // 頂点バッファを有効化する
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        // position(0) rewinds each buffer so GL reads from its first float.
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, TRIANGLE_VERTICES_DATA_POS_OFFSET
                , mPolygonVertices.position(0));
        // UVバッファを有効化する
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, TRIANGLE_VERTICES_DATA_UV_OFFSET
                , mUVVertices.position(0));
        // 描画
        final int DOME_PICSELS = 38400;
        // 38400 vertices make 12800 triangles, and both buffers must hold data for at least that
        // many vertices.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, DOME_PICSELS);
        // バッファを無効化する
        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        // バッファを無効化する
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);

        // 無効化
        GLES10.glDisable(mShaderType);
        // Blocks until GL has finished every command queued for this frame.
        GLES10.glFinish();
    }

    @Override
    public void changeSize(int width, int height) {
        GLES10.glViewport(0,0, width, height);
        // A height of 0 would make the aspect infinite or NaN.
        mDstAspect = (float)width / height;
    }

    @Override
    public void setViewPosition(float posX, float posY) {
        mAngleX = posX;
        mAngleY = posY;
    }

    @Override
    public void setScale(float scale) {
        // The eye sits at X equal to this value, looking toward X -10, so the default 10 places it
        // 20 units from the look-at point.
        mViewAngle = scale;
    }
}
