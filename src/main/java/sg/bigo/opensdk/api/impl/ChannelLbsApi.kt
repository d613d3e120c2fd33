/*
 * Each method turns its arguments into one LBS request and passes it, with the callback, to the
 * context's LbsClient; nothing is stored here. Values the app does not pass are read from the
 * context when the call is made: the app id string from DeveloperInfo, and the channel id and sid
 * from MediaSdkState.
 */
package sg.bigo.opensdk.api.impl

import media.sdk.core.lbs.proto.JoinChannelReq
import media.sdk.core.lbs.proto.JoinChannelRes
import media.sdk.core.lbs.proto.PublishUrlReq
import media.sdk.core.lbs.proto.PublishUrlRes
import media.sdk.core.lbs.proto.RegetMediaServerReq
import media.sdk.core.lbs.proto.RegetMediaServerRes
import media.sdk.core.lbs.proto.SetPriorityUidReq
import media.sdk.core.lbs.proto.SetPriorityUidRes
import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.IChannelLbsApi
import sg.bigo.opensdk.api.impl.callback.CommonLbsCallback

/** Builds the channel's LBS requests from the app's arguments and the channel state. */
class ChannelLbsApi(private val avContext: IAVContext) : IChannelLbsApi {
    override fun preConnectLbs() = avContext.lbs.preConnect()

    /**
     * A null token goes out as an empty string.
     */
    override fun joinChannel(
        token: String?, uid: Long, channelName: String, isPk: Boolean, cb: CommonLbsCallback<JoinChannelRes>
    ) = avContext.lbs.joinChannel(JoinChannelReq(avContext.developerInfo.appIdStr, channelName, uid, token ?: "", isPk), cb)

    /**
     * The channel id is read from MediaSdkState, so the request always names the current channel
     * rather than one the caller picks.
     */
    override fun regetMediaServer(uid: Long, sid: Long, cb: CommonLbsCallback<RegetMediaServerRes>) =
        avContext.lbs.regetMediaServer(RegetMediaServerReq(uid, sid, avContext.mediaSdkState.mediaSdkChannelId), cb)

    /**
     * A null token and a null channel name both go out as empty strings, and the uid list is sent
     * as given.
     */
    override fun setChannelPriorityUserList(
        token: String?, channelName: String?, sid: Long, uids: List<Long>, cb: CommonLbsCallback<SetPriorityUidRes>
    ) = avContext.lbs.setPriorityUids(SetPriorityUidReq(token ?: "", channelName ?: "", sid, uids), cb)

    override fun addPublishStreamUrl(url: String, cb: IChannelLbsApi.PublishUrlCallback) = publish(url, true, cb)

    override fun removePublishStreamUrl(url: String, cb: IChannelLbsApi.PublishUrlCallback) = publish(url, false, cb)

    /**
     * Add and remove share one request type and are told apart by the add flag, with the current
     * sid from MediaSdkState. The anonymous CommonLbsCallback only forwards the response and
     * timestamp to the caller's PublishUrlCallback.
     */
    private fun publish(url: String, add: Boolean, cb: IChannelLbsApi.PublishUrlCallback) =
        avContext.lbs.publishUrl(PublishUrlReq(avContext.mediaSdkState.sid, url, add), object : CommonLbsCallback<PublishUrlRes>() {
            override fun onRes(res: PublishUrlRes, timestamp: Long) = cb.onRes(res, timestamp)
        })
}
