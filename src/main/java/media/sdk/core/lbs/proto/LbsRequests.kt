/*
 * Data classes, so requests with equal fields compare equal. toString prints every field, and that
 * is what LbsClient logs for each request. The answers expose resCode as a plain Java field.
 */
package media.sdk.core.lbs.proto

/** The requests the SDK sends the LBS, and the answers without a file of their own. */
data class JoinChannelReq(
    val appIdStr: String, val channelName: String, val uid: Long, val token: String, val isPk: Boolean
)

/**
 * Names a uid, sid and channelId when asking again for a channel's proxies.
 */
data class RegetMediaServerReq(val uid: Long, val sid: Long, val channelId: Long)

data class SetPriorityUidReq(val token: String, val channelName: String, val sid: Long, val uids: List<Long>)

data class PublishUrlReq(val sid: Long, val url: String, val add: Boolean)

data class PublishUrlRes(@JvmField val resCode: Int, @JvmField val sid: Long)

data class RegisterAccountReq(val appIdStr: String, val account: String)

data class RegisterAccountRes(@JvmField val resCode: Int, @JvmField val uid: Long)

/** A room operation ("private", "public", "white", "black", "kick", "kickAll") by the room's user. */
data class RoomOperateReq(
    val op: String, val sid: Long, val uid: Long, val role: Int, val roomType: Int, val roomId: String?,
    val uids: Set<Long>, val otherUids: Set<Long>, val duration: Int
)

/**
 * Carries only a result code, and defines no isSuccess, unlike CheckTokenRes.
 */
data class RoomOperateRes(@JvmField val resCode: Int)
