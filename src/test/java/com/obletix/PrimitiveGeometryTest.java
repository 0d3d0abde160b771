package com.obletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

/** The meshes the views draw: buffer sizes, ranges, and where each vertex samples the fisheye circle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrimitiveGeometryTest {

    private static final float EPS = 1e-4f;

    /**
     * Min and max of one component across an interleaved buffer, e.g. stride 3, comp 1 reads y at
     * 1, 4, 7 and so on; it reads by absolute index up to capacity, so the buffer position is
     * ignored.
     */
    private static float[] range(FloatBuffer buf, int stride, int comp) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = comp; i < buf.capacity(); i += stride) {
            min = Math.min(min, buf.get(i));
            max = Math.max(max, buf.get(i));
        }
        return new float[] {min, max};
    }

    private static float dist(FloatBuffer uv, int vertex, PointF c) {
        return (float) Math.hypot(uv.get(vertex * 2) - c.x, uv.get(vertex * 2 + 1) - c.y);
    }

    @Test
    public void domeLaysTheCircleOnTheSphereCap() {
        PointF c = new PointF(0.4f, 0.6f);
        DomePrimitive dome = new DomePrimitive(c, 0.3f);
        FloatBuffer pos = dome.getPolygonVertices();
        FloatBuffer uv = dome.getUVVertices();
        assertEquals(38400 * 3, pos.capacity());
        assertEquals(38400 * 2, uv.capacity());
        for (int v = 0; v < 38400; v++) {
            float x = pos.get(v * 3), y = pos.get(v * 3 + 1), z = pos.get(v * 3 + 2);
            assertEquals(DomePrimitive.DOME_RADIUS, Math.sqrt(x * x + y * y + z * z), 1e-3);
            // distance from the circle centre grows with the polar angle, reaching the radius at the lens edge
            double polar = Math.toDegrees(Math.acos(y / DomePrimitive.DOME_RADIUS));
            // At the top (polar 0) the distance is 0; at polar 90 + LENS_VERT it is the full 0.3.
            assertEquals(0.3 * polar / (90 + DomePrimitive.LENS_VERT), dist(uv, v, c), 1e-3);
        }
        // the first cell of the second ring winds counter-clockwise seen from outside (front face = outside)
        int t = DomePrimitive.SLICES * 6 * 3;
        // t skips the first ring: SLICES cells of 6 vertices (two triangles) at 3 floats each, so
        // p is the first triangle of the second ring.
        float[] p = new float[9];
        for (int i = 0; i < 9; i++) p[i] = pos.get(t + i);
        float ax = p[3] - p[0], ay = p[4] - p[1], az = p[5] - p[2];
        float bx = p[6] - p[0], by = p[7] - p[1], bz = p[8] - p[2];
        float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
        // Every vertex lies on a sphere about the origin, so its position points outwards; a
        // positive dot product with the normal means the face looks outward.
        assertTrue(nx * p[0] + ny * p[1] + nz * p[2] > 0);
    }

    @Test
    public void trapezoidCornersFollowTheCallersOrder() {
        UvUtil util = new UvUtil(new PointF(0.5f, 0.5f), 90.0, 1.0f, 0f, 0f);
        PointF[] q = util.createTrapezoid(0, 2, 0.0, 1.0f);
        // [3] = (angle, row 0) on the circle edge, [2] = (angle + sector, row 0), [0]/[1] one row inwards
        assertEquals(1.0f, q[3].x, EPS);
        assertEquals(0.5f, q[3].y, EPS);
        assertEquals(0.5f, q[2].x, EPS);
        assertEquals(1.0f, q[2].y, EPS);
        // One row inwards lies at half the radius here: 0.5 + 0.25 = 0.75.
        assertEquals(0.75f, q[0].x, EPS);
        assertEquals(0.5f, q[0].y, EPS);
        assertEquals(0.5f, q[1].x, EPS);
        assertEquals(0.75f, q[1].y, EPS);
        // a wide texture squeezes u by its aspect
        assertEquals(0.75f, util.createTrapezoid(0, 2, 0.0, 2.0f)[3].x, EPS);
    }

    @Test
    public void panelAndPanoramaStripsUnwrapTheRing() {
        PanelPrimitive panel = new PanelPrimitive();
        assertEquals(12288, panel.getPrimitiveNum());
        assertEquals(12288 * 2, panel.getUVVertices().capacity());
        float[] x = range(panel.getPolygonVertices(), 3, 0), y = range(panel.getPolygonVertices(), 3, 1);
        assertEquals(-1f, x[0], EPS);
        // The panel strip is 8 units wide, -1 to 7, twice the panorama's -1 to 3.
        assertEquals(7f, x[1], EPS);
        assertEquals(-1f, y[0], EPS);
        assertEquals(1f, y[1], EPS);
        PointF c = new PointF(0.5f, 0.5f);
        FloatBuffer uv = panel.getUVVertices();
        // vertex 0 is the bottom-left corner of the first cell: on the circle edge; vertex 2 is one row up, nearer the centre
        assertEquals(0.5f, dist(uv, 0, c), EPS);
        assertTrue(dist(uv, 2, c) < dist(uv, 0, c));
        // the top row ends 80 % of the way to the centre
        int last = panel.getPrimitiveNum() - 1;
        // 0.5 x 0.2 = 0.1 from the centre.
        assertEquals(0.5f * 0.2f, dist(uv, last, c), EPS);

        PanoramaPrimitive pano = new PanoramaPrimitive();
        assertEquals(12288, pano.getPrimitiveNum());
        x = range(pano.getPolygonVertices(), 3, 0);
        y = range(pano.getPolygonVertices(), 3, 1);
        assertEquals(-1f, x[0], EPS);
        assertEquals(3f, x[1], EPS);
        // 0.8 x 2 / pi is about 0.509, so the panorama's top edge sits near y = -0.491.
        assertEquals(-1f + 0.8f * 2 / Math.PI, y[1], EPS);
    }

    @Test
    public void halfEquirectangularMeshesCoverTheLens() {
        HalfEqrectPrimitive half = new HalfEqrectPrimitive(null, 64, 16, 17f, 0f);
        // 64 x 16 cells of two triangles, 6 vertices each: 6144.
        assertEquals(64 * 16 * 6, half.getPrimitiveNum());
        float[] y = range(half.getPolygonVertices(), 3, 1);
        // -17 / 90 is about -0.189.
        assertEquals(-17f / 90, y[0], EPS);
        assertEquals(1f, y[1], EPS);
        // the bottom row samples the circle edge
        assertEquals(0.5f, dist(half.getUVVertices(), 0, new PointF(0.5f, 0.5f)), EPS);

        HalfEqrect2Primitive half2 = new HalfEqrect2Primitive(27.5f, 0f);
        assertEquals(24576, half2.getPrimitiveNum());
        float[] u = range(half2.getUVVertices(), 2, 0), v = range(half2.getUVVertices(), 2, 1);
        assertTrue(u[0] >= 0 && u[1] <= 1 && v[0] >= 0 && v[1] <= 1);
        assertEquals(42, half2.getMaskPrimitiveNum());
    }
}
