// Stands in for the native media engine's interface holder: data and log listeners, proxy setting.
package com.polly.mobile.videosdk;

public final class YYVideoInterface {
    public static boolean proxyOn;
    public static int proxyIp;
    public static short proxyPort;

    public static void setProxy(boolean on, int ip, short port) {
        proxyOn = on;
        proxyIp = ip;
        proxyPort = port;
    }

    public interface SdkDataListener {
        void onDrawFrame(byte[] data, int width, int height, int stride, int rotation);
    }

    public interface LogHandler {
        void log(int level, String tag, String msg);
    }
}
