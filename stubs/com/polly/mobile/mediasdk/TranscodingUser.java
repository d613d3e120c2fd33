// Stands in for the native media engine's transcoding user layout.
package com.polly.mobile.mediasdk;

public class TranscodingUser {
    public final long uid;
    public final int x, y, width, height, zOrder, audioChannel;
    public final double alpha;

    public TranscodingUser(long uid, int x, int y, int width, int height, int zOrder, double alpha, int audioChannel) {
        this.uid = uid;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zOrder = zOrder;
        this.alpha = alpha;
        this.audioChannel = audioChannel;
    }
}
