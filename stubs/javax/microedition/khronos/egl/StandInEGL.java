// Stands in for the device's EGL (com.google.android.gles_jni.EGLImpl): one display, plain handles, current per thread.
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StandInEGL implements EGL10 {
    /** A test sets one to have the next eglChooseConfig / eglCreateContext refused. */
    public static volatile boolean refuseConfig, refuseContext;
    /** Contexts and surfaces not yet destroyed. */
    public static final Set<Object> live = Collections.synchronizedSet(new HashSet<>());
    public static volatile int swaps;
    /** EGL_CONTEXT_CLIENT_VERSION (EGL 1.4's 0x3098) and the version each context was made for. */
    static final int CLIENT_VERSION = 0x3098;
    static final Map<EGLContext, Integer> clientVersions = new ConcurrentHashMap<>();
    static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    static final EGLConfig CONFIG = new EGLConfig() {
    };
    static volatile boolean initialized;
    static long handles = 1;

    static class Current {
        EGLDisplay display = EGL_NO_DISPLAY;
        EGLSurface draw = EGL_NO_SURFACE, read = EGL_NO_SURFACE;
        EGLContext context = EGL_NO_CONTEXT;
        int error = EGL_SUCCESS;
    }

    static final ThreadLocal<Current> CUR = ThreadLocal.withInitial(Current::new);

    static boolean fail(int error) {
        CUR.get().error = error;
        return false;
    }

    static boolean ready(EGLDisplay display) {
        return display != DISPLAY ? fail(EGL_BAD_DISPLAY) : initialized || fail(EGL_NOT_INITIALIZED);
    }

    static synchronized long handle() {
        return ++handles;
    }

    static <T> T unused() {
        // Calls a device's EGL would serve throw here instead.
        throw new UnsupportedOperationException();
    }

    public EGLDisplay eglGetDisplay(Object native_display) {
        return DISPLAY;
    }

    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (display != DISPLAY) return fail(EGL_BAD_DISPLAY);
        // Always reports EGL 1.4, where a device reports the version its driver implements.
        major_minor[0] = 1;
        major_minor[1] = 4;
        return initialized = true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        if (display != DISPLAY) return fail(EGL_BAD_DISPLAY);
        // Contexts and surfaces stay in live after terminate, while real EGL marks every resource
        // of the display for deletion here.
        initialized = false;
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        if (!ready(display)) return false;
        if (refuseConfig) {
            refuseConfig = false;
            return fail(EGL_BAD_ATTRIBUTE);
        }
        // attrib_list is ignored and the one config always matches, unlike a device's EGL, which
        // returns only configs meeting the attributes and may find none.
        if (configs != null && config_size > 0) configs[0] = CONFIG;
        num_config[0] = 1;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        if (display == null || config == null || share_context == null) throw new IllegalArgumentException();
        if (!ready(display)) return EGL_NO_CONTEXT;
        if (config != CONFIG) fail(EGL_BAD_CONFIG);
        else if (share_context != EGL_NO_CONTEXT && !live.contains(share_context)) fail(EGL_BAD_CONTEXT);
        else if (refuseContext) {
            refuseContext = false;
            fail(EGL_BAD_MATCH);
        } else {
            EGLContext context = new EGLContextImpl(handle());
            int version = 1;
            for (int i = 0; attrib_list != null && i + 1 < attrib_list.length && attrib_list[i] != EGL_NONE; i += 2) {
                if (attrib_list[i] == CLIENT_VERSION) version = attrib_list[i + 1];
            }
            clientVersions.put(context, version);
            live.add(context);
            return context;
        }
        return EGL_NO_CONTEXT;
    }

    EGLSurface createSurface(EGLDisplay display, EGLConfig config) {
        if (display == null || config == null) throw new IllegalArgumentException();
        if (!ready(display)) return EGL_NO_SURFACE;
        if (config != CONFIG) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_SURFACE;
        }
        EGLSurface surface = new EGLSurfaceImpl(handle());
        live.add(surface);
        return surface;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        // Any non-null window object is accepted, while Android's EGL throws for objects other
        // than a Surface, SurfaceView, SurfaceHolder or SurfaceTexture.
        if (native_window == null) throw new UnsupportedOperationException("no native window");
        return createSurface(display, config);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
        return createSurface(display, config);
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return ready(display) && (live.remove(context) || fail(EGL_BAD_CONTEXT));
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return ready(display) && (live.remove(surface) || fail(EGL_BAD_SURFACE));
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        Current c = CUR.get();
        if (context == EGL_NO_CONTEXT && draw == EGL_NO_SURFACE && read == EGL_NO_SURFACE) {
            c.display = EGL_NO_DISPLAY;
        } else if (!ready(display)) {
            return false;
        } else if (!live.contains(context) || !live.contains(draw) || !live.contains(read)) {
            return fail(EGL_BAD_MATCH);
        } else {
            c.display = display;
        }
        c.draw = draw;
        c.read = read;
        c.context = context;
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        if (!ready(display)) return false;
        if (!live.contains(surface)) return fail(EGL_BAD_SURFACE);
        swaps++;
        return true;
    }

    public int eglGetError() {
        Current c = CUR.get();
        int error = c.error;
        c.error = EGL_SUCCESS;
        return error;
    }

    public EGLContext eglGetCurrentContext() {
        return CUR.get().context;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return CUR.get().display;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return readdraw == EGL_READ ? CUR.get().read : CUR.get().draw;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
        return unused();
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
        return unused();
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return unused();
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
        return unused();
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        if (!ready(display)) return false;
        if (!live.contains(context)) return fail(EGL_BAD_CONTEXT);
        // Only the client version can be queried, where real EGL also answers attributes such as
        // EGL_CONFIG_ID.
        if (attribute != CLIENT_VERSION) return fail(EGL_BAD_ATTRIBUTE);
        value[0] = clientVersions.get(context);
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return unused();
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return unused();
    }

    public boolean eglReleaseThread() {
        return unused();
    }

    public boolean eglWaitGL() {
        return unused();
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return unused();
    }
}
