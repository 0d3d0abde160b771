package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test-classpath stand-in for the platform's EGLContextImpl (EGL10.EGL_NO_CONTEXT) without its native GL binding. */
public class EGLContextImpl extends EGLContext {
    /**
     * Kept as given; nothing here reads it.
     */
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // There is no GL interface without the native binding, so callers get null.
        return null;
    }
}
