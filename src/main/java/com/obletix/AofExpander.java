/*
 * Unfolds a round fisheye picture into the view of each expand mode with OpenGL ES 2.0, or hands
 * the work to DomeExpanderGLES10 when built for OPENGLES10. Meshes are built without GL from the
 * primitive classes, cached by mode and cleared when the stabilisation margins or the centre
 * change. drawFrame takes the current mode's mesh, builds its matrix, sets the viewport panes and
 * draws through one program. That program samples a 2D or an external texture and can paint the
 * background colour instead. Every state change and the drawing lock the instance, so values set
 * from other threads arrive whole. initialize must run on the GL thread before drawing, and
 * drawFrame does nothing until a program exists.
 */
package com.obletix;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Unfolds the round fisheye picture held in one texture (a still or MJPEG frame as GL_TEXTURE_2D, or
 * a video through a SurfaceTexture) into the view of the current expand mode, with OpenGL ES 2.0.
 * The setters only store state and may be called on any thread, also before initialize; the GL
 * work happens in initialize, changeSize and drawFrame on the GL thread.
 *
 * Position units by mode: dome X = yaw / 50 degrees, Y = pitch / 110 degrees, scale = eye distance;
 * in-dome X, Y = yaw, pitch in degrees, scale = field of view in degrees; ring X, Y = turn and tilt
 * in degrees; panel and quad X in turns (0..1); panorama X in mesh units (0..2 = 360 degrees);
 * front and the half equirectangular modes X, Y = screen offsets. Limits come from
 * getLimitedPosition.
 */
public class AofExpander implements IAofExpander {
    static final String TAG = "AofExpander";
    static final String VERSION = "2.0";

    /**
     * Starting value of mLensVert; each mesh builder gets it minus the vertical margin.
     */
    static final float DEFAULT_LENS_VERT = 27.5f;
    /**
     * Dome Y is scaled by 110 degrees in drawDome, so ±0.5 allows a pitch of ±55 degrees.
     */
    static final float DOME_PITCH_LIMIT = 0.5f;
    /**
     * In-dome pitch runs from -20 to 85 degrees, and when inverted from -85 to 20; drawInDome also
     * clamps to ±89.
     */
    static final float INDOME_PITCH_UP = 85.0f;
    static final float INDOME_PITCH_DOWN = -20.0f;
    /**
     * Ring tilt limit in degrees, either way.
     */
    static final float RING_TILT_LIMIT = 60.0f;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * With uSolid 0 the fragment shows the texture, and with 1 it shows uColor; only the mask sets
     * 1.
     */
    private static final String FRAGMENT_BODY =
            "varying vec2 vTextureCoord;\n" +
            "uniform vec4 uColor;\n" +
            "uniform float uSolid;\n" +
            "void main() {\n" +
            "  gl_FragColor = mix(texture2D(sTexture, vTextureCoord), uColor, uSolid);\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\nuniform sampler2D sTexture;\n" + FRAGMENT_BODY;
    /**
     * The extension line has to come first in the shader, so the external variant puts it before
     * the shared body.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\nuniform samplerExternalOES sTexture;\n" + FRAGMENT_BODY;

    /** CPU-side mesh of one mode: x,y,z positions, one or more u,v sets, an optional mask strip. */
    static class Mesh {
        FloatBuffer polygon;
        FloatBuffer[] uv;
        /**
         * Vertex count, which is the position floats divided by three.
         */
        int count;
        FloatBuffer mask;
        int maskCount;
        /**
         * Bounds of the positions in x and y; panorama uses the y range to centre the view and to
         * limit Y.
         */
        float minX, maxX, minY, maxY;

