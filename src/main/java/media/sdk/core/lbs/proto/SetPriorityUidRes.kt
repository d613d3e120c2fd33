/*
 * isSuccess is true only when resCode is 200.
 */
package media.sdk.core.lbs.proto

data class SetPriorityUidRes(@JvmField val resCode: Int) {
    val isSuccess: Boolean
        get() = resCode == 200
}
