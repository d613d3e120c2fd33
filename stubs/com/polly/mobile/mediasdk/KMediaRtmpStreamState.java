// Stands in for the native media engine's RTMP publish state.
package com.polly.mobile.mediasdk;

public enum KMediaRtmpStreamState { IDLE, CONNECTING, RUNNING, RECOVERING, FAILURE }
