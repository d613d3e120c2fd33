package sg.bigo.opensdk.api.impl

/** What a joined channel is: the uid joined with, the room session id, the channel id and the join's time. */
data class ChannelInfo(
    @JvmField val uid: Long,
    @JvmField val sid: Long,
    @JvmField val channelId: Long,
    @JvmField val timeCost: Int,
    @JvmField val extras: String
)
