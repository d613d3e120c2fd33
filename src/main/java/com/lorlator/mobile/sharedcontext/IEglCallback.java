/*
 * Passed, together with a texture-view flag, to ShareContextEglOpImpl's constructor. It supplies a
 * SurfaceTexture, runs Runnables through queueEvent, and carries the surface notices and the
 * exclusive window and context calls.
 */
package com.lorlator.mobile.sharedcontext;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/** What an EGL operation asks of its helper; the window calls run on the render thread. */
public interface IEglCallback {
    SurfaceTexture getSurfaceTexture();

    void onAttachSurface();

    void onDetachSurface();

    void initExclusiveWindowContext(SurfaceTexture surfaceTexture);

    boolean attachExclusiveWindow(SurfaceHolder holder);

    void queueEvent(Runnable runnable);

    void detachExclusiveWindow();

    void deinitExclusiveWindowContext();
}
