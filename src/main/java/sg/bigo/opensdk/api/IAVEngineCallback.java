/*
 * Every method has an empty default body, so an app overrides only what it needs; the example
 * overrides six and prints them. Nothing here needs to be called in any order, and a callback that
 * is never overridden costs nothing. Users arrive either as ChannelMicUser objects or as long
 * uids, and elapsed times as ints.
 */
package sg.bigo.opensdk.api;

import com.polly.mobile.mediasdk.AudioStats;
import com.polly.mobile.mediasdk.KMediaRtmpStreamErrCode;
import com.polly.mobile.mediasdk.KMediaRtmpStreamState;
import com.polly.mobile.mediasdk.LocalAudioStats;
import com.polly.mobile.videosdk.LocalVideoStats;
import com.polly.mobile.videosdk.VideoStats;

import java.util.Map;

import sg.bigo.opensdk.api.struct.ChannelMicUser;

/** What the app hears from the SDK, on the app's looper. Every callback is optional. */
public interface IAVEngineCallback {
    default void onError(int errorCode) {}
    /**
     * The example's Kotlin override takes channelMicUser as nullable, so it accepts a null user.
     */
    default void onClientRoleChanged(int oldRole, int newRole, ChannelMicUser channelMicUser) {}
    default void onUserJoined(ChannelMicUser user, int elapsed) {}
    default void onUserOffline(ChannelMicUser user, int reason) {}
    /**
     * AudioService's own states run from 0 idle through 1 connecting and 2 connected to 3 lost,
     * with reason 0 for app actions and 1 for link changes.
     */
    default void onConnectionStateChanged(int state, int reason) {}
    default void onTokenPrivilegeWillExpire(String token) {}
    default void onRequestToken() {}
    default void onMicrophoneEnabled(boolean enabled) {}
    default void onAudioMixingStateChanged(int state, int errorCode) {}
    default void onAudioEffectStateChange(int state, int soundId, int value) {}
    default void onAudioVolumeIndication(long[] uids, int[] volumes, int[] vadFlags, String[] videoUids, int totalVolume) {}
    default void onActiveSpeaker(long uid) {}
    default void onSpeakerChange(long[] uids) {}
    default void onAudioRecordStart() {}
    default void onFirstLocalAudioPkgSend(int elapsed) {}
    default void onFirstLocalVideoPkgSend(int elapsed) {}
    default void onFirstRemoteAudioPkgReceived(long uid) {}
    default void onFirstRemoteVideoPkgReceived(long uid) {}
    default void onFirstRemoteAudioFrame(long uid, int elapsed) {}
    default void onFirstRemoteVideoDecoded(long uid, int elapsed) {}
    default void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {}
    default void onUserMuteAudio(long uid, boolean muted) {}
    default void onUserMuteVideo(long uid, boolean muted) {}
    default void onFirstRemoteAudioDecoded(long uid, int elapsed) {}
    default void onLocalVideoStateChanged(int localVideoState) {}
    default void onNetworkTypeChanged(int type) {}
    default void onKicked() {}
    /**
     * The report is a map of strings tagged by an int type; the example prints both as they come.
     */
    default void onReport(int type, Map<String, String> report) {}
    default void onProtoReq(int reqType, int reqId) {}
    default void onProtoRes(int resType, boolean success) {}
    default void onRtmpStreamingStateChanged(String url, KMediaRtmpStreamState state, KMediaRtmpStreamErrCode code) {}
    default void onTranscodingUpdated() {}
    default void onCaptureVideoFrame(byte[] data, int width, int height, int rotation, int format, int mirror, long timestamp) {}
    default void onLocalVideoStats(LocalVideoStats stats) {}
    default void onLocalAudioStats(LocalAudioStats stats) {}
    default void onVideoRoomStats(VideoStats stats) {}
    default void onAudioRoomStats(AudioStats stats) {}
    default void onFaceNumGot(int faceNum) {}
}
