/*
 * Maps android.util.Log levels: DEBUG and below (VERBOSE included) go to Log.d, INFO to Log.i,
 * WARN to Log.w, and ERROR, ASSERT or any higher value to Log.e.
 */
package app.session

import com.polly.mobile.videosdk.YYVideoInterface
import sg.bigo.opensdk.utils.Log

/** Makes the video engine's log handler, which passes engine lines to [Log] by level. */
object LogHandlerFactory {
    fun create(): YYVideoInterface.LogHandler = YYVideoInterface.LogHandler { level, tag, msg ->
        when {
            level <= android.util.Log.DEBUG -> Log.d(tag, msg)
            level == android.util.Log.INFO -> Log.i(tag, msg)
            level == android.util.Log.WARN -> Log.w(tag, msg)
            else -> Log.e(tag, msg)
        }
    }
}
