// Stands in for the native media engine's transcoding video codec profile.
package com.polly.mobile.mediasdk;

public enum VideoCodecProfileType { BASELINE, MAIN, HIGH }
