/*
 * AudioService implements this, turning connected into state 2 and dropped into 3.
 */
package app.session

/** Told when the video media link connects or drops. */
interface VideoConfigListener {
    fun onConnectionChanged(connected: Boolean)
}
