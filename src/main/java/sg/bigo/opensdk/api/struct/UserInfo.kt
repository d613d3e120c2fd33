/*
 * Pairs a numeric uid with an account string; both fields stay mutable.
 */
package sg.bigo.opensdk.api.struct

data class UserInfo(@JvmField var uid: Long, @JvmField var userAccount: String)
