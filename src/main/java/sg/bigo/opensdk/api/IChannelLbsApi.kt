/*
 * Each request takes the callback that its LBS answer goes to, and nothing is returned at once.
 * preConnectLbs takes no callback.
 */
package sg.bigo.opensdk.api

import media.sdk.core.lbs.proto.JoinChannelRes
import media.sdk.core.lbs.proto.PublishUrlRes
import media.sdk.core.lbs.proto.RegetMediaServerRes
import media.sdk.core.lbs.proto.SetPriorityUidRes
import sg.bigo.opensdk.api.impl.callback.CommonLbsCallback

/** The channel's requests to the LBS. */
interface IChannelLbsApi {
    /**
     * This is a fun interface, so a caller can pass a lambda that receives the publish response
     * and its timestamp.
     */
    fun interface PublishUrlCallback {
        fun onRes(res: PublishUrlRes, timestamp: Long)
    }

    fun preConnectLbs()
    fun joinChannel(token: String?, uid: Long, channelName: String, isPk: Boolean, cb: CommonLbsCallback<JoinChannelRes>)
    fun regetMediaServer(uid: Long, sid: Long, cb: CommonLbsCallback<RegetMediaServerRes>)
    fun setChannelPriorityUserList(
        token: String?, channelName: String?, sid: Long, uids: List<Long>, cb: CommonLbsCallback<SetPriorityUidRes>
    )
    fun addPublishStreamUrl(url: String, cb: PublishUrlCallback)
    fun removePublishStreamUrl(url: String, cb: PublishUrlCallback)
}
