/*
 * uid is read from res on each access, not stored. toString leaves out token and channelInfo, so
 * printing the params shows neither.
 */
package media.sdk.core.lbs.client

import media.sdk.core.lbs.proto.JoinChannelRes

/** What the media services join with: the channel id (the engine's sid), the LBS answer and token. */
class ChannelJoinParams(
    @JvmField val sid: Long,
    @JvmField val res: JoinChannelRes,
    @JvmField val token: ByteArray,
    @JvmField val timeoutMs: Int,
    @JvmField val channelInfo: String?
) {
    val uid: Long
        get() = res.uid

    override fun toString(): String = "ChannelJoinParams(sid=$sid, uid=$uid, timeoutMs=$timeoutMs, res=$res)"
}
