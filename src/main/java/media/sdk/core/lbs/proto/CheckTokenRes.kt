/*
 * isSuccess holds only for resCode 200, so CheckTokenRes(200, 3600) succeeds with 3600 seconds
 * left.
 */
package media.sdk.core.lbs.proto

/** The LBS answer to a token check: 200 and the seconds the token has left, or a refusal. */
data class CheckTokenRes(@JvmField val resCode: Int, @JvmField val tokenExpireTs: Int) {
    val isSuccess: Boolean
        get() = resCode == 200
}
