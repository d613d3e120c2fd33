package sg.bigo.opensdk.api.impl;

/** Listens to whether remote video plays smoothly. */
public interface VideoPlaySmoothStatusListener {
}
