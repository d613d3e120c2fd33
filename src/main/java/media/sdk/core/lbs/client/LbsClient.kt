/*
 * Each request gets a sequence id and a start time on the caller's thread. One posted task on the
 * internal thread then connects if needed, asks the server, logs, and delivers the answer. So
 * every callback runs on that thread, in the order the requests were posted. LbsResponseCallbacks
 * get only the answer; CommonLbsCallbacks also get the elapsed ms.
 */
package media.sdk.core.lbs.client

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicInteger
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
import media.sdk.core.util.InternalThreads
import sdk.media.base.network.proto.ConfigRequest
import sdk.media.base.network.proto.ConfigResponse
import sg.bigo.opensdk.api.impl.callback.CommonLbsCallback
import sg.bigo.opensdk.utils.Log
import standin.LbsServer

/**
 * Numbers each request and hands it to the LBS server on the internal thread; the answer is
 * delivered there, CommonLbsCallbacks also getting the ms the request took.
 */
class LbsClient(private val server: LbsServer) : LbsService {
    /**
     * Ids start at 1 and rise by one; after Int.MAX_VALUE they wrap to negative values.
     */
    class SeqGenerator {
        private val seq = AtomicInteger()
        fun nextSeqId(): Int = seq.incrementAndGet()
    }

    @JvmField
    val seqGenerator = SeqGenerator()
    /**
     * Written only on the internal thread, and volatile so that other threads read the latest
     * value.
     */
    @Volatile
    var connected = false
        private set

    private fun <T> send(req: Any, answer: () -> T, deliver: (T, Long) -> Unit) {
        val seq = seqGenerator.nextSeqId()
        // Taken before posting, so the elapsed ms include time queued behind earlier requests and
        // any connect attempt. For example, posted at 1000 and delivered at 1150 gives 150.
        val start = SystemClock.elapsedRealtime()
        InternalThreads.handler().post {
            // Connects lazily, so preConnect is optional.
            connect()
            val res = answer()
            Log.i(TAG, "#$seq $req -> $res")
            deliver(res, SystemClock.elapsedRealtime() - start)
        }
    }

    override fun preConnect() {
        InternalThreads.handler().post(::connect)
    }

    private fun connect() {
        // A failed connect leaves connected false, so the next request or preConnect tries again.
        if (!connected) connected = server.connect()
    }

    /**
     * The elapsed ms are dropped, because LbsResponseCallback.onRes takes only the answer.
     */
    override fun checkToken(req: CheckTokenReq, cb: LbsResponseCallback<CheckTokenRes>) =
        send(req, { server.checkToken(req) }) { res, _ -> cb.onRes(res) }

    override fun sendRequest(req: ConfigRequest, cb: LbsResponseCallback<ConfigResponse>) =
        send(req, { server.pullConfig(req) }) { res, _ -> cb.onRes(res) }

    override fun registerAccount(req: RegisterAccountReq, cb: LbsResponseCallback<RegisterAccountRes>) =
        send(req, { server.registerAccount(req) }) { res, _ -> cb.onRes(res) }

    /**
     * cb::onRes receives the answer and the elapsed ms unchanged.
     */
    override fun joinChannel(req: JoinChannelReq, cb: CommonLbsCallback<JoinChannelRes>) =
        send(req, { server.joinChannel(req) }, cb::onRes)

    override fun regetMediaServer(req: RegetMediaServerReq, cb: CommonLbsCallback<RegetMediaServerRes>) =
        send(req, { server.regetMediaServer(req) }, cb::onRes)

    override fun setPriorityUids(req: SetPriorityUidReq, cb: CommonLbsCallback<SetPriorityUidRes>) =
        send(req, { server.setPriorityUids(req) }, cb::onRes)

    override fun publishUrl(req: PublishUrlReq, cb: CommonLbsCallback<PublishUrlRes>) =
        send(req, { server.publishUrl(req) }, cb::onRes)

    override fun roomOperate(req: RoomOperateReq, cb: CommonLbsCallback<RoomOperateRes>) =
        send(req, { server.roomOperate(req) }, cb::onRes)

    companion object {
        const val TAG = "LbsClient"
    }
}
