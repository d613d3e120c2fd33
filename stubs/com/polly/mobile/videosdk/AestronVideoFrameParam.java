// Stands in for the native media engine's custom-capture frame parameters.
package com.polly.mobile.videosdk;

public class AestronVideoFrameParam {
}
