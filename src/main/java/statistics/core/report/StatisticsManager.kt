/*
 * Turns statistics events into per-channel timings. notifyEvent logs every event under TAG, then
 * updates the current StatManager in place, and each first-packet, first-decode or first-play
 * field is stamped only once, on the first matching event after a join. notifyEvent is
 * synchronized, so events are applied one at a time, while readers take the volatile statManager
 * reference as a whole.
 */
package statistics.core.report

import android.os.SystemClock
import sg.bigo.opensdk.utils.Log
import statistics.core.report.event.model.IntStatisticsEvent
import statistics.core.report.event.model.StatsEvent

/** One channel's statistics: the role, the last error, and the ms from the join to each first (-1: not yet). */
class StatManager(@JvmField var role: Int = 0) {
    @JvmField var error = 0
    @JvmField var connectTs = -1
    @JvmField var firstAudioPkgTs = -1
    @JvmField var firstVideoPkgTs = -1
    @JvmField var firstAudioDecodeTs = -1
    @JvmField var firstVideoDecodeTs = -1
    @JvmField var firstAudioPlayTs = -1
    @JvmField var firstVideoPlayTs = -1
}

/**
 * Takes every statistics event. A join (IntStatisticsEvent 52, 53) starts a new StatManager and
 * the clock of elapsedTsFromJoinChannel; the channel and engine events fill it in.
 */
class StatisticsManager {
    @Volatile
    var statManager = StatManager()
        private set
    @Volatile
    private var joinTs = 0L

    /**
     * Before any join, joinTs is 0 and this reads 0, so first events that arrive then are stamped
     * 0, not left at -1. Example: a join at 10,000 ms and event 13 at 11,500 ms give
     * firstVideoPlayTs 1500.
     */
    val elapsedTsFromJoinChannel: Int
        get() = if (joinTs == 0L) 0 else (SystemClock.elapsedRealtime() - joinTs).toInt()

    @Synchronized
    fun notifyEvent(event: StatsEvent) {
        Log.d(TAG, event.toString())
        val s = statManager
        val p = event.params
        // Reads a numeric value as an Int. A missing key, a null or a non-number such as the
        // string "1" gives null, and every use then keeps the old field value.
        fun int(key: String) = (p[key] as? Number)?.toInt()
        val t = elapsedTsFromJoinChannel
        // An IntStatisticsEvent's id is read in its own table, so an id of 20 here changes the
        // role, while a plain event with id 20 falls to the else branch, matches no case and is
        // only logged.
        if (event is IntStatisticsEvent) when (event.id) {
            20 -> s.role = int("role") ?: s.role
            52, 53 -> {
                // Only the role carries into the new manager; the error goes back to 0 and every
                // timing goes back to -1.
                statManager = StatManager(s.role)
                joinTs = SystemClock.elapsedRealtime()
            }
        } else when (event.id) {
            0 -> s.error = int("errCode") ?: s.error
            // Only a state of 2 stamps the connect time, and only the first such event does.
            3 -> if (int("state") == 2 && s.connectTs < 0) s.connectTs = t
            6, 8 -> if (s.firstAudioPkgTs < 0) s.firstAudioPkgTs = t
            7, 9 -> if (s.firstVideoPkgTs < 0) s.firstVideoPkgTs = t
            16 -> if (s.firstAudioDecodeTs < 0) s.firstAudioDecodeTs = t
            12 -> if (s.firstVideoDecodeTs < 0) s.firstVideoDecodeTs = t
            11 -> if (s.firstAudioPlayTs < 0) s.firstAudioPlayTs = t
            13 -> if (s.firstVideoPlayTs < 0) s.firstVideoPlayTs = t
            22 -> s.role = int("newRole") ?: s.role
        }
    }

    companion object {
        const val TAG = "StatisticsManager"
    }
}
