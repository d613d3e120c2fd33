/*
 * Each engine-only event has an empty body, so a subclass overrides only the events it needs. The
 * inherited app callbacks are left to subclasses.
 */
package sg.bigo.opensdk.api;

/** The engine-side callback: every app callback plus the ones the engine alone reports. */
public abstract class IAVEngineCallbackEx implements IAVEngineCallback {
    public void onFirstLocalAudioFrame(int elapsed) {}
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}
    public void onVideoSizeChanged(long uid, int width, int height, int rotation) {}
    public void onNetworkQuality(long uid, int txQuality, int rxQuality) {}
}
