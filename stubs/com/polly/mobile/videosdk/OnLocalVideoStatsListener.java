// Stands in for the native media engine's local video stats listener.
package com.polly.mobile.videosdk;

public interface OnLocalVideoStatsListener {
    void onLocalVideoStats(LocalVideoStats stats);
}
