/*
 * Drives an AVContext's channel manager against an in-process LbsServer under Robolectric, then
 * checks the results in two recorders and in the media state, audio service, video engine and
 * MediaCrossPlatformApi singleton. Engine callbacks pass through av.avEngineCallback to handler h,
 * which logs them in ev. Results of channel calls go to cb, which logs them in got. Work hops
 * between the SDK's internal thread and the main looper, so tests call settle before asserting,
 * and settle with seconds to fire timers. The server gives the first channel joined sid 5001 and
 * id 101, and the next one 5002 and 102.
 */
package sg.bigo.opensdk.api.impl

import android.os.Looper
import app.session.VideoService
import com.polly.mobile.mediasdk.MediaCrossPlatformApi
import com.polly.mobile.util.PlayerRole
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import media.sdk.core.lbs.proto.JoinChannelReq
import media.sdk.core.util.InternalThreads
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sg.bigo.opensdk.api.IAVEngineCallback
import sg.bigo.opensdk.api.IChannelCallback
import sg.bigo.opensdk.api.callback.JoinChannelCallback
import sg.bigo.opensdk.api.callback.OnChannelUsersCallback
import sg.bigo.opensdk.api.callback.OnSetPriorityUidListCallback
import sg.bigo.opensdk.api.callback.RoomOperateCallback
import sg.bigo.opensdk.api.struct.BigoTranscodingUser
import sg.bigo.opensdk.api.struct.ChannelMicUser
import sg.bigo.opensdk.api.struct.LiveTranscoding
import standin.LbsServer

@RunWith(RobolectricTestRunner::class)
class ChannelManagerTest {
    /**
     * JUnit builds a new test object for each test, so each test starts with a fresh server and
     * AVContext; only the api singleton carries over.
     */
    private val lbs = LbsServer()
    /**
     * App id "1234" is what audio.appId reports and what otherMember sends to the server.
     */
    private val av = AVContext(RuntimeEnvironment.getApplication(), "1234", lbs)
    private val cm = av.channelManager
    private val st = av.mediaSdkState
    private val audio = av.audioService
    /**
     * The cast reaches the concrete VideoService so tests can inspect its engine's sid, seats,
     * proxies and status listener.
     */
    private val engine = (av.videoService as VideoService).videoEngine
    /**
     * Process-wide: fields set by one test stay for the next, so liveTranscoding clears
     * transcoding before checking it is untouched.
     */
    private val api = MediaCrossPlatformApi.instance()
    private val main = Looper.getMainLooper()
    /** engine callbacks heard by the app's handler, and results of the channel calls */
    private val ev = ArrayList<String>()
    private val got = ArrayList<String>()
    /**
     * Counts handler calls made off the main looper; the After check requires zero.
     */
    private var offMain = 0
    /**
     * Looper on which the join success arrived; joinWithUid expects the main one.
     */
    private var okLooper: Looper? = null

    /**
     * Only the callbacks overridden here are logged, each as a short string.
     */
    private val h = object : IAVEngineCallback {
        fun rec(s: String) { if (Looper.myLooper() != main) offMain++; ev += s }
        override fun onError(errorCode: Int) = rec("error $errorCode")
        override fun onConnectionStateChanged(state: Int, reason: Int) = rec("conn $state $reason")
        override fun onReport(type: Int, report: Map<String, String>) = rec("report $type $report")
        override fun onUserJoined(user: ChannelMicUser, elapsed: Int) = rec("userJoined ${user.uid}")
        override fun onUserOffline(user: ChannelMicUser, reason: Int) = rec("userOffline ${user.uid}")
        override fun onClientRoleChanged(oldRole: Int, newRole: Int, user: ChannelMicUser?) = rec("role $oldRole $newRole")
        override fun onTokenPrivilegeWillExpire(token: String?) = rec("willExpire $token")
        override fun onRequestToken() = rec("requestToken")
    }

