// Stands in for the native media engine's local audio stats.
package com.polly.mobile.mediasdk;

public class LocalAudioStats {
}
