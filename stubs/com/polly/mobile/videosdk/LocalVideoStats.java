// Stands in for the native media engine's local video stats.
package com.polly.mobile.videosdk;

public class LocalVideoStats {
}