    /**
     * One object answers every channel call, and the onSuccess overloads are told apart by
     * parameter: ChannelInfo gives "ok uid sid channelId", none gives "success", and a uid array
     * gives "users [..]".
     */
    private val cb = object : JoinChannelCallback, RoomOperateCallback, OnSetPriorityUidListCallback,
        OnChannelUsersCallback {
        override fun onSuccess(info: ChannelInfo) {
            okLooper = Looper.myLooper(); got += "ok ${info.uid} ${info.sid} ${info.channelId}"
        }
        override fun onFailed(errorCode: Int) { got += "failed $errorCode" }
        override fun onTokenVerifyError(token: String?) { got += "tokenError $token" }
        override fun onSuccess() { got += "success" }
        override fun onSuccess(uids: LongArray) { got += "users ${uids.toList()}" }
    }

    /**
     * Registers h before each test; engineHandlerKeptOnce adds it a second time to check that
     * duplicates are ignored.
     */
    @Before
    fun addHandler() = av.avEngineCallback.addHandler(h)

    /**
     * Fails any test in which a handler heard a callback on another thread.
     */
    @After
    fun handlersRanOnMainLooper() = assertEquals(0, offMain)

    /**
     * Idles the internal looper and then the main looper for four rounds, so replies that bounce
     * between the two threads a few times all finish. With seconds above zero, it advances the
     * clock, runs delayed tasks that came due, and settles again for the work they posted;
     * settle(2) is why leaveReports sees firstAudioPkgTs=2000.
     */
    private fun settle(seconds: Long = 0) {
        repeat(4) { shadowOf(InternalThreads.handler().looper).idle(); shadowOf(main).idle() }
        if (seconds > 0) { shadowOf(main).idleFor(Duration.ofSeconds(seconds)); settle() }
    }

    /**
     * Joins "room" as uid 1001 with token "tk", then settles so the server's reply is delivered.
     */
    private fun join(token: String = "tk", name: String = "room") {
        cm.joinChannel(token, name, 1001, "", cb); settle()
    }

    /**
     * Adds another uid to "room" directly on the server, bypassing the channel manager.
     */
    private fun otherMember(uid: Long) = lbs.joinChannel(JoinChannelReq("1234", "room", uid, "tk", false))

    @Test
    fun joinWithUid() {
        // A role set before the join is only stored, and joining reports it as "role 0 1" after
        // the connection reaches state 2.
        cm.setClientRole(1)
        join()
        assertEquals(listOf("ok 1001 5001 101"), got)
        assertEquals(main, okLooper)
        assertEquals(listOf("conn 1 0", "conn 2 1", "role 0 1"), ev)
        assertEquals(listOf(2, 1001L, 5001L, 101L, "tk"), listOf(st.state, st.uid, st.sid, st.mediaSdkChannelId, st.channelToken))
        assertEquals(listOf<Any>(101L, 1, 1234, 1), listOf(audio.channelId, audio.clientRole, audio.appId, audio.channelType))
        // A join hands the audio service the video proxies; in
        // regetMediaServerThrottledAndGroupGone, a reget hands over the media proxies instead.
        assertEquals(lbs.channel("room")!!.videoProxies, audio.proxies)
        assertEquals(listOf(101L, 1001L, 1, setOf(1001L)), listOf(engine.sid, engine.uid, engine.liveType, engine.seats.keys))
    }

    @Test
    fun secondJoinWhileJoiningOrJoinedFails() {
        // This call comes while the first join is still pending and fails at once with -10, ahead
        // of the first join's ok. After settling, the account join fails the same way because a
        // channel is joined.
        cm.joinChannel("tk", "room", 1001, "", cb)
        cm.joinChannel("tk", "b", 1002, "", cb)
        settle()
        cm.joinChannelWithUserAccount("tk", "b", "al", "", cb)
        assertEquals(listOf("failed -10", "ok 1001 5001 101", "failed -10"), got)
    }

    @Test
    fun refusedTokenOrOtherFailureResetsState() {
        // An empty token and a zero token lifetime each give onTokenVerifyError, and an empty name
        // gives 400. The final join still succeeds, so none of the failures left the manager
        // stuck.
        join(token = "")
        lbs.tokenLifetime = 0
        join()
        lbs.tokenLifetime = 3600
        join(name = "")
        join()
        assertEquals(listOf("tokenError ", "tokenError tk", "failed 400", "ok 1001 5001 101"), got)
    }

