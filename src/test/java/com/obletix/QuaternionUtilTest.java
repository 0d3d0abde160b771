package com.obletix;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Drag rotations: half a view width turns a quarter, a tap turns nothing, and a second drag continues from the first. */
public class QuaternionUtilTest {

    /**
     * Column-major 4x4, as the expected rotations below show: the first four values are where x
     * goes.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    @Test
    public void dragsRotateAboutTheAxisAcrossTheDrag() {
        QuaternionUtil q = new QuaternionUtil();
        q.setSize(400, 200);
        assertArrayEquals(IDENTITY, q.getRotatedMatrix(), 1e-6f);
        // a tap first leaves the rotation as it was
        q.startRotate(10, 10);
        q.endRotate();

        // a quarter of the width: 90 degrees about y, x goes to -z
        q.startRotate(0, 0);
        // 100 of the 400-pixel width turns 90 degrees, so a full width would turn 360.
        q.motion(100, 0);
        assertArrayEquals(new float[] {0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1}, q.getRotatedMatrix(), 1e-5f);
        q.endRotate();

        // another quarter continues to 180 degrees
        q.startRotate(50, 50);
        q.motion(150, 50);
        assertArrayEquals(new float[] {-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1}, q.getRotatedMatrix(), 1e-5f);
        q.endRotate();

        // a vertical drag of a quarter height turns about x: y goes to z
        QuaternionUtil v = new QuaternionUtil();
        v.setSize(400, 200);
        v.startRotate(0, 0);
        v.motion(0, 50);
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1}, v.getRotatedMatrix(), 1e-5f);
    }
}
