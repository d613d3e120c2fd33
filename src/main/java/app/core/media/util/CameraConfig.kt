/*
 * Rescans the cameras on every defaultIndex call and prefers front over back. With cameras back,
 * front, front it sets frontIndex 1 and backIndex 0, and returns 1. preferredIndex returns
 * preferred as it is, which is -1 unless something sets it.
 */
package app.core.media.util

import android.hardware.Camera

/** The device's front and back camera indices (-1 when absent) and the preferred one. */
@Suppress("DEPRECATION")
object CameraConfig {
    var frontIndex = -1
    var backIndex = -1
    var preferred = -1

    fun preferredIndex(): Int = preferred

    fun defaultIndex(): Int {
        refresh()
        return if (frontIndex != -1) frontIndex else backIndex
    }

    fun refresh() {
        var front = -1
        var back = -1
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            // Only the first camera of each kind is kept, and any facing that is not front counts
            // as back.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (front == -1) front = i
            } else if (back == -1) back = i
        }
        frontIndex = front
        backIndex = back
    }
}
