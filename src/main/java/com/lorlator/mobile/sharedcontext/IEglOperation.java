/*
 * ShareContextEglOpImpl implements this: onEnterGLThread reports whether its context became
 * current, and onExitGLThread releases and destroys what enter made.
 */
package com.lorlator.mobile.sharedcontext;

import android.view.SurfaceHolder;

/** One way of holding an EGL context on the render thread. */
public interface IEglOperation {
    void detachSurfaceFromContext();

    void attachSurfaceToContext(SurfaceHolder holder);

    boolean isEGLSurfaceReady();

    boolean onEnterGLThread();

    void onExitGLThread();

    /** Returns EGL10.EGL_SUCCESS or the EGL error. */
    int onSwapGLThread();
}
