/*
 * Both handlers are made on first use and then reused. The worker HandlerThread starts on the
 * first handler() call, and lazy's lock makes concurrent first calls share one thread. So posts to
 * it run in order on that one thread.
 */
package media.sdk.core.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/** The SDK's internal worker thread and the main thread, each behind a Handler. */
object InternalThreads {
    private val internal: Handler by lazy {
        val thread = HandlerThread("sdk-internal")
        thread.start()
        Handler(thread.looper)
    }
    private val main: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun handler(): Handler = internal

    @JvmStatic
    fun mainHandler(): Handler = main

    @JvmStatic
    fun post(handler: Handler, block: () -> Unit) {
        handler.post(block)
    }
}
