/*
 * Builds, during construction, a flat mesh of mSquareNumY rows by mSquareNumX columns and a single
 * matching set of texture coordinates, and stores each as a float array and as a direct
 * native-order FloatBuffer. The per-column sector angle and the crop height go into a UvUtil,
 * which supplies the trapezoid points for every grid cell. The mesh extent comes from
 * getPolygonWidth and getPolygonHeight, which a subclass can override along with getBiasedX. The
 * getters only return the buffers the constructor built.
 */
package com.obletix;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class PanelPrimitive extends BasePrimitive {

    static final String TAG = "PanelPrimitive";      // for debugging

    protected static final int DEFAULT_X_NUM = 128;

    protected static final int DEFAULT_Y_NUM = 16;

    protected static final int DEFAULT_VIEW_RANGE = 360;

    protected static final int PANES_NUM = 2;

    protected static final float DEFAULT_ASPECT = 1.0f;

    /**
     * This crop value reaches UvUtil and getCropHeight only; the mesh height here is the fixed
     * getPolygonHeight value.
     */
    protected static final float DEFAULT_CROP_HEIGHT = 0.8f;

    protected int mSquareNumX;

    protected int mSquareNumY;

    protected float mViewRange;

    protected double mSectorAngle;

    protected float mCropHeight;

    protected FloatBuffer mPolygonVerticesBuf = null;

    protected FloatBuffer mUvVerticesBufs = null;

    protected float[] mPolygonVerticesAry = null;

    protected float[] mUvVerticesAry = null;

    protected UvUtil mUvUtil = null;


    PanelPrimitive() {
        this(null);
    }

    PanelPrimitive(PointF center) {
        // The horizontal and vertical polygon angles default to 27.5 and 0.
        this(center, DEFAULT_ASPECT, 27.5f, 0.0f);
    }

    PanelPrimitive(PointF center, float aspect, float polyAngleH, float polyAngleV) {
        this(center, aspect, DEFAULT_X_NUM, DEFAULT_Y_NUM, DEFAULT_VIEW_RANGE, DEFAULT_CROP_HEIGHT, polyAngleH, polyAngleV);
    }

    PanelPrimitive(PointF center, float aspect, int sqNumX, int sqNumY, int viewRange, float cropHeight, float polyAngleH, float polyAngleV) {

        mSquareNumX = sqNumX;
        mSquareNumY = sqNumY;

        mViewRange = (float) viewRange;
        // mViewRange / mSquareNumX is a float, and multiplying by the 2.0 literal widens it to
        // double: 360 / 128 * 2 = 5.625 by default.
        mSectorAngle = mViewRange / mSquareNumX * 2.0;

        mCropHeight = cropHeight;

        // UvUtil has to exist before createUvVertices runs, since every cell asks it for a
        // trapezoid.
        mUvUtil = new UvUtil(getCenter(center), mSectorAngle, cropHeight, polyAngleH, polyAngleV);

        mPolygonVerticesAry = createPolygonVertices(polyAngleH, polyAngleV);
        mPolygonVerticesBuf = ByteBuffer.allocateDirect(4 * mPolygonVerticesAry.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding after the put lets the buffer be read from its first float.
        mPolygonVerticesBuf.put(mPolygonVerticesAry).position(0);

        // Init uv vertices
        mUvVerticesAry = createUvVertices(aspect);
        mUvVerticesBufs = ByteBuffer.allocateDirect(4 * mUvVerticesAry.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mUvVerticesBufs.put(mUvVerticesAry).position(0);
    }

    final FloatBuffer getPolygonVertices() {
        return mPolygonVerticesBuf;
    }

    final FloatBuffer getUVVertices() {
        return mUvVerticesBufs;
    }

    /**
     * Returns the constant PANES_NUM, 2, whatever arguments the constructor received.
     */
    int getPanesNum() {
        return PANES_NUM;
    }

    /**
     * Counts vertices, at three floats each: 128*16*6 = 12288 with the defaults.
     */
    int getPrimitiveNum() {
        return mPolygonVerticesAry.length / 3;
    }

    /**
     * A width of 8 over 128 columns makes squares 0.0625 wide, so x runs from -1 to 7. A height of
     * 2 over 16 rows makes them 0.125 high, so y runs from -1 to 1.
     */
    protected float getPolygonWidth() {
        return 8.0f;
    }

    protected float getPolygonHeight() {
        return 2.0f;
    }

    /**
     * Returns x unchanged, so the grid keeps its x direction.
     */
    protected float getBiasedX(float x) {
        return x;
    }

    protected float getCropHeight() {
        return mCropHeight;
    }


    protected float[] createPolygonVertices(float polyAngleH, float polyAngleV) {
        int x;
        int y;
        int point;
        float left;
        float top;
        float sqWidth;
        float sqHeight;

        float pWidth = getPolygonWidth();
        float pHeight = getPolygonHeight();

        // Each square takes 18 floats: two triangles of three x, y, z vertices, with z always 0.
        float[] vertices = new float[mSquareNumX * mSquareNumY * 2 * 3 * 3];
        float[] cornersX = {0, 0, 0, 0};
        float[] cornersY = {0, 0, 0, 0};
        // Corners 0 and 1 lie on the edge at top, and 2 and 3 on the edge at top + sqHeight.
        // Triangles 0-1-2 and 2-1-3 meet on the diagonal 1-2.
        int[] index1st = {0, 1, 2};
        int[] index2nd = {2, 1, 3};
        int vertexPos = 0;

        sqWidth = pWidth / (float) mSquareNumX;
        sqHeight = pHeight / (float) mSquareNumY;

        top = -1.0f;
        // Rows begin at -1 and climb by sqHeight, while columns restart at -1 on each row.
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

    protected float[] createUvVertices(float aspect) {
        int x;
        int y;
        int point;
        int vertexPos = 0;
        double angle;

        int[] index = { 3, 2, 0,
                        0, 2, 1 };

        // Twelve floats per square: six selected trapezoid points, each with u and v.
        float[] positions = new float[mSquareNumX * mSquareNumY * 2 * 2 * 3];

        for (y = 0; y < mSquareNumY; y++) {
            // Each row starts at 127 sector widths, 714.375 degrees with the defaults, and steps
            // 5.625 per column, reaching 714.375 + 127*5.625 = 1428.75 at the last column.
            angle = mSectorAngle * (mSquareNumX - 1);
            for (x = 0; x < mSquareNumX; x++) {
                PointF[] vertices = mUvUtil.createTrapezoid(y, mSquareNumY, angle, aspect);
                // Points 3, 2, 0 and then 0, 2, 1 fill the six slots, in the same cell order as
                // the mesh.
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
