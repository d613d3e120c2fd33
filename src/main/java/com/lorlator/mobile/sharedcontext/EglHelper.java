/*
 * Sets up, uses and tears down an EGL display, context and window surface for a render thread. It
 * asks for a GLES 3.0 context when that is preferred and the API level allows it, and otherwise
 * uses GLES 2.0. Entering and exiting the GL thread, surface attach and detach, and swaps without
 * an own surface go through an EglOperationProxy built in the constructor. That proxy gets this
 * object as its IEglCallback and calls back into the exclusive-context methods here. Those methods
 * share the display, config, context and surface fields, so initExclusiveWindowContext must run
 * before attachExclusiveWindow, and deinitExclusiveWindowContext releases everything again.
 */
package com.lorlator.mobile.sharedcontext;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import sg.bigo.opensdk.utils.Log;

public class EglHelper implements IEglHelper, IEglCallback {
    public static final String TAG = "EglHelper";

    public EGL10 mEgl;
    public EGLConfig mEglConfig;

    /**
     * Handles start as the EGL "no object" sentinels; methods compare against these sentinels to
     * tell whether a context or surface exists, and reset to them after destroying.
     */
    public EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
    public EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
    public EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;

    /**
     * Set only when the GLES 3.0 branch of initExclusiveWindowContext yields a context; never
     * cleared afterwards.
     */
    public boolean mGLES30Enabled = false;

    public boolean mGLES30Preferred = false;
    public IEglOperation mEglOpImpl;
    /**
     * If non-null when initExclusiveWindowContext runs, a window surface is created on it and made
     * current right away.
     */
    public SurfaceTexture mSurfaceTexture = null;

    public boolean mIsTextureView;
    public IRenderThreadCallback mRenderThreadCallback;

    /**
     * Volatile so a read through isExclusiveContext on another thread sees the write made during
     * context setup; nothing here sets it back to false.
     */
    public volatile boolean mExclusiveContext = false;

    public EglHelper(boolean preferGLES30, boolean isTextureView, boolean isShareContext, boolean isLowMemoryDevice, IRenderThreadCallback cbk) {
        mEgl = (EGL10) EGLContext.getEGL();

        mGLES30Preferred = preferGLES30;
        // Passing this as the callback makes context work started by the proxy come back into
        // initExclusiveWindowContext, attachExclusiveWindow and the other exclusive methods below.
        mEglOpImpl = new EglOperationProxy(isTextureView, isShareContext, this);
        mRenderThreadCallback = cbk;

        mIsLowMemoryDevice = isLowMemoryDevice;
        mIsTextureView = isTextureView;
    }

    @Override
    public boolean isEGLSurfaceReady() {
        return mEglOpImpl.isEGLSurfaceReady();
    }

