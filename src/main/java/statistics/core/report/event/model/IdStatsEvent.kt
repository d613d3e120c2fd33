/*
 * A statistics event made from an id alone; put can still add values later.
 */
package statistics.core.report.event.model

class IdStatsEvent(id: Int) : StatsEvent(id)
