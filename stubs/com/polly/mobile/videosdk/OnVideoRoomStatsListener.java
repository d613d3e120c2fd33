// Stands in for the native media engine's room video stats listener.
package com.polly.mobile.videosdk;

public interface OnVideoRoomStatsListener {
    void onVideoRoomStats(VideoStats stats);
}
