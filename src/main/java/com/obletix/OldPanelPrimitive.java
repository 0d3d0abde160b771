/*
 * Builds, once in the constructor, a flat grid mesh and one set of texture coordinates for each
 * pane, and keeps each as a float array and as a direct native-order FloatBuffer. The constructor
 * first fixes the grid counts and a per-column sector angle and creates a UvUtil from them. It
 * then fills the polygon array, mirrored in x by getBiasedX. Last, it fills one UV array per pane,
 * whose columns step by the sector angle from a start that depends on the pane. Getters return the
 * finished buffers, and the two calc methods derive element counts from the grid size and a crop
 * height.
 */
package com.obletix;

import android.graphics.PointF;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class OldPanelPrimitive extends BasePrimitive {

    static final String TAG = "PanelPrimitive";      // for debugging

    /**
     * The default grid is 128 columns by 32 rows, which gives 128*32*2 = 8192 triangles.
     */
    protected static final int DEFAULT_X_NUM = 128;

    protected static final int DEFAULT_Y_NUM = 32;

    protected static final int DEFAULT_VIEW_RANGE = 360;

    protected static final int DEFAULT_PANES_NUM = 2;

    protected static final float DEFAULT_ASPECT = 1.0f;

    protected static final float DEFAULT_CROP_HEIGHT = 1.0f;

    protected int mSquareNumX;

    protected int mSquareNumY;

    protected float mViewRange;

    protected double mSectorAngle;

    protected int mPanesNum;

    protected FloatBuffer mPolygonVerticesBuf = null;

    protected FloatBuffer mUvVerticesBufs[] = null;

    protected float[] mPolygonVerticesAry = null;

    protected float[][] mUvVerticesAry = null;

    protected UvUtil mUvUtil;

    OldPanelPrimitive() {
        this(null);
    }

    OldPanelPrimitive(PointF center) {
        this(center, DEFAULT_ASPECT);
    }

    OldPanelPrimitive(PointF center, float aspect) {
        this(center, aspect, DEFAULT_X_NUM, DEFAULT_Y_NUM, DEFAULT_VIEW_RANGE, DEFAULT_PANES_NUM, DEFAULT_CROP_HEIGHT);
    }

    OldPanelPrimitive(PointF center, float aspect, int sqNumX, int sqNumY, int viewRange, int panesNum, float cropHeight) {
        Log.i(TAG, "constructed");

        mPanesNum = panesNum;

        mSquareNumX = sqNumX;
        mSquareNumY = sqNumY;

        mViewRange = (float) viewRange;
        // This is the degrees covered by one column, doubled: with the defaults, 360 / 128 * 2 =
        // 5.625. It is computed in float and then widened to double.
        mSectorAngle = mViewRange / mSquareNumX * 2.0f;

        // This must run before the UV loop below, because createUvVertices asks mUvUtil for a
        // trapezoid for every cell.
        mUvUtil = new UvUtil(getCenter(center), mSectorAngle, cropHeight, 27.5f, 0.0f);

        mPolygonVerticesAry = createPolygonVertices();
        // The buffer takes four bytes per float in native byte order. position(0) rewinds it after
        // the bulk put, so reading starts at the first vertex.
        mPolygonVerticesBuf = ByteBuffer.allocateDirect(4 * mPolygonVerticesAry.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPolygonVerticesBuf.put(mPolygonVerticesAry).position(0);

        int i;

        mUvVerticesBufs = new FloatBuffer[mPanesNum];
        mUvVerticesAry = new float[mPanesNum][];
        // Each pane gets its own UV array and buffer, so a panesNum of 0 leaves both arrays empty.
        for (i = 0; i < mPanesNum; i++) {
            mUvVerticesAry[i] = createUvVertices(i, aspect);
            mUvVerticesBufs[i] = ByteBuffer.allocateDirect(4 * mUvVerticesAry[i].length).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mUvVerticesBufs[i].put(mUvVerticesAry[i]).position(0);
        }

    }

    final FloatBuffer getPolygonVertices() {
        return mPolygonVerticesBuf;
    }

    /**
     * panesIdx must lie in 0..getPanesNum()-1, or the array access throws.
     */
    final FloatBuffer getUVVertices(int panesIdx) {
        return mUvVerticesBufs[panesIdx];
    }

    int getPanesNum() {
        return mPanesNum;
    }

    /**
     * Returns the UV float count for a cropped row count, at 12 floats per square. With cropHeight
     * 1.0 the defaults give 128*32*12 = 49152, and with 0.5 they give 128*16*12 = 24576; the int
     * cast truncates the cropped row count.
     */
    int calcUVLength(float cropHeight) {

        int sqNumY = (int) ((float) mSquareNumY * cropHeight);
        return mSquareNumX * sqNumY * (3 * 2) * 2;
    }

    /**
     * Here the row count is mSquareNumY divided by cropHeight, so a crop below 1 raises it. For
     * example, 32 / 0.6 = 53.3 truncates to 53, becomes even as 52, and gives 128*52*6 = 39936.
     */
    int calcPrimitiveNum(float cropHeight) {
        int primNumY = (int) ((float) mSquareNumY / cropHeight);

        // round down to an even count
        primNumY &= ~1;

        return mSquareNumX * primNumY * 3 * 2;
    }


    /**
     * Negating x mirrors the grid left to right; a subclass can override this to change the
     * horizontal placement.
     */
    protected float getBiasedX(float x) {
        return -x;
    }


    protected float[] createPolygonVertices() {
        int x;
        int y;
        int point;
        float left;
        float top;
        float sqWidth;
        float sqHeight;

        // Each square holds two triangles of three vertices, each vertex being x, y, z, so 18
        // floats per square and 73728 with the defaults.
        float[] vertices = new float[mSquareNumX * mSquareNumY * 2 * 3 * 3];
        float[] cornersX = {0, 0, 0, 0};
        float[] cornersY = {0, 0, 0, 0};
        // Corner 0 is (left, top), 1 is (right, top), 2 is (left, top+h) and 3 is (right, top+h).
        // The triangles 0-1-2 and 2-1-3 share the diagonal 1-2 and together cover the square.
        int[] index1st = {0, 1, 2};
        int[] index2nd = {2, 1, 3};
        int vertexPos = 0;

        // The grid spans -1 to 1 on both axes, so by default each square is 2/128 = 0.015625 wide
        // and 2/32 = 0.0625 high.
        sqWidth = 2.0f / (float) mSquareNumX;
        sqHeight = 2.0f / (float) mSquareNumY;

        top = -1.0f;
        // top accumulates sqHeight row by row, so the far edge of the last row lands near 1,
        // within float rounding.
        for (y = 0; y < mSquareNumY; y++, top += sqHeight) {
            left = -1.0f;
            for (x = 0; x < mSquareNumX; x++) {
                cornersX[0] = left;
                left += sqWidth;
                cornersX[1] = left;
                cornersX[2] = cornersX[0];
                cornersX[3] = cornersX[1];

                cornersY[0] = top;
                cornersY[1] = cornersY[0];
                cornersY[2] = top + sqHeight;
                cornersY[3] = cornersY[2];

                for (point = 0; point < 3; point++) {
                    vertices[vertexPos++] = getBiasedX(cornersX[index1st[point]]);
                    vertices[vertexPos++] = cornersY[index1st[point]];
                    vertices[vertexPos++] = 0.0f;
                }
                for (point = 0; point < 3; point++) {
                    vertices[vertexPos++] = getBiasedX(cornersX[index2nd[point]]);
                    vertices[vertexPos++] = cornersY[index2nd[point]];
                    vertices[vertexPos++] = 0.0f;
                }

            }
        }

        return vertices;
    }


    protected float[] createUvVertices(int panesIdx, float aspect) {
        int x;
        int y;
        int point;
        int vertexPos = 0;

        int[] index = { 3, 2, 0,
                        0, 2, 1 };

        float[] positions = new float[mSquareNumX * mSquareNumY * 2 * 2 * 3];

        double leftAngle;
        // Pane 0 starts at 0 degrees and every other pane at 180. Each then adds 360 per index and
        // backs off by 127 sector widths, so with the defaults pane 0 starts at -714.375 and pane
        // 1 at 180 + 360 - 714.375 = -174.375.
        if (panesIdx == 0) {
            leftAngle = 0.0f;
        } else {
            leftAngle = 180.0f;
        }
        leftAngle += (float) panesIdx * 360.0f - mSectorAngle * (mSquareNumX - 1);

        double angle;

        for (y = 0; y < mSquareNumY; y++) {
            // Every row restarts at leftAngle, so the columns line up between rows and only the
            // row index passed to createTrapezoid varies vertically.
            angle = leftAngle;

            for (x = 0; x < mSquareNumX; x++) {
                PointF[] vertices = mUvUtil.createTrapezoid(y, mSquareNumY, angle, aspect);
                // index takes points 3, 2, 0 and then 0, 2, 1 of the returned trapezoid, two
                // floats each. The cells follow the same order as the polygon array, rows outer
                // and columns inner.
                for (point = 0; point < 6; point++) {
                    positions[vertexPos++] = vertices[index[point]].x;
                    positions[vertexPos++] = vertices[index[point]].y;
                }

                angle += mSectorAngle;
            }

        }

        return positions;
    }

}
