/*
 * Mutable fields with empty or zero defaults. toString leaves out token, so LbsClient's request
 * log shows every field except it.
 */
package media.sdk.core.lbs.proto

class CheckTokenReq {
    @JvmField var channelId = 0
    @JvmField var sid = 0L
    @JvmField var appIdStr = ""
    @JvmField var channelName = ""
    @JvmField var token = ""
    @JvmField var sdkType = 0

    override fun toString(): String =
        "CheckTokenReq(channelId=$channelId, sid=$sid, appIdStr=$appIdStr, channelName=$channelName, sdkType=$sdkType)"
}
