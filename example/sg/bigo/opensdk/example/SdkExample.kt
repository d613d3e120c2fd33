/*
 * Runs one SDK session under Robolectric: it builds an AVContext, registers an engine callback
 * that prints what it hears, sets the profile and role, joins "demo" and then leaves. SDK work is
 * posted to the internal handler thread and the main looper. settle() idles both loopers, so that
 * queued work has run before any state is read. Each join or leave is followed by settle() and
 * then a print of the resulting state.
 */
package sg.bigo.opensdk.example

import android.os.Looper
import media.sdk.core.util.InternalThreads
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sg.bigo.opensdk.api.IAVEngineCallback
import sg.bigo.opensdk.api.callback.JoinChannelCallback
import sg.bigo.opensdk.api.impl.AVContext
import sg.bigo.opensdk.api.impl.ChannelInfo
import sg.bigo.opensdk.api.struct.ChannelMicUser
import standin.LbsServer

/** An app using the SDK: joins channel "demo" as a broadcaster, looks around, leaves. */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    /**
     * Idles the internal looper and then the main one, for five rounds, so work that one looper
     * posts to the other also runs. A chain of hops longer than five rounds would still be queued
     * when settle returns.
     */
    private fun settle() = repeat(5) {
        shadowOf(InternalThreads.handler().looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        val sdk = AVContext(RuntimeEnvironment.getApplication(), "1234", LbsServer())
        // Overrides only six callbacks; every other one keeps IAVEngineCallback's empty default.
        sdk.avEngineCallback.addHandler(object : IAVEngineCallback {
            override fun onUserJoined(user: ChannelMicUser, elapsed: Int) = println("onUserJoined $user")
            override fun onUserOffline(user: ChannelMicUser, reason: Int) = println("onUserOffline $user $reason")
            override fun onConnectionStateChanged(state: Int, reason: Int) =
                println("onConnectionStateChanged $state $reason")
            override fun onClientRoleChanged(oldRole: Int, newRole: Int, user: ChannelMicUser?) =
                println("onClientRoleChanged $oldRole -> $newRole $user")
            override fun onReport(type: Int, report: Map<String, String>) = println("onReport $type $report")
            override fun onError(errorCode: Int) = println("onError $errorCode")
        })
        val channel = sdk.channelManager
        channel.setChannelProfile(1)
        channel.setClientRole(1)
        channel.joinChannel("token", "demo", 1001L, "", object : JoinChannelCallback {
            override fun onSuccess(info: ChannelInfo) = println("joined $info")
            override fun onFailed(errorCode: Int) = println("join failed $errorCode")
            override fun onTokenVerifyError(token: String?) = println("token refused $token")
        })
        // Without this, the join posted to the internal thread may not have run yet, and the print
        // below would come before it.
        settle()
        println("connection state ${channel.connectionState}, users ${channel.channelUser}")
        channel.leaveChannel()
        // Drains the leave the same way before the final state is printed.
        settle()
        println("left, connection state ${channel.connectionState}")
    }
}
