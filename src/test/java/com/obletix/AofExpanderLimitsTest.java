package com.obletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ranges the live view and the viewers clamp (or wrap) a drag into, per unfold mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AofExpanderLimitsTest {

    /**
     * Reused across calls; each getLimitedPosition overwrites both.
     */
    private final IAofExpander.LimitPos hor = new IAofExpander.LimitPos();
    private final IAofExpander.LimitPos ver = new IAofExpander.LimitPos();

    private void limits(AofExpander exp, int mode) {
        // Limits are per mode, so the mode is set before they are read.
        exp.setExpMode(mode);
        exp.getLimitedPosition(hor, ver);
    }

    @Test
    public void defaultPositionsLieInsideAndDragsClamp() {
        AofExpander exp = new AofExpander(IAofExpander.OPENGLES20);
        // the live view's home positions of dome, ring, panel, panorama and in-dome are reachable
        float[][] homes = {{0, 1.57f, 0}, {1, 0, 10}, {2, 0, 0}, {4, 0, 0}, {5, 3.14f, 28}};
        for (float[] home : homes) {
            limits(exp, (int) home[0]);
            // A delta of 0: each home position must pass clip unchanged.
            assertEquals(home[1], hor.clip(home[1]), 0);
            assertEquals(home[2], ver.clip(home[2]), 0);
        }
        // dome: free turn, pitch stops at +-0.5
        limits(exp, 0);
        assertEquals(1000f, hor.clip(1000f), 0);
        assertEquals(0.5f, ver.clip(3f), 0);
        // panel wraps over one turn, panorama over 2 mesh units; no vertical travel at scale 1
        limits(exp, 2);
        // The panel's horizontal range is 0 to 1, one turn.
        assertEquals(0f, hor.min, 0);
        assertEquals(1f, hor.max, 0);
        assertEquals(0f, ver.clip(0.3f), 0);
        limits(exp, 4);
        assertEquals(2f, hor.max, 0);
        assertEquals(0f, ver.clip(0.3f), 0);
        // zooming the panel opens vertical travel
        exp.setScale(2f);
        limits(exp, 2);
        // At scale 2 the pitch stops at 0.5, where at scale 1 it was held at 0.
        assertEquals(0.5f, ver.clip(3f), 1e-6);
        // The in-dome limits below are read with scale 80 in place.
        exp.setScale(80f);
        // in-dome looks up from the horizon; hung lens down, the pitch range is mirrored
        limits(exp, 5);
        assertEquals(85f, ver.clip(90f), 0);
        exp.setRoundInversed(true);
        // The limits are read again after the flag changes.
        exp.getLimitedPosition(hor, ver);
        assertEquals(-28f, ver.clip(-28f), 0);
        // Mirrored: -28 passes unchanged while 28 clamps to 20.
        assertEquals(20f, ver.clip(28f), 0);
    }

    @Test
    public void eisMarginRebuildsTheMeshes() {
        AofExpander exp = new AofExpander(IAofExpander.OPENGLES20);
        exp.setExpMode(2);
        AofExpander.Mesh before = exp.getMesh(2);
        exp.setEisMargin(10f, 5f);
        AofExpander.Mesh after = exp.getMesh(2);
        // A new mesh with the same count; only the samples move.
        assertNotSame(before, after);
        assertEquals(before.count, after.count);
        // cutting 10 degrees at the lens axis moves the top row's samples away from the centre
        assertTrue(Math.abs(after.uv[0].get(after.count * 2 - 1) - 0.5f) > Math.abs(before.uv[0].get(before.count * 2 - 1) - 0.5f));
    }
}