    @Test
    fun responseForOlderSessionIsDropped() {
        // "old" is left before its reply arrives, and the "room" join then gets sid 5002 and id
        // 102; only that result reaches cb and the state.
        cm.joinChannel("tk", "old", 1001, "", cb)
        cm.leaveChannel()
        join()
        assertEquals(listOf("ok 1001 5002 102"), got)
        assertEquals(102L, st.mediaSdkChannelId)
    }

    @Test
    fun joinWithUserAccount() {
        // The account "alice" maps to uid 10001 in both rounds, an empty account fails with 400,
        // and "bob" gets the next uid, 10002.
        repeat(2) { cm.joinChannelWithUserAccount("tk", "room", "alice", "", cb); settle(); cm.leaveChannel() }
        cm.joinChannelWithUserAccount("tk", "room", "", "", cb); settle()
        cm.joinChannelWithUserAccount("tk", "room", "bob", "", cb); settle()
        assertEquals(listOf("ok 10001 5001 101", "ok 10001 5001 101", "failed 400", "ok 10002 5001 101"), got)
    }

    @Test
    fun leaveReportsStatsStopsEverythingAndAllowsNewJoin() {
        cm.setClientRole(1)
        join()
        settle(2)
        // This arrives 2 s after the join, hence firstAudioPkgTs=2000; stages never reached stay
        // at -1.
        av.avEngineCallback.onFirstRemoteAudioPkgReceived(2002)
        av.avEngineCallback.onError(-5)
        cm.leaveChannel()
        // The report stays the last event, so nothing left running after the leave adds an event
        // in 7200 s.
        settle(7200)
        assertEquals("report 2 {role=1, error=-5, connectTs=0, firstAudioPkgTs=2000, firstVideoPkgTs=-1, " +
            "firstAudioDecodeTs=-1, firstVideoDecodeTs=-1, firstAudioPlayTs=-1, firstVideoPlayTs=-1}", ev.last())
        assertEquals(listOf(0, 0, 0L, false, 0), listOf(st.state, st.clientRole, audio.channelId, audio.started, cm.connectionState))
        assertTrue(engine.users.isEmpty())
        // Without a channel, kickAll fails with -4, and a fresh join then gets the same ids.
        cm.kickAll(0, null, 0, cb)
        join()
        assertEquals(listOf("ok 1001 5001 101", "failed -4", "ok 1001 5001 101"), got)
    }

    @Test
    fun clientRoleReachesRoomServicesAndSeatOnlyInChannel() {
        cm.setClientRole(1)
        // Before a join, the role lives only in the media state; neither the audio service nor the
        // engine seats see it.
        assertEquals(listOf(1, 0, 0), listOf(st.clientRole, audio.clientRole, engine.seats.size))
        join()
        cm.setClientRole(0); settle()
        assertEquals(listOf(0, PlayerRole.User, 0), listOf(audio.clientRole, engine.playerRole, engine.seats.size))
        // As audience, kickAll is refused with 403; after correctClientRole(1), the same call
        // succeeds.
        cm.kickAll(0, null, 0, cb); settle()
        // correctClientRole moves the engine to UserInteractive but, unlike joining as
        // broadcaster, takes no seat.
        cm.correctClientRole(1); settle()
        assertEquals(listOf(1, PlayerRole.UserInteractive, 0), listOf(audio.clientRole, engine.playerRole, engine.seats.size))
        cm.kickAll(0, null, 0, cb); settle()
        assertEquals(listOf("ok 1001 5001 101", "failed 403", "success"), got)
        // Profile 0 stops the audio service and unbinds the engine.
        cm.setChannelProfile(0)
        assertFalse(audio.started || engine.bound)
    }

    @Test
    fun renewTokenChecksAndSchedulesExpiry() {
        join()
        lbs.tokenLifetime = 100
        // Tokens now live 100 s; nothing warns within 69 s, and the t2 warning has come by the 100
        // s mark.
        cm.renewToken("t2", false, 0); settle(69)
        assertFalse(ev.any { it.startsWith("willExpire") })
        settle(31)
        // An empty token is refused with error -16.
        cm.renewToken("", false, 0); settle()
        // The t3 renewal with 40 warns within 10 s, and t3 is stored in the media state.
        cm.renewToken("t3", true, 40); settle(10)
        assertEquals("t3", st.channelToken)
        // After leaving, 100 s pass without another warning or token request.
        cm.leaveChannel(); settle(100)
        assertEquals(listOf("willExpire t2", "requestToken", "error -16", "willExpire t3"),
            ev.filter { it.startsWith("willExpire") || it.startsWith("requestToken") || it.startsWith("error") })
    }

