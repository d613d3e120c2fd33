/*
 * Builds its own EGL context, sharing objects with the context current on the calling thread and
 * bound to a 1 by 1 pbuffer. onEnterGLThread must therefore run on a thread where the host's
 * context is current. onExitGLThread unbinds the calling thread and destroys what enter made, and
 * onSwapGLThread swaps that pbuffer.
 */
package com.lorlator.mobile.sharedcontext;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import sg.bigo.opensdk.utils.Log;

/**
 * Works off screen in a context shared with the one current on the GL thread; the window stays
 * with the host that owns that context.
 */
public class ShareContextEglOpImpl implements IEglOperation {
    public static final String TAG = "ShareContextEglOpImpl";
    /**
     * When true, isEGLSurfaceReady reports ready even when no pbuffer exists.
     */
    public final boolean mIsTextureView;
    public final EGL10 mEgl = (EGL10) EGLContext.getEGL();
    /**
     * These fields hold the NO_ values until enter makes objects, and go back to them on exit,
     * which is how exit knows what to destroy.
     */
    public EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
    public EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
    public EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;

    public ShareContextEglOpImpl(boolean isTextureView, IEglCallback cbk) {
        mIsTextureView = isTextureView;
    }

    @Override
    public void detachSurfaceFromContext() {
    }

    @Override
    public void attachSurfaceToContext(SurfaceHolder holder) {
    }

    @Override
    public boolean isEGLSurfaceReady() {
        return mIsTextureView || mEglSurface != EGL10.EGL_NO_SURFACE;
    }

    @Override
    public boolean onEnterGLThread() {
        EGLContext shared = mEgl.eglGetCurrentContext();
        // With no context current there is nothing to share, so enter fails before any EGL object
        // is made.
        if (shared == EGL10.EGL_NO_CONTEXT) {
            Log.e(TAG, "[onEnterGLThread] no current context to share");
            return false;
        }
        // Uses the host's display, since sharing contexts must be on one display.
        mEglDisplay = mEgl.eglGetCurrentDisplay();
        EGLConfig[] configs = new EGLConfig[1];
        int[] configAttrs = {EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE};
        if (!mEgl.eglChooseConfig(mEglDisplay, configAttrs, configs, 1, new int[1])) {
            return false;
        }
        mEglContext = mEgl.eglCreateContext(mEglDisplay, configs[0], shared, new int[]{0x3098, 2, EGL10.EGL_NONE});
        if (mEglContext == EGL10.EGL_NO_CONTEXT) {
            return false;
        }
        // A 1 by 1 pbuffer gives the context a surface to be current on without any window.
        mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, configs[0], new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
        return mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
    }

    @Override
    public void onExitGLThread() {
        // Unbinds this thread first, so the surface and context are not current when they are
        // destroyed.
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
        if (mEglContext != EGL10.EGL_NO_CONTEXT) {
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEglContext = EGL10.EGL_NO_CONTEXT;
        }
    }

    @Override
    public int onSwapGLThread() {
        // On failure, the EGL error is read at once, before another EGL call can replace it.
        return mEgl.eglSwapBuffers(mEglDisplay, mEglSurface) ? EGL10.EGL_SUCCESS : mEgl.eglGetError();
    }
}
