// Stands in for the native media engine's mic seat.
package com.polly.mobile.videosdk;

public class VsMicSeat {
    public final long uid;
    public final int micNum;
    public final boolean videoMuted, audioMuted;
    public final long timestamp;
    public final String extraInfo;

    public VsMicSeat(long uid, int micNum, boolean videoMuted, boolean audioMuted, long timestamp, String extraInfo) {
        this.uid = uid;
        this.micNum = micNum;
        this.videoMuted = videoMuted;
        this.audioMuted = audioMuted;
        this.timestamp = timestamp;
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "{uid=" + uid + ", mic=" + micNum + "}";
    }
}