    @Test
    fun pkJoinUsedByTranscodingAndLeave() {
        join()
        // The PK channel "pk" gets id 102, which the media state, audio service and engine all
        // hold as the PK id.
        cm.joinPKChannel("tk", "pk", "", 1001, cb); settle()
        assertEquals(listOf(102L, 102L, 102L), listOf(st.pkChannel!!.pkSid, audio.pkChannelId, engine.pkSid))
        assertEquals(0, cm.setLiveTranscoding(LiveTranscoding()))
        // With a PK channel joined, transcoding reaches the engine under the PK id 102.
        assertEquals(102L, api.transcodingPcid)
        cm.leavePKChannel()
        assertEquals(listOf(null, 0L, 0L), listOf(st.pkChannel, audio.pkChannelId, engine.pkSid))
        // An empty token fails verification at once, and an empty PK name gets 400 from the
        // server.
        cm.joinPKChannel("", "pk", "", 1001, cb)
        cm.joinPKChannel("tk", "", "", 1001, cb); settle()
        assertEquals(listOf("ok 1001 5001 101", "ok 1001 5002 102", "tokenError ", "failed 400"), got)
    }

    @Test
    fun queryChannelUsersFromEngineOrTimeout() {
        join()
        // The engine answers with the only uid it holds, 1001.
        cm.queryChannelUsers(0, cb); settle()
        // The listener is kept and then detached from the engine. The test itself feeds status
        // 18005 with no uids, and the pending query fails with that code.
        val l = engine.statusListener
        engine.statusListener = null
        cm.queryChannelUsers(0, cb)
        l.onVideoStatusChange(18005, longArrayOf()); settle()
        assertEquals(listOf("ok 1001 5001 101", "users [1001]", "failed 18005"), got)
    }

    @Test
    fun setPriorityUids() {
        join()
        // Sid 5001 matches the joined channel, so the list is stored; sid 1 fails with 404 and
        // leaves the list unchanged.
        cm.setChannelPriorityUids("tk", "room", 5001, listOf(7L, 8L), cb)
        cm.setChannelPriorityUids("tk", "room", 1, listOf(9L), cb); settle()
        assertEquals(listOf(7L, 8L), lbs.channel("room")!!.priorityUids)
        assertEquals(listOf("ok 1001 5001 101", "success", "failed 404"), got)
    }

    @Test
    fun roomOperations() {
        // Before joining, this fails with -4.
        cm.switchToPrivacyRoom(0, "room", setOf(7L), cb)
        otherMember(2002); otherMember(2003)
        cm.setClientRole(1)
        join()
        cm.switchToPrivacyRoom(0, "room", setOf(7L), cb); settle()
        val ch = lbs.channel("room")!!
        assertTrue(ch.isPrivate)
        // All four calls run back to back and are answered in the single settle that follows.
        cm.updateWhiteList(0, "room", setOf(8L), setOf(7L), cb)
        cm.updateBlackUids(0, "room", setOf(9L), null, cb)
        cm.switchToPublicRoom(null, 0, setOf(8L), cb)
        cm.kickUser(0, "room", setOf(2002L), 60, cb); settle()
        // The room ends public with an empty whitelist and 9 blacklisted; kicking 2002 leaves 2003
        // and the caller, 1001.
        assertEquals(listOf(false, setOf<Long>(), setOf(9L), setOf(2003L, 1001L)), listOf(ch.isPrivate, ch.whiteUids, ch.blackUids, ch.members))
        // kickAll removes every member except the caller.
        cm.kickAll(0, "room", 60, cb); settle()
        assertEquals(setOf(1001L), ch.members)
        // The six successes come from the privacy, whitelist, blacklist, public, kick and kickAll
        // calls.
        assertEquals(listOf("failed -4", "ok 1001 5001 101") + List(6) { "success" }, got)
    }

