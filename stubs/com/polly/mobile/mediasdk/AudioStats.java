// Stands in for the native media engine's room audio stats.
package com.polly.mobile.mediasdk;

public class AudioStats {
}
