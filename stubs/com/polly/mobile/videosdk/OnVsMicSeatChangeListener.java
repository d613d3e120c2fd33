// Stands in for the native media engine's mic-seat listener.
package com.polly.mobile.videosdk;

public interface OnVsMicSeatChangeListener {
    void onMicSeatsUpdate(VsMicSeats micSeats);

    void onEnableMicRes(VsEnableMicRes res);
}
