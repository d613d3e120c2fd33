// Stands in for the vendor's LBS server (joins, token checks, config pulls, accounts, reget, priority lists, publish URLs, room operations), in process.
package standin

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
import sg.bigo.opensdk.api.struct.ChannelMicUser
import sg.bigo.opensdk.rtm.IpInfo

/**
 * Answers from what it was told: channels get ids by name, uid 0 gets a uid, an account keeps its
 * uid, an empty token is refused (10), a token with no lifetime left too (11, 0 s left), configs
 * are those put per flag (404 when none). Proxies are data on 127.0.0.1, never connected to.
 */
class LbsServer {
    /** Seconds a token it accepts has left; 0 means none, so tokens are refused. */
    @JvmField var tokenLifetime = 3600
    @JvmField var channelType = 1
    var connections = 0
        private set

    class Channel(val name: String, val id: Long, val sid: Long) {
        /** Everyone who joined, in order; a join's mic users are the others. */
        val members = LinkedHashSet<Long>()
        val mediaProxies = listOf(IpInfo("127.0.0.1", 30000 + id.toInt()))
        val videoProxies = listOf(IpInfo("127.0.0.1", 40000 + id.toInt()))
        var priorityUids: List<Long> = emptyList()
        val publishUrls = HashSet<String>()
        var isPrivate = false
        val whiteUids = HashSet<Long>()
        val blackUids = HashSet<Long>()
    }

    private val channels = LinkedHashMap<String, Channel>()
    private val accounts = HashMap<String, Long>()
    private val configs = HashMap<Short, String>()
    private var lastUid = 10000L
    private var lastChannel = 0L

    @Synchronized fun connect(): Boolean = ++connections > 0

    @Synchronized fun putConfig(flag: Short, data: String) { configs[flag] = data }

    @Synchronized fun channel(name: String): Channel? = channels[name]

    /** Forgets a channel, as when its group ends on the server. */
    @Synchronized fun dropChannel(name: String) { channels.remove(name) }

    private fun bySid(sid: Long) = channels.values.firstOrNull { it.sid == sid }

    private fun tokenCode(token: String) = if (token.isEmpty()) 10 else if (tokenLifetime <= 0) 11 else 200

    @Synchronized fun joinChannel(req: JoinChannelReq): JoinChannelRes = JoinChannelRes().apply {
        resCode = if (req.channelName.isEmpty()) 400 else tokenCode(req.token)
        tokenLeftTs = maxOf(tokenLifetime, 0)
        appId = req.appIdStr.toIntOrNull() ?: 0
        if (resCode != 200) return@apply
        val ch = channels.getOrPut(req.channelName) { ++lastChannel; Channel(req.channelName, 100 + lastChannel, 5000 + lastChannel) }
        uid = if (req.uid == 0L) ++lastUid else req.uid
        channelId = ch.id
        sid = ch.sid
        channelType = this@LbsServer.channelType
        previewUid = uid
        joinTs = System.currentTimeMillis()
        ipList = ch.videoProxies
        ch.members.filter { it != uid }.forEachIndexed { i, u ->
            micUsers.add(ChannelMicUser(ch.name, ch.id, u, i, false, false, joinTs, ""))
        }
        ch.members.add(uid)
    }

    @Synchronized fun checkToken(req: CheckTokenReq): CheckTokenRes =
        tokenCode(req.token).let { CheckTokenRes(it, if (it == 200) tokenLifetime else 0) }

    @Synchronized fun pullConfig(req: ConfigRequest): ConfigResponse = ConfigResponse().apply {
        configData = configs[req.configFlag]
        resCode = if (configData != null) 200 else 404
    }

    @Synchronized fun registerAccount(req: RegisterAccountReq): RegisterAccountRes =
        if (req.account.isEmpty()) RegisterAccountRes(400, 0)
        else RegisterAccountRes(200, accounts.getOrPut(req.account) { ++lastUid })

    @Synchronized fun regetMediaServer(req: RegetMediaServerReq): RegetMediaServerRes {
        val ch = channels.values.firstOrNull { it.id == req.channelId && it.sid == req.sid }
            ?: return RegetMediaServerRes(408, req.channelId, emptyList(), emptyList())
        return RegetMediaServerRes(200, ch.id, ch.mediaProxies, ch.videoProxies)
    }

    @Synchronized fun setPriorityUids(req: SetPriorityUidReq): SetPriorityUidRes {
        if (req.token.isEmpty()) return SetPriorityUidRes(10)
        val ch = channels[req.channelName]?.takeIf { it.sid == req.sid } ?: return SetPriorityUidRes(404)
        ch.priorityUids = req.uids
        return SetPriorityUidRes(200)
    }

    /** Adding always succeeds; removing a URL that was not added is refused (404). */
    @Synchronized fun publishUrl(req: PublishUrlReq): PublishUrlRes {
        val ch = bySid(req.sid) ?: return PublishUrlRes(404, req.sid)
        val ok = if (req.add) ch.publishUrls.add(req.url) || true else ch.publishUrls.remove(req.url)
        return PublishUrlRes(if (ok) 200 else 404, req.sid)
    }

    /** Only a broadcaster (role 1) of a known room may operate it (else 404 / 403). */
    @Synchronized fun roomOperate(req: RoomOperateReq): RoomOperateRes {
        val ch = bySid(req.sid) ?: return RoomOperateRes(404)
        if (req.role != 1) return RoomOperateRes(403)
        when (req.op) {
            "private" -> { ch.isPrivate = true; ch.whiteUids += req.uids }
            "public" -> { ch.isPrivate = false; ch.whiteUids -= req.otherUids }
            "white" -> { ch.whiteUids += req.uids; ch.whiteUids -= req.otherUids }
            "black" -> { ch.blackUids += req.uids; ch.blackUids -= req.otherUids }
            "kick" -> ch.members -= req.uids
            "kickAll" -> ch.members.retainAll { it == req.uid }
            else -> return RoomOperateRes(400)
        }
        return RoomOperateRes(200)
    }
}
