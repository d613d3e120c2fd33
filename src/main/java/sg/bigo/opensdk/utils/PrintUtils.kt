/*
 * Formats engine statuses for logs: toString(5002, longArrayOf(7, 101)) gives status(5002)
 * params[7, 101], and a null array prints null.
 */
package sg.bigo.opensdk.utils

/** Log text for engine statuses. */
object PrintUtils {
    fun toString(values: LongArray?): String = values?.contentToString() ?: "null"

    fun toString(status: Int, p1: Long, p2: Long): String = "status($status) p1($p1) p2($p2)"

    fun toString(status: Int, params: LongArray?): String = "status($status) params${toString(params)}"
}
