// Stands in for the native media engine's capture orientation.
package com.polly.mobile.videosdk;

public enum AestronOrientation { PORTRAIT, LANDSCAPE }
