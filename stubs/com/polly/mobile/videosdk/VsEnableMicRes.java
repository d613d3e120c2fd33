// Stands in for the native media engine's enable-mic result.
package com.polly.mobile.videosdk;

import java.util.List;

public class VsEnableMicRes {
    public final long sid, orderVersion;
    public final int seqId, resCode;
    public final List<VsMicSeat> micSeats;

    public VsEnableMicRes(long sid, int seqId, int resCode, long orderVersion, List<VsMicSeat> micSeats) {
        this.sid = sid;
        this.seqId = seqId;
        this.resCode = resCode;
        this.orderVersion = orderVersion;
        this.micSeats = micSeats;
    }

    @Override
    public String toString() {
        return "sid=" + sid + ", seq=" + seqId + ", res=" + resCode + ", version=" + orderVersion + ", seats=" + micSeats;
    }
}
