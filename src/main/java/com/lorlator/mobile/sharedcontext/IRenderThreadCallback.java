/*
 * queueEvent hands the host's render thread a Runnable to run.
 */
package com.lorlator.mobile.sharedcontext;

/** The host's render thread. */
public interface IRenderThreadCallback {
    void queueEvent(Runnable runnable);
}
