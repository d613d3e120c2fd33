/*
 * Holds an id and named values. The linked map keeps put order for toString, and putting a key a
 * second time replaces its value.
 */
package statistics.core.report.event.model

/** A statistics event: its id and the values reported with it. */
open class StatsEvent(@JvmField val id: Int) {
    @JvmField
    val params: MutableMap<String, Any?> = LinkedHashMap()

    fun put(key: String, value: Any?) {
        params[key] = value
    }

    override fun toString(): String = "StatsEvent($id, $params)"
}
