// Stands in for the native media engine's proxy address.
package com.polly.mobile.mediasdk;

public class IPInfo {
    public final String ip;
    public final int port;

    public IPInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