    @Test
    fun liveTranscoding() {
        api.transcoding = null
        val t = LiveTranscoding().apply { width = 640; watermark.mUrl = "w"; transcodingUsers[1001L] = BigoTranscodingUser(1001, x = 5) }
        // Outside a channel, this returns -19 and hands nothing to the engine.
        assertEquals(-19, cm.setLiveTranscoding(t))
        assertNull(api.transcoding)
        join()
        assertEquals(0, cm.setLiveTranscoding(t))
        val e = api.transcoding
        // The fields reach the engine unchanged, keyed by uid 1001 with x 5; with no PK channel,
        // the pcid is 0.
        assertEquals(listOf(640, "w", setOf(1001L), 5, 0L, 1),
            listOf(e.width, e.watermark.url, e.users.keys, e.users.values.single().x, api.transcodingPcid, api.transcodingChannelType))
        cm.stopLiveTranscoding()
        assertNull(api.transcoding)
    }

    @Test
    fun publishUrlChecksThenLbsAnswerToEngine() {
        cm.setChannelProfile(0)
        // Profile 0 refuses publish URLs with -17; under profile 1, an empty URL gives -18, and
        // removing one before joining gives -4.
        assertEquals(-17, cm.addPublishStreamUrl("u"))
        cm.setChannelProfile(1)
        assertEquals(listOf(-18, -4), listOf(cm.addPublishStreamUrl(""), cm.removePublishStreamUrl("u")))
        join()
        // This returns 0 at once; the server's 200 reaches the engine with sid 5001 only after
        // settling.
        assertEquals(0, cm.addPublishStreamUrl("u")); settle()
        assertEquals(listOf(true, "u", 200, 5001L), listOf(api.rtmpAdd, api.rtmpUrl, api.rtmpResCode, api.rtmpSid))
        // Removing "v", which was never added, still returns 0, and the server's 404 is passed on.
        assertEquals(0, cm.removePublishStreamUrl("v")); settle()
        assertEquals(listOf(false, "v", 404, 5001L), listOf(api.rtmpAdd, api.rtmpUrl, api.rtmpResCode, api.rtmpSid))
    }

    @Test
    fun regetMediaServerThrottledAndGroupGone() {
        join()
        engine.proxies = emptyList()
        // The reget hands the audio service the media proxies, and the engine gets port 40101.
        cm.regetChannelReq(1001, 5001); settle()
        assertEquals(lbs.channel("room")!!.mediaProxies, audio.proxies)
        assertEquals(40101, engine.proxies.single().port)
        lbs.dropChannel("room")
        // 4 s after the first reget, another one gives no -15; at 5 s, one reaches the dropped
        // channel and gives -15.
        settle(4)
        cm.regetChannelReq(1001, 5001); settle()
        assertFalse("error -15" in ev)
        settle(1)
        cm.regetChannelReq(1001, 5001); settle()
        assertTrue("error -15" in ev)
    }

    @Test
    fun lostConnectionTimesOutUnlessRestored() {
        join()
        val l = engine.statusListener
        // Status 5004 moves the connection to state 3, reported as "conn 3 1".
        l.onVideoStatusChange(5004, 101L); settle()
        assertEquals(3, cm.connectionState)
        // 29 s in state 3 is not enough to time out, and status 5003 restores state 2.
        settle(29)
        l.onVideoStatusChange(5003, 101L); settle(30)
        l.onVideoStatusChange(5004, 101L); settle(29)
        // Setting state 4 directly reports "conn 4 0", yet the next 5003 still returns the
        // connection to state 2.
        cm.onConnectionStateChanged(4, 0); settle(30)
        // Left in state 3 for 30 s, the connection times out as "conn 4 1".
        l.onVideoStatusChange(5003, 101L); l.onVideoStatusChange(5004, 101L); settle(30)
        assertEquals(listOf("conn 1 0", "conn 2 1", "conn 3 1", "conn 2 1", "conn 3 1", "conn 4 0", "conn 2 1", "conn 3 1", "conn 4 1"), ev)
    }

