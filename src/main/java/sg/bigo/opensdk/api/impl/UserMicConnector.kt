/*
 * All state is keyed by channel sid and guarded by the connector's own lock. Each list that
 * arrives, from the LBS at join or from engine seat updates and results, first resets the maps if
 * the session id changed, then stores what is new. report then merges the lists of the channels
 * still joined and hands them to the channel manager with an error code. A timeout only reports.
 */
package sg.bigo.opensdk.api.impl

import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.struct.ChannelMicUser
import sg.bigo.opensdk.utils.Log

/**
 * Asks the engine for a seat when the role changes and passes the mic users of the current and PK
 * channels to the channel manager: the join's list from the LBS until the engine's seat updates and
 * seat results come (newer versions only), and failures and timeouts as errors.
 */
class UserMicConnector(private val avContext: IAVContext) {
    /**
     * The latest users for each sid, keyed by uid within each channel.
     */
    private val lists = HashMap<Long, Map<Long, ChannelMicUser>>()
    /**
     * The highest engine version accepted for each sid; a sid missing here has only the LBS list.
     */
    private val versions = HashMap<Long, Long>()
    /**
     * Channel names by sid, taken from the LBS lists. newSession leaves this map as it is.
     */
    private val names = HashMap<Long, String>()
    /**
     * The MediaSdkState session id that the maps belong to; it starts at 0.
     */
    private var sessionId = 0L

    fun sendClientRoleToServer(role: Int) {
        // Role 1 asks for the mic and any other role gives it up, always on the current channel.
        avContext.videoService.enableMic(avContext.mediaSdkState.mediaSdkChannelId, role == 1, MIC_NUM)
    }

    fun getNowChannelNameBySid(sid: Long): String = synchronized(this) {
        // The current channel's name comes from MediaSdkState; any other sid's name comes from the
        // names map, or is an empty string when unknown.
        if (sid == avContext.mediaSdkState.mediaSdkChannelId) avContext.mediaSdkState.channelName else names[sid] ?: ""
    }

    @Synchronized
    fun onMicStatusFromLbs(uid: Long, channelId: Long, micStatus: Int, micUsers: List<ChannelMicUser>) {
        Log.i(TAG, "onMicStatusFromLbs uid $uid channel $channelId micStatus $micStatus users ${micUsers.size}")
        newSession()
        // The name is taken from the first user, so an empty list leaves the names unchanged.
        micUsers.firstOrNull()?.let { names[channelId] = it.channelName }
        // the engine's seats, once heard, are newer than the join's list
        if (channelId !in versions) lists[channelId] = micUsers.associateBy { it.uid }
        // Reports even when the LBS list was not stored, so the channel manager still gets the
        // merged current lists.
        report(0)
    }

    // Each change is reported under the same lock as it is made, so a report from another thread
    // can't pass on a list that this one has not yet reported.
    @Synchronized
    fun onMicStatusUpdate(type: Int, sid: Long, version: Long, users: Map<Long, ChannelMicUser>) {
        // Stale or repeated versions are dropped without a report.
        if (update(sid, version, users)) report(0)
    }

    @Synchronized
    fun onSendClientRoleResult(
        type: Int, sid: Long, seqId: Int, resCode: Int, orderVersion: Long, users: Map<Long, ChannelMicUser>
    ) {
        Log.i(TAG, "onSendClientRoleResult seq $seqId resCode $resCode version $orderVersion")
        // A non-200 result stores nothing and is reported as an error along with the stored lists.
        // A 200 result is handled like a seat update, with orderVersion as its version.
        if (resCode != 200) report(resCode.toLong()) else if (update(sid, orderVersion, users)) report(0)
    }

    fun onSendClientRoleTimeout(uids: LongArray?, type: Int) {
        Log.i(TAG, "onSendClientRoleTimeout type $type")
        // The uids and type are only logged, and this path reports without resetting the session.
        report(ERR_TIMEOUT)
    }

    private fun update(sid: Long, version: Long, users: Map<Long, ChannelMicUser>): Boolean {
        newSession()
        val last = versions[sid]
        // Example: with version 5 stored, 5 or 4 is dropped and 6 replaces the list. The first
        // version for a sid is always taken.
        if (last != null && version <= last) return false
        versions[sid] = version
        lists[sid] = users
        return true
    }

    /** A new join forgets the lists and versions of the last one. */
    private fun newSession() {
        // The check runs on every stored list, so a new join is noticed on its first list.
        if (sessionId == avContext.mediaSdkState.sessionId) return
        sessionId = avContext.mediaSdkState.sessionId
        lists.clear()
        versions.clear()
    }

    /** Passes the mic users of the channels still joined (in order); lists of channels left are forgotten. */
    @Synchronized
    private fun report(error: Long) {
        val state = avContext.mediaSdkState
        // The current channel, plus the PK channel's sid when one exists; lists and versions for
        // any other sid are removed here.
        val current = listOfNotNull(state.mediaSdkChannelId, state.pkChannel?.pkSid)
        lists.keys.retainAll(current)
        versions.keys.retainAll(current)
        val users = HashMap<Long, ChannelMicUser>()
        // Merged by uid, so a uid listed in two channels appears once, with the entry from
        // whichever list comes last in HashMap order.
        lists.values.forEach { users.putAll(it) }
        avContext.channelManager.onMicUserUpdate(error, users)
    }

    companion object {
        const val TAG = "UserMicConnector"
        /** The seat asked for: the engine places the user on its first seat. */
        const val MIC_NUM = 0
        /** The engine's status for a seat request that got no answer (OP_VIDEO_ENABLE_MIC_FAILED). */
        const val ERR_TIMEOUT = 18004L
    }
}