    @Override
    public boolean isReserveContext() {
        // Only a non-texture view on a low-memory device returns false; then onAttachSurface and
        // onDetachSurface enter and exit the GL thread, so the context lives only while a surface
        // is attached.
        return mIsTextureView || !mIsLowMemoryDevice;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public void onAttachSurface() {
        if (!isReserveContext()) {
            enterGLThread();
        }
    }

    @Override
    public void onDetachSurface() {
        if (!isReserveContext()) {
            exitGLThread();
        }
    }

    /**
     * Creates an exclusive EGL context (GLES30 if preferred and available, otherwise GLES20)
     * and, when a surface texture has been set, makes it current on a window surface for it.
     */
    @Override
    public void initExclusiveWindowContext(SurfaceTexture surfaceTexture) {
        // Set before any EGL call, so the flag is true even if the steps below fail.
        mExclusiveContext = true;

        // Get to the default display.
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        /*
         * We can now initialize EGL for that display
         */
        int[] version = new int[2];
        // A failed initialize is only logged; setup continues with the same display.
        boolean ok = mEgl.eglInitialize(mEglDisplay, version);
        Log.d(TAG, "[initEx] egl version " + version[0] + "." + version[1]);
        if (!ok) {
            Log.d(TAG, "[initEx] error " + checkEglError());
        }

        // GLES 3.0 needs API level 18 or later; otherwise mEglContext still holds EGL_NO_CONTEXT
        // and the GLES 2.0 branch below runs.
        if (mGLES30Preferred && Build.VERSION.SDK_INT >= 18) {
            mEglConfig = getConfig(true);
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
            // Key/value pairs ended by EGL_NONE, asking for client version 3.
            int[] ctxAttrs = new int[]{
                    EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL10.EGL_NONE
            };

            try {
                // ctxAttrs may cause IllegalArgumentException
                mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, ctxAttrs);
                if (mEglContext == EGL10.EGL_NO_CONTEXT) {
                    Log.e(TAG, "[initEx] error " + checkEglError());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.w(TAG, "[initEx] create GLES30 context failed", e);
                mEglContext = EGL10.EGL_NO_CONTEXT;
            }

            // checkEglError returns false while an EGL error is pending, so any leftover error
            // after the 3.0 attempt drops that context and forces the GLES 2.0 path.
            if (!checkEglError()) {
                if (mEglContext != EGL10.EGL_NO_CONTEXT) {
                    mEgl.eglDestroyContext(mEglDisplay, mEglContext);
                    mEglContext = EGL10.EGL_NO_CONTEXT;
                }
            }

        }

        // Reached when 3.0 was not preferred, the API level was too low, or the 3.0 context
        // failed; the config is chosen again so its renderable type matches GLES 2.0.
        if (mEglContext == EGL10.EGL_NO_CONTEXT) {
            mEglConfig = getConfig(false);
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
            int[] attrib_list = new int[]{
                    EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            try {
                mEglContext = mEgl.eglCreateContext(mEglDisplay, this.mEglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
                if (mEglContext == EGL10.EGL_NO_CONTEXT) {
                    Log.e(TAG, "[initEx] error " + checkEglError());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.w(TAG, "[initEx] create GLES20 failed", e);
            }
            checkEglError();
            Log.i(TAG, "[initEx] create context: GLES20");
        } else {
            mGLES30Enabled = true;
            Log.i(TAG, "create context: GLES30");
        }

        // With no surface texture the context is left without a surface; attachExclusiveWindow can
        // add one later, and until then swaps go to the operation proxy.
        if (mSurfaceTexture != null) {
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mSurfaceTexture, null);
            if (mEglSurface == EGL10.EGL_NO_SURFACE) {
                Log.e(TAG, "[initEx] error " + checkEglError());
            }
            checkEglError();
            if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                Log.e(TAG, "[initEx] eglMakeCurrent error " + checkEglError());
            } else {
                dumpGPUInfo();
            }
        }
    }

    @Override
    public boolean attachExclusiveWindow(SurfaceHolder holder) {
        // Requires a context from initExclusiveWindowContext; without one no surface is created.
        if (mEglContext == EGL10.EGL_NO_CONTEXT) {
            Log.e(TAG, "[setupExclusiveWindow] fail without mEglContext");
            return false;
        }

        // The old window surface is destroyed first, so attaching a new holder does not leave the
        // previous surface alive.
        if (mEglSurface != EGL10.EGL_NO_SURFACE)
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);

        // On failure mEglSurface stays EGL_NO_SURFACE, so onSwapGLThread falls back to the
        // operation proxy instead of swapping.
        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
        if (mEglSurface == EGL10.EGL_NO_SURFACE) {
            Log.e(TAG, "[setupExclusiveWindow] eglCreateWindowSurface fail " + checkEglError());
            return false;
        }
        if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "[setupExclusiveWindow] eglMakeCurrent fail " + checkEglError());
            return false;
        }

