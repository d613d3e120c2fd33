// Stands in for the native media engine's room video stats.
package com.polly.mobile.videosdk;

public class VideoStats {
}
