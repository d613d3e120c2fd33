// Stands in for the native media engine's seat layout of one user.
package com.polly.mobile.videosdk;

public class InteractiveUserInfo {
    public final long uid;
    public final int x, y, width, height, zOrder;

    public InteractiveUserInfo(long uid, int x, int y, int width, int height, int zOrder) {
        this.uid = uid;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zOrder = zOrder;
    }
}