        /**
         * Old panel passes two u,v sets, one per pane; all other modes pass one. An empty polygon
         * leaves the bounds infinite.
         */
        Mesh(FloatBuffer polygon, FloatBuffer... uv) {
            this.polygon = polygon;
            this.uv = uv;
            count = polygon.capacity() / 3;
            minX = minY = Float.POSITIVE_INFINITY;
            maxX = maxY = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < count; i++) {
                float x = polygon.get(i * 3), y = polygon.get(i * 3 + 1);
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            }
        }
    }

    /**
     * Non-null only for OPENGLES10. Then initialize, changeSize and drawFrame go entirely to it,
     * and some setters also forward to it.
     */
    private final DomeExpanderGLES10 mGles10;

    private int mExpMode = EXPAND_MODE_NONE;
    private float mPosX = 0;
    private float mPosY = 0;
    private float mScale = 1.0f;
    private int mRotate = ROTATE_MODE_0;
    private boolean mRoundInversed = false;
    /**
     * Starts at 4:3; setFrontModeAspect ignores zero, negative, NaN and infinite values.
     */
    private float mFrontAspect = 4.0f / 3.0f;
    private float mEisH = 0;
    private float mEisV = 0;
    private float mLensVert = DEFAULT_LENS_VERT;
    /**
     * Fisheye centre in texture units, used by the mesh builders; the centre-taking initialize
     * replaces it.
     */
    private PointF mCenter = new PointF(0.5f, 0.5f);
    private final float[] mBGColor = {0f, 0f, 0f, 1f};
    /**
     * Starts as 1x1 so that aspect() is 1 before changeSize runs.
     */
    private int mWidth = 1;
    private int mHeight = 1;
    private final SparseArray<Mesh> mMeshes = new SparseArray<>();

    private int mShaderType = INVALID_SHADER;
    private int mTarget = GLES20.GL_TEXTURE_2D;
    /**
     * Zero means initialize has not built a program, and drawFrame then draws nothing.
     */
    private int mProgram = 0;
    private int mTextureID = 0;
    private int maPosition, maTextureCoord, muMVPMatrix, muSTMatrix, muColor, muSolid, msTexture;
    /**
     * Stays identity here, but getSTMatrix returns this array itself, so whatever a caller writes
     * into it is what drawFrame uses for video.
     */
    private final float[] mSTMatrix = new float[16];
    /**
     * Per-frame scratch matrices, touched only inside synchronized GL-thread methods.
     */
    private final float[] mTexMatrix = new float[16];
    private final float[] mMVP = new float[16];
    private final float[] mTmp = new float[16];

    public AofExpander(int glVersion) {
        Matrix.setIdentityM(mSTMatrix, 0);
        // The GLES10 helper gets the centre and radius once, at construction.
        mGles10 = (glVersion == OPENGLES10) ? new DomeExpanderGLES10(0, 0, mCenter, UvUtil.RADIUS) : null;
    }

    // ---------------------------------------------------------------- meshes (no GL)

    /** Builds (or returns the cached) mesh that the mode draws. */
    synchronized Mesh getMesh(int mode) {
        // In-dome draws the dome mesh, so the two modes share one cache entry.
        int key = (mode == EXPAND_MODE_INDOME) ? EXPAND_MODE_DOME : mode;
        Mesh m = mMeshes.get(key);
        if (m != null) return m;
        // A vertical margin of 5 makes the builders get 22.5.
        float vert = mLensVert - mEisV;
        switch (key) {
            case EXPAND_MODE_DOME:
                DomePrimitive dome = new DomePrimitive(mCenter, UvUtil.RADIUS, vert);
                m = new Mesh(dome.getPolygonVertices(), dome.getUVVertices());
                break;
            case EXPAND_MODE_RING:
                m = createRing(vert);
                break;
            case EXPAND_MODE_PANEL:
            case EXPAND_MODE_QUAD:
                PanelPrimitive panel = new PanelPrimitive(mCenter, 1.0f, vert, mEisH);
                m = new Mesh(panel.getPolygonVertices(), panel.getUVVertices());
                break;
            case EXPAND_MODE_PANEL_OLD:
                OldPanelPrimitive old = new OldPanelPrimitive(mCenter);
                m = new Mesh(old.getPolygonVertices(), old.getUVVertices(0), old.getUVVertices(1));
                break;
            case EXPAND_MODE_PANORAMA:
                PanoramaPrimitive pano = new PanoramaPrimitive(mCenter, 1.0f, vert, mEisH);
                m = new Mesh(pano.getPolygonVertices(), pano.getUVVertices());
                break;
            case EXPAND_MODE_HALFEQRECT:
                HalfEqrectPrimitive half = new HalfEqrectPrimitive(mCenter, 64, 16, vert, mEisH);
                m = new Mesh(half.getPolygonVertices(), half.getUVVertices());
                break;
            case EXPAND_MODE_HALFEQRECT2:
                HalfEqrect2Primitive half2 = new HalfEqrect2Primitive(vert, mEisH);
                m = new Mesh(half2.getPolygonVertices(), half2.getUVVertices());
                // Only this mode has a mask strip; drawFrame paints it on both sides.
                m.mask = half2.getMaskVertices();
                m.maskCount = half2.getMaskPrimitiveNum();
                break;
            default: // front, equirectangular, dual globe: the whole picture on a quad
                // Four corners in strip order over ±1. The v values put the picture's top (v 0) at
                // y 1.
                m = new Mesh(DomePrimitive.toBuffer(new float[] {-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0}),
                        DomePrimitive.toBuffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0}));
                break;
        }
        // Kept until setEisMargin or the centre-taking initialize clears the cache.
        mMeshes.put(key, m);
        return m;
    }

    /**
     * Ring: a panorama strip of 360 degrees bent into a cylinder of radius 1 around the y axis, as
     * high as the strip's proportions give (its 4 units of width become the circumference).
     */
    private Mesh createRing(float vert) {
        PanoramaPrimitive pano = new PanoramaPrimitive(mCenter, 1.0f, 128, 16, 180, 0.8f, vert, mEisH);
        FloatBuffer src = pano.getPolygonVertices();
        float[] pos = new float[src.capacity()];
        // Middle height of the strip, which starts at y -1, so the cylinder is centred on y 0.
        float mid = -1.0f + pano.getPolygonHeight() / 2;
        for (int i = 0; i < pos.length; i += 3) {
            // The strip's x from -1 to 3 maps to 0..2π: x -1 gives 0 and x 1 gives π.
            double angle = (src.get(i) + 1.0) / 4.0 * 2.0 * Math.PI;
            pos[i] = (float) Math.cos(angle);
            // Height is scaled by 2π/4 = π/2, the same factor that turns 4 units of width into the
            // circumference, so the strip keeps its proportions.
            pos[i + 1] = (float) ((src.get(i + 1) - mid) * Math.PI / 2);
            pos[i + 2] = (float) Math.sin(angle);
        }
        return new Mesh(DomePrimitive.toBuffer(pos), pano.getUVVertices());
    }

    private float aspect() {
        // A zero height would divide by zero, so the aspect falls back to 1.
        return (mHeight > 0) ? (float) mWidth / mHeight : 1.0f;
    }

    // ---------------------------------------------------------------- state (any thread)

    @Override
    public synchronized void setExpMode(int mode) {
        mExpMode = mode;
        // Builds the mode's mesh when the mode is switched, not in the first frame.
        getMesh(mode);
    }

    @Override
    public void setExpMode(GL10 gl, int mode) { setExpMode(mode); }

    @Override
    public synchronized void setViewPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
        // The fields are still stored, because getLimitedPosition reads them in both GL versions.
        if (mGles10 != null) mGles10.setViewPosition(x, y);
    }

    @Override
    public synchronized void setScale(float scale) {
        mScale = scale;
        if (mGles10 != null) mGles10.setScale(scale);
    }

    /** true when the camera hangs lens down: every round mode is turned upside down. */
    public synchronized void setRoundInversed(boolean inversed) {
        mRoundInversed = inversed;
    }

    @Override
    public void setViewMode(int mode) {
        // Only the two inverse view modes turn inversion on; any other mode turns it off.
        setRoundInversed(mode == VIEWMODE_HINVERSE || mode == VIEWMODE_VINVERSE);
    }

    @Override
    public synchronized void setFrontModeAspect(float aspect) {
        if (aspect > 0 && !Float.isInfinite(aspect)) mFrontAspect = aspect;
    }

    @Override
    public synchronized void setRotate(int rotMode) {
        // Keeps 0..3 quarter turns: 5 becomes 1, and -1 becomes 3 through two's complement.
        mRotate = rotMode & 3;
    }

    /** Degrees cut by the camera's stabilisation: marginH at the lens axis, marginV at the circle edge. */
    @Override
    public synchronized void setEisMargin(float marginH, float marginV) {
        // Unchanged margins keep the cache. A change clears every mesh, since all builders read
        // the margins, and rebuilds the current one.
        if (marginH == mEisH && marginV == mEisV) return;
        mEisH = marginH;
        mEisV = marginV;
        mMeshes.clear();
        getMesh(mExpMode);
    }

    @Override
    public synchronized void setBGColor(int r, int g, int b, int a) {
        // Channel values 0..255 become 0..1, so 128 gives about 0.502.
        mBGColor[0] = r / 255f;
        mBGColor[1] = g / 255f;
        mBGColor[2] = b / 255f;
        mBGColor[3] = a / 255f;
        if (mGles10 != null) mGles10.setBGColor(r, g, b, a);
    }

    @Override
    public float[] getSTMatrix() {
        return (mGles10 != null) ? mGles10.getSTMatrix() : mSTMatrix;
    }

    @Override
    public synchronized void getLimitedPosition(LimitPos hor, LimitPos ver) {
        // A scale below 1 counts as 1, so no range turns inside out. At s 1 the flat modes cannot
        // pan Y, and at s 4 panel Y may move ±0.75.
        float s = Math.max(mScale, 1.0f);
        switch (mExpMode) {
            case EXPAND_MODE_DOME:
                // X has no bound, so the dome can turn freely round.
                hor.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
                ver.set(-DOME_PITCH_LIMIT, DOME_PITCH_LIMIT);
                break;
            case EXPAND_MODE_INDOME:
                hor.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
                if (mRoundInversed) ver.set(-INDOME_PITCH_UP, -INDOME_PITCH_DOWN);
                else ver.set(INDOME_PITCH_DOWN, INDOME_PITCH_UP);
                break;
            case EXPAND_MODE_RING:
                hor.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
                ver.set(-RING_TILT_LIMIT, RING_TILT_LIMIT);
                break;
            case EXPAND_MODE_PANEL:
            case EXPAND_MODE_PANEL_OLD:
            case EXPAND_MODE_QUAD:
                hor.set(0f, 1f);
                ver.set(-(1 - 1 / s), 1 - 1 / s);
                break;
            case EXPAND_MODE_PANORAMA: {
                Mesh m = getMesh(mExpMode);
                // Free Y is half the mesh height minus half the visible height, 1/(s*a), because
                // drawFrame scales y by s*a. A mesh 1.6 high at s 1 and aspect 2 gives 0.8 - 0.5 =
                // 0.3, and it never goes below 0. This may build the mesh.
                float free = Math.max(0f, (m.maxY - m.minY) / 2 - 1 / (s * aspect()));
                hor.set(0f, 2f);
                ver.set(-free, free);
                break;
            }
            default:
                // Front and the half-equirectangular modes may pan ±(s-1): none at s 1, and ±2 at
                // s 3.
                hor.set(-(s - 1), s - 1);
                ver.set(-(s - 1), s - 1);
                break;
        }
    }

    // ---------------------------------------------------------------- GL thread

    /** GL thread. expMode is the mode to show; shaderType SHADER_OES returns the video's SurfaceTexture. */
    @Override
    public synchronized SurfaceTexture initialize(int expMode, int shaderType) {
        // The mode and its mesh are set first, in both GL paths.
        setExpMode(expMode);
        if (mGles10 != null) return mGles10.initialize(expMode, shaderType);

        // Any shaderType other than SHADER_OES gets the 2D program and target.
        mShaderType = (shaderType == SHADER_OES) ? SHADER_OES : SHADER_2D;
        mTarget = (mShaderType == SHADER_OES) ? GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // Compile and link failures are only logged.
        mProgram = createProgram(VERTEX_SHADER, (mShaderType == SHADER_OES) ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        muMVPMatrix = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        muSTMatrix = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        muColor = GLES20.glGetUniformLocation(mProgram, "uColor");
        muSolid = GLES20.glGetUniformLocation(mProgram, "uSolid");
        msTexture = GLES20.glGetUniformLocation(mProgram, "sTexture");

        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mTextureID = tex[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // left bound: the callers upload frames with texImage2D without binding
        GLES20.glBindTexture(mTarget, mTextureID);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The SurfaceTexture wraps the new external texture, and the caller routes video into it.
        return (mShaderType == SHADER_OES) ? new SurfaceTexture(mTextureID) : null;
    }

    @Override
    public SurfaceTexture initialize(GL10 gl, int expMode, int shaderType) {
        return initialize(expMode, shaderType);
    }

    @Override
    public SurfaceTexture initialize(int expMode, int shaderType, PointF center, float expAngle) {
        synchronized (this) {
            // Centre and cache change together under the lock, so no mesh built for the old centre
            // is left.
            if (center != null) mCenter = center;
            mMeshes.clear();
        }
        return initialize(expMode, shaderType);
    }

    @Override
    public SurfaceTexture initialize(GL10 gl, int expMode, int shaderType, PointF center, float expAngle) {
        return initialize(expMode, shaderType, center, expAngle);
    }

    private static int loadShader(int type, String source) {
        // On a compile error the shader is still returned; only the log shows the failure.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, ok, 0);
        if (ok[0] == 0) {
            Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static int createProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        int[] ok = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, ok, 0);
        if (ok[0] == 0) {
            Log.e(TAG, "program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    @Override
    public synchronized void changeSize(int w, int h) {
        // Stored for the next drawFrame, which uses it for the viewport and the aspect.
        mWidth = w;
        mHeight = h;
        if (mGles10 != null) mGles10.changeSize(w, h);
    }

    @Override
    public void changeSize(GL10 gl, int w, int h) { changeSize(w, h); }

    @Override
    public void bindMainTexture() {
        // Unit 0 matches the sampler uniform that drawFrame sets to 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTarget, mTextureID);
    }

    @Override
    public void drawFrame(GL10 gl) { drawFrame(); }

    @Override
    public boolean drawFrame(int descriptor) {
        drawFrame();
        // True once a program exists, even if nothing could be drawn at zero size. In GLES10 mode
        // mProgram stays 0, so the result is false.
        return mProgram != 0;
    }

    @Override
    public synchronized void drawFrame() {
        if (mGles10 != null) {
            mGles10.drawFrame();
            return;
        }
        if (mProgram == 0 || mWidth <= 0 || mHeight <= 0) return;

        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(mBGColor[0], mBGColor[1], mBGColor[2], mBGColor[3]);
        // The depth buffer is cleared for the ring's depth test.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        bindMainTexture();
        GLES20.glUniform1i(msTexture, 0);
        // mTmp maps t to 1 - t, and the video's transform is applied after it, so mesh t 0 reaches
        // the video matrix as 1.
        if (mShaderType == SHADER_OES) {
            // the video frame's matrix expects t=0 at the bottom; the meshes put the picture's top at t=0
            Matrix.setIdentityM(mTmp, 0);
            Matrix.translateM(mTmp, 0, 0, 1, 0);
            Matrix.scaleM(mTmp, 0, 1, -1, 1);
            Matrix.multiplyMM(mTexMatrix, 0, mSTMatrix, 0, mTmp, 0);
        } else {
            Matrix.setIdentityM(mTexMatrix, 0);
        }
        GLES20.glUniformMatrix4fv(muSTMatrix, 1, false, mTexMatrix, 0);
        GLES20.glUniform4fv(muColor, 1, mBGColor, 0);
        // Texture by default; only the mask switches it to the solid colour.
        GLES20.glUniform1f(muSolid, 0f);

        Mesh m = getMesh(mExpMode);
        float a = aspect();
        float s = mScale;
        switch (mExpMode) {
            case EXPAND_MODE_DOME:
                drawDome(m, a);
                break;
            case EXPAND_MODE_INDOME:
                drawInDome(m, a);
                break;
            case EXPAND_MODE_RING:
                drawRing(m, a);
                break;
            case EXPAND_MODE_PANEL:
                for (int pane = 0; pane < 2; pane++) {
                    // pane 0 on the upper half, pane 1 (180 degrees on) on the lower half
                    GLES20.glViewport(0, (pane == 0) ? mHeight / 2 : 0, mWidth, mHeight - mHeight / 2);
                    // A turn spans 4 mesh units, and pane 1 sits 2 units, half a turn, later.
                    // mPosX 0.25 centres pane 0 on 1 and pane 1 on 3, and floorMod keeps both in
                    // 0..4.
                    flatMatrix(s, s, floorMod(4 * mPosX + 2 * pane, 4), mPosY);
                    drawMesh(m, 0, GLES20.GL_TRIANGLES, m.count);
                }
                break;
            case EXPAND_MODE_PANEL_OLD:
                for (int pane = 0; pane < 2; pane++) {
                    GLES20.glViewport(0, (pane == 0) ? mHeight / 2 : 0, mWidth, mHeight - mHeight / 2);
                    // X wraps to 0..1 and is centred by -0.5, and each pane draws with its own u,v
                    // set.
                    flatMatrix(2 * s, s, floorMod(mPosX, 1) - 0.5f, mPosY);
                    drawMesh(m, pane, GLES20.GL_TRIANGLES, m.count);
                }
                break;
            case EXPAND_MODE_QUAD:
                for (int pane = 0; pane < 4; pane++) {
                    // Panes go top-left, top-right, bottom-left, bottom-right, each a quarter turn
                    // (one unit) further on.
                    GLES20.glViewport((pane % 2) * (mWidth / 2), (pane < 2) ? mHeight / 2 : 0,
                            mWidth / 2, mHeight / 2);
                    flatMatrix(2 * s, s, floorMod(4 * mPosX + pane, 4), mPosY);
                    drawMesh(m, 0, GLES20.GL_TRIANGLES, m.count);
                }
                break;
            case EXPAND_MODE_PANORAMA:
                // Y is scaled by s*a so the strip keeps its shape on wide views. X wraps into
                // 0..2, and Y is measured from the mesh's middle.
                flatMatrix(s, s * a, floorMod(mPosX, 2), (m.minY + m.maxY) / 2 + mPosY);
                drawMesh(m, 0, GLES20.GL_TRIANGLES, m.count);
                break;
            case EXPAND_MODE_HALFEQRECT:
            case EXPAND_MODE_HALFEQRECT2:
                // The offset is divided by s because it is applied before the scale, so the
                // picture moves on screen by exactly mPosX and mPosY at any zoom.
                flatMatrix(s, s, -mPosX / s, -mPosY / s);
                drawMesh(m, 0, GLES20.GL_TRIANGLES, m.count);
                if (m.mask != null) {
                    // the area outside the lens, on both sides, in the background colour
                    GLES20.glUniform1f(muSolid, 1f);
                    drawMesh(m, -1, GLES20.GL_TRIANGLE_STRIP, m.maskCount);
                    // scaleM post-multiplies, so the mesh is mirrored in x before the rest of the
                    // transform and the second strip lands on the other side.
                    Matrix.scaleM(mMVP, 0, -1, 1, 1);
                    drawMesh(m, -1, GLES20.GL_TRIANGLE_STRIP, m.maskCount);
                    GLES20.glUniform1f(muSolid, 0f);
                }
                break;
            default:
                drawFront(m, a);
                break;
        }
        // Culling, depth test and viewport are reset so that the next frame or mode starts from
        // plain state.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glViewport(0, 0, mWidth, mHeight);
    }

    private static float floorMod(float v, float m) {
        // Java's % keeps the sign, so floorMod(-0.5, 2) takes -0.5 and adds 2, giving 1.5.
        float r = v % m;
        return (r < 0) ? r + m : r;
    }

    /** Flat strip: mesh point (cx, cy) at the viewport centre, scaled by (sx, sy); upside down when inversed. */
    private void flatMatrix(float sx, float sy, float cx, float cy) {
        Matrix.setIdentityM(mMVP, 0);
        // Each call post-multiplies, so a vertex is translated first, then scaled, then turned.
        if (mRoundInversed) Matrix.rotateM(mMVP, 0, 180f, 0f, 0f, 1f);
        Matrix.scaleM(mMVP, 0, sx, sy, 1f);
        Matrix.translateM(mMVP, 0, -cx, -cy, 0f);
    }

    /** Front: the whole picture, turned by the rotate mode and fitted into the viewport. */
    private void drawFront(Mesh m, float a) {
        boolean turned = (mRotate & 1) == 1;
        // Picks the largest factor that fits. Unturned, the picture is mFrontAspect wide on
        // screen, so width needs fit ≤ a/mFrontAspect and height fit ≤ 1; turned, the two swap. At
        // a 16:9 view and 4:3 picture, fit is min(1.33, 1) = 1: full height, 0.75 of the width.
        float fit = Math.min(a / (turned ? 1f : mFrontAspect), 1f / (turned ? mFrontAspect : 1f));
        Matrix.setIdentityM(mMVP, 0);
        // The pan comes first in the matrix, so it is in screen units and does not grow with the
        // scale.
        Matrix.translateM(mMVP, 0, mPosX, mPosY, 0f);
        Matrix.scaleM(mMVP, 0, fit * mScale / a, fit * mScale, 1f);
        // Each rotate step turns the picture a further 90 degrees clockwise.
        Matrix.rotateM(mMVP, 0, -90f * mRotate, 0f, 0f, 1f);
        Matrix.scaleM(mMVP, 0, mFrontAspect, 1f, 1f);
        drawMesh(m, 0, GLES20.GL_TRIANGLE_STRIP, m.count);
    }

    /** Dome seen from outside, camera as in DomeExpanderGLES10; the near wall is culled. */
    private void drawDome(Mesh m, float a) {
        float[] proj = new float[16];
        float[] view = new float[16];
        Matrix.perspectiveM(proj, 0, 45f, a, 0.01f, 2000f);
        // The eye sits on the x axis at distance mScale and looks toward -x. mPosX 1 turns the
        // dome by 50 degrees.
        Matrix.setLookAtM(view, 0, mScale, 0f, 0f, -10f, 0f, 0f, 0f, 1f, 0f);
        float yaw = mPosX * 50.0f;
        Matrix.rotateM(view, 0, yaw, 0f, 1f, 0f);
        Matrix.rotateM(view, 0, mPosY * 110.0f,
                -(float) Math.sin(Math.toRadians(yaw)), 0f, (float) Math.cos(Math.toRadians(yaw)));
        if (mRoundInversed) Matrix.rotateM(view, 0, 180f, 1f, 0f, 0f);
        Matrix.multiplyMM(mMVP, 0, proj, 0, view, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Culling stays on until the end of drawFrame.
        GLES20.glCullFace(GLES20.GL_FRONT);
        drawMesh(m, 0, GLES20.GL_TRIANGLES, m.count);
    }

    /** Dome seen from its centre: X yaw and Y pitch in degrees, scale = vertical field of view. */
    private void drawInDome(Mesh m, float a) {
        float[] proj = new float[16];
        float[] view = new float[16];
        // The field of view is held to 10..160 degrees. Pitch stops at ±89 because lookAt has no
        // defined orientation when the direction is parallel to the up vector.
        float fov = Math.max(10f, Math.min(mScale, 160f));
        double yaw = Math.toRadians(mPosX);
        double pitch = Math.toRadians(Math.max(-89f, Math.min(mPosY, 89f)));
        Matrix.perspectiveM(proj, 0, fov, a, 0.1f, 100f);
        // Yaw 0 and pitch 0 look along +x; yaw 90 looks along +z.
        Matrix.setLookAtM(view, 0, 0f, 0f, 0f,
                (float) (Math.cos(pitch) * Math.cos(yaw)), (float) Math.sin(pitch), (float) (Math.cos(pitch) * Math.sin(yaw)),
                0f, 1f, 0f);
        if (mRoundInversed) Matrix.rotateM(view, 0, 180f, 1f, 0f, 0f);
        Matrix.multiplyMM(mMVP, 0, proj, 0, view, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_FRONT);
        drawMesh(m, 0, GLES20.GL_TRIANGLES, m.count);
    }

    /** Ring: the cylinder turned by X and tilted by Y degrees, parallel projection sized by the scale. */
    private void drawRing(Mesh m, float a) {
        float k = 2.5f * mScale;
        Matrix.setIdentityM(mMVP, 0);
        // The shorter side of the view gets k: at aspect 2, x is scaled by k/2 and y by k. The
        // negative z scale keeps the cylinder's depth within the clip range and reverses its sign.
        Matrix.scaleM(mMVP, 0, (a >= 1) ? k / a : k, (a >= 1) ? k : k * a, -0.3f);
        // Post-multiplied, so a vertex is inverted first, then turned by X, then tilted by Y, then
        // scaled.
        Matrix.rotateM(mMVP, 0, mPosY, 1f, 0f, 0f);
        Matrix.rotateM(mMVP, 0, mPosX, 0f, 1f, 0f);
        if (mRoundInversed) Matrix.rotateM(mMVP, 0, 180f, 0f, 0f, 1f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        drawMesh(m, 0, GLES20.GL_TRIANGLES, m.count);
    }

    /** Draws count vertices of the mesh (uvSet -1: the mask, with no texture coordinates). */
    private void drawMesh(Mesh m, int uvSet, int primitive, int count) {
        GLES20.glUniformMatrix4fv(muMVPMatrix, 1, false, mMVP, 0);
        FloatBuffer pos = (uvSet < 0) ? m.mask : m.polygon;
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound on each
        // draw.
        pos.position(0);
        GLES20.glVertexAttribPointer(maPosition, 3, GLES20.GL_FLOAT, false, 0, pos);
        GLES20.glEnableVertexAttribArray(maPosition);
        if (uvSet >= 0) {
            m.uv[uvSet].position(0);
            GLES20.glVertexAttribPointer(maTextureCoord, 2, GLES20.GL_FLOAT, false, 0, m.uv[uvSet]);
            GLES20.glEnableVertexAttribArray(maTextureCoord);
        } else {
            // With the array off, every vertex gets the constant 0,0, and the solid mix hides the
            // sample.
            GLES20.glDisableVertexAttribArray(maTextureCoord);
            GLES20.glVertexAttrib2f(maTextureCoord, 0f, 0f);
        }
        GLES20.glDrawArrays(primitive, 0, count);
    }

    /** Draws the current view at width x height and reads it back; invert != 0 keeps GL's bottom-up rows. */
    @Override
    public synchronized Bitmap drawFrame(int width, int height, int invert) {
        // Renders at the requested size into the current framebuffer, reads it and restores the
        // old size, all under one lock so no frame sees the temporary size.
        int w = mWidth, h = mHeight;
        changeSize(width, height);
        drawFrame();
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        changeSize(w, h);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // RGBA bytes match ARGB_8888's memory order, so the copy needs no conversion.
        bmp.copyPixelsFromBuffer(buf);
        // glReadPixels gives the bottom row first; unless invert is set, rows are flipped so the
        // top comes first.
        if (invert != 0) return bmp;
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1f, -1f);
        Bitmap top = Bitmap.createBitmap(bmp, 0, 0, width, height, flip, false);
        bmp.recycle();
        return top;
    }

    // ---------------------------------------------------------------- unused parts of the interface

    @Override
    public void resetLensCalib() { }

    @Override
    public void setLensCalib(float a, float b, float c, float d, float g, float h) { }

    @Override
    public void setEqRectType(int type) { }

    /**
     * Level data is not applied here, so the call always reports false.
     */
    @Override
    public boolean setLevelData(float roll, float pitch, Axis[] ac, Axis[] gy, Axis[] mg) { return false; }

    @Override
    public void dumpVersion() {
        // Logs VERSION at info level.
        Log.i(TAG, "ver:" + VERSION);
    }

    @Override
    public void setCurrentEffect(String effectName) { }

    @Override
    public void setLensType(int type) { }
}
