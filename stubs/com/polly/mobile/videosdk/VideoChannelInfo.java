// Stands in for the native media engine's pre-join channel info.
package com.polly.mobile.videosdk;

public class VideoChannelInfo {
    public final String channelInfo;

    public VideoChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }
}
