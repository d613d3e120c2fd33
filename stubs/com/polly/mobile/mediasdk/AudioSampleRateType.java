// Stands in for the native media engine's transcoding audio sample rate.
package com.polly.mobile.mediasdk;

public enum AudioSampleRateType { TYPE_32000, TYPE_44100, TYPE_48000 }
