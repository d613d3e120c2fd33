/*
 * Two tasks on the main handler carry the timing. updateTokenExpireTask reschedules both, and
 * stopCheckTask or a verify error cancels them.
 */
package sg.bigo.opensdk.api.impl

import media.sdk.core.util.InternalThreads
import sg.bigo.opensdk.api.IAVContext

/**
 * Watches the channel token: tells the app it will expire WARN_BEFORE_S seconds before it does
 * (at once when less is left) and asks for a new one when it has.
 */
class TokenManager(private val avContext: IAVContext) {
    @Volatile
    private var token: String? = null
    /**
     * Both tasks are fields so that removeCallbacks gets the same instances. The warning reads the
     * token when it runs, so it passes the latest one.
     */
    private val willExpire = Runnable { avContext.avEngineCallback.onTokenPrivilegeWillExpire(token) }
    private val expired = Runnable { avContext.avEngineCallback.onRequestToken() }

    fun updateTokenExpireTask(token: String, secondsLeft: Int) {
        // Cancelling first means only the newest token's tasks can fire.
        stopCheckTask()
        this.token = token
        avContext.mediaSdkState.tokenChecked = true
        val handler = InternalThreads.mainHandler()
        // Example: 100 seconds left warns after 70000 ms and asks for a token after 100000 ms.
        // With 10 seconds left the warning runs at once and expiry comes after 10000 ms. A
        // negative value runs both at once.
        handler.postDelayed(willExpire, maxOf(secondsLeft - WARN_BEFORE_S, 0) * 1000L)
        handler.postDelayed(expired, maxOf(secondsLeft, 0) * 1000L)
    }

    fun stopCheckTask() {
        InternalThreads.mainHandler().removeCallbacks(willExpire)
        InternalThreads.mainHandler().removeCallbacks(expired)
    }

    fun onTokenVerifyError(token: String?) {
        stopCheckTask()
        avContext.mediaSdkState.tokenChecked = false
    }

    companion object {
        const val WARN_BEFORE_S = 30
    }
}
