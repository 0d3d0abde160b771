/*
 * Builds, in the constructor, a flat grid mesh and one set of texture coordinates from UvUtil, and
 * stores each as a float array and as a direct native-order FloatBuffer. The mesh is 4 units wide;
 * its height is the crop height times 2/pi, scaled by a factor taken from the two polygon angles.
 * The constructor stores mCropHeight before building the mesh, because getPolygonHeight reads it.
 * The UV pass walks the cells in the same row-then-column order and pulls one trapezoid per cell
 * from UvUtil.
 */
package com.obletix;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class PanoramaPrimitive extends BasePrimitive {

    static final String TAG = "PanoramaPrimitive";      // for debugging

    protected static final int DEFAULT_X_NUM = 128;

    protected static final int DEFAULT_Y_NUM = 16;

    protected static final int DEFAULT_VIEW_RANGE = 360;

    protected static final float DEFAULT_ASPECT = 1.0f;

    /**
     * The crop height scales the mesh height through getPolygonHeight and is also handed to
     * UvUtil.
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

    PanoramaPrimitive() {
        this(null);
    }

    PanoramaPrimitive(PointF center) {
        // Falls back to polyAngleH 27.5 and polyAngleV 0, which leave the row-height factor at 1.
        this(center, DEFAULT_ASPECT, 27.5f, 0.0f);
    }

    PanoramaPrimitive(PointF center, float aspect, float polyAngleH, float polyAngleV) {
        this(center, aspect, DEFAULT_X_NUM, DEFAULT_Y_NUM, DEFAULT_VIEW_RANGE, DEFAULT_CROP_HEIGHT, polyAngleH, polyAngleV);
    }

    PanoramaPrimitive(PointF center, float aspect, int sqNumX, int sqNumY, int viewRange, float cropHeight, float polyAngleH, float polyAngleV) {

        mSquareNumX = sqNumX;
        mSquareNumY = sqNumY;

        mViewRange = (float) viewRange;
        // 360 over 128 gives 5.625 degrees per column; the 2.0 literal widens the float quotient
        // to double.
        mSectorAngle = mViewRange / mSquareNumX * 2.0;

        mCropHeight = cropHeight;

        // mCropHeight is already assigned here, which createPolygonVertices needs through
        // getPolygonHeight, and UvUtil exists before createUvVertices asks it for trapezoids.
        mUvUtil = new UvUtil(getCenter(center), mSectorAngle, cropHeight, polyAngleH, polyAngleV);

        mPolygonVerticesAry = createPolygonVertices(polyAngleH, polyAngleV);
        mPolygonVerticesBuf = ByteBuffer.allocateDirect(4 * mPolygonVerticesAry.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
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
     * Returns the vertex count, since each vertex occupies three floats: 12288 for the default 128
     * by 16 grid.
     */
    protected int getPrimitiveNum() {
        return mPolygonVerticesAry.length / 3;
    }

    /**
     * A width of 4 over 128 columns makes each square 0.03125 wide, so x spans -1 to 3.
     */
    protected float getPolygonWidth() {
        return 4.0f;
    }

    /**
     * This is the crop height times 2/pi. The default 0.8 gives about 0.509, so before the angle
     * factor the rows cover y from -1 to roughly -0.491.
     */
    protected float getPolygonHeight() {
        return (float) (mCropHeight * (2.0f / Math.PI));
    }

    protected float getBiasedX(float x) {
        return x;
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

        // Each square takes two triangles of three x, y, z vertices, which is 36864 floats with
        // the defaults.
        float[] vertices = new float[mSquareNumX * mSquareNumY * 2 * 3 * 3];
        float[] cornersX = {0, 0, 0, 0};
        float[] cornersY = {0, 0, 0, 0};
        // Corners 0 and 1 sit at top and corners 2 and 3 at top + sqHeight. The triangles 0-1-2
        // and 2-1-3 split each square along 1-2.
        int[] index1st = {0, 1, 2};
        int[] index2nd = {2, 1, 3};
        int vertexPos = 0;

        sqWidth = pWidth / (float) mSquareNumX;
        // The factor 1 - polyAngleV / (polyAngleH + 90) shrinks the rows as polyAngleV grows: 27.5
        // for both gives 1 - 27.5/117.5 ≈ 0.766, and a polyAngleV of 0 gives 1. A polyAngleH of
        // -90 makes the divisor zero, which float division turns into infinity or NaN instead of
        // throwing.
        sqHeight = pHeight / (float) mSquareNumY * (1.0f - polyAngleV / (polyAngleH + 90.0f));

        top = -1.0f;
        // top advances by the scaled sqHeight, so the total mesh height is pHeight times the angle
        // factor.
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

        int[] index = { 3, 2, 0,
                        0, 2, 1 };

        // Each square needs twelve floats: six trapezoid points, each with u and v.
        float[] positions = new float[mSquareNumX * mSquareNumY * 2 * 2 * 3];

        double angle;

        for (y = 0; y < mSquareNumY; y++) {
            // Every row restarts at 127 sector widths, 714.375 degrees by default, so the columns
            // line up between rows.
            angle = mSectorAngle * (mSquareNumX - 1);

            for (x = 0; x < mSquareNumX; x++) {
                PointF[] vertices = mUvUtil.createTrapezoid(y, mSquareNumY, angle, aspect);
                // The trapezoid's points 3, 2, 0 and then 0, 2, 1 are copied as u, v pairs.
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
