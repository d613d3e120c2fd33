// Stands in for the native media engine's live transcoding settings.
package com.polly.mobile.mediasdk;

import java.util.Map;

public class LiveTranscoding {
    public final int width, height, videoBitrate, videoFramerate, videoGop, audioBitrate, audioChannels;
    public final boolean lowLatency;
    public final BigoImage watermark, backgroundImage;
    public final AudioSampleRateType audioSampleRate;
    public final AudioCodecProfileType audioCodecProfile;
    public final VideoCodecProfileType videoCodecProfile;
    public final String backgroundColor, reserved;
    public final Map<?, TranscodingUser> users;

    public LiveTranscoding(int width, int height, int videoBitrate, int videoFramerate, boolean lowLatency, int videoGop,
                           BigoImage watermark, BigoImage backgroundImage, AudioSampleRateType audioSampleRate,
                           int audioBitrate, int audioChannels, AudioCodecProfileType audioCodecProfile,
                           VideoCodecProfileType videoCodecProfile, String backgroundColor, String reserved,
                           Map<?, TranscodingUser> users) {
        this.width = width;
        this.height = height;
        this.videoBitrate = videoBitrate;
        this.videoFramerate = videoFramerate;
        this.lowLatency = lowLatency;
        this.videoGop = videoGop;
        this.watermark = watermark;
        this.backgroundImage = backgroundImage;
        this.audioSampleRate = audioSampleRate;
        this.audioBitrate = audioBitrate;
        this.audioChannels = audioChannels;
        this.audioCodecProfile = audioCodecProfile;
        this.videoCodecProfile = videoCodecProfile;
        this.backgroundColor = backgroundColor;
        this.reserved = reserved;
        this.users = users;
    }
}
