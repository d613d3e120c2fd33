/*
 * Mutable fields defaulting to zero, empty strings and empty lists. isSuccess and errorCode both
 * read resCode, and success means exactly 200.
 */
package media.sdk.core.lbs.proto

import sg.bigo.opensdk.api.struct.ChannelMicUser
import sg.bigo.opensdk.rtm.IpInfo

/** The LBS answer to a join: the channel's ids, the media proxies and the mic users. */
class JoinChannelRes {
    @JvmField var resCode = 0
    @JvmField var channelId = 0L
    @JvmField var sid = 0L
    @JvmField var uid = 0L
    @JvmField var appId = 0
    @JvmField var channelType = 0
    @JvmField var tokenLeftTs = 0
    @JvmField var micStatus = 0
    @JvmField var micUsers: MutableList<ChannelMicUser> = ArrayList()
    @JvmField var extra = ""
    @JvmField var previewUid = 0L
    @JvmField var mediaType = 0
    @JvmField var codecType = 0
    @JvmField var payloadType = 0
    /**
     * AudioService.joinChannel takes this list as its starting proxies.
     */
    @JvmField var ipList: List<IpInfo> = ArrayList()
    @JvmField var joinTs = 0L

    val isSuccess: Boolean
        get() = resCode == 200

    fun extras(): String = extra

    fun errorCode(): Int = resCode

    /**
     * Leaves out the mic users, extra and codec fields, so LbsClient's log shows only the result,
     * ids and proxies.
     */
    override fun toString(): String =
        "JoinChannelRes(resCode=$resCode, channelId=$channelId, sid=$sid, uid=$uid, ipList=$ipList)"
}
