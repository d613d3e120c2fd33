/*
 * Holds whatever the channel calls hand it, and keeps one connection state that only changeState
 * moves. Each real change is logged and passed to avContext.channelManager. A join sets channelId
 * and moves the state to 1. While channelId is nonzero, onConnectionChanged moves it to 2 or 3.
 * leaveChannel, and release through it, clear the ids and proxies and move it to 0.
 */
package app.session

import media.sdk.core.lbs.client.ChannelJoinParams
import media.sdk.core.lbs.client.PkJoinParams
import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.rtm.IpInfo
import sg.bigo.opensdk.utils.Log

/**
 * The audio side of a channel. No audio engine is in the SDK: it keeps what it is handed and the
 * channel's connection state (0 idle, 1 connecting, 2 connected, 3 lost), which follows the media
 * link the video service reports; each change goes to the channel manager (reason 0: by the app,
 * 1: by the link).
 */
class AudioService(private val avContext: IAVContext) : VideoConfigListener {
    var prepared = false
        private set
    var started = false
        private set
    var clientRole = 0
        private set
    var appId = 0
        private set
    var channelType = 0
        private set
    var channelId = 0L
        private set
    var pkChannelId = 0L
        private set
    var proxies: List<IpInfo> = emptyList()
        private set
    var audioConfigs: Map<Int, Int> = emptyMap()
        private set
    private var state = 0

    fun init() {
        prepared = true
    }

    fun start() {
        started = true
    }

    fun setClientRole(role: Int) {
        clientRole = role
    }

    fun setAppId(appId: Int) {
        this.appId = appId
    }

    fun setChannelType(type: Int) {
        channelType = type
    }

    fun joinChannel(params: ChannelJoinParams) {
        channelId = params.sid
        proxies = params.res.ipList
        changeState(1, 0)
    }

    fun joinPkChannel(params: PkJoinParams) {
        pkChannelId = params.pkSid
    }

    fun leavePkChannel() {
        pkChannelId = 0
    }

    fun updateProxies(channelId: Long, proxies: List<IpInfo>) {
        // A list for any other channel id is dropped, so a late update for a channel already left
        // can't replace the current proxies.
        if (channelId == this.channelId) this.proxies = proxies
    }

    fun leaveChannel() {
        channelId = 0
        pkChannelId = 0
        proxies = emptyList()
        changeState(0, 0)
    }

    fun release() {
        leaveChannel()
        prepared = false
        started = false
    }

    fun setAudioConfigs(configs: HashMap<Int, Int>) {
        // Copies the map, so later changes to the caller's HashMap don't show here.
        audioConfigs = HashMap(configs)
    }

    fun connectionState(): Int = state

    override fun onConnectionChanged(connected: Boolean) {
        // After leaveChannel, channelId is 0, so a late link report can't move an idle channel to
        // 2 or 3.
        if (channelId != 0L) changeState(if (connected) 2 else 3, 1)
    }

    private fun changeState(newState: Int, reason: Int) {
        // Only the compare and set is locked; the log and the channel manager call run outside the
        // lock. For example, a join sends (1, 0), a link up sends (2, 1), and a second link up
        // sends nothing.
        synchronized(this) {
            if (state == newState) return
            state = newState
        }
        Log.i(TAG, "connection state $newState reason $reason")
        avContext.channelManager.onConnectionStateChanged(newState, reason)
    }

    companion object {
        const val TAG = "AudioService"
    }
}
