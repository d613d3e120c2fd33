// Stands in for the native media engine's cross-platform video API: keeps its listeners and whether a channel is joined.
package com.polly.mobile.videosdk;

public class VideoCrossPlatformApi {
    private static final VideoCrossPlatformApi INSTANCE = new VideoCrossPlatformApi();
    public OnLocalVideoStatsListener localStatsListener;
    public OnVideoRoomStatsListener roomStatsListener;
    public OnVsMicSeatChangeListener micSeatListener;
    public VideoChannelInfo joinChannelInfo;
    boolean inChannel;

    public static VideoCrossPlatformApi instance() {
        return INSTANCE;
    }

    public void setLocalVideoStatsListener(OnLocalVideoStatsListener l) {
        localStatsListener = l;
    }

    public void setVideoRoomStatsListener(OnVideoRoomStatsListener l) {
        roomStatsListener = l;
    }

    public void setMicSeatChangeListener(OnVsMicSeatChangeListener l) {
        micSeatListener = l;
    }

    public void preSetJoinChannelInfo(VideoChannelInfo info) {
        joinChannelInfo = info;
    }

    public boolean inChannel() {
        return inChannel;
    }
}
