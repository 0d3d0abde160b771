package com.obletix;

import android.graphics.PointF;

/**
 * Maps a cell of a strip mesh to texture coordinates on the round fisheye picture (equidistant
 * lens: the distance from the circle centre grows with the polar angle). The circle has radius 0.5
 * around center; it covers 90 + vert degrees from the lens axis.
 */
class UvUtil {

    /**
     * Texture coordinates are 0..1, so a circle of this radius just fits the texture's height.
     */
    static final float RADIUS = 0.5f;

    private final PointF mCenter;
    private final double mSectorAngle;
    private final float mCropHeight;
    private final float mVert;
    private final float mHoriz;

    /**
     * @param sectorAngle degrees per column
     * @param cropHeight  fraction (0..1] of the polar range that the rows cover
     * @param vert        degrees the lens sees beyond the horizon
     * @param horiz       degrees left out at the inner (lens axis) end
     */
    UvUtil(PointF center, double sectorAngle, float cropHeight, float vert, float horiz) {
        mCenter = center;
        mSectorAngle = sectorAngle;
        mCropHeight = cropHeight;
        mVert = vert;
        mHoriz = horiz;
    }

    /** Radius in texture space of row boundary yIndex: row 0 is the circle edge. */
    float getRowRadius(int yIndex, int yCount) {
        float edge = 90.0f + mVert;
        // Row 0 sits at the circle edge and row yCount sits cropHeight of the way towards horiz.
        // With vert 10, horiz 0, cropHeight 1 and yIndex 1 of 4: edge 100, polar 75, radius 0.375.
        float polar = edge - ((float) yIndex / yCount) * mCropHeight * (edge - mHoriz);
        return RADIUS * polar / edge;
    }

    /**
     * Corners of the cell between row boundaries yIndex and yIndex+1 and angles angleDeg and
     * angleDeg + sector: [0] = (angle, row+1), [1] = (angle+sector, row+1), [2] = (angle+sector, row),
     * [3] = (angle, row). aspect is the texture's width over height.
     */
    PointF[] createTrapezoid(int yIndex, int yCount, double angleDeg, float aspect) {
        float rLow = getRowRadius(yIndex, yCount);
        float rHigh = getRowRadius(yIndex + 1, yCount);
        double a0 = Math.toRadians(angleDeg);
        double a1 = Math.toRadians(angleDeg + mSectorAngle);
        return new PointF[] {
                point(rHigh, a0, aspect),
                point(rHigh, a1, aspect),
                point(rLow, a1, aspect),
                point(rLow, a0, aspect)
        };
    }

    private PointF point(float r, double angle, float aspect) {
        // x is divided by aspect so that the circle stays round on a wider texture. With aspect 2,
        // a radius of 0.5 spans 0.25 in u.
        return new PointF(mCenter.x + (float) (r * Math.cos(angle)) / aspect,
                mCenter.y + (float) (r * Math.sin(angle)));
    }
}
