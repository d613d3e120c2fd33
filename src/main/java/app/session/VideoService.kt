/*
 * Wraps a native video engine behind VideoServiceApi for multi-user conference rooms, turning
 * channel, PK, camera, beauty and rendering requests into engine calls. The constructor creates
 * the engine and picks a camera. init() then applies the stored configs, codec and network
 * settings and registers this object and its listeners, and start() binds the engine. After that,
 * joinChannel either prepares the first session or rejoins one. Engine status callbacks are mostly
 * posted to the InternalThreads handler, where they update connectState, emit statistics events
 * and reach avContext callbacks. Shared mutable state includes started, cameraIndex,
 * resolutionType, seatUids and videoConfigs, the last guarded by its own monitor.
 */
package app.session

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager

import com.polly.mobile.mediasdk.IPInfo
import com.polly.mobile.util.AppSubType
import com.polly.mobile.util.AppType
import com.polly.mobile.util.CPUFeatures
import com.polly.mobile.util.PlayerRole
import com.polly.mobile.util.SessionType
import com.polly.mobile.videosdk.AestronOrientation
import com.polly.mobile.videosdk.AestronVideoFrameParam
import com.polly.mobile.videosdk.InteractiveUserInfo
import com.polly.mobile.videosdk.OnLocalVideoStatsListener
import com.polly.mobile.videosdk.OnVideoRoomStatsListener
import com.polly.mobile.videosdk.OnVsMicSeatChangeListener
import com.polly.mobile.videosdk.VideoChannelInfo
import com.polly.mobile.videosdk.VideoCrossPlatformApi
import com.polly.mobile.videosdk.VsEnableMicRes
import com.polly.mobile.videosdk.VsMicSeats
import com.polly.mobile.videosdk.YYVideo
import com.polly.mobile.videosdk.YYVideoInterface

import java.io.OutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.callback.BigoBeautifyDrawFrameCallback
import sg.bigo.opensdk.api.callback.BigoMediaSideCallback
import sg.bigo.opensdk.api.impl.ChannelManager
import sg.bigo.opensdk.api.impl.Constants
import sg.bigo.opensdk.api.impl.EntityTransverter
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener
import sg.bigo.opensdk.api.struct.ChannelMicUser
import sg.bigo.opensdk.api.struct.VideoRenderInfo
import sg.bigo.opensdk.api.struct.WatermarkOptions
import sg.bigo.opensdk.libreport.biz.LiveConnectState
import sg.bigo.opensdk.rtm.IpInfo
import sg.bigo.opensdk.utils.Log
import sg.bigo.opensdk.utils.PrintUtils
import sg.bigo.opensdk.utils.VideoEncoderConfiguration.VideoResolutionConfigType

import app.core.media.BuildFlags
import app.core.media.util.CameraConfig
import media.sdk.core.util.InternalThreads
import app.core.media.util.OperatorHelper
import statistics.core.report.event.model.IdStatsEvent
import statistics.core.report.event.model.StatsEvent
import media.sdk.core.lbs.client.ChannelJoinParams
import media.sdk.core.lbs.client.PkJoinParams
import lib.av.kit.beauty.face.FaceNumCallback
import lib.av.kit.loader.MediaLibLoader

/**
 * Serves as the VideoServiceApi implementation and also as the engine's SDK data listener and
 * video status listener; the listener registration happens in init(), not in the constructor.
 */
