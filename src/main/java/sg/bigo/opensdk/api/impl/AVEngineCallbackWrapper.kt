/*
 * Takes events from the media engine, logs them, and passes each one on to every registered
 * IAVEngineCallback on the thread of the looper given at construction. For many events it also
 * sends a numbered IdStatsEvent to the context's statistics manager. Most overrides follow the
 * same path: log on the calling thread, wrap the listener loop in a Runnable for
 * runOnApplicationThread, then build and send the stats event. That helper runs inline on the
 * application thread but posts from any other thread. So the stats event goes out before listeners
 * run when the engine calls from elsewhere, and after them when it calls from the application
 * thread. Some overrides differ: three only log, one sends stats without telling listeners, one
 * calls listeners on the caller's thread, and three also send their stats from inside the posted
 * Runnable.
 */
package sg.bigo.opensdk.api.impl

import android.os.Handler
import android.os.Looper

import com.polly.mobile.mediasdk.AudioStats
import com.polly.mobile.mediasdk.KMediaRtmpStreamErrCode
import com.polly.mobile.mediasdk.KMediaRtmpStreamState
import com.polly.mobile.mediasdk.LocalAudioStats
import com.polly.mobile.videosdk.LocalVideoStats
import com.polly.mobile.videosdk.VideoStats

import java.util.concurrent.CopyOnWriteArrayList

import sg.aestron.common.annotation.NonNull
import sg.aestron.common.annotation.Nullable
import sg.bigo.opensdk.api.IAVEngineCallback
import sg.bigo.opensdk.api.IAVEngineCallbackEx
import sg.bigo.opensdk.api.struct.ChannelMicUser
import sg.bigo.opensdk.utils.Log

import statistics.core.report.event.model.IdStatsEvent
import statistics.core.report.event.model.StatsEvent

/**
 * mAVContext supplies the statistics manager used by every stats event and the media state read
 * for the local uid. The looper passed in fixes the thread on which listeners are normally called.
 */
class AVEngineCallbackWrapper(@JvmField val mAVContext: AVContext, looper: Looper) : IAVEngineCallbackEx() {
    /**
     * Handler bound to the constructor's looper. Its looper is compared with Looper.myLooper() to
     * choose inline or posted delivery. Runnables posted from one thread run in the order they
     * were posted, so listeners see events in the order that thread raised them.
     */
    @JvmField
    val mApplicationHandler = Handler(looper)
    /**
     * Each dispatch loop iterates a snapshot of this CopyOnWriteArrayList. A listener that adds or
     * removes a handler during a callback does not disturb the running loop, and the change shows
     * up from the next dispatch on.
     */
    @JvmField
    var mCallbacks: MutableList<IAVEngineCallback> = CopyOnWriteArrayList<IAVEngineCallback>()

    // Runs directly when already on the application looper, otherwise posts to it.
    private fun runOnApplicationThread(runnable: Runnable) {
        // Running inline makes delivery synchronous for callers already on this thread. Posting
        // means a caller on another thread returns before any listener has run.
        if (Looper.myLooper() == mApplicationHandler.looper) {
            runnable.run()
        } else {
            mApplicationHandler.post(runnable)
        }
    }

    /**
     * The contains-then-add check runs on the application thread, so registrations of the same
     * handler from several threads are serialized and the handler is stored once. From another
     * thread the handler is added only when the posted Runnable runs, so events posted before it
     * never reach it.
     */
    fun addHandler(handler: IAVEngineCallback) {
        runOnApplicationThread(Runnable { if (!mCallbacks.contains(handler)) mCallbacks.add(handler) })
    }

    /**
     * Removing null or a handler that is not registered leaves the list unchanged. From another
     * thread the removal is queued, so events already posted before it still reach the handler.
     */
    fun removeHandler(handler: IAVEngineCallback?) {
        runOnApplicationThread(Runnable { mCallbacks.remove(handler) })
    }

