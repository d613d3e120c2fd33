package sg.bigo.opensdk.api.struct

/** A user holding a mic seat in a channel. */
data class ChannelMicUser(
    @JvmField val channelName: String,
    @JvmField val sid: Long,
    @JvmField val uid: Long,
    @JvmField val micNum: Int,
    @JvmField val videoMuted: Boolean,
    @JvmField val audioMuted: Boolean,
    @JvmField val timestamp: Long,
    @JvmField val extraInfo: String
)
