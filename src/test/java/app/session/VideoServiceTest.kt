/*
 * Drives the video service through its context under Robolectric, with an LbsServer and shadowed
 * cameras, CPU files, clock and loopers, and checks what reaches the engine and the callbacks.
 * Each test starts from setUp's two cameras and an unreadable CPU speed. make then builds a new
 * context whose engine callback appends a short text per event to got. Work hops between the SDK's
 * internal looper and the main looper, so every action is followed by settle before the asserts.
 * Statistics are checked through the lines StatisticsManager logs under its tag, which carry
 * StatsEvent's toString text.
 */
package app.session

import android.hardware.Camera.CameraInfo
import android.os.Looper
import android.telephony.TelephonyManager
import app.core.media.util.CameraConfig
import com.polly.mobile.mediasdk.IPInfo
import com.polly.mobile.util.CPUFeatures
import com.polly.mobile.util.PlayerRole
import com.polly.mobile.videosdk.*
import lib.av.kit.loader.MediaLibLoader
import media.sdk.core.lbs.client.ChannelJoinParams
import media.sdk.core.lbs.proto.JoinChannelRes
import media.sdk.core.util.InternalThreads
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import sg.bigo.opensdk.api.IAVEngineCallback
import sg.bigo.opensdk.api.IChannelCallback
import sg.bigo.opensdk.api.callback.*
import sg.bigo.opensdk.api.impl.AVContext
import sg.bigo.opensdk.api.impl.ChannelInfo
import sg.bigo.opensdk.api.struct.*
import sg.bigo.opensdk.libreport.biz.LiveConnectState.*
import sg.bigo.opensdk.rtm.IpInfo
import standin.LbsServer
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lbs = LbsServer()
    private val got = ArrayList<String>()
    private lateinit var av: AVContext
    private lateinit var vs: VideoService
    /**
     * Read through vs each time, because make replaces vs and with it the engine.
     */
    private val e get() = vs.videoEngine
    private val cm get() = av.channelManager
    /**
     * One instance shared across tests; the service wires its stats and seat listeners onto it, as
     * the first test checks.
     */
    private val api = VideoCrossPlatformApi.instance()

    @Before
    fun setUp() {
        // The shadow keeps camera info statically, so it is cleared before front is added at 0 and
        // back at 1.
        ShadowCamera.clearCameraInfo()
        camera(0, CameraInfo.CAMERA_FACING_FRONT)
        camera(1, CameraInfo.CAMERA_FACING_BACK)
        // With preferred at -1 the service is expected to open index 0, the front camera; the
        // camera test sets 1 and gets index 1.
        CameraConfig.preferred = -1
        // Every test starts with no readable core frequency; the encode test later tries 1,000,000
        // and 1,000,001 kHz.
        cpu(null)
        make()
    }

    private fun camera(i: Int, facing: Int) = ShadowCamera.addCameraInfo(i, CameraInfo().also { it.facing = facing })

    /** the device's highest core frequency in kHz; null: none readable */
    private fun cpu(khz: Int?) {
        // A new temp directory on each call, so a frequency written for one make never lingers
        // into the next.
        val dir = Files.createTempDirectory("cpu").toFile()
        if (khz != null) File(dir, "cpu0/cpufreq").apply { mkdirs() }.resolve("cpuinfo_max_freq").writeText("$khz")
        // CPUFeatures is pointed at this directory, where the frequency sits at
        // cpu0/cpufreq/cpuinfo_max_freq; with null that file is never written.
        CPUFeatures.cpuDir = dir.path
    }

    private fun make() {
        // Builds a new context, and with it a new service and engine, for app id "1234" and the
        // test's LBS; calling make again within a test drops the old ones.
        av = AVContext(app, "1234", lbs)
        vs = av.videoService as VideoService
        // Each engine callback appends one text to got, so tests compare the exact sequence, for
        // example "frame 7 101 1 1500" for uid, width, height and ms since the join.
        av.avEngineCallback.addHandler(object : IAVEngineCallback {
            override fun onError(c: Int) { got += "error $c" }
            override fun onLocalVideoStateChanged(s: Int) { got += "local $s" }
            override fun onKicked() { got += "kicked" }
            override fun onFirstLocalVideoPkgSend(t: Int) { got += "sent $t" }
            override fun onFirstRemoteVideoPkgReceived(u: Long) { got += "pkg $u" }
            override fun onFirstRemoteVideoDecoded(u: Long, t: Int) { got += "decoded $u $t" }
            override fun onFirstRemoteVideoFrame(u: Long, w: Int, h: Int, t: Int) { got += "frame $u $w $h $t" }
        })
        settle()
    }

    /**
     * Alternates the internal and main loopers five times, because a task on one can post to the
     * other; a chain of more than five hops would still be pending afterwards.
     */
    private fun settle() = repeat(5) {
        shadowOf(InternalThreads.handler().looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Records only failures: a join that succeeds adds nothing, so got stays empty when all goes
     * well.
     */
    private val joined = object : JoinChannelCallback {
        override fun onSuccess(i: ChannelInfo) {}
        override fun onFailed(c: Int) { got += "join failed $c" }
        override fun onTokenVerifyError(t: String?) { got += "token $t" }
    }

    /** joins "demo" (channel 101, session 5001) as uid 1001; the LBS answers 800 ms later */
    private fun join(role: Int = 1) {
        // The role is set before joining; the role test expects 1 to give the interactive player
        // role and 0 the plain user.
        cm.setClientRole(role)
        cm.joinChannel("token", "demo", 1001L, "", joined)
        // The shadow clock moves 800 ms before the loopers run, so the join answer carries that
        // delay, and first-frame callbacks later report 800 plus the test's own advance.
        ShadowSystemClock.advanceBy(Duration.ofMillis(800))
        settle()
    }

    private fun status(vararg s: Int) {
        // Each status goes in with a zero parameter, and a single settle follows the whole batch,
        // so their order is kept.
        s.forEach { e.statusListener.onVideoStatusChange(it, 0L) }
        settle()
    }

    /**
     * Reads back the text notifyEvent logs under StatisticsManager's tag and keeps the lines that
     * start with StatsEvent( followed by the prefix.
     */
    private fun events(prefix: String) =
        ShadowLog.getLogsForTag("StatisticsManager").map { it.msg }.filter { it.startsWith("StatsEvent($prefix") }

    @Test
    fun initStartAndFirstJoinPrepareEngine() {
        // The SIM country is given in lower case; the engine is expected to receive it upper-cased
        // as "FR", with the operator unchanged.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply { setSimCountryIso("fr"); setNetworkOperator("20801") }
        // Configs set before any join must still reach the engine once the join prepares it.
        vs.setVideoConfigs(mapOf(1 to 2, 3 to 4))
        lbs.channelType = 3
        join()
        assertEquals(mapOf(1 to 2, 3 to 4), e.configs)
        assertEquals(listOf(PlayerRole.UserInteractive, 0, "FR", "20801"), listOf(e.playerRole, e.cameraIndex, e.country, e.operator))
        assertEquals(listOf(vs, vs, vs.frameObserver, vs.localStatsListener, vs.roomStatsListener, vs.micSeatListener),
            listOf(e.statusListener, e.sdkDataListener, e.frameObserver, api.localStatsListener, api.roomStatsListener, api.micSeatListener))
        assertTrue(e.bound && e.prepared && e.videoStarted && e.capturing)
        assertEquals(listOf<Any>(101L, 1001L, 1001L, 400, 0), listOf(e.sid, e.joinUid, e.uid, e.timeout, e.joinCount))
        assertEquals("[127.0.0.1:40101]", e.proxies.toString())
        assertEquals(MediaLibLoader.libInfo(), e.libInfo)
        assertEquals(3, e.liveType)
        // A plain join must raise no error, no kick and no first-frame callback.
        assertTrue(got.isEmpty())
    }

    @Test
    fun leaveRejoinPkAndReleaseReachTheEngine() {
        // Switching before any join moves the service to index 1.
        vs.switchCamera()
        status(5003)
        // A leave without a join, with no settle after it, leaves the camera index and the connect
        // state as they were.
        cm.leaveChannel()
        assertEquals(listOf(1, VS_CONNECTED), listOf(vs.cameraIndex, vs.connectState))
        join()
        vs.switchCamera()
        cm.leaveChannel()
        settle()
        assertEquals(listOf(0, VS_DISCONNECTED), listOf(vs.cameraIndex, vs.connectState))
        assertFalse(api.inChannel() || e.capturing || e.bound)
        join()
        val res = JoinChannelRes().apply { uid = 1002; ipList = listOf(IpInfo("127.0.0.1", 40109)) }
        // A second join through the service itself: the 3000 passed here is expected to come out
        // as a 1500 timeout, half of it, with the counter reading 1 where a first join left 0.
        vs.joinChannel(ChannelJoinParams(109, res, byteArrayOf(), 3000, null))
        assertEquals(listOf<Any>(1, 109L, 1002L, 1500, "[127.0.0.1:40109]"), listOf(e.joinCount, e.sid, e.uid, e.timeout, "${e.proxies}"))
        // Two rounds: the first ends with leavePKChannel and the second with release, and both
        // must clear the PK session.
        repeat(2) {
            cm.joinPKChannel("token", "pk", "", 0L, joined)
            settle()
            // PK session 102 and uid 5002 come back from the LBS for channel "pk"; the 0L uid
            // passed in is not what the engine gets.
            assertEquals(listOf(102L, 5002L, 0, PlayerRole.UserInteractive, -1), listOf(e.pkSid, e.pkUid, e.liveType, e.playerRole, e.seatId))
            assertEquals("[127.0.0.1:40102]", e.pkProxies.toString())
            if (it == 0) cm.leavePKChannel() else cm.release()
            assertEquals(0L, e.pkSid)
        }
        // Release must also stop capture and unbind, not only end the PK session.
        assertFalse(e.capturing || e.bound)
    }

    @Test
    fun connectStatusesTrackStateAndTellListeners() {
        val told = ArrayList<Boolean>()
        vs.addVideoConfigListener(object : VideoConfigListener {
            override fun onConnectionChanged(connected: Boolean) { told += connected }
        })
        // Eleven statuses but ten expected events, so one of them reports no state. 5010 is
        // expected to read by context: reconnecting after a connect, connecting after the 5004
        // disconnect.
        status(5003, 5010, 5004, 5010, 6004, 12001, 5010, 9000, 9001, 5010, 5005)
        val states = listOf(VS_CONNECTED, VS_RECONNECTING, VS_DISCONNECTED, VS_CONNECTING, VS_CONNECTED,
            VS_CONNECTFAILED, VS_RECONNECTING, VS_P2PCONNECTED, VS_P2PDISCONNECTED, VS_RECONNECTING)
        assertEquals(states.map { "StatsEvent(20, {stat=$it})" }, events("20, {stat"))
        // told must be exactly true, false, true, so the config listener is not called on every
        // state event.
        assertEquals(listOf(true, false, true), told)
    }

    @Test
    fun cameraErrorKickRegetAndIpReports() {
        join()
        // The emptied proxy list is expected to be refilled with the LBS address by one of the
        // statuses that follow.
        e.proxies = emptyList()
        // These four statuses are expected to surface, in order, as local video state 2, error
        // -14, local state 1 and a kick.
        status(5007, 5020, 19001, 5011)
        // Here the parameter matters: 16001 and 16002 log event 21 as connected and as not
        // connected, carrying 42 and 43 as ip.
        e.statusListener.apply { onVideoStatusChange(16001, 42L); onVideoStatusChange(16002, 43L) }
        settle()
        assertEquals(listOf("local 2", "error -14", "local 1", "kicked"), got)
        assertEquals("[127.0.0.1:40101]", e.proxies.toString())
        // Neither update applies: one names session 0, not the joined 101, and the other has no
        // list, so the proxies stay as they were.
        vs.updateProxies(0L, listOf(IpInfo("127.0.0.2", 1)))
        vs.updateProxies(101L, null)
        assertEquals("[127.0.0.1:40101]", e.proxies.toString())
        assertEquals(listOf("StatsEvent(21, {isConnected=true, ip=42})", "StatsEvent(21, {isConnected=false, ip=43})"), events("21"))
    }

    @Test
    fun firstPacketAndFrameStatusesReportElapsedOnly() {
        join()
        // Together with join's 800 ms, the clock now stands 1500 ms after the join, which every
        // callback below reports.
        ShadowSystemClock.advanceBy(Duration.ofMillis(700))
        // Clearing the log limits the final event-20 check to what these statuses log.
        ShadowLog.clear()
        val l = e.statusListener
        l.onVideoStatusChange(6003, 7L)
        l.onVideoStatusChange(6005)
        l.onVideoStatusChange(5022, 7L, 0L)
        // The two-long form is expected as frame 7 7 1, with p1 used as both uid and width; the
        // array form reads uid, width and height in order.
        l.onVideoStatusChange(5002, 7L, 1L)
        l.onVideoStatusChange(5002, longArrayOf(7, 101, 1))
        // An array shorter than three is expected to report uid, width and height all as 0.
        l.onVideoStatusChange(5002, longArrayOf(7, 101))
        settle()
        assertEquals(listOf("sent 1500", "pkg 7", "decoded 7 1500", "frame 7 7 1 1500", "frame 7 101 1 1500",
            "frame 0 0 0 1500"), got)
        assertEquals(VS_CONNECTED, vs.connectState)
        assertTrue(events("20").isEmpty())
    }

    @Test
    fun userListAnswersAndMicTimeout() {
        join()
        val heard = ArrayList<String>()
        val query = object : OnChannelUsersCallback {
            override fun onSuccess(u: LongArray) { heard += u.joinToString() }
            override fun onFailed(c: Int) { heard += "failed $c" }
        }
        cm.addChannelCallback(object : IChannelCallback {
            override fun onMicUserError(error: Long) { heard += "mic $error" }
        })
        // With the thread running, the first query answers with the only user, 1001.
        cm.queryChannelUsers(0, query)
        settle()
        val internal = shadowOf(InternalThreads.handler().looper)
        // Pausing queues the failure status, the second query and the mic status in that order,
        // and settle then runs them. The query is expected to fail with 18005, and 18004 reaches
        // the channel callback as a mic error.
        internal.pause()
        e.statusListener.onVideoStatusChange(18005, longArrayOf())
        cm.queryChannelUsers(0, query)
        e.statusListener.onVideoStatusChange(18004, longArrayOf())
        settle()
        // Unpaused so the internal looper runs on its own again after the assertions.
        internal.unPause()
        assertEquals(listOf("1001", "failed 18005", "mic 18004"), heard)
    }

    @Test
    fun engineSeatsAndEnableMicResultsReachMicConnector() {
        join()
        // The joining user is the first entry, keyed by its uid, with mic number 0.
        assertEquals(listOf("demo", 101L, 0), cm.channelUser!![1001L]!!.let { listOf(it.channelName, it.sid, it.micNum) })
        // A seat update for the joined session replaces the whole map: 1001 is gone, and seat 77
        // is copied field by field after the channel name and the sid.
        api.micSeatListener.onMicSeatsUpdate(VsMicSeats(101, 9, listOf(VsMicSeat(77, 2, true, false, 5, "x"))))
        settle()
        assertEquals(mapOf(77L to ChannelMicUser("demo", 101, 77, 2, true, false, 5, "x")), cm.channelUser)
        // An enable-mic answer also replaces the map wholesale, leaving only 88.
        api.micSeatListener.onEnableMicRes(VsEnableMicRes(101, 1, 200, 10, listOf(VsMicSeat(88, 1, false, false, 6, ""))))
        settle()
        assertEquals(setOf(88L), cm.channelUser!!.keys)
    }

    @Test
    fun cameraIndexSwitchTorchMirrorOrientationAndPreview() {
        // Index 0 is the front camera and has no torch; index 1, the back camera, has one.
        assertTrue(vs.isFrontCamera())
        assertFalse(vs.isCameraTorchSupported())
        vs.switchCamera()
        assertEquals(listOf(1, false, true), listOf(e.cameraIndex, vs.isFrontCamera(), vs.isCameraTorchSupported()))
        vs.setCameraTorchOn(true)
        assertTrue(e.torchOn)
        // With two cameras, a second switch wraps back to 0.
        vs.switchCamera()
        assertEquals(0, e.cameraIndex)
        for ((mode, mirror) in listOf(1 to true, 0 to true, 2 to false, 3 to false)) {
            vs.setLocalVideoMirrorMode(mode)
            assertEquals(mirror, e.frontMirror)
        }
        vs.setLocalVideoOrientation(AestronOrientation.LANDSCAPE)
        assertEquals(AestronOrientation.LANDSCAPE, e.captureOrientation)
        vs.stopPreview()
        assertFalse(e.capturing)
        vs.startPreview()
        assertTrue(e.capturing)
        // Once the shared preview flag is off, startPreview must not restart capture.
        av.mediaSdkState.previewOn = false
        vs.stopPreview()
        vs.startPreview()
        assertFalse(e.capturing)
        // A preferred index of 1 makes a fresh context open camera 1 straight away.
        CameraConfig.preferred = 1
        make()
        assertEquals(1, e.cameraIndex)
        // With a single back camera at 0, switching has nowhere to go, and both the service and
        // the engine stay at 0.
        ShadowCamera.clearCameraInfo()
        camera(0, CameraInfo.CAMERA_FACING_BACK)
        CameraConfig.preferred = -1
        make()
        vs.switchCamera()
        assertEquals(listOf(0, 0), listOf(vs.cameraIndex, e.cameraIndex))
    }

    /**
     * The callback is built inside this function so that no local in the test keeps it reachable;
     * only whatever the service keeps still refers to it.
     */
    private fun weakSideCallback(): WeakReference<Any> {
        val cb = object : BigoMediaSideCallback {
            override fun onRecvMediaSideInfo(t: Long, b: ByteBuffer?, n: Int) { got += "side $t" }
        }
        vs.setMediaSideCallback(cb)
        return WeakReference(cb)
    }

    @Test
    fun renderInfoBeautyRatesWatermarkAndSideInfo() {
        // Seat 1's info has no width or height, so only seat 2 is expected in the engine's layout,
        // while seatUids keeps both.
        vs.setupVideoRenderInfo(mapOf(2 to VideoRenderInfo(5, 0, 0, 360, 640), 1 to VideoRenderInfo(6)), 720, 1280)
        assertEquals(mapOf(2 to 5L, 1 to 6L), vs.seatUids)
        assertEquals(listOf(2, 720, 1280), listOf(*e.interactiveUids.keys.toTypedArray(), e.outputWidth, e.outputHeight))
        vs.setBeautifyBigEye(3)
        vs.setBeautifyThinFace(4)
        vs.setSticker("s")
        vs.enableVenusEngine("k")
        vs.setBeautifyFilter("f", 5)
        assertEquals(listOf(3, 4, "s", "k", "f"), listOf(e.bigEye, e.thinFace, e.sticker, e.venusKey, e.filter))
        // An empty sticker name clears the sticker rather than setting it.
        vs.setSticker("")
        assertNull(e.sticker)
        // The second, empty array must not overwrite the 400 from the first.
        for (rate in listOf(intArrayOf(400), intArrayOf())) vs.setVideoRateArrays(rate, null, null, null, null, null, null)
        assertEquals(400, e.rateArrays[0][0])
        vs.setWatermark(WatermarkOptions("w", 1, 2, 3, 4))
        assertEquals(listOf(1, 2, 3, 4), e.watermarkRect.toList())
        // A null options object clears the watermark.
        vs.setWatermark(null)
        assertNull(e.watermarkUrl)
        val buf = ByteBuffer.allocate(1)
        vs.sendMediaSideInfo(buf)
        assertSame(buf, e.sideInfo)
        val ref = weakSideCallback()
        e.mediaSideCallback.onRecvMediaSideInfo(3, buf, 1)
        // Several GC passes give the weak reference time to clear; after that the service must not
        // deliver side info 4, so got holds only side 3.
        repeat(3) { System.gc() }
        assertNull(ref.get())
        e.mediaSideCallback.onRecvMediaSideInfo(4, buf, 1)
        assertEquals(listOf("side 3"), got)
    }

    @Test
    fun clientRoleSetsPlayerRoleCaptureAndLivePolicy() {
        // The live policy is expected only for role 0 without no-delay mode, and capture only for
        // role 1 while the preview flag is on.
        join(0)
        assertEquals(listOf(PlayerRole.User, false, true), listOf(e.playerRole, e.capturing, e.livePolicy))
        cm.setClientRole(1)
        assertEquals(listOf(PlayerRole.UserInteractive, true, false), listOf(e.playerRole, e.capturing, e.livePolicy))
        // With no-delay mode on, role 0 is expected to drop the live policy.
        av.clientConfig.appConfig.mEnableNoDelayMode = true
        cm.setClientRole(0)
        assertEquals(listOf(PlayerRole.User, false, false), listOf(e.playerRole, e.capturing, e.livePolicy))
        av.mediaSdkState.previewOn = false
        cm.setClientRole(1)
        assertFalse(e.capturing)
    }

    @Test
    fun maxEncodeParamsFallBackToDefaultAnd540pOnLowEnd() {
        // With the CPU speed unreadable, the requested 6 is kept as it is and the resolution
        // setting is marked true.
        vs.setAllVideoMaxEncodeParams(6, 2)
        assertEquals(listOf(6, 2, 6, true), listOf(e.maxEncodeType, e.maxEncodeVideoType, e.resolutionType,
            e.settings["setConfigResolutionType"]))
        // 1,000,000 kHz counts as low end: a request for 9 is expected to drop to 5,
        // Resolution_1User_540p.
        cpu(1000000)
        make()
        vs.setAllVideoMaxEncodeParams(9, 1)
        assertEquals(5, e.maxEncodeType)
        // One kHz more, and requests for 6, 3 and 9 all come out as 6, Resolution_1User_high.
        cpu(1000001)
        make()
        for (type in listOf(6, 3, 9)) {
            vs.setAllVideoMaxEncodeParams(type, 1)
            assertEquals(6, e.maxEncodeType)
        }
    }

    @Test
    fun statsReportLocalRatesAndRemoteDecodeFigures() {
        join()
        // Set after the join, this still shows in the report as "VideoConfig: 7-8".
        vs.setVideoConfigs(mapOf(7 to 8))
        // Seat 2's uid 77 is what the report lists as Mic2, with its decode size and play rate.
        vs.setupVideoRenderInfo(mapOf(1 to VideoRenderInfo(1001, 0, 0, 9, 9), 2 to VideoRenderInfo(77, 0, 0, 9, 9)), 720, 1280)
        e.apply { cameraOpenWidth = 640; cameraOpenHeight = 480; remoteWidth = 320; remoteHeight = 240 }
        e.apply { playFrameRates[77L] = 15; readCodeRate = 100; writeCodeRate = 200 }
        // Moves the clock by ms, sets the engine's running counts, and returns the rate line of a
        // fresh report.
        fun rates(ms: Long, capture: Int, encode: Int): String {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
            e.cameraCapCount = capture
            e.encodeCount = encode
            return vs.getStatsReport().lines().first { it.startsWith("captureFrameRate") }
        }
        // The first report sets the baseline: 300 captured and 300 encoded at time 0.
        rates(0, 300, 300)
        // Only 500 ms later, no rate is computed and the baseline stays put, so both read 0.
        assertEquals("captureFrameRate: 0 encodeFrameRate: 0", rates(500, 330, 310))
        // 1500 ms after the baseline: (330-300)/1.5 = 20 captured and (315-300)/1.5 = 10 encoded
        // per second.
        assertEquals("captureFrameRate: 20 encodeFrameRate: 10", rates(1000, 330, 315))
        // The capture count fell from 330 to 10, so the last capture rate of 20 is kept and 10
        // becomes the new baseline; encoding gives (335-315)/1 = 20.
        assertEquals("captureFrameRate: 20 encodeFrameRate: 20", rates(1000, 10, 335))
        // From the new baseline: (40-10)/1 = 30 captured, and no new encodes, so 0.
        assertEquals("captureFrameRate: 30 encodeFrameRate: 0", rates(1000, 40, 335))
        val report = vs.getStatsReport()
        assertTrue(report.contains("captureWidth: 640 captureHeight: 480\n"))
        assertTrue(report.contains("Mic2 , 77\ndecWidth: 320 decHieght: 240 PlayFrameRate: 15\n"))
        assertTrue(report.contains("VideoConfig: 7-8"))
        assertEquals(mapOf("videoReadKbps" to 100, "videoWriteKbps" to 200), vs.getStatsMap())
    }
}
