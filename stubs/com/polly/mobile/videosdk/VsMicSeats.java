// Stands in for the native media engine's mic-seat update.
package com.polly.mobile.videosdk;

import java.util.List;

public class VsMicSeats {
    public final long sid, version;
    public final List<VsMicSeat> micSeats;

    public VsMicSeats(long sid, long version, List<VsMicSeat> micSeats) {
        this.sid = sid;
        this.version = version;
        this.micSeats = micSeats;
    }

    @Override
    public String toString() {
        return "sid=" + sid + ", version=" + version + ", seats=" + micSeats;
    }
}
