/*
 * Mirrors IEglOperation's surface, enter, exit and swap calls, but its enter and swap return
 * nothing. It adds context-kind queries, a GLES 3.0 check and a SurfaceTexture setter.
 */
package com.lorlator.mobile.sharedcontext;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/** The EGL environment a render thread uses. */
public interface IEglHelper {
    boolean isEGLSurfaceReady();

    boolean isReserveContext();

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    void enterGLThread();

    void exitGLThread();

    boolean isExclusiveContext();

    boolean isGLES30Enabled();

    void onSwapGLThread();

    void detachSurfaceFromContext();

    void attachSurfaceToContext(SurfaceHolder holder);
}
