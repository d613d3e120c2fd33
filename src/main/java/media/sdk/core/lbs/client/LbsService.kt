/*
 * Nine calls, each request paired with exactly one callback. LbsClient answers them all on its
 * internal thread. It gives LbsResponseCallbacks the answer alone, and CommonLbsCallbacks the
 * answer plus the ms the request took.
 */
package media.sdk.core.lbs.client

import media.sdk.core.lbs.proto.CheckTokenReq
import media.sdk.core.lbs.proto.CheckTokenRes
import media.sdk.core.lbs.proto.JoinChannelReq
import media.sdk.core.lbs.proto.JoinChannelRes
import media.sdk.core.lbs.proto.PublishUrlReq
import media.sdk.core.lbs.proto.PublishUrlRes
import media.sdk.core.lbs.proto.RegetMediaServerReq
import media.sdk.core.lbs.proto.RegetMediaServerRes
import media.sdk.core.lbs.proto.RegisterAccountReq
import media.sdk.core.lbs.proto.RegisterAccountRes
import media.sdk.core.lbs.proto.RoomOperateReq
import media.sdk.core.lbs.proto.RoomOperateRes
import media.sdk.core.lbs.proto.SetPriorityUidReq
import media.sdk.core.lbs.proto.SetPriorityUidRes
import sdk.media.base.network.proto.ConfigRequest
import sdk.media.base.network.proto.ConfigResponse
import sg.bigo.opensdk.api.impl.callback.CommonLbsCallback

/** The SDK's link to the LBS: each request is answered once through its callback. */
interface LbsService {
    /**
     * Has no callback; in LbsClient a later request connects anyway if this connect has not
     * happened or failed.
     */
    fun preConnect()
    /**
     * The token check, config pull and account registration take the answer-only callback.
     */
    fun checkToken(req: CheckTokenReq, cb: LbsResponseCallback<CheckTokenRes>)
    fun sendRequest(req: ConfigRequest, cb: LbsResponseCallback<ConfigResponse>)
    fun registerAccount(req: RegisterAccountReq, cb: LbsResponseCallback<RegisterAccountRes>)
    fun joinChannel(req: JoinChannelReq, cb: CommonLbsCallback<JoinChannelRes>)
    fun regetMediaServer(req: RegetMediaServerReq, cb: CommonLbsCallback<RegetMediaServerRes>)
    fun setPriorityUids(req: SetPriorityUidReq, cb: CommonLbsCallback<SetPriorityUidRes>)
    fun publishUrl(req: PublishUrlReq, cb: CommonLbsCallback<PublishUrlRes>)
    fun roomOperate(req: RoomOperateReq, cb: CommonLbsCallback<RoomOperateRes>)
}
