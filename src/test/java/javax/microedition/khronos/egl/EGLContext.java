package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test-classpath stand-in for the platform's EGLContext, whose EGL binding needs native code the host lacks.
 * getEGL() gives an EGL10 with no display and no config (every call returns false, 0 or null), so
 * AofImageRenderer.getMaxTextureSize falls back to its minimum texture size.
 */
public abstract class EGLContext {
    /**
     * Answers by return type only; a method returning any other primitive type would get null,
     * which the proxy turns into a NullPointerException.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false
                    : method.getReturnType() == int.class ? 0 : null);

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