    override fun onError(errorCode: Int) {
        Log.i(TAG, "onError: $errorCode")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onError(errorCode)
            }
        })
        // Error events use stats id 0 with the code under "errCode". They are sent from the
        // calling thread whether or not any listener is registered.
        val event: StatsEvent = IdStatsEvent(0)
        event.put("errCode", errorCode)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * Both listener delivery and the stats event (id 22) happen inside the posted Runnable through
     * dispatchClientRoleChanged, so here the stats event always follows the listeners.
     */
    override fun onClientRoleChanged(oldRole: Int, newRole: Int, @Nullable channelMicUser: ChannelMicUser?) {
        Log.i(TAG, "onClientRoleChanged: oldRole $oldRole newRole $newRole")
        runOnApplicationThread(Runnable { dispatchClientRoleChanged(oldRole, newRole, channelMicUser) })
    }

    override fun onUserJoined(@NonNull user: ChannelMicUser, elapsed: Int) {
        Log.i(TAG, "markOnUserJoined: uid ${user.uid} elapsed $elapsed")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onUserJoined(user, elapsed)
            }
        })
        // Stats id 1 records sid, uid and timestamp read from the user object at this moment,
        // together with elapsed.
        val event: StatsEvent = IdStatsEvent(1)
        event.put("sid", user.sid)
        event.put("uid", user.uid)
        event.put("timestamp", user.timestamp)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onUserOffline(@NonNull user: ChannelMicUser, reason: Int) {
        Log.i(TAG, "markOnUserOffline: uid ${user.uid} reason $reason")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onUserOffline(user, reason)
            }
        })
        // Mirrors onUserJoined with stats id 2, carrying reason in place of elapsed.
        val event: StatsEvent = IdStatsEvent(2)
        event.put("sid", user.sid)
        event.put("uid", user.uid)
        event.put("timestamp", user.timestamp)
        event.put("reason", reason)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        Log.i(TAG, "onConnectionStateChanged: state $state reason $reason")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onConnectionStateChanged(state, reason)
            }
        })
        val event: StatsEvent = IdStatsEvent(3)
        event.put("state", state)
        event.put("reason", reason)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * The token string goes only to listeners; it is neither logged nor put into the parameterless
     * stats event id 4.
     */
    override fun onTokenPrivilegeWillExpire(token: String?) {
        Log.w(TAG, "onTokenPrivilegeWillExpire")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onTokenPrivilegeWillExpire(token)
            }
        })
        mAVContext.statisticsManager.notifyEvent(IdStatsEvent(4))
    }

    /**
     * Sends stats id 5 with no parameters after scheduling the listener loop.
     */
    override fun onRequestToken() {
        Log.i(TAG, "onRequestToken: ")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onRequestToken()
            }
        })
        mAVContext.statisticsManager.notifyEvent(IdStatsEvent(5))
    }

    /**
     * Microphone changes are only relayed; no stats event is built, as with the other relay-only
     * callbacks below.
     */
    override fun onMicrophoneEnabled(enabled: Boolean) {
        Log.i(TAG, "onMicrophoneEnabled: enabled $enabled")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onMicrophoneEnabled(enabled)
            }
        })
    }

    override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
        // State 715 is still forwarded to listeners; only its log line is skipped.
        if (715 != state) {
            Log.i(TAG, "onAudioMixingStateChanged state: $state errorCode :$errorCode")
        }
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onAudioMixingStateChanged(state, errorCode)
            }
        })
    }

    override fun onAudioEffectStateChange(state: Int, soundId: Int, value: Int) {
        // Same rule as onAudioMixingStateChanged: state 715 is forwarded but not logged.
        if (715 != state) {
            Log.d(TAG, "onAudioEffectStateChange() called with: state = [$state], soundID = [$soundId], value = [$value]")
        }
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onAudioEffectStateChange(state, soundId, value)
            }
        })
    }

    /**
     * The arrays are handed by reference, unchanged, to each listener in the posted Runnable, so
     * all listeners see the same instances.
     */
    override fun onAudioVolumeIndication(uids: LongArray?, volumes: IntArray?, vadFlags: IntArray?, videoUids: Array<String>?, totalVolume: Int) {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onAudioVolumeIndication(uids, volumes, vadFlags, videoUids, totalVolume)
            }
        })
    }

    override fun onActiveSpeaker(uid: Long) {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onActiveSpeaker(uid)
            }
        })
    }

    override fun onSpeakerChange(uids: LongArray?) {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onSpeakerChange(uids)
            }
        })
    }

    override fun onAudioRecordStart() {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onAudioRecordStart()
            }
        })
    }

    override fun onFirstLocalAudioPkgSend(elapsed: Int) {
        Log.i(TAG, "onFirstLocalAudioPkgSend: elapsed $elapsed")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback.onFirstLocalAudioPkgSend(elapsed)
            }
        })
        // The uid is not a parameter here. It is read from mAVContext.mediaSdkState on the calling
        // thread when the event is built, so it reflects the state at that moment, not when
        // listeners run.
        val uid = mAVContext.mediaSdkState.uid
        val event: StatsEvent = IdStatsEvent(6)
        event.put("uid", uid)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onFirstLocalVideoPkgSend(elapsed: Int) {
        Log.i(TAG, "onFirstLocalVideoPkgSend: elapsed $elapsed")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback.onFirstLocalVideoPkgSend(elapsed)
            }
        })
        val uid = mAVContext.mediaSdkState.uid
        val event: StatsEvent = IdStatsEvent(7)
        event.put("uid", uid)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * Remote first-packet events record only the uid, under stats ids 8 (audio) and 9 (video).
     */
    override fun onFirstRemoteAudioPkgReceived(uid: Long) {
        Log.i(TAG, "onFirstRemoteAudioPkgReceived: uid $uid")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback.onFirstRemoteAudioPkgReceived(uid)
            }
        })
        val event: StatsEvent = IdStatsEvent(8)
        event.put("uid", uid)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onFirstRemoteVideoPkgReceived(uid: Long) {
        Log.i(TAG, "onFirstRemoteVideoPkgReceived: uid $uid")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback.onFirstRemoteVideoPkgReceived(uid)
            }
        })
        val event: StatsEvent = IdStatsEvent(9)
        event.put("uid", uid)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * Only stats id 10 is produced here; registered listeners are not told of this event.
     */
    override fun onFirstLocalAudioFrame(elapsed: Int) {
        Log.i(TAG, "onFirstLocalAudioFrame: elapsed $elapsed")
        val event: StatsEvent = IdStatsEvent(10)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onFirstRemoteAudioFrame(uid: Long, elapsed: Int) {
        Log.i(TAG, "onFirstRemoteAudioFrame: uid $uid elapsed $elapsed")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onFirstRemoteAudioFrame(uid, elapsed)
            }
        })
        val event: StatsEvent = IdStatsEvent(11)
        event.put("uid", uid)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * Only logged at debug level; no listener is notified and no stats event is sent.
     */
    override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
        Log.d(TAG, "onFirstLocalVideoFrame: width $width height $height elapsed $elapsed")
    }

    override fun onFirstRemoteVideoDecoded(uid: Long, elapsed: Int) {
        Log.i(TAG, "onFirstRemoteVideoDecoded: uid $uid elapsed $elapsed")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onFirstRemoteVideoDecoded(uid, elapsed)
            }
        })
        val event: StatsEvent = IdStatsEvent(12)
        event.put("uid", uid)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * Stats id 13 stores width, height and elapsed alongside the uid.
     */
    override fun onFirstRemoteVideoFrame(uid: Long, width: Int, height: Int, elapsed: Int) {
        Log.i(TAG, "onFirstRemoteVideoFrame: uid $uid width $width height $height elapsed $elapsed")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onFirstRemoteVideoFrame(uid, width, height, elapsed)
            }
        })
        val event: StatsEvent = IdStatsEvent(13)
        event.put("uid", uid)
        event.put("width", width)
        event.put("height", height)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onUserMuteAudio(uid: Long, muted: Boolean) {
        Log.i(TAG, "markOnUserMuteAudio: uid $uid muted $muted")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onUserMuteAudio(uid, muted)
            }
        })
        // Mute events record uid and the boolean flag, id 14 for audio and id 15 for video below.
        val event: StatsEvent = IdStatsEvent(14)
        event.put("uid", uid)
        event.put("muted", muted)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onUserMuteVideo(uid: Long, muted: Boolean) {
        Log.i(TAG, "markOnUserMuteVideo: uid $uid muted $muted")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onUserMuteVideo(uid, muted)
            }
        })
        val event: StatsEvent = IdStatsEvent(15)
        event.put("uid", uid)
        event.put("muted", muted)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * As with onFirstLocalVideoFrame, this is only logged.
     */
    override fun onVideoSizeChanged(uid: Long, width: Int, height: Int, rotation: Int) {
        Log.d(TAG, "onVideoSizeChanged: uid $uid width $width height $height rotation $rotation")
    }

    /**
     * Only logged; network quality never reaches listeners or statistics.
     */
    override fun onNetworkQuality(uid: Long, txQuality: Int, rxQuality: Int) {
        Log.d(TAG, "onNetworkQuality: uid $uid txQuality $txQuality rxQuality $rxQuality")
    }

    override fun onFirstRemoteAudioDecoded(uid: Long, elapsed: Int) {
        Log.i(TAG, "onFirstRemoteAudioDecoded: uid $uid elapsed $elapsed")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onFirstRemoteAudioDecoded(uid, elapsed)
            }
        })
        val event: StatsEvent = IdStatsEvent(16)
        event.put("uid", uid)
        event.put("elapsed", elapsed)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    override fun onLocalVideoStateChanged(localVideoState: Int) {
        Log.i(TAG, "onLocalVideoStateChanged: localVideoState $localVideoState")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onLocalVideoStateChanged(localVideoState)
            }
        })
    }

    override fun onNetworkTypeChanged(type: Int) {
        Log.i(TAG, "onNetworkTypeChanged: type $type")
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onNetworkTypeChanged(type)
            }
        })
        // Network type changes are recorded as stats id 17 with the raw type value.
        val event: StatsEvent = IdStatsEvent(17)
        event.put("type", type)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    /**
     * Kick handling runs wholly on the application thread through dispatchKicked, so stats id 23
     * is sent after every listener returns.
     */
    override fun onKicked() {
        Log.i(TAG, "onKicked ")
        runOnApplicationThread(Runnable { dispatchKicked() })
    }

    override fun onReport(type: Int, report: Map<String, String>) {
        Log.i(TAG, "onReport: type " + report.toString())
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onReport(type, report)
            }
        })
    }

    override fun onProtoReq(reqType: Int, reqId: Int) {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onProtoReq(reqType, reqId)
            }
        })
    }

    override fun onProtoRes(resType: Int, success: Boolean) {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback?.onProtoRes(resType, success)
            }
        })
    }

    /**
     * Logging, listener calls and the stats event all run inside the Runnable through
     * reportRtmpStreamState.
     */
    override fun onRtmpStreamingStateChanged(url: String, state: KMediaRtmpStreamState, code: KMediaRtmpStreamErrCode) {
        runOnApplicationThread(Runnable { reportRtmpStreamState(url, state, code) })
    }

    override fun onTranscodingUpdated() {
        runOnApplicationThread(Runnable {
            // This log line is written inside the Runnable, on the application thread, while stats
            // id 25 is sent from the caller straight away.
            Log.i(TAG, "onLiveTranscodingInfoUpdated")
            for (callback in mCallbacks) {
                callback.onTranscodingUpdated()
            }
        })
        mAVContext.statisticsManager.notifyEvent(IdStatsEvent(25))
    }

    /**
     * This method does not go through runOnApplicationThread. Listeners run on whichever thread
     * delivers the frame, before this method returns, and all of them receive the same data array.
     * Iterating the CopyOnWriteArrayList here while addHandler or removeHandler change it on the
     * application thread does not throw.
     */
    override fun onCaptureVideoFrame(data: ByteArray?, width: Int, height: Int, rotation: Int, format: Int, mirror: Int, timestamp: Long) {
        for (callback in mCallbacks) {
            callback.onCaptureVideoFrame(data, width, height, rotation, format, mirror, timestamp)
        }
    }

    /**
     * Local stats objects are passed on without any stats event or log line.
     */
    override fun onLocalVideoStats(stats: LocalVideoStats?) {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback.onLocalVideoStats(stats)
            }
        })
    }

    override fun onLocalAudioStats(stats: LocalAudioStats?) {
        runOnApplicationThread(Runnable {
            for (callback in mCallbacks) {
                callback.onLocalAudioStats(stats)
            }
        })
    }

    override fun onVideoRoomStats(stats: VideoStats?) {
        runOnApplicationThread(Runnable {
            // The stats object's string form is logged from the application thread, inside the
            // Runnable.
            Log.i(TAG, "onVideoRoomStats $stats")
            for (callback in mCallbacks) {
                callback.onVideoRoomStats(stats)
            }
        })
    }

    override fun onAudioRoomStats(stats: AudioStats?) {
        runOnApplicationThread(Runnable {
            Log.i(TAG, "onAudioRoomStats  stats = [$stats] ")
            for (callback in mCallbacks) {
                callback.onAudioRoomStats(stats)
            }
        })
    }

    override fun onFaceNumGot(faceNum: Int) {
        runOnApplicationThread(Runnable {
            Log.i(TAG, "onFaceNumGot $faceNum")
            for (callback in mCallbacks) {
                callback.onFaceNumGot(faceNum)
            }
        })
    }

    /**
     * Called only from the Runnable in onRtmpStreamingStateChanged, so it already runs on the
     * application thread and calls listeners directly.
     */
    private fun reportRtmpStreamState(url: String, state: KMediaRtmpStreamState, code: KMediaRtmpStreamErrCode) {
        Log.i(TAG, "onRtmpStreamingStateChanged  url = [$url] state = [$state] errCode = [$code] ")
        for (callback in mCallbacks) {
            callback.onRtmpStreamingStateChanged(url, state, code)
        }
        val statisticsManager = mAVContext.statisticsManager
        // Ordinals are enum declaration positions: the third constant of KMediaRtmpStreamState is
        // reported as 2. Reordering either enum changes the numbers sent under "state" and
        // "errCode".
        val stateOrdinal = state.ordinal
        val codeOrdinal = code.ordinal
        val event: StatsEvent = IdStatsEvent(24)
        // The url goes straight into the event's parameter map.
        event.params.put("url", url)
        event.put("state", stateOrdinal)
        event.put("errCode", codeOrdinal)
        statisticsManager.notifyEvent(event)
    }

    /**
     * Called only from onKicked's Runnable. Listeners are notified first, then stats id 23 is sent
     * with no parameters.
     */
    private fun dispatchKicked() {
        for (callback in mCallbacks) {
            callback?.onKicked()
        }
        mAVContext.statisticsManager.notifyEvent(IdStatsEvent(23))
    }

    /**
     * The user is given to listeners but is not recorded. The stats event keeps only the old and
     * new role values.
     */
    private fun dispatchClientRoleChanged(oldRole: Int, newRole: Int, @Nullable user: ChannelMicUser?) {
        for (callback in mCallbacks) {
            callback?.onClientRoleChanged(oldRole, newRole, user)
        }
        val event: StatsEvent = IdStatsEvent(22)
        event.put("oldRole", oldRole)
        event.put("newRole", newRole)
        mAVContext.statisticsManager.notifyEvent(event)
    }

    companion object {
        /**
         * Log tag used by every log call in this class, obtained from Constants for this class.
         */
        @JvmField
        val TAG = Constants.getLogTag(AVEngineCallbackWrapper::class.java)
    }
}
