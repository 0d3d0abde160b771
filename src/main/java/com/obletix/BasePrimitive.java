package com.obletix;

import android.graphics.PointF;

/**
 * Common base of the unwrap meshes. The fisheye circle is inscribed in the texture: its centre
 * defaults to (0.5, 0.5) and its radius is 0.5 in texture space.
 */
abstract class BasePrimitive {

    static final float DEFAULT_CENTER = 0.5f;

    /** Returns center, or the default centre of the fisheye circle when it is null. */
    PointF getCenter(PointF center) {
        // Returns a given centre as is; the default is a new point on each call.
        return (center != null) ? center : new PointF(DEFAULT_CENTER, DEFAULT_CENTER);
    }
}