        Log.e(TAG, "[setupExclusiveWindow] ok");
        dumpGPUInfo();
        return true;
    }

    @Override
    public void queueEvent(Runnable runnable) {
        // ExclusiveContextEglOpImpl uses this to run surface work on the render thread.
        mRenderThreadCallback.queueEvent(runnable);
    }

    @Override
    public void detachExclusiveWindow() {
        // Only the surface is released; the context and display stay, so attachExclusiveWindow can
        // bind a new surface later.
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
    }

    @Override
    public void deinitExclusiveWindowContext() {
        // Make sure nothing is current mEglContext
        boolean ok = mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (!ok) {
            Log.e(TAG, "[deinitExclusive] 1 error " + checkEglError());
        }
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            ok = mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            if (!ok)
                Log.e(TAG, "[deinitExclusive] 2 error " + checkEglError());
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
        ok = mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        // After the reset, attachExclusiveWindow refuses to work until initExclusiveWindowContext
        // runs again.
        mEglContext = EGL10.EGL_NO_CONTEXT;
        if (!ok)
            Log.e(TAG, "[deinitExclusive] 3 error " + checkEglError());
        ok = mEgl.eglTerminate(mEglDisplay);
        if (!ok)
            Log.e(TAG, "[deinitExclusive] 4 error " + checkEglError());
    }

    /**
     * build egl environment for egl operation thread
     * must call method {@link #exitGLThread()} before exit gl thread
     */
    @Override
    public void enterGLThread() {
        // The proxy may replace a failing shared implementation with an exclusive one; GL or EGL
        // errors pending afterwards are only logged.
        mEglOpImpl.onEnterGLThread();
        checkGLError();
        checkEglError();
    }

    /**
     * called before exit egl operation thread
     *
     * @see #enterGLThread()
     */
    @Override
    public void exitGLThread() {
        mEglOpImpl.onExitGLThread();
    }

    @Override
    public boolean isExclusiveContext() {
        return mExclusiveContext;
    }

    @Override
    public boolean isGLES30Enabled() {
        return mGLES30Enabled;
    }

    @Override
    public void onSwapGLThread() {

        int err = 0;
        // A surface owned here is swapped directly; otherwise the operation implementation returns
        // a status, and a non-success code is logged with an extra check for GL out-of-memory.
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        } else if ((err = mEglOpImpl.onSwapGLThread()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, "[run] no swap , error " + err);
            if (GLES20.glGetError() == GLES20.GL_OUT_OF_MEMORY) {
                Log.e(TAG, "[run] OOM ");
            }
        }
    }

    @Override
    public void detachSurfaceFromContext() {
        mEglOpImpl.detachSurfaceFromContext();
    }

    @Override
    public void attachSurfaceToContext(SurfaceHolder holder) {
        mEglOpImpl.attachSurfaceToContext(holder);
    }

    /**
     * Asks EGL for one RGBA 8/8/8/8 config with no depth or stencil buffer; for GLES 3.0 the
     * renderable type is 4 | 0x40 = 0x44. Returns null if eglChooseConfig fails, and if nothing
     * matches the array slot stays null and that is returned.
     */
    private EGLConfig getConfig(boolean useGLES30) {
        final int EGL_OPENGL_ES2_BIT = 4;
        final int EGL_OPENGL_ES3_BIT_KHR = 0x40;

        int renderableType;
        if (useGLES30)
            renderableType = EGL_OPENGL_ES2_BIT | EGL_OPENGL_ES3_BIT_KHR;
        else
            renderableType = EGL_OPENGL_ES2_BIT;
        int[] bitSize = new int[]{8, 8, 8, 8};
        int[] configAttrs = new int[]{
                EGL10.EGL_RENDERABLE_TYPE, renderableType,
                EGL10.EGL_RED_SIZE, bitSize[0],
                EGL10.EGL_GREEN_SIZE, bitSize[1],
                EGL10.EGL_BLUE_SIZE, bitSize[2],
                EGL10.EGL_ALPHA_SIZE, bitSize.length > 3 ? bitSize[3] : 0,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] numEglConfigs = new int[1];
        if (!mEgl.eglChooseConfig(mEglDisplay, configAttrs, eglConfigs, eglConfigs.length, numEglConfigs)) {
            return null;
        }
        return eglConfigs[0];
    }


    /**
     * Defaults to true, but the constructor always overwrites it; read by isReserveContext.
     */
    public boolean mIsLowMemoryDevice = true;
    public static void dumpGPUInfo() {
    }

    /**
     * Returns true when no GL error is pending; reading an error also clears that flag.
     */
    private boolean checkGLError() {
        int error;
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "GL error = 0x" + Integer.toHexString(error));
            return false;
        }

        return true;
    }

    /**
     * Returns true on EGL_SUCCESS; otherwise logs the code in hex with the current stack and
     * returns false. eglGetError also resets the error, so a second call right away returns true.
     */
    private boolean checkEglError() {
        int error;
        if ((error = mEgl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, "EGL error = 0x" + Integer.toHexString(error) + android.util.Log.getStackTraceString(new Throwable()));
            return false;
        }

        return true;
    }
}
