/*
 * Every method has an empty default, so an implementer overrides only the events it wants.
 */
package sg.bigo.opensdk.api

import sg.bigo.opensdk.api.struct.ChannelMicUser

/** Hears of the channel's mic users (the local user included) as the seats change. */
interface IChannelCallback {
    fun onUserJoined(user: ChannelMicUser) {}
    fun onUserOffline(user: ChannelMicUser) {}
    /** A seat request failed or timed out; the users stay as they were. */
    fun onMicUserError(error: Long) {}
}
