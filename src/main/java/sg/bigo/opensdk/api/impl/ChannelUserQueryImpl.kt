/*
 * Callers waiting for the user list share one queue: every query adds to it, and the next result
 * or timeout answers and empties the whole queue.
 */
package sg.bigo.opensdk.api.impl

import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.callback.OnChannelUsersCallback

/** Asks the engine for the channel's user list; its answer or timeout goes to every query waiting. */
class ChannelUserQueryImpl(channelManager: ChannelManager, private val avContext: IAVContext) {
    private val waiting = ArrayList<OnChannelUsersCallback>()

    /**
     * The callback is queued before the engine is asked, so an answer can't arrive ahead of it.
     * The queryType isn't stored, so one answer serves waiting queries of any type.
     */
    fun query(queryType: Int, callback: OnChannelUsersCallback) {
        synchronized(waiting) { waiting.add(callback) }
        avContext.videoService.queryChannelUserList(avContext.mediaSdkState.mediaSdkChannelId, queryType)
    }

    fun handleResult(uids: LongArray) {
        take().forEach { it.onSuccess(uids) }
    }

    /**
     * The uids passed with a timeout are ignored, and every waiter gets ERR_TIMEOUT.
     */
    fun handleTimeout(uids: LongArray) {
        take().forEach { it.onFailed(ERR_TIMEOUT) }
    }

    /**
     * Copies and clears the queue under the lock, so callbacks run unlocked, and a query made from
     * inside one waits for the next answer.
     */
    private fun take() = synchronized(waiting) { waiting.toList().also { waiting.clear() } }

    companion object {
        /** The engine's status for a user list that did not come (OP_VIDEO_GET_USER_ROOM_LIST_FAILED). */
        const val ERR_TIMEOUT = 18005
    }
}
