/*
 * Picks a shared-context or exclusive-context IEglOperation at construction and forwards each call
 * to it. onEnterGLThread is the only place where the choice can change: if the current
 * implementation fails to enter, it is replaced by an exclusive one with the same texture-view
 * flag and callback, and that one enters instead. The field is reassigned, so later exit, swap and
 * surface calls reach the replacement.
 */
package com.lorlator.mobile.sharedcontext;

import android.view.SurfaceHolder;

import sg.bigo.opensdk.utils.Log;

/**
 * Delegates EGL operations to a shared or exclusive context implementation,
 * falling back to an exclusive context when entering the shared one fails.
 */
public class EglOperationProxy implements IEglOperation {
    public IEglOperation mEglOpImpl;
    public final IEglCallback mEglCallback;
    public final boolean mIsTextureView;

    public EglOperationProxy(boolean isTextureView, boolean isShareContext, IEglCallback cbk) {
        mIsTextureView = isTextureView;
        mEglCallback = cbk;
        if (isShareContext)
            mEglOpImpl = new ShareContextEglOpImpl(isTextureView, cbk);
        else
            mEglOpImpl = new ExclusiveContextEglOpImpl(isTextureView, cbk);
    }

    @Override
    public void detachSurfaceFromContext() {
        mEglOpImpl.detachSurfaceFromContext();
    }

    @Override
    public void attachSurfaceToContext(SurfaceHolder holder) {
        mEglOpImpl.attachSurfaceToContext(holder);
    }

    @Override
    public boolean isEGLSurfaceReady() {
        return mEglOpImpl.isEGLSurfaceReady();
    }

    @Override
    public boolean onEnterGLThread() {
        // Returns true whatever the fallback's own enter result is.
        if (!mEglOpImpl.onEnterGLThread()) {
            Log.i("ContentValues", "ShareContext onEnterGLThread fail, create ExclusiveContext");
            mEglOpImpl = new ExclusiveContextEglOpImpl(mIsTextureView, mEglCallback);
            mEglOpImpl.onEnterGLThread();
        }
        return true;
    }

    @Override
    public void onExitGLThread() {
        mEglOpImpl.onExitGLThread();
    }

    @Override
    public int onSwapGLThread() {
        return mEglOpImpl.onSwapGLThread();
    }

}
