/*
 * Thin static wrappers over android.util.Log that keep the caller's tag and put a category prefix,
 * [LifeCycle], [Flow] or [Data], before each message so logs can be filtered by category.
 * Lifecycle and flow_d log at debug level; the others log at info or error level.
 */
package com.fenveno.pixproapp_common_liveview;

import android.util.Log;

/** Category logging around android.util.Log: lifecycle, flow and data. */
public final class Aof_LogCat {
    private Aof_LogCat() {
    }

    public static void lifeCycle_Log(String tag, String msg) {
        Log.d(tag, "[LifeCycle] " + msg);
    }

    public static void flow_d(String tag, String msg) {
        Log.d(tag, "[Flow] " + msg);
    }

    public static void flow_i(String tag, String msg) {
        Log.i(tag, "[Flow] " + msg);
    }

    public static void flow_e(String tag, String msg) {
        Log.e(tag, "[Flow] " + msg);
    }

    public static void data_i(String tag, String msg) {
        Log.i(tag, "[Data] " + msg);
    }

    public static void data_e(String tag, String msg) {
        Log.e(tag, "[Data] " + msg);
    }
}
