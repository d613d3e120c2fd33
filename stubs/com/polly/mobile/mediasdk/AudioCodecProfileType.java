// Stands in for the native media engine's transcoding audio codec profile.
package com.polly.mobile.mediasdk;

public enum AudioCodecProfileType { LC_AAC, HE_AAC }
