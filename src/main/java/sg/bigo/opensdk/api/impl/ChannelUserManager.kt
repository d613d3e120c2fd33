/*
 * Two locks guard the state: the manager itself guards the users and the channel ids, and the
 * callbacks list guards registrations. Every change to the users is made under the first lock.
 * Listeners are told afterwards, from copied lists, so they run with neither lock held by this
 * class.
 */
package sg.bigo.opensdk.api.impl

import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.IChannelCallback
import sg.bigo.opensdk.api.struct.ChannelMicUser

/**
 * Holds the mic users of the joined channel (and of the PK channel) and tells registered channel
 * callbacks and the engine callback who joined or left; the local user joining or leaving the
 * seats is a role change (0 audience, 1 broadcaster).
 */
class ChannelUserManager(private val avContext: IAVContext) {
    /**
     * Keyed by uid. The LinkedHashMap keeps arrival order, and the micUsers copy keeps that order
     * too.
     */
    private val users = LinkedHashMap<Long, ChannelMicUser>()
    private val callbacks = ArrayList<IChannelCallback>()
    private var channelId = 0L
    private var pkChannelId = 0L

    val micUsers: Map<Long?, ChannelMicUser?>
        /**
         * Returns a copy taken under the lock, so later updates don't change a map that a caller
         * already holds.
         */
        @Synchronized get() = LinkedHashMap<Long?, ChannelMicUser?>(users)

    /**
     * Clears the users without any offline events, so the next successful onMicUserUpdate reports
     * everyone in it as joined.
     */
    @Synchronized
    fun handleJoinChannel(channelId: Long, sid: Long) {
        this.channelId = channelId
        users.clear()
    }

    @Synchronized
    fun handleJoinPKChannel(channelId: Long) {
        pkChannelId = channelId
    }

    /**
     * Leaving also clears the users silently, with no offline events.
     */
    @Synchronized
    fun handleLeaveChannel() {
        channelId = 0
        pkChannelId = 0
        users.clear()
    }

    fun handleLeavePKChannel() {
        val gone = synchronized(this) {
            // Only users on the PK channel are removed. If the PK id equals the main channel id,
            // nobody is removed.
            val pk = users.values.filter { it.sid == pkChannelId && it.sid != channelId }
            pk.forEach { users.remove(it.uid) }
            pkChannelId = 0
            pk
        }
        // Offline events are sent after the lock is released.
        gone.forEach { offline(it) }
    }

    fun onMicUserUpdate(error: Long, update: Map<Long, ChannelMicUser>) {
        // On a nonzero error, only onMicUserError goes out and the users are left as they were.
        if (error != 0L) {
            callbacks().forEach { it.onMicUserError(error) }
            return
        }
        // The update replaces the users wholesale, and the difference is taken by uid alone.
        // Example: users {1, 2} and update {2, 3} give left [1] and joined [3]; user 2's new
        // fields are stored without any event.
        val (joined, left) = synchronized(this) {
            val joined = update.values.filter { it.uid !in users }
            val left = users.values.filter { it.uid !in update }
            users.clear()
            users.putAll(update)
            joined to left
        }
        // Departures are told before arrivals.
        left.forEach { offline(it) }
        joined.forEach { user ->
            callbacks().forEach { it.onUserJoined(user) }
            // The local uid taking a seat goes to the engine callback as a role change from 0 to
            // 1, not as a join. Other users get onUserJoined with the elapsed time since the join,
            // from the statistics manager.
            if (user.uid == avContext.mediaSdkState.uid) avContext.avEngineCallback.onClientRoleChanged(0, 1, user)
            else avContext.avEngineCallback.onUserJoined(user, avContext.statisticsManager.elapsedTsFromJoinChannel)
        }
    }

    private fun offline(user: ChannelMicUser) {
        callbacks().forEach { it.onUserOffline(user) }
        // This mirrors joining: the local user gets a role change from 1 to 0, and others get
        // onUserOffline with reason 0.
        if (user.uid == avContext.mediaSdkState.uid) avContext.avEngineCallback.onClientRoleChanged(1, 0, user)
        else avContext.avEngineCallback.onUserOffline(user, 0)
    }

    /**
     * The copy is taken under the list's own lock, so callbacks can be added or removed while a
     * dispatch loop runs.
     */
    private fun callbacks() = synchronized(callbacks) { callbacks.toList() }

    fun addChannelCallback(callback: IChannelCallback?) {
        // Null and already-registered callbacks are ignored, so each callback is called once per
        // event.
        synchronized(callbacks) { if (callback != null && callback !in callbacks) callbacks.add(callback) }
    }

    fun removeChannelCallback(callback: IChannelCallback?) {
        synchronized(callbacks) { callbacks.remove(callback) }
    }
}
