/*
 * Drives an exclusive EGL context through IEglCallback: entering the GL thread creates the
 * context, exiting destroys it, and swaps just report success. Surface attach and detach are
 * posted to the render thread with queueEvent. The calling thread then blocks on a latch for at
 * most TIMEOUT seconds, so the EGL calls stay on that thread while the caller waits for them.
 * mEGLSurfaceCreated records whether the last attach produced a usable surface. For texture views,
 * attach and detach do nothing, and the surface counts as ready from the start.
 */
package com.lorlator.mobile.sharedcontext;

import android.view.SurfaceHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;

import sg.bigo.opensdk.utils.Log;
import sg.bigo.log.TraceLog;

public class ExclusiveContextEglOpImpl implements IEglOperation {
    public static final String TAG = "ExclusiveContextEglOpImpl";
    /**
     * Seconds a caller waits before logging a timeout; the queued runnable is not cancelled and
     * may still run later.
     */
    public static final long TIMEOUT = 5L;
    public IEglCallback mEglCallback;
    public boolean mIsTextureView = false;
    /**
     * Written inside the runnables on the render thread and read by isEGLSurfaceReady.
     */
    public boolean mEGLSurfaceCreated = false;

    public ExclusiveContextEglOpImpl(boolean isTextureView, IEglCallback cbk) {
        mIsTextureView = isTextureView;
        mEglCallback = cbk;
    }

    @Override
    public void detachSurfaceFromContext() {
        // Texture views get their surface from the surface texture when the context is created, so
        // there is nothing to detach.
        if (mIsTextureView) {
            return;
        }

        TraceLog.i(TAG, "[detachSurfaceFromContext] begin");
        final CountDownLatch waitLatch = new CountDownLatch(1);
        mEglCallback.queueEvent(new Runnable() {
            @Override
            public void run() {
                TraceLog.i(TAG, "[detachSurfaceFromContext] run begin");
                try {
                    // The surface is destroyed before onDetachSurface, which on a non-reserved
                    // context then exits the GL thread and destroys the context.
                    mEglCallback.detachExclusiveWindow();
                    mEGLSurfaceCreated = false;
                    mEglCallback.onDetachSurface();
                } finally {
                    // Counting down in finally releases the waiting caller even if the detach
                    // throws.
                    waitLatch.countDown();
                }
                TraceLog.i(TAG, "[detachSurfaceFromContext] run end ");
            }
        });

        try {
            waitLatch.await(TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; the latch count is then still 1, so the error branch
            // below logs it.
            Thread.currentThread().interrupt();
        }

        if (waitLatch.getCount() == 0) {
            TraceLog.i(TAG, "[detachSurfaceFromContext] wait ok");
        } else {
            Log.e(TAG, "[detachSurfaceFromContext] wait error/timeout");
        }
        TraceLog.i(TAG, "[detachSurfaceFromContext] end ");
    }

    @Override
    public void attachSurfaceToContext(final SurfaceHolder holder) {
        if (mIsTextureView) {
            return;
        }

        TraceLog.i(TAG, "[attachSurfaceToContext] begin");
        final CountDownLatch waitLatch = new CountDownLatch(1);
        mEglCallback.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs first so that a non-reserved context is created before
                // attachExclusiveWindow needs it; it sits outside the try, so if it throws the
                // caller waits the full TIMEOUT.
                mEglCallback.onAttachSurface();
                try {
                    if (!mEglCallback.attachExclusiveWindow(holder)) {
                        Log.e(TAG, "[attachSurfaceToContext] Exclusive Window fail");
                        mEGLSurfaceCreated = false;
                    }else {
                        mEGLSurfaceCreated = true;
                    }
                } finally {
                    waitLatch.countDown();
                }
            }
        });

        try {
            waitLatch.await(TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        if (waitLatch.getCount() == 0) {
            TraceLog.i(TAG, "[attachSurfaceToContext] wait ok");
        } else {
            Log.e(TAG, "[attachSurfaceToContext] wait error/timeout");
        }
        TraceLog.i(TAG, "[attachSurfaceToContext] end");
    }

    @Override
    public boolean isEGLSurfaceReady() {
        return mIsTextureView || mEGLSurfaceCreated;
    }

    @Override
    public boolean onEnterGLThread() {
        TraceLog.i(TAG, "[onEnterGLThread] fail to init venus, do NOT create shared context ");
        // Passes the surface texture stored on the callback; when it is null the context is made
        // with no surface.
        mEglCallback.initExclusiveWindowContext(mEglCallback.getSurfaceTexture());
        return true;
    }

    @Override
    public void onExitGLThread() {
        mEglCallback.deinitExclusiveWindowContext();
    }

    @Override
    public int onSwapGLThread() {
        // EGL_SUCCESS keeps EglHelper.onSwapGLThread from logging an error when it has no surface
        // of its own.
        return EGL10.EGL_SUCCESS;
    }
}