class VideoService(
    context: Context,
    val avContext: IAVContext,
    val roleConfig: MediaSdkState
): VideoServiceApi, YYVideoInterface.SdkDataListener, YYVideo.OnVideoStatusListener {

   
    var context: Context
    val videoEngine: YYVideo

    /**
     * camera index used for capture.
     */
    var cameraIndex = -1

    /**
     * running mark
     */
    var started = false

    /**
     * listeners notified on network connection changes
     */
    val videoConfigListeners = HashSet<VideoConfigListener>()

    /**
     * encode FPS stats
     */
    val encodeStats = RateTracker()

    /**
     * capture FPS stats.
     */
    val captureStats = RateTracker()

    /**
     * current connect state.
     */
    var connectState = LiveConnectState.VS_DISCONNECTED

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block runs
     * before fields declared further down (videoConfigs, resolutionType, seatUids, the listeners)
     * are set. It only reads appType, whose getter has no backing field. The preferred camera
     * index is used unless it is -1, in which case the default index is taken.
     */
    init {
        this.context = context.applicationContext
        videoEngine = YYVideo(context, appType, false)
        videoEngine.setSessionType(SessionType.Room)
        videoEngine.setAppSubType(AppSubType.MultiConferenceParty)
        cameraIndex =
            if (CameraConfig.preferredIndex() != -1) CameraConfig.preferredIndex() else CameraConfig.defaultIndex()
        Log.i(TAG, "VideoService create, with cameraIndex: $cameraIndex")
    }

    /**
     * Must run after construction and before start(). videoConfigs are pushed to the engine only
     * here, so maps given to setVideoConfigs after this call are stored but not applied until
     * init() runs again.
     */
    override fun init() {
        if (Constants.DEBUG_ENABLED) videoEngine.initLog()
        val enabledConsole = Constants.DEBUG_ENABLED
        val level = if (enabledConsole) 3 else -1
        videoEngine.enableDebug(enabledConsole, level)
        videoEngine.setLogHandler(LogHandlerFactory.create())
        // The map is copied into two parallel arrays under its lock so keys[i] pairs with
        // values[i]; for example {3=1, 7=0} becomes keys [3,7] and values [1,0], in HashMap
        // iteration order. An empty map skips setConfigs entirely.
        synchronized(videoConfigs) {
            val size = videoConfigs.size
            if (size > 0) {
                var idx = 0
                val keys = IntArray(size)
                val values = IntArray(size)
                for (key in videoConfigs.keys) {
                    keys[idx] = key
                    values[idx] = videoConfigs[key]!!
                    idx++
                }
                videoEngine.setConfigs(keys, values)
            }
        }

        videoEngine.setAppType(appType, AppSubType.MultiConferenceParty)
        // Broadcasters start as interactive players and everyone else as a plain user;
        // setClientRole can switch this later.
        val role = if (roleConfig.isBroadcaster) PlayerRole.UserInteractive else PlayerRole.User
        videoEngine.setPlayerRole(role)

        // video setting
        YYVideoInterface.setProxy(false, 0, 0.toShort())
        // video setting
        videoEngine.setFixGameOrientation(true)
        videoEngine.enableCamera2API(false)
        videoEngine.initHardwareCodec()
        // The flags are inverted: when the app config does not support the hardware decoder or
        // encoder, the engine is told to force it off.
        videoEngine.setHWDocederForceDisable(!avContext.clientConfig.appConfig.mSupportHardwareDecoder)
        videoEngine.setHWEncoderForceDisable(!avContext.clientConfig.appConfig.mSupportHardwareEncoder)
        // The initial code rate of 400000 lies inside the range set here, and the initial frame
        // rate is 8.
        videoEngine.setCodeRateRange(1000, 1000000)
        videoEngine.setInitCodeRate(400000)
        videoEngine.setInitFrameRate(8)
        videoEngine.setPeerDecoderCfg(0)
        videoEngine.enableP2pInServer(false)
        videoEngine.enableFecVideo(false)
        videoEngine.enableVideoP2pModify(false)
        videoEngine.enableVideoDataWithAck(false)
        videoEngine.remoteVideoIsClosed(false)
        videoEngine.enableGroup(true)
        videoEngine.setIsCaller(false)
        videoEngine.setCallAccepted(true)
        videoEngine.enableCongestionControl(true)
        videoEngine.enableModifiedCongestionControl(true)
        videoEngine.setPeerSupportNewAlgo(false)
        videoEngine.setPeerSupportLongGop(false)
        videoEngine.enableVideoInterleave(false)

        // set to camera index
        videoEngine.setCameraIndex(cameraIndex)
        videoEngine.setSdkDataListener(this)
        videoEngine.setVideoStatusListener(this)
        videoEngine.setUid(0)
        videoEngine.setCountry(OperatorHelper.country(context))
        var networkOperator = ""
        // The operator lookup holds the OperatorHelper class lock. If getSystemService or the cast
        // throws, the stack trace is printed and networkOperator keeps its initial empty value.
        synchronized(OperatorHelper::class.java) {
            try {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                networkOperator = telephonyManager.networkOperator
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        videoEngine.setOperator(networkOperator, 1)
        // These listeners are property initializers declared further down; they are already set
        // here because all initializers finish during construction, before init() can be called.
        videoEngine.setVideoFrameObserver(frameObserver)
        VideoCrossPlatformApi.instance().setLocalVideoStatsListener(localStatsListener)
        VideoCrossPlatformApi.instance().setVideoRoomStatsListener(roomStatsListener)
        // Broadcasters use resolutionType, which is defaultResolution unless
        // setAllVideoMaxEncodeParams changed it, and resume capture only when previewOn is set.
        // Audience members always get the fixed 360p ratio type.
        if (roleConfig.isBroadcaster) {
            videoEngine.setConfigResolutionType(resolutionType)
            if (roleConfig.previewOn) {
                videoEngine.resumeCapture()
            }
        } else {
            videoEngine.setConfigResolutionType(VideoResolutionConfigType.Resolution_1to2_ratio9to8_360p.value)
        }

        Log
            .i(TAG, "VideoService preapre livemode -> true, isBroadcaster -> ${roleConfig.isBroadcaster}")
    }

    /**
     * Tears down in a fixed order: leave any PK channel, pause capture, reset render mode and
     * orientation, then unbind. An engine exception in the middle steps is logged, and started is
     * cleared either way, so the next joinChannel goes through startVideo again.
     */
    override fun release() {
        // pkChannel is read under the roleConfig lock, and the engine call happens after the lock
        // is released, so the lock is not held during native work.
        val pk = synchronized(roleConfig) {
            roleConfig.pkChannel
        }
        if (pk != null) {
            videoEngine.leavePKChannel(pk.pkSid)
        }

        try {
            videoEngine.pauseCapture()
            videoEngine.setShowViewRenderMode(YYVideo.RenderMode.CENTER_CROP)
            videoEngine.setDisplayOrientation(YYVideo.Orientation.PORTRAIT)
            videoEngine.unbindForResident()
        } catch (e: Exception) {
            Log
                .w(TAG, "VideoService unPrepare stop video failed", e)
        }
        started = false
        Log.i(TAG, "VideoService unPrepare")
    }

    /**
     * Binds the engine and registers the mic seat listener. Console debug output is switched off
     * after binding, even if init() enabled it.
     */
    override fun start(): Boolean {
        Log.i(TAG, "VideoService bindService.")
        videoEngine.bind()
        VideoCrossPlatformApi.instance().setMicSeatChangeListener(micSeatListener)
        videoEngine.enableDebug(false, -1)
        return true
    }

    /**
     * The first successful join goes through startVideo. Once started is true, later joins use
     * rejoinChannel. The preview uid is updated before either path.
     */
    override fun joinChannel(params: ChannelJoinParams): Boolean {
        VideoCrossPlatformApi.instance().preSetJoinChannelInfo(VideoChannelInfo(params.channelInfo))
        val previewUid = params.res.previewUid
        videoEngine.updatePreviewUid(previewUid)
        val suc = if (!started) startVideo(params) else rejoinChannel(params)
        // A failed rejoin does not clear started: true stays true, and false becomes true only on
        // success.
        started = suc || started
        Log.i(TAG, "VideoService start suc -> $suc")
        return suc
    }

    /**
     * Does nothing unless a join has succeeded. A recorded PK channel with pkSid 0 is not left.
     */
    override fun leaveChannel() {
        Log.i(TAG, "VideoService stop mStarted -> $started")
        if (!started) {
            return
        }
        val pk = synchronized(roleConfig) {
            roleConfig.pkChannel
        }
        if (pk != null && pk.pkSid != 0L) {
            videoEngine.leavePKChannel(pk.pkSid)
        }
        videoEngine.EnableFaceBeautify(false)
        connectState = LiveConnectState.VS_DISCONNECTED
        // After leaving, the camera for the next session is reset to the front camera when one
        // exists, otherwise to the back camera.
        CameraConfig.refresh()
        cameraIndex = if (CameraConfig.frontIndex != -1) {
            CameraConfig.refresh()
            CameraConfig.frontIndex
        } else {
            CameraConfig.refresh()
            CameraConfig.backIndex
        }
        videoEngine.clearBlackFrameStat()
        videoEngine.leaveChannel()
    }

    /**
     * The join timestamp, live type 0 and the interactive role with seat -1 are set before
     * joinPKChannel. That call receives the PK sid twice: once as a Long and once converted with
     * toInt, which keeps only the low 32 bits.
     */
    override fun joinPkChannel(params: PkJoinParams) {
        Log.i(
            TAG,
            "VideoService startPk pkSid -> " + params.pkSid + ", pkUid -> " + params.pkUid
        )
        videoEngine.setJoinPKChannelTs(params.joinRes.joinTs)
        videoEngine.setLiveType(0)
        videoEngine.setPlayerRoleAndSeatId(PlayerRole.UserInteractive, -1)
        val joinRes = params.joinRes
        videoEngine.joinPKChannel(
            params.pkSid,
            params.pkUid,
            joinRes.uid,
            joinRes.payloadType,
            EntityTransverter.toIpInfoList(joinRes.ipList),
            null,
            params.pkSid.toInt(),
            0
        )
    }

    /**
     * Leaves only when a PK channel is recorded and its pkSid is non-zero.
     */
    override fun leavePkChannel() {
        val pk = synchronized(roleConfig) {
            roleConfig.pkChannel
        }
        if (pk != null && pk.pkSid != 0L) {
            Log.i(TAG, "VideoService stopPk pkSid -> " + pk.pkSid)
            videoEngine.leavePKChannel(pk.pkSid)
        }
    }

    override fun sendMediaSideInfo(byteBuffer: ByteBuffer?) {
        videoEngine.sendMediaSideInfo(byteBuffer)
    }

    override fun setMediaSideCallback(adapter: BigoMediaSideCallback?) {
        Log.i(TAG, "setBigoMediaSideCallback")
        // A null adapter clears the engine's callback. Otherwise the caller's callback is wrapped,
        // so the engine holds it only weakly.
        val callbackAdapter = if (adapter == null) null else MediaSideCallbackAdapter(adapter)
        videoEngine.setMediaSideCallback(callbackAdapter)
    }

    /**
     * Role 1 makes this client an interactive player that captures only while previewOn is set,
     * and it disables the multi-conference live policy. Any other value makes it a plain user with
     * capture paused, and it enables the policy unless the app config's no-delay mode is on.
     */
    override fun setClientRole(role: Int) {
        Log.i(TAG, "VideoService markClientRole role -> $role")
        if (role == 1) {
            videoEngine.muteVideo(false)
            videoEngine.setPlayerRole(PlayerRole.UserInteractive)
            if (roleConfig.previewOn) videoEngine.resumeCapture() else videoEngine.pauseCapture()
            videoEngine.enableMultiConferenceLivePolicy(false)
        } else {
            videoEngine.muteVideo(false)
            videoEngine.setPlayerRole(PlayerRole.User)
            videoEngine.pauseCapture()
            videoEngine.enableMultiConferenceLivePolicy(!avContext.clientConfig.appConfig.mEnableNoDelayMode)
        }
    }

    override fun enableMic(sid: Long, enable: Boolean, micNum: Int) {
        // The extra info is looked up per sid in ChannelManager; a missing entry sends an empty
        // string.
        val extraInfo = ChannelManager.sChannelExtraInfos[sid] ?: ""
        Log
            .i(
                TAG,
                "enableMic: $sid,enable: $enable,micNum: $micNum,extraInfo: $extraInfo"
            )
        videoEngine.enableMic(sid, enable, micNum, extraInfo)
    }

    override fun queryChannelUserList(sid: Long, pageIdx: Int) {
        Log.i(TAG, "queryChannelUserList: $sid,pageIdx: $pageIdx")
        videoEngine.getRoomUserList(sid, pageIdx)
    }

    override fun updateProxies(sid: Long, ipInfoList: List<IpInfo>?) {
        Log.i(TAG, "VideoService onRegetChannelRes sid -> $sid")
        // A null list or a zero sid is ignored without contacting the engine.
        if (ipInfoList == null || sid == 0L) {
            return
        }
        val infos = EntityTransverter.toIpInfoList(ipInfoList)
        videoEngine.handleReget(infos, sid, 0)
    }

    override fun setAppId(appId: Int) {
        videoEngine.setAppId(appId)
    }

    override fun setChannelType(type: Int) {
        videoEngine.setLiveType(type)
    }

    override fun setStatId(statId: Int) {
        videoEngine.setStatId(statId)
    }

    override fun attachRendererView(view: GLSurfaceView?) {
        Log.i(TAG, "VideoService attachRendererView. ")
        videoEngine.setShowView(view)
    }

    override fun setBackground(background: Bitmap?, width: Int, height: Int) {
        if (background != null) {
            // The buffer is sized for four bytes per pixel, so a 720x1280 background needs
            // 3,686,400 bytes. copyPixelsToBuffer throws if the bitmap holds more bytes than the
            // buffer. A null bitmap clears the background instead.
            val pixels = ByteArray(width * height * 4)
            background.copyPixelsToBuffer(ByteBuffer.wrap(pixels))
            videoEngine.setBackgroundDisplay(pixels, width, height)
        } else {
            videoEngine.clearBackgroundDisplay()
        }
    }

    override fun addVideoConfigListener(listener: VideoConfigListener?) {
        // Null listeners are skipped. The set ignores a listener that is already present, so each
        // listener is notified once per event.
        if (listener != null) videoConfigListeners.add(listener)
    }

    override fun setupVideoRenderInfo(
        channelSeatMap: Map<Int, VideoRenderInfo>,
        channelOutputWidth: Short,
        channelOutputHeight: Short
    ) {
        val sbVideoRenderInfo = StringBuilder()
        // seatUids is rebuilt from scratch on every call. getStatsReport reads it to decide which
        // seat is the local encoder and which seats are remote decoders.
        seatUids.clear()
        sbVideoRenderInfo
            .append("setupVideoRenderInfo: w -> ")
            .append(channelOutputWidth)
            .append(" h -> ")
            .append(channelOutputHeight)
            .append(" size -> ")
            .append(channelSeatMap.size)
            .append("\n")
        for ((seat, render) in channelSeatMap) {
            sbVideoRenderInfo.append("seat: ").append(seat).append(",canvas: ").append(render)
                .append("\n")
            seatUids[seat] = render.uid
        }
        Log.i(TAG, sbVideoRenderInfo.toString())
        val interInfoMap = LinkedHashMap<Int, InteractiveUserInfo>()
        for ((seat, render) in channelSeatMap) {
            // Seats whose render info does not convert are dropped, so interInfoMap may be smaller
            // than channelSeatMap. The LinkedHashMap keeps the seat order of channelSeatMap's
            // iteration.
            if (EntityTransverter.toInteractiveUserInfo(render) != null) interInfoMap[seat] =
                EntityTransverter.toInteractiveUserInfo(render)!!
        }
        videoEngine.setInteractiveUids(
            interInfoMap,
            channelOutputWidth.toInt(),
            channelOutputHeight.toInt(),
            0L
        )
        // micCount and videoMicCount are only logged; the resolution applied below is the current
        // resolutionType.
        val micCount = avContext.channelManager.channelUser.size
        val videoMicCount = interInfoMap.size
        when (videoMicCount) {
            1, 2 -> VideoResolutionConfigType.Resolution_multiUser_1to2_360p.value
            3, 4 -> VideoResolutionConfigType.Resolution_multiUser_3to4_360p.value
            5, 6 -> VideoResolutionConfigType.Resolution_multiUser_5to6_240p.value
            7, 8, 9 -> VideoResolutionConfigType.Resolution_multiUser_7to9_240p.value
            else -> VideoResolutionConfigType.Resolution_multiUser_7to9_240p.value
        }
        // the per-count value above is not applied; the current resolution is used in both modes
        val resolutionType = if (roleConfig.channelProfile == 0) this.resolutionType else this.resolutionType
        Log
            .i(
                TAG, "updateVideoRate micCount -> $micCount, videoMicCount -> $videoMicCount, " +
                        "type -> $resolutionType"
            )
        videoEngine.setConfigResolutionType(resolutionType)
    }

    override fun startPreview() {
        Log.i(TAG, "VideoService startPreview. ")
        if (roleConfig.previewOn) {
            videoEngine.resumeCapture()
        }
    }

    override fun stopPreview() {
        Log.i(TAG, "VideoService stopPreview. ")
        videoEngine.pauseCapture()
    }

    /**
     * Toggles between the two cameras: from the front index to the back one, and from any other
     * index to the front one. If the target index is -1, the current camera is kept and an error
     * is logged.
     */
    override fun switchCamera() {
        val currentCameraIdx = cameraIndex
        CameraConfig.refresh()
        val nextCameraIdx: Int
        if (currentCameraIdx == CameraConfig.frontIndex) {
            CameraConfig.refresh()
            nextCameraIdx = CameraConfig.backIndex
        } else {
            CameraConfig.refresh()
            nextCameraIdx = CameraConfig.frontIndex
        }
        if (nextCameraIdx != -1) {
            cameraIndex = nextCameraIdx
            videoEngine.switchCamera(cameraIndex)
            Log.i(TAG, "VideoService switchCamera -> " + cameraIndex)
        } else {
            Log
                .e(TAG, "VideoService get swtich camera idx error, maybe there is only one camera")
        }
    }

    /**
     * Both the engine's general video mute and its local stream mute are set to the same value.
     */
    override fun muteLocalVideoStream(mute: Boolean) {
        videoEngine.muteVideo(mute)
        videoEngine.muteLocalVideoStream(mute)
    }

    override fun muteAllRemoteVideoStreams(mute: Boolean) {
        videoEngine.muteAllRemoteVideoStreams(mute)
    }

    override fun muteRemoteVideoStream(uid: Long, mute: Boolean) {
        Log.i(TAG, "VideoService muteRemoteVideoStream uid -> $uid, muted -> $mute")
        videoEngine.muteRemoteVideoStream(uid, mute)
    }

    override fun setDefaultMuteAllRemoteVideoStreams(mute: Boolean) {
        Log.i(TAG, "VideoService setDefaultMuteAllRemoteVideoStreams muted -> $mute")
        videoEngine.setDefaultMuteAllRemoteVideoStreams(mute)
    }

    override fun setLocalVideoMirrorMode(mirrorMode: Int) {
        Log.i(TAG, "VideoService setLocalVideoMirrorMode mode -> $mirrorMode")
        // Mode 1 turns front-camera mirroring on and mode 2 turns it off; any other value leaves
        // the current setting untouched.
        if (mirrorMode == 1) {
            videoEngine.enableFrontCameraMirrorImage(true)
        } else if (mirrorMode == 2) {
            videoEngine.enableFrontCameraMirrorImage(false)
        }
    }

    override fun setLocalVideoOrientation(orientation: AestronOrientation?) {
        Log.i(TAG, "VideoService setLocalVideoOrientation orientation -> $orientation")
        // The capture orientation is applied together with the current resolutionType, so it
        // follows whatever setAllVideoMaxEncodeParams last chose.
        videoEngine.setVideoCaptureOrientation(this.resolutionType, orientation)
    }

    override fun setShowViewRenderMode(renderMode: Int) {
        videoEngine.setShowViewRenderMode(YYVideo.RenderMode.valueOf(renderMode))
    }

    override fun enableBeautyMode(enable: Boolean) {
        videoEngine.EnableFaceBeautify(enable)
    }

    override fun setBeautifyStrength(level: Int) {
        videoEngine.setBeautifyStrength(level)
    }

    override fun setVideoRateArrays(
        coderate: IntArray?,
        w: IntArray?,
        h: IntArray?,
        l: IntArray?,
        s: IntArray?,
        v: IntArray?,
        streamidx: IntArray?
    ) {
        // The whole call is skipped when coderate is null or empty; the other arrays are passed
        // through unchecked.
        if (coderate == null || coderate.size <= 0) {
            return
        }
        videoEngine.setVideoInfoList2(coderate, w, h, l, s, v, streamidx)
    }

    /**
     * Replaces the stored map wholesale rather than merging into it. The values reach the engine
     * only in init().
     */
    override fun setVideoConfigs(configMap: Map<Int, Int>) {
        synchronized(videoConfigs) {
            videoConfigs.clear()
            videoConfigs.putAll(configMap)
        }
    }

    override fun setOnVideoPlaySmoothStatusListener(listener: VideoPlaySmoothStatusListener?) {
        videoEngine.setOnVideoPlaySmoothStatusListener(listener)
    }

    override fun getVideoPlaySmoothStatus(): Boolean {
        return videoEngine.videoPlaySmoothStatus
    }

    override fun clearRenderView() {
        videoEngine.clearRenderData()
    }

    override fun snapshot(uid: Int, stream: OutputStream?): Boolean {
        return videoEngine.snapshot(uid, stream)
    }

    override fun insertGlobalRecvUdpPort(uid: Int, recvUdpPort: Long) {
       
    }

    override fun eraseGlobalRecvUdpPort(uid: Int) {
       
    }

    override fun clearGlobalRecvUdpPortMap() {
       
    }

    override fun getGlobalRecvUdpPortMap(): Map<Int, Long> {
        return HashMap()
    }

    override fun isCameraTorchSupported(): Boolean {
        return videoEngine.cameraSupportTorch()
    }

    override fun setCameraTorchOn(on: Boolean) {
        videoEngine.enableTorch(on)
    }

    override fun onVideoStatusChange(status: Int) {
        Log.i(TAG, "VideoService onStatusChange -> status($status)")
        // Unlike the other overloads, this one handles the status on the calling thread. Status
        // 6005 carries this client's own uid as p1; every other status is handled with zeros.
        if (6005 == status) {
            val myUid = avContext.mediaSdkState.uid
            handleStatusEvent(status, myUid, 0)
        } else handleStatusEvent(status, 0, 0)
    }

    override fun onVideoStatusChange(status: Int, p1: Long) {
        val sbuilder = StringBuilder()
        sbuilder
            .append("VideoService onStatusChange -> status(")
            .append(status)
            .append(") param(")
            .append(p1)
            .append(")")
        Log.i(TAG, sbuilder.toString())
        // Handling is posted to the InternalThreads handler, so listener and avContext callbacks
        // run on that thread and not on the engine's.
        InternalThreads.handler().post { handleStatusEvent(status, p1, 0) }
    }

    override fun onVideoStatusChange(status: Int, p1: Long, p2: Long) {
        val sbuilder = StringBuilder()
        sbuilder
            .append("VideoService onStatusChange -> status(")
            .append(status)
            .append(") param(")
            .append(p1)
            .append(") param2(")
            .append(p2)
            .append(")")
        Log.i(TAG, sbuilder.toString())
        InternalThreads.handler().post { handleStatusEvent(status, p1, p2) }
    }

    override fun onVideoStatusChange(
        status: Int,
        vipList: List<IPInfo?>?,
        timeStamp: Long,
        recordSid: Long,
        recordData: ByteArray?,
        recordLen: Int,
        fourCC: Int
    ) {
        // This overload and the next one only log; their statuses never reach handleStatusEvent.
        val builder = StringBuilder()
        builder.append("VideoService onStatusChange -> status($status)")
        builder.append(" timestamp($timeStamp)")
        builder.append(" sid($recordSid)")
        builder.append(" mediaType($recordLen)")
        Log.i(TAG, builder.toString())
    }

    override fun onVideoStatusChange(status: Int, uid: Long, sid: Long, resCode: Short) {
        val builder = StringBuilder()
        builder.append("VideoService onStatusChange -> status($status)")
        builder.append(" uid($uid)")
        builder.append(" sid($sid)")
        builder.append(" resCode($resCode)")
        Log.i(TAG, builder.toString())
    }

    override fun onVideoStatusChange(status: Int, params: LongArray?) {
        val builder = StringBuilder()
        builder.append("VideoService onStatusChange -> status($status)")
        builder.append(" params").append(PrintUtils.toString(params))
        Log.i(TAG, builder.toString())
        // The raw array is passed on unchanged; dispatchStatusWithParams decides how many entries
        // each status needs.
        InternalThreads.handler().post { dispatchStatusWithParams(status, params) }
    }

    /**
     * Builds a multi-line text report from live engine counters. The local encode section appears
     * only when seatUids contains this client's uid, and each other seat adds a remote decode
     * entry.
     */
    override fun getStatsReport(): String {
        val sbuilder = StringBuilder()
        val sbvideoStat = StringBuilder()
        val sbvideoCodec = StringBuilder()
        val sbvideoConfig = StringBuilder()
        val sbother = StringBuilder()

        //show Stats Report
        var encodeCodecType = -1
        var decodeCodecType = -1
        val myUid = avContext.mediaSdkState.uid
        val iterator = seatUids.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val seat = entry.key
            val uid = entry.value
            if (myUid == uid) {
                encodeCodecType = videoEngine.codecType
                // The rate trackers advance only when this report is built. The frame rates shown
                // therefore need two reports at least one second apart before they become
                // non-zero.
                encodeStats.update(videoEngine.encodeCount)
                captureStats.update(videoEngine.cameraCapCount)
                sbvideoCodec.append("captureWidth: ").append(videoEngine.cameraOpenWidth)
                    .append(" captureHeight: ").append(videoEngine.cameraOpenHeight).append("\n")
                sbvideoCodec.append("encodeWidth: ").append(videoEngine.encodeWidth)
                    .append(" encodeHieght: ").append(videoEngine.encodeHeight).append("\n")
                sbvideoCodec.append("codeRate: ").append(videoEngine.codeRate)
                    .append(" CodecType: ").append(videoEngine.codecType)
                    .append(" FrameRate: ").append(videoEngine.frameRate).append("\n")
                sbvideoCodec.append("captureFrameRate: ").append(captureStats.rate.toInt())
                    .append(" encodeFrameRate: ").append(encodeStats.rate.toInt()).append("\n")
                sbvideoCodec.append("encodeCount: ").append(videoEngine.encodeCount).append("\n")
            } else {
                // Each remote seat overwrites decodeCodecType and prints the engine's single
                // remote width and height; only the play frame rate is queried per uid.
                decodeCodecType = videoEngine.deccodeType
                val playFrameRate = videoEngine.getPlayFrameRate(uid)
                sbvideoStat.append("Mic").append(seat).append(" , ").append(uid)
                    .append("\n")
                    .append("decWidth: ").append(videoEngine.remoteWidth)
                    .append(" decHieght: ").append(videoEngine.remoteHeight)
                    .append(" PlayFrameRate: ").append(playFrameRate)
                    .append("\n")
            }
        }

        // A codec type line is omitted while its value is still -1, meaning no matching seat was
        // seen.
        sbother.append(if (encodeCodecType != -1) "codecType: $encodeCodecType\n" else "")
            .append(if (decodeCodecType != -1) "decodecType: $decodeCodecType\n" else "")
        // The config section is built under the same lock that setVideoConfigs uses, so it never
        // shows a half-replaced map.
        synchronized(videoConfigs) {
            if (!videoConfigs.isEmpty()) {
                sbvideoConfig.append("VideoConfig: ")
                for ((key, value) in videoConfigs) {
                    sbvideoConfig.append(key).append("-").append(value).append("  ")
                }
                sbvideoConfig.append("\n")
            }
        }
        sbuilder.append("----------Video statistics----------").append("\n")
            .append("VideoDataFlow: ").append("read ").append(videoEngine.readCodeRate)
            .append(" kbps, ").append("write ").append(videoEngine.writeCodeRate)
            .append(" kbps ").append("rtt: ").append(videoEngine.rtt).append("\n")
            .append("LossPkgCount: ").append(videoEngine.lossPackageCount)
            .append(" LossRate: ").append(videoEngine.lossRate).append("\n")
            .append(sbvideoCodec.toString()).append("video bandwidth: ")
            .append(videoEngine.bandwidth).append("\n").append("remote width: ")
            .append(videoEngine.remoteWidth).append(" remote height: ")
            .append(videoEngine.remoteHeight).append("\n")
            .append("send Byte: ").append(videoEngine.bytesSend).append(" recv byte: ")
            .append(videoEngine.bytesRecv).append("\n").append("loss rate: ")
            .append(videoEngine.lossRate).append(" loss rate count: ")
            .append(videoEngine.lossPackageCount).append("\n")
            .append("playFrameRate: ")
            .append(videoEngine.getPlayFrameRate(myUid)).append("\n")
            .append("EncodeOutputDelayed: ")
            .append(videoEngine.mEncodeOutputDelayed)
            .append(" DecodeOutputDelayed: ")
            .append(videoEngine.mDecodeOutputDelayed).append("\n")
            .append("EncodeASMDisabled: ")
            .append(videoEngine.mEncodeASMDisabled).append("\n")
            .append("DecoderConfig: ").append(videoEngine.decoderConfig).append("\n")
            .append("socketType: ").append(videoEngine.socketType).append("\n")
            .append(sbvideoStat.toString()).append(sbother.toString())
            .append(sbvideoConfig.toString())
        return sbuilder.toString()
    }

    override fun getStatsMap(): Map<String, Any>? {
        // Only the read and write code rates are exported, and the returned map is never null.
        val map = HashMap<String, Any>()
        val videoReadKbps = videoEngine.readCodeRate
        val videoWriteKbps = videoEngine.writeCodeRate
        map["videoReadKbps"] = videoReadKbps
        map["videoWriteKbps"] = videoWriteKbps
        return map
    }

    override fun setBeautifyBigEye(bigEye: Int) {
        // Runs only when beauty support is built in; the other facelift argument is passed as -1.
        if (BEAUTY_ENABLED) videoEngine.setFaceliftLevel(bigEye, -1)
    }

    override fun setBeautifyThinFace(thinFace: Int) {
        if (BEAUTY_ENABLED) videoEngine.setFaceliftLevel(-1, thinFace)
    }

    override fun setBeautifyFilter(filter: String, filterStrength: Int) {
        videoEngine.setFilterProgress(filter, filterStrength)
    }

    override fun setSticker(name: String?) {
        if (BEAUTY_ENABLED) {
            // A null or empty name unloads the current material instead of loading one.
            if (name != null && !name.isEmpty()) {
                videoEngine.loadStickerMaterial(name)
            } else {
                videoEngine.unloadMaterial()
            }
        }
    }

    override fun getFaceNum() {
        videoEngine.getFaceNum()
    }

    override fun setBeautifySkinWhite(beautyFilter: String, filterStrength: Int) {
        videoEngine.setWhitenProgress(beautyFilter, filterStrength)
    }

    override fun enableVenusEngine(key: String?) {
        if (BEAUTY_ENABLED) {
            // The same key is passed as both engine arguments, and only when beauty support is
            // built in.
            videoEngine.enableVenusEngine(key, key)
        }
    }

    override fun isFrontCamera(): Boolean {
        // Compares the stored index with the refreshed front index, so a back camera or an index
        // of -1 yields false.
        val currentCameraIdx = cameraIndex
        CameraConfig.refresh()
        return currentCameraIdx == CameraConfig.frontIndex
    }

    override fun setAllVideoMaxEncodeParams(channelNum: Int, videoType: Int) {
        var channelNum = channelNum
        // Values below defaultResolution, or at or above Resolution_num, fall back to
        // defaultResolution. On a low-end device, the default is then replaced by
        // Resolution_1User_540p. The result is stored in resolutionType, so later orientation
        // calls and broadcaster setup use it.
        if (channelNum < defaultResolution || channelNum >= VideoResolutionConfigType.Resolution_num.value) {
            channelNum = defaultResolution
        }

        // low end device, default use Resolution_1User_540p
        if (channelNum == defaultResolution && isLowEndDevice) {
            channelNum = VideoResolutionConfigType.Resolution_1User_540p.value
        }
        this.resolutionType = channelNum
        videoEngine.setVideoMaxEncodeParams(this.resolutionType, videoType)
        videoEngine.setConfigResolutionType(this.resolutionType, true)
    }

    override fun setDrawFrameCallback(callback: BigoBeautifyDrawFrameCallback?) {
    }

    override fun onDrawFrame(data: ByteArray?, width: Int, height: Int, stride: Int, rotation: Int) {
    }

    override fun enableCustomVideoCapture(enable: Boolean) {
        videoEngine.enableCustomVideoCapture(enable)
    }

    override fun sendCustomVideoCaptureTextureData(
        fd: Int,
        width: Int,
        height: Int,
        stride: Int,
        isMainThread: Boolean,
        ts: Double
    ) {
        videoEngine.sendCustomVideoCaptureTextureData(fd, width, height, stride, isMainThread, ts)
    }

    override fun sendCustomVideoCaptureDrawData(
        data: ByteBuffer?, offset: Int, frameParam: AestronVideoFrameParam?, ts: Double
    ): Int {
        return videoEngine.sendCustomVideoCaptureDrawData(data, offset, frameParam, ts)
    }

    override fun setupLocalView(startTs: Long, view: GLSurfaceView?, role: Int) {
        videoEngine.setupLocalView(startTs, view, role)
    }

    override fun setupRemoteView(startTs: Long, view: GLSurfaceView?, uid: Int) {
        videoEngine.setupRemoteView(startTs, view, uid)
    }

    override fun getVideoStatsEventsData(type: Int, uid: Long?): ByteArray {
        return videoEngine.getVideoStatsEventsData(type, uid)
    }

    override fun setWatermark(options: WatermarkOptions?): Int {
        // A null options object removes the watermark. In both cases the engine's return code is
        // passed back.
        return if (options == null) videoEngine.removeWaterMark() else videoEngine.addWatermark(
            options.watermarkUrl,
            options.x,
            options.y,
            options.width,
            options.height
        )
    }

    override fun setFaceNumCallback(cb: FaceNumCallback?) {
        // A null callback is ignored, so this call cannot clear a callback that was set earlier.
        if (null != cb) videoEngine.setFaceNumCallback(cb)
    }

    override fun getBlackFrameRatio(): Float {
        return videoEngine.blackFrameRatio()
    }

    override fun clearFirstVideoFrameFlag(uid: Long) {
        videoEngine.clearFirstVideoFrameFlag(uid)
    }

    override fun isInChannel(): Boolean {
        return VideoCrossPlatformApi.instance().inChannel()
    }

    /**
     * Computed on each access with no backing field, which is why the init block can use it before
     * later fields exist.
     */
    val appType: AppType
        get() = AppType.MultiConference
    val isLowEndDevice: Boolean
        get() {
            // cpuLevel is filled on first access and cached afterwards: 1 marks a low-end device
            // and 0 any other device.
            if (cpuLevel == -1) {
                cpuLevel = 0
                val cpuRate = CPUFeatures.z()
                val cpuCount = CPUFeatures.y()
                // A device counts as low-end when the value from y() is below 2, or the value from
                // z() is at most 1000000 or negative. For example, readings of 8 and 1000000 still
                // give cpuLevel 1, because the bound is inclusive.
                if ((cpuCount < 2) || (cpuRate <= 1000000) || (cpuRate < 0)) {
                    cpuLevel = 1
                }
            }
            return cpuLevel == 1
        }

    /**
     * Performs the first join. It prepares the engine with the join response, the caller's uid and
     * device strings, sets the live policy from the broadcaster flag, hands over the proxy list
     * and starts video only while previewOn is set. Any exception is logged and reported as false.
     */
    fun startVideo(params: ChannelJoinParams): Boolean {
        val sid = params.sid
        val uid = params.uid
        val timeout = params.timeoutMs
        val joinRes = params.res
        var suc = false
        try {
            // Half of the join timeout is passed to the engine; for example, 10000 ms becomes
            // 5000.
            videoEngine.prepare(
                joinRes.previewUid,
                sid,
                0L,
                joinRes.mediaType,
                joinRes.codecType.toByte(),
                joinRes.uid,
                timeout / 2,
                joinRes.payloadType,
                uid,
                "1.7.3.0.3".toByteArray(),
                Build.MODEL.toByteArray(),
                MediaLibLoader.libInfo().toByteArray()
            )

            // prepare sdk kit
            videoEngine.enableMultiConferenceLivePolicy(!roleConfig.isBroadcaster)
            val videoProxyList = EntityTransverter.toIpInfoList(joinRes.ipList)
            videoEngine.networkOP(videoProxyList, 0)
            if (roleConfig.previewOn) videoEngine.startVideo()
            suc = true
            Log
                .i(TAG, "VideoService firstJoin sid=$sid mVideoProxyInfo=$joinRes")
        } catch (e: Exception) {
            Log.w(TAG, "VideoService start video failed", e)
        }
        return suc
    }

    /**
     * Used once started is set. Sends the new proxy list with half the timeout, so 8000 ms becomes
     * 4000, and reports false only if the engine call throws.
     */
    fun rejoinChannel(params: ChannelJoinParams): Boolean {
        val sid = params.sid
        val uid = params.uid
        val timeoutMs = params.timeoutMs
        val joinRes = params.res
        var suc = false
        try {
            Log.i(
                TAG,
                "VideoService reJoin sid=$sid mVideoProxyInfo=$joinRes"
            )
            val infos = EntityTransverter.toIpInfoList(joinRes.ipList)
            videoEngine.joinChannel(sid, 0, joinRes.uid, timeoutMs / 2, infos, uid, 0)
            suc = true
        } catch (e: Exception) {
            Log.w(TAG, "VideoService reJoin failed", e)
        }
        return suc
    }

    /**
     * Maps an engine status to a LiveConnectState and reports whether the status was one of the
     * mapped codes. Unmapped statuses leave connectState unchanged and emit nothing.
     */
    fun updateConnectState(status: Int): Boolean {
        var updated = true
        val currentState = connectState
        when (status) {
            5003, 6004 -> connectState =
                LiveConnectState.VS_CONNECTED

            5010 ->                 // in connected or connect failed or p2p disconnected => VS_RECONNECTING
                // otherwise => VS_CONNECTING
                if (currentState.state == LiveConnectState.VS_CONNECTED.state
                    || currentState.state == LiveConnectState.VS_CONNECTFAILED.state
                    || currentState.state == LiveConnectState.VS_P2PDISCONNECTED.state
                ) connectState = LiveConnectState.VS_RECONNECTING else connectState =
                    LiveConnectState.VS_CONNECTING

            5004 -> connectState = LiveConnectState.VS_DISCONNECTED
            9000 -> connectState = LiveConnectState.VS_P2PCONNECTED
            9001 -> connectState =
                LiveConnectState.VS_P2PDISCONNECTED

            12001 -> connectState = LiveConnectState.VS_CONNECTFAILED
            else -> updated = false
        }
        // Each mapped status emits a statistics event carrying the resulting state, even when that
        // state equals the previous one.
        if (updated) {
            val stateEvent: StatsEvent = IdStatsEvent(20)
            stateEvent.params.put("stat", connectState)
            avContext.statisticsManager.notifyEvent(stateEvent)
        }
        return updated
    }

    /**
     * handle status event from [onVideoStatusChange]
     *
     * @param status  status
     * @param p1      value1
     * @param p2      value2
     */
    fun handleStatusEvent(status: Int, p1: Long, p2: Long) {
        // Statuses 6003, 5022, 5002 and 6005 skip the connection-state update and go to the second
        // when below. Every other status first updates connectState, then goes through the first
        // when and returns.
        if (status != 6003 && status != 5022 && status != 5002 && status != 6005) {
            updateConnectState(status)
            when (status) {
                5010 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_NETWORK_RECONNECTING]")
                5011 -> {
                    Log.i(TAG, "OnVideoStatusListener [OP_NETWORK_REQUEST_REGET] sid -> $p1")
                    // The reget request uses the uid and sid from roleConfig, not p1.
                    avContext.channelManager.regetChannelReq(roleConfig.uid, roleConfig.sid)
                }
                9000 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_STATE_P2P_CONNECTED]")
                9001 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_STATE_P2P_DISCONNECTED]")
                12001 -> Log.i(TAG, "OnVideoStatusListener [OP_CONNECT_ERROR]")
                12002 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_PK_STREAM_STATE_CHANGED] pk mark -> " + (p1 == 1L))
                5003, 6004 -> {
                    Log.i(TAG, "OnVideoStatusListener [OP_NETWORK_CONNECTED] -> $status $p1 $p2")
                    // Connection listeners are told true for 5003 or 6004 and false for 5004,
                    // matching the states that updateConnectState has just set.
                    for (cb in videoConfigListeners) cb.onConnectionChanged(true)
                }
                5004 -> {
                    Log.i(TAG, "OnVideoStatusListener [OP_NETWORK_DISCONNECTED]")
                    for (cb in videoConfigListeners) cb.onConnectionChanged(false)
                }
                5005 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_REMOTE_VIDEO_RESOLUTION_CHANGED]")
                5006 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_CAMERA_RESOLUTION_SET]")
                5007 -> {
                    Log
                        .i(TAG, "OnVideoStatusListener [OP_CAMERA_OPEN_ERROR] -> $status")
                    // A camera open failure reports a local video state change first and then an
                    // error, both through the engine callback.
                    avContext.avEngineCallback.onLocalVideoStateChanged(2)
                    avContext.avEngineCallback.onError(-14)
                }
                5020 -> {
                    Log
                        .i(TAG, "OnVideoStatusListener [OP_CAMERA_PREVIEW_DRAWN] -> $status")
                    // The first drawn preview frame is reported as a local video state change.
                    avContext.avEngineCallback.onLocalVideoStateChanged(1)
                }
                6002 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_INVALID_CAMERA_INDEX]")
                17000 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_RENDER_ENV_INIT_FAILED]")
                19001 -> {
                    Log.i(TAG, "OnVideoStatusListener [TEST_OP_KICKED]")
                    avContext.avEngineCallback.onKicked()
                }
                5023 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_VIDEO_MIX_INFO_CHANGED] video mix info -> $p1")
                5024 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_VIDEO_CROP_INFO_CHANGED]")
                5025 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_VIDEO_ORIENTATION_CHANGED]")
                5026 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_VIDEO_BLEND_UID_CHANGED] -> blend uid changed")
                5027 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_UPSTREAM_BANDWIDTH_LOW] -> upstream bandwidth low")
                5028 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_UPSTREAM_BANDWIDTH_NORMAL] -> upstream bandwidth normal")
                5029 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_PLAY_RECORD_PROCESS_DONE] -> video process done")
                5030 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_PLAY_RECORD_PROCESS_PERCENT] -> video process percentage $p1")
                5031 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_VIDEO_RENDER_MODE_CHANGED] -> render mode changed $p1")
                16001 -> {
                    Log.i(TAG, "OnVideoStatusListener [OP_SUCCESS_VS_IP_REPORT]")
                    // Both IP report statuses emit the same event id, with isConnected set to
                    // match and p1 recorded as the ip value.
                    val connected: StatsEvent = IdStatsEvent(21)
                    connected.put("isConnected", true)
                    connected.put("ip", p1)
                    avContext.statisticsManager.notifyEvent(connected)
                }
                16002 -> {
                    Log.i(TAG, "OnVideoStatusListener [OP_FAIL_VS_IP_REPORT]")
                    val disconnected: StatsEvent = IdStatsEvent(21)
                    disconnected.put("isConnected", false)
                    disconnected.put("ip", p1)
                    avContext.statisticsManager.notifyEvent(disconnected)
                }
                16003 -> Log
                    .i(TAG, "OnVideoStatusListener [OP_MEDIA_VIDEO_FLAG_REPORT]")
                else -> {}
            }
            return
        }
        // These first-frame and first-packet notifications go straight to the engine callback,
        // most with the elapsed time since the join taken from statisticsManager.
        when (status) {
            5002 -> {
                Log.i(TAG, "OnVideoStatusListener [OP_FIRST_IFRAME_ARRIVE] -> " + PrintUtils.toString(status, p1, p2))
                val elapsed = avContext.statisticsManager.elapsedTsFromJoinChannel
                // p1 is passed both as the uid and, converted to Int, as the second argument; p2
                // becomes the third.
                avContext.avEngineCallback.onFirstRemoteVideoFrame(p1, p1.toInt(), p2.toInt(), elapsed)
            }
            5022 -> {
                Log.i(
                    TAG, "OnVideoStatusListener [OP_FIRST_IFRAME_ASSEMBLED] -> " + PrintUtils.toString(status, p1, p2) +
                            ", myUid -> " + avContext.mediaSdkState.uid
                )
                avContext.avEngineCallback
                    .onFirstRemoteVideoDecoded(p1, avContext.statisticsManager.elapsedTsFromJoinChannel)
            }
            6003 -> {
                Log.i(TAG, "OnVideoStatusListener [OP_FIRST_PACKET_RECEIVED] -> " + PrintUtils.toString(status, p1, p2))
                avContext.avEngineCallback.onFirstRemoteVideoPkgReceived(p1)
            }
            6005 -> {
                val elapsed = avContext.statisticsManager.elapsedTsFromJoinChannel
                Log
                    .i(TAG, "OnVideoStatusListener [OP_VIDEO_FIRST_PACKET_SENDED] -> " + PrintUtils.toString(status, p1, p2))
                avContext.avEngineCallback.onFirstLocalVideoPkgSend(elapsed)
            }
            else -> {}
        }
    }

    /**
     * dispatch status with params
     *
     * @param status  status
     * @param params  status event params.
     */
    private fun dispatchStatusWithParams(status: Int, params: LongArray?) {
        // Routes statuses that carry an array. Some go straight to channelManager or
        // userMicConnector with the raw array. Unlisted ones fall back to handleStatusEvent with
        // the first two entries.
        when (status) {
            5002 -> {
                var sid: Long = 0
                var uid: Long = 0
                var firstFrmType = 0
                // With fewer than three entries, uid, sid and frame type all stay 0 and the
                // callback still fires.
                if (params != null && params.size >= 3) {
                    uid = params[0]
                    sid = params[1]
                    firstFrmType = params[2].toInt()
                }
                val elapseTimeFromJoin = avContext.statisticsManager.elapsedTsFromJoinChannel
                Log
                    .i(
                        "AV_SDK", "OnVideoStatusListener [OP_FIRST_IFRAME_ARRIVE] -> " + PrintUtils.toString(
                            status,
                            params
                        ) + ", elapse:" + elapseTimeFromJoin
                    )
                avContext.avEngineCallback.onFirstRemoteVideoFrame(
                    uid, sid.toInt(), firstFrmType, elapseTimeFromJoin
                )
            }
            // These two statuses are consumed without any action.
            18001, 18003 -> {}
            18002 -> {
                Log
                    .i(
                        TAG, "OnVideoStatusListener [OP_VIDEO_ROOM_USER_LIST] -> " + PrintUtils.toString(
                            status,
                            params
                        )
                    )
                avContext.channelManager.onQueryChannelUserListResult(params)
            }
            18005 -> {
                Log
                    .i(
                        TAG, "OnVideoStatusListener [OP_VIDEO_GET_USER_ROOM_LIST_FAILED] -> " + PrintUtils
                            .toString(status, params)
                    )
                avContext.channelManager.onQueryChannelUserListTimeout(params)
            }
            18004 -> {
                Log
                    .i(
                        TAG, "OnVideoStatusListener [OP_VIDEO_ENABLE_MIC_FAILED] -> " + PrintUtils.toString(
                            status,
                            params
                        )
                    )
                // An enable-mic failure is forwarded as a client-role timeout, together with the
                // raw params.
                avContext.userMicConnector.onSendClientRoleTimeout(params, 1)
            }
            else -> {
                // Missing entries default to 0: [42] gives p1 42 and p2 0, and a null or empty
                // array gives 0 for both.
                var p1: Long = 0
                var p2: Long = 0
                if (params != null) {
                    if (params.isNotEmpty()) p1 = params[0]
                    if (params.size > 1) p2 = params[1]
                }
                handleStatusEvent(status, p1, p2)
            }
        }
    }

    /**
     * inner class using for mediaside callback adapt.
     */
    inner class MediaSideCallbackAdapter(cb: BigoMediaSideCallback) :
        YYVideo.IMediaSideCallback {
        /**
         * Only a weak reference is kept. Once the caller's callback is garbage-collected, incoming
         * side info is dropped silently, so the caller must keep its own strong reference.
         */
        private val ref: WeakReference<BigoMediaSideCallback>
        override fun onRecvMediaSideInfo(type: Long, byteBuffer: ByteBuffer?, length: Int) {
            ref.get()?.onRecvMediaSideInfo(type, byteBuffer, length)
        }

        init {
            ref = WeakReference(cb)
        }
    }

    /**
     * class using for record video rate stats.
     */
    class RateTracker {
        var rate = 0.0
        var count = 0
        var lastTimeMs: Long = 0
        /**
         * Turns a growing counter into a per-second rate. The first call, or a counter smaller
         * than the stored one, only resets the baseline. After that, the rate is recomputed once
         * at least 1000 ms of uptime have passed; for example, a baseline of 100 and a reading of
         * 160 after 1200 ms give 60 / 1.2 = 50.0.
         */
        fun update(count: Int) {
            val nowMs = SystemClock.uptimeMillis()
            if (lastTimeMs == 0L || this.count > count) {
                this.lastTimeMs = nowMs
                this.count = count
                return
            }
            val deltaMs = nowMs - lastTimeMs
            // Calls less than a second apart keep the previous rate and baseline, so each measured
            // window spans at least one second.
            if (deltaMs >= 1000) {
                rate = (count - this.count).toDouble() / (deltaMs / 1000.0)
                this.lastTimeMs = nowMs
                this.count = count
            }
        }
    }

    // -1: not measured yet
    var cpuLevel = -1

    /**
     * Evaluated once during construction through isLowEndDevice. It is also the lowest value that
     * setAllVideoMaxEncodeParams accepts.
     */
    val defaultResolution =
        if (isLowEndDevice) VideoResolutionConfigType.Resolution_1User_540p.value else VideoResolutionConfigType.Resolution_1User_high.value

    /**
     * current resolution, using for get resolution preference.
     */
    var resolutionType = defaultResolution

    /**
     * video encoding setting configs.
     */
    val videoConfigs = HashMap<Int, Int>()

    /**
     * current seat uid info
     */
    val seatUids = LinkedHashMap<Int, Long>()

    /**
     * Engine mic-seat callbacks are posted to the InternalThreads handler and turned into
     * ChannelMicUser maps, keyed by uid, for userMicConnector.
     */
    val micSeatListener: OnVsMicSeatChangeListener = object : OnVsMicSeatChangeListener {
        override fun onMicSeatsUpdate(micSeats: VsMicSeats) {
            InternalThreads.handler().post { handleMicSeats(micSeats) }
        }

        override fun onEnableMicRes(res: VsEnableMicRes) {
            InternalThreads.handler().post { handleEnableMicRes(res) }
        }

        private fun handleMicSeats(micSeats: VsMicSeats) {
            Log.i(TAG, "onMicSeatsUpdate  micSeats = [$micSeats] ")
            // The channel name is resolved from the sid at handling time and shared by every seat
            // entry. associate keeps the last seat when two seats share a uid.
            val channelName = avContext.userMicConnector.getNowChannelNameBySid(micSeats.sid)
            avContext.userMicConnector.onMicStatusUpdate(
                1,
                micSeats.sid,
                micSeats.version,
                micSeats.micSeats
                    .associate { seat ->
                        seat.uid to ChannelMicUser(
                            channelName,
                            micSeats.sid,
                            seat.uid,
                            seat.micNum,
                            seat.videoMuted,
                            seat.audioMuted,
                            seat.timestamp,
                            seat.extraInfo
                        )
                    }
            )
        }

        // Uses the same conversion as handleMicSeats, but forwards a request result with its
        // sequence id, result code and order version.
        private fun handleEnableMicRes(res: VsEnableMicRes) {
            Log.i(TAG, "onEnableMicRes  res = [$res] ")
            val channelName = avContext.userMicConnector.getNowChannelNameBySid(res.sid)
            avContext.userMicConnector.onSendClientRoleResult(
                1,
                res.sid,
                res.seqId,
                res.resCode,
                res.orderVersion,
                res.micSeats
                    .associate { seat ->
                        seat.uid to ChannelMicUser(
                            channelName,
                            res.sid,
                            seat.uid,
                            seat.micNum,
                            seat.videoMuted,
                            seat.audioMuted,
                            seat.timestamp,
                            seat.extraInfo
                        )
                    }
            )
        }
    }

    /**
     * Forwards each captured frame to the engine callback directly on the calling thread, passing
     * the same array it received.
     */
    val frameObserver: YYVideo.IVideoFrameObserver = object :
        YYVideo.IVideoFrameObserver {
        override fun onCaptureVideoFrame(
            data: ByteArray,
            width: Int,
            height: Int,
            rotation: Int,
            stride: Int,
            format: Int,
            timestamp: Long
        ) {
            avContext.avEngineCallback
                .onCaptureVideoFrame(data, width, height, rotation, stride, format, timestamp)
        }
    }
    /**
     * Local and room stats are forwarded unchanged to avContext's engine callback; both listeners
     * are registered in init().
     */
    val localStatsListener = OnLocalVideoStatsListener { stats ->
        avContext.avEngineCallback.onLocalVideoStats(stats)
    }
    val roomStatsListener: OnVideoRoomStatsListener = OnVideoRoomStatsListener { stats ->
        avContext.avEngineCallback.onVideoRoomStats(stats)
    }

    companion object {
        /**
         * beauty enabled mark, using for filter some logical codes.
         */
        val BEAUTY_ENABLED = BuildFlags.beautySupported
        /**
         * Log tag used by every log call in this class except the first-frame log in
         * dispatchStatusWithParams, which uses a fixed tag.
         */
        val TAG = Constants.getLogTag(VideoService::class.java)
    }

}
