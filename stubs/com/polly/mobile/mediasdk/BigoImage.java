// Stands in for the native media engine's transcoding image.
package com.polly.mobile.mediasdk;

public class BigoImage {
    public final String url;
    public final int x, y, width, height;

    public BigoImage(String url, int x, int y, int width, int height) {
        this.url = url;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
