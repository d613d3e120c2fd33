package media.sdk.core.lbs.proto

import sg.bigo.opensdk.rtm.IpInfo

/** The LBS answer to a reget: the channel's media and video proxies, or 408 for a channel it doesn't know. */
data class RegetMediaServerRes(
    @JvmField val resCode: Int,
    @JvmField val channelId: Long,
    @JvmField val mediaProxyInfo: List<IpInfo>,
    @JvmField val videoProxyInfo: List<IpInfo>
)
