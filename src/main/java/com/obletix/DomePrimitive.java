package com.obletix;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Dome mesh: the fisheye picture laid on a sphere cap of radius DOME_RADIUS around the origin, lens
 * axis along +y, from the pole down to LENS_VERT degrees below the horizon. 160 x 40 cells of two
 * triangles (38400 vertices); seen from outside, the triangles wind counter-clockwise.
 */
class DomePrimitive extends BasePrimitive {

    static final int SLICES = 160;
    static final int STACKS = 40;
    static final float DOME_RADIUS = 10.0f;
    static final float LENS_VERT = 27.5f;

    private final FloatBuffer mPolygonVertices;
    private final FloatBuffer mUVVertices;

    DomePrimitive(PointF center, float radius) {
        this(center, radius, LENS_VERT);
    }

    /**
     * @param center centre of the fisheye circle in texture space
     * @param radius radius of the fisheye circle in texture space
     * @param vert   degrees the lens sees beyond the horizon
     */
    DomePrimitive(PointF center, float radius, float vert) {
        PointF c = getCenter(center);
        // Angle from the pole to the cap's edge. For example, 90 + 27.5 = 117.5 degrees.
        float thetaMax = 90.0f + vert;
        // 160 x 40 cells x 6 vertices = 38400 vertices, with 3 floats each for position and 2 for
        // uv.
        float[] pos = new float[SLICES * STACKS * 6 * 3];
        float[] uv = new float[SLICES * STACKS * 6 * 2];
        // corners of a cell: 0 (i, j), 1 (i+1, j), 2 (i, j+1), 3 (i+1, j+1); j grows away from the pole
        int[] order = {0, 1, 2, 2, 1, 3};
        int p = 0;
        int t = 0;
        for (int j = 0; j < STACKS; j++) {
            for (int i = 0; i < SLICES; i++) {
                for (int k : order) {
                    // k & 1 picks column i + 1 and k >> 1 picks row j + 1.
                    double phi = 2.0 * Math.PI * (i + (k & 1)) / SLICES;
                    float thetaDeg = thetaMax * (j + (k >> 1)) / STACKS;
                    double theta = Math.toRadians(thetaDeg);
                    pos[p++] = (float) (DOME_RADIUS * Math.sin(theta) * Math.cos(phi));
                    // y = R cos(theta), which puts the pole on +y.
                    pos[p++] = (float) (DOME_RADIUS * Math.cos(theta));
                    pos[p++] = (float) (DOME_RADIUS * Math.sin(theta) * Math.sin(phi));
                    // The radius grows linearly with the angle from the pole and reaches the
                    // circle edge at thetaMax. For example, half of thetaMax gives half the
                    // radius.
                    float r = radius * thetaDeg / thetaMax;
                    uv[t++] = c.x + (float) (r * Math.cos(phi));
                    uv[t++] = c.y + (float) (r * Math.sin(phi));
                }
            }
        }
        mPolygonVertices = toBuffer(pos);
        mUVVertices = toBuffer(uv);
    }

    static FloatBuffer toBuffer(float[] ary) {
        // 4 bytes per float, in native order as GL expects. The position is reset so readers start
        // at 0.
        FloatBuffer buf = ByteBuffer.allocateDirect(ary.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buf.put(ary).position(0);
        return buf;
    }

    FloatBuffer getPolygonVertices() { return mPolygonVertices; }

    FloatBuffer getUVVertices() { return mUVVertices; }
}