    @Test
    fun micUsersReachCallbacksAndHandlers() {
        otherMember(2002)
        val heard = ArrayList<String>()
        val c1 = object : IChannelCallback {
            override fun onUserJoined(user: ChannelMicUser) { heard += "+${user.uid}" }
            override fun onUserOffline(user: ChannelMicUser) { heard += "-${user.uid}" }
        }
        val c2 = object : IChannelCallback { override fun onUserJoined(user: ChannelMicUser) { heard += "c2" } }
        // c2 is removed before any event, so "c2" never appears.
        cm.addChannelCallback(c1); cm.addChannelCallback(c2); cm.removeChannelCallback(c2)
        // the engine's seat result waits on the internal thread until the join's list is in
        val internal = shadowOf(InternalThreads.handler().looper)
        // The first internal idle sends the join; pausing then holds later internal tasks while
        // the main looper delivers the join's reply.
        cm.joinChannel("tk", "room", 1001, "", cb); internal.idle(); internal.pause(); shadowOf(main).idle()
        internal.unPause(); settle()
        cm.setClientRole(1); settle()
        // The callbacks see 2002 join and then go offline, then 1001 join once it becomes a
        // broadcaster; the engine handlers hear only the 2002 events.
        assertEquals(listOf("+2002", "-2002", "+1001"), heard)
        assertEquals(listOf("userJoined 2002", "userOffline 2002", "role 0 1"), ev.filterNot { it.startsWith("conn") })
        assertEquals(setOf(1001L), cm.channelUser!!.keys)
    }

    @Test
    fun preConnectPrepareAndRelease() {
        // Pre-connecting opens exactly one server connection without joining.
        cm.preConnectLbs(); settle()
        assertTrue(av.lbs.connected)
        assertEquals(1, lbs.connections)
        // ensurePrepared starts audio and binds the engine; release undoes both.
        cm.ensurePrepared()
        assertTrue(audio.started && engine.bound)
        cm.release()
        assertFalse(audio.started || engine.bound)
    }

    @Test
    fun engineHandlerKeptOnceAndRemovedHearsNothing() {
        // h is already registered, so adding it again doesn't make it hear twice; once removed, it
        // hears nothing.
        av.avEngineCallback.addHandler(h)
        av.avEngineCallback.onError(1)
        av.avEngineCallback.removeHandler(h)
        av.avEngineCallback.onError(2)
        assertEquals(listOf("error 1"), ev)
    }

    @Test
    fun handlerListChangedDuringDispatchSkipsNoHandler() {
        val w = av.avEngineCallback
        val leaving = object : IAVEngineCallback {
            override fun onError(errorCode: Int) = w.removeHandler(this)
        }
        // The order is leaving, then h. leaving removes itself during the error 1 dispatch, and h
        // still hears it.
        w.removeHandler(h); w.addHandler(leaving); w.addHandler(h)
        w.onError(1)
        assertEquals(listOf("error 1"), ev)

        // Frames are dispatched on the calling thread, and a handler added while one dispatch is
        // blocked must not stop the next handler from getting that frame exactly once.
        val inFrame = CountDownLatch(1)
        val goOn = CountDownLatch(1)
        val frames = ArrayList<Int>()
        w.addHandler(object : IAVEngineCallback {
            override fun onCaptureVideoFrame(data: ByteArray?, width: Int, height: Int, rotation: Int, format: Int, mirror: Int, timestamp: Long) {
                inFrame.countDown(); goOn.await()
            }
        })
        w.addHandler(object : IAVEngineCallback {
            override fun onCaptureVideoFrame(data: ByteArray?, width: Int, height: Int, rotation: Int, format: Int, mirror: Int, timestamp: Long) {
                frames += width
            }
        })
        // The dispatch runs on this thread, not the main looper, and stays blocked in the first
        // handler until goOn opens.
        val capture = thread { w.onCaptureVideoFrame(null, 640, 480, 0, 0, 0, 0) }
        inFrame.await()
        // This handler is added while the dispatch is stopped inside the first frame handler.
        w.addHandler(leaving)
        goOn.countDown(); capture.join()
        assertEquals(listOf(640), frames)
    }

    @Test
    fun engineCallbackFromOtherThreadArrivesOnMainLooperAndReachesStats() {
        // An error raised on another thread is posted rather than delivered at once: ev stays
        // empty until the main looper runs, and the statistics manager also records code 3.
        thread { av.avEngineCallback.onError(3) }.join()
        assertTrue(ev.isEmpty())
        settle()
        assertEquals(listOf("error 3"), ev)
        assertEquals(3, av.statisticsManager.statManager.error)
    }
}
