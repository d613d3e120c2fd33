/*
 * Runs EglHelper against StandInEGL under Robolectric, with a real HandlerThread as the render
 * thread. Work that needs the render thread's EGL state goes through onGL, which queues a
 * FutureTask there and waits at most 5 s, so a failure or a hang surfaces as an exception instead
 * of blocking the test. StandInEGL.live holds the EGL objects not yet destroyed, and swaps counts
 * buffer swaps; setUp resets both, and the tests read them to show what was built and torn down.
 */
package com.lorlator.mobile.sharedcontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.egl.StandInEGL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EglHelperTest {
    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private HandlerThread thread;
    private IRenderThreadCallback renderThread;
    private SurfaceHolder holder;

    @Before
    public void setUp() {
        StandInEGL.live.clear();
        StandInEGL.swaps = 0;
        thread = new HandlerThread("render");
        thread.start();
        // The method reference makes the handler's post serve as the queueEvent of
        // IRenderThreadCallback, so queued work runs on the render thread.
        renderThread = new Handler(thread.getLooper())::post;
        holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
    }

    @After
    public void tearDown() {
        thread.quit();
    }

    private <T> T onGL(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        // EGL's current context and surface belong to one thread, so queries and enter or exit
        // calls must run here rather than on the test thread.
        renderThread.queueEvent(future);
        // A throw on the render thread comes back as an ExecutionException, and no answer within 5
        // s gives a TimeoutException.
        return future.get(5, TimeUnit.SECONDS);
    }

    private void gl(Runnable task) throws Exception {
        onGL(() -> {
            task.run();
            return null;
        });
    }

    private EGLSurface currentSurface() throws Exception {
        // Asks on the render thread, where the helper made its surface current.
        return onGL(() -> egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
    }

    private static boolean logged(String tag, String text) {
        // Matches any message logged under the tag that contains the text, so a fragment is
        // enough.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void exclusiveContextPrefersGles30AndExitTearsAllDown() throws Exception {
        EglHelper h = new EglHelper(true, true, false, false, renderThread);
        h.setSurfaceTexture(new SurfaceTexture(0));
        gl(h::enterGLThread);
        assertTrue(h.isExclusiveContext() && h.isGLES30Enabled());
        int[] clientVersion = new int[1];
        // The queried attribute is read into clientVersion and must come back as 3 on the GLES 3.0
        // path.
        assertTrue(egl.eglQueryContext(h.mEglDisplay, h.mEglContext, 0x3098, clientVersion));
        assertEquals(3, clientVersion[0]);
        assertEquals(h.mEglContext, onGL(egl::eglGetCurrentContext));
        assertEquals(h.mEglSurface, currentSurface());

        gl(h::exitGLThread);
        assertEquals(EGL10.EGL_NO_CONTEXT, onGL(egl::eglGetCurrentContext));
        assertTrue(StandInEGL.live.isEmpty());
    }

    @Test
    public void refusedConfigOrContextTakesGles20Path() throws Exception {
        for (int i = 0; i < 2; i++) {
            // The first round refuses the config and the second the context; each must fall back
            // to GLES 2.0 and still end with a live context.
            StandInEGL.refuseConfig = i == 0;
            StandInEGL.refuseContext = i == 1;
            EglHelper h = new EglHelper(true, true, false, false, renderThread);
            gl(h::enterGLThread);
            assertFalse(h.isGLES30Enabled());
            assertTrue(StandInEGL.live.contains(h.mEglContext));
        }
    }

    @Test
    public void windowAttachesAndDetachesOnRenderThreadKeepingContext() throws Exception {
        EglHelper h = new EglHelper(false, false, false, false, renderThread);
        gl(h::enterGLThread);
        // Called from the test thread, yet the window surface ends up current on the render
        // thread.
        h.attachSurfaceToContext(holder);
        assertTrue(h.isEGLSurfaceReady());
        EGLSurface window = h.mEglSurface;
        assertEquals(window, currentSurface());

        // Detaching destroys only the window surface; the context stays for the next attach.
        h.detachSurfaceFromContext();
        assertFalse(h.isEGLSurfaceReady());
        assertEquals(EGL10.EGL_NO_SURFACE, h.mEglSurface);
        assertFalse(StandInEGL.live.contains(window));
        assertTrue(StandInEGL.live.contains(h.mEglContext));

        // The assertion message names this flag set as the TextureView case. Its queue throws if
        // anything is posted, so attach and detach must post nothing, and the helper keeps
        // reporting its surface as ready.
        EglHelper textureView = new EglHelper(false, true, false, false, r -> {
            throw new AssertionError("queued for a TextureView");
        });
        textureView.attachSurfaceToContext(holder);
        textureView.detachSurfaceFromContext();
        assertTrue(textureView.isEGLSurfaceReady());
    }

    @Test
    public void attachGivesUpAfterFiveSecondsWhenRenderThreadNeverRuns() {
        // A queue that drops every task, so attach waits for a render thread that never runs.
        EglHelper h = new EglHelper(false, false, false, false, r -> {
        });
        long start = System.nanoTime();
        h.attachSurfaceToContext(holder);
        // Attach returns only after about 5 s; the 4900 ms floor allows for timer coarseness.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(4900));
        assertFalse(h.isEGLSurfaceReady());
        assertTrue(logged(ExclusiveContextEglOpImpl.TAG, "wait error/timeout"));
    }

    @Test
    public void lowMemorySurfaceViewBuildsOnAttachAndTearsDownOnDetach() throws Exception {
        // No enterGLThread comes first: with this flag set, attach builds the context and the
        // surface itself, and detach destroys both.
        EglHelper h = new EglHelper(false, false, false, true, renderThread);
        // Two rounds show that a second attach rebuilds everything after a full teardown.
        for (int i = 0; i < 2; i++) {
            h.attachSurfaceToContext(holder);
            assertTrue(StandInEGL.live.contains(h.mEglContext));
            assertEquals(h.mEglSurface, currentSurface());
            h.detachSurfaceFromContext();
            assertTrue(StandInEGL.live.isEmpty());
        }
    }

    @Test
    public void swapUsesOwnSurfaceElseLogsOperationResult() throws Exception {
        EglHelper own = new EglHelper(false, false, false, false, renderThread);
        gl(own::enterGLThread);
        own.attachSurfaceToContext(holder);
        gl(own::onSwapGLThread);
        // A helper with its own window surface swaps it, counted once.
        assertEquals(1, StandInEGL.swaps);

        EglHelper shared = new EglHelper(false, true, true, false, renderThread);
        gl(shared::enterGLThread);
        // After exit the shared helper has no surface, so the swap is skipped and the bad-surface
        // error is logged instead.
        gl(shared::exitGLThread);
        gl(shared::onSwapGLThread);
        assertEquals(1, StandInEGL.swaps);
        assertTrue(logged(EglHelper.TAG, "no swap , error " + EGL10.EGL_BAD_SURFACE));
    }

    @Test
    public void proxySharesCurrentContextElseFallsBackToExclusiveForGood() throws Exception {
        EglHelper lone = new EglHelper(false, false, true, false, renderThread);
        gl(lone::enterGLThread);
        assertTrue(lone.isExclusiveContext());
        // With no context current yet, the proxy is expected to delegate to the exclusive
        // implementation.
        assertTrue(((EglOperationProxy) lone.mEglOpImpl).mEglOpImpl instanceof ExclusiveContextEglOpImpl);
        lone.attachSurfaceToContext(holder);

        EglHelper shared = new EglHelper(false, true, true, false, renderThread);
        // On the same render thread, lone's context is already current, so this helper takes the
        // shared path; the context current afterwards is live but is not lone's.
        gl(shared::enterGLThread);
        assertFalse(shared.isExclusiveContext());
        EGLContext current = onGL(egl::eglGetCurrentContext);
        assertNotEquals(lone.mEglContext, current);
        assertTrue(StandInEGL.live.contains(current));
    }
}
