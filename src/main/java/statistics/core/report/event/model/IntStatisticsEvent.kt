/*
 * Marks the events whose ids StatisticsManager reads in a table of their own (20, 52, 53), and
 * offers one shared factory for the join-answer event. Event 24 has no case in that table, so it
 * is only logged.
 */
package statistics.core.report.event.model

import media.sdk.core.lbs.proto.JoinChannelRes

class IntStatisticsEvent(id: Int) : StatsEvent(id) {
    class Factory {
        /** Event 24: the LBS answer to a join. */
        fun joinEvent(res: JoinChannelRes, timeCost: Long, isPk: Boolean): IntStatisticsEvent =
            IntStatisticsEvent(24).apply {
                put("resCode", res.resCode)
                put("uid", res.uid)
                put("sid", res.sid)
                put("channelId", res.channelId)
                put("timeCost", timeCost)
                put("isPk", isPk)
            }
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
