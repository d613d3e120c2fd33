// Stands in for the native media engine's RTMP publish error code.
package com.polly.mobile.mediasdk;

public enum KMediaRtmpStreamErrCode { OK, INVALID_PARAMETERS, CONNECT_FAILED, INTERNAL_ERROR }
