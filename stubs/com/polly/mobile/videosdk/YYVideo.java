// Stands in for the native video engine: records what it is told and answers through its listeners.
package com.polly.mobile.videosdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.polly.mobile.mediasdk.IPInfo;
import com.polly.mobile.util.AppSubType;
import com.polly.mobile.util.AppType;
import com.polly.mobile.util.PlayerRole;
import com.polly.mobile.util.SessionType;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.av.kit.beauty.face.FaceNumCallback;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;

public class YYVideo {
    public static final String TAG = "yyvideo";
    public final Context context;
    public AppType appType;
    public AppSubType appSubType;
    public SessionType sessionType;
    /** each flag-style setter's last argument, under the setter's name */
    public final Map<String, Object> settings = new HashMap<>();
    public final Map<Integer, Integer> configs = new LinkedHashMap<>();
    public YYVideoInterface.LogHandler logHandler;
    public YYVideoInterface.SdkDataListener sdkDataListener;
    public OnVideoStatusListener statusListener;
    public IVideoFrameObserver frameObserver;
    public IMediaSideCallback mediaSideCallback;
    public VideoPlaySmoothStatusListener smoothStatusListener;
    public FaceNumCallback faceNumCallback;
    public PlayerRole playerRole;
    public String country, operator, sdkVersion, model, libInfo;
    public int cameraIndex = -1, seatId = -1, appId, statId, liveType, resolutionType, maxEncodeType, maxEncodeVideoType;
    public long previewUid, sid, joinUid, uid, pkSid, pkUid, pkJoinUid, pkJoinTs;
    public int mediaType, timeout, payloadType, pkPayloadType, joinCount;
    public boolean prepared, bound, capturing, videoStarted, customCapture, videoMuted, localVideoMuted, allRemoteMuted,
            defaultAllRemoteMuted, livePolicy, faceBeautify, torchOn;
    public Boolean frontMirror;
    public List<IPInfo> proxies = Collections.emptyList(), pkProxies;
    /** uids the engine knows in its channel (its own once joined) */
    public final Set<Long> users = new LinkedHashSet<>();
    public final Map<Long, VsMicSeat> seats = new LinkedHashMap<>();
    public final Set<Long> mutedUids = new HashSet<>(), clearedFirstFrameUids = new HashSet<>();
    public GLSurfaceView showView, localView;
    public final Map<Integer, GLSurfaceView> remoteViews = new HashMap<>();
    public byte[] background;
    public int backgroundWidth, backgroundHeight, outputWidth, outputHeight;
    public Map<Integer, InteractiveUserInfo> interactiveUids = Collections.emptyMap();
    public RenderMode renderMode = RenderMode.CENTER_CROP;
    public Orientation displayOrientation = Orientation.PORTRAIT;
    public AestronOrientation captureOrientation;
    public int beautifyStrength, bigEye, thinFace, filterProgress, whitenProgress, faceNum;
    public String filter, whitenFilter, sticker, venusKey, watermarkUrl;
    public int[] watermarkRect;
    public int[][] rateArrays;
    public ByteBuffer sideInfo;
    private int micSeq;
    private long micVersion;
    private int frames, blackFrames;
    // stats: what the engine measured; remote-side figures stay 0 until a peer sends (tests set them)
    public int codecType, deccodeType, encodeCount, cameraCapCount, cameraOpenWidth, cameraOpenHeight, encodeWidth,
            encodeHeight, codeRate, frameRate, remoteWidth, remoteHeight, readCodeRate, writeCodeRate, rtt,
            lossPackageCount, bandwidth, decoderConfig, socketType;
    public float lossRate;
    public long bytesSend, bytesRecv;
    public boolean mEncodeOutputDelayed, mDecodeOutputDelayed, mEncodeASMDisabled, videoPlaySmoothStatus = true;
    public final Map<Long, Integer> playFrameRates = new HashMap<>();

    public YYVideo(Context context, AppType appType, boolean unused) {
        this.context = context;
        this.appType = appType;
    }

    private void set(String name, Object value) {
        settings.put(name, value);
    }

    private void log(String msg) {
        if (logHandler != null) logHandler.log(Log.INFO, TAG, msg);
    }

    public void setSessionType(SessionType t) {
        sessionType = t;
    }

    public void setAppSubType(AppSubType t) {
        appSubType = t;
    }

    public void setAppType(AppType t, AppSubType sub) {
        appType = t;
        appSubType = sub;
    }

    public void initLog() {
        set("initLog", true);
    }

    public void enableDebug(boolean enable, int level) {
        set("enableDebug", Arrays.asList(enable, level));
    }

    public void setLogHandler(YYVideoInterface.LogHandler h) {
        logHandler = h;
    }

    public void setConfigs(int[] keys, int[] values) {
        for (int i = 0; i < keys.length; i++) configs.put(keys[i], values[i]);
    }

    public void setPlayerRole(PlayerRole role) {
        playerRole = role;
    }

    public void setPlayerRoleAndSeatId(PlayerRole role, int seat) {
        playerRole = role;
        seatId = seat;
    }

    public void setFixGameOrientation(boolean b) {
        set("setFixGameOrientation", b);
    }

    public void enableCamera2API(boolean b) {
        set("enableCamera2API", b);
    }

    public void initHardwareCodec() {
        set("initHardwareCodec", true);
    }

    public void setHWDocederForceDisable(boolean b) {
        set("setHWDocederForceDisable", b);
    }

    public void setHWEncoderForceDisable(boolean b) {
        set("setHWEncoderForceDisable", b);
    }

    public void setCodeRateRange(int min, int max) {
        set("setCodeRateRange", Arrays.asList(min, max));
    }

    public void setInitCodeRate(int rate) {
        codeRate = rate;
    }

    public void setInitFrameRate(int rate) {
        frameRate = rate;
    }

    public void setPeerDecoderCfg(int cfg) {
        decoderConfig = cfg;
    }

    public void enableP2pInServer(boolean b) {
        set("enableP2pInServer", b);
    }

    public void enableFecVideo(boolean b) {
        set("enableFecVideo", b);
    }

    public void enableVideoP2pModify(boolean b) {
        set("enableVideoP2pModify", b);
    }

    public void enableVideoDataWithAck(boolean b) {
        set("enableVideoDataWithAck", b);
    }

    public void remoteVideoIsClosed(boolean b) {
        set("remoteVideoIsClosed", b);
    }

    public void enableGroup(boolean b) {
        set("enableGroup", b);
    }

    public void setIsCaller(boolean b) {
        set("setIsCaller", b);
    }

    public void setCallAccepted(boolean b) {
        set("setCallAccepted", b);
    }

    public void enableCongestionControl(boolean b) {
        set("enableCongestionControl", b);
    }

    public void enableModifiedCongestionControl(boolean b) {
        set("enableModifiedCongestionControl", b);
    }

    public void setPeerSupportNewAlgo(boolean b) {
        set("setPeerSupportNewAlgo", b);
    }

    public void setPeerSupportLongGop(boolean b) {
        set("setPeerSupportLongGop", b);
    }

    public void enableVideoInterleave(boolean b) {
        set("enableVideoInterleave", b);
    }

    public void setCameraIndex(int index) {
        cameraIndex = index;
    }

    public void switchCamera(int index) {
        cameraIndex = index;
    }

    public void setSdkDataListener(YYVideoInterface.SdkDataListener l) {
        sdkDataListener = l;
    }

    public void setVideoStatusListener(OnVideoStatusListener l) {
        statusListener = l;
    }

    public void setVideoFrameObserver(IVideoFrameObserver o) {
        frameObserver = o;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setCountry(String c) {
        country = c;
    }

    public void setOperator(String op, int type) {
        operator = op;
        set("setOperator", type);
    }

    public void setConfigResolutionType(int type) {
        resolutionType = type;
    }

    public void setConfigResolutionType(int type, boolean b) {
        resolutionType = type;
        set("setConfigResolutionType", b);
    }

    public void setVideoMaxEncodeParams(int type, int videoType) {
        maxEncodeType = type;
        maxEncodeVideoType = videoType;
    }

    public void resumeCapture() {
        capturing = true;
    }

    public void pauseCapture() {
        capturing = false;
    }

    public void bind() {
        bound = true;
    }

    public void unbindForResident() {
        bound = false;
    }

    public void setShowViewRenderMode(RenderMode mode) {
        renderMode = mode;
    }

    public void setDisplayOrientation(Orientation o) {
        displayOrientation = o;
    }

    public void updatePreviewUid(long uid) {
        previewUid = uid;
    }

    public void prepare(long previewUid, long sid, long unused, int mediaType, byte codecType, long joinUid, int timeout,
                        int payloadType, long uid, byte[] sdkVersion, byte[] model, byte[] libInfo) {
        this.previewUid = previewUid;
        this.sid = sid;
        this.mediaType = mediaType;
        this.codecType = deccodeType = codecType;
        this.joinUid = joinUid;
        this.timeout = timeout;
        this.payloadType = payloadType;
        this.uid = uid;
        this.sdkVersion = new String(sdkVersion);
        this.model = new String(model);
        this.libInfo = new String(libInfo);
        prepared = true;
        join();
        log("prepare sid=" + sid + " uid=" + uid + " timeout=" + timeout);
    }

    public void networkOP(List<IPInfo> list, int type) {
        proxies = list;
        if (prepared && !list.isEmpty()) connected();
    }

    public void startVideo() {
        videoStarted = true;
    }

    public void joinChannel(long sid, int unused, long joinUid, int timeout, List<IPInfo> list, long uid, int unused2) {
        this.sid = sid;
        this.joinUid = joinUid;
        this.timeout = timeout;
        this.uid = uid;
        proxies = list;
        joinCount++;
        join();
        log("joinChannel sid=" + sid + " uid=" + uid + " proxies=" + list);
        if (!list.isEmpty()) connected();
    }

    private void join() {
        VideoCrossPlatformApi.instance().inChannel = true;
        users.add(uid);
    }

    private void connected() {
        if (statusListener != null) statusListener.onVideoStatusChange(5003, sid);
    }

    public void handleReget(List<IPInfo> list, long sid, int unused) {
        proxies = list;
    }

    public void leaveChannel() {
        log("leaveChannel sid=" + sid);
        VideoCrossPlatformApi.instance().inChannel = false;
        users.clear();
        seats.clear();
    }

    public void setJoinPKChannelTs(long ts) {
        pkJoinTs = ts;
    }

    public void setLiveType(int type) {
        liveType = type;
    }

    public void joinPKChannel(long pkSid, long pkUid, long joinUid, int payloadType, List<IPInfo> list, byte[] extra,
                              int unused, int unused2) {
        this.pkSid = pkSid;
        this.pkUid = pkUid;
        pkJoinUid = joinUid;
        pkPayloadType = payloadType;
        pkProxies = list;
    }

    public void leavePKChannel(long sid) {
        if (pkSid == sid) pkSid = 0;
    }

    /** takes or frees this user's seat, then reports the result and the seats through the mic-seat listener */
    public void enableMic(long sid, boolean enable, int micNum, String extraInfo) {
        if (enable) {
            seats.put(uid, new VsMicSeat(uid, micNum, localVideoMuted, false, System.currentTimeMillis(), extraInfo));
        } else {
            seats.remove(uid);
        }
        micVersion++;
        List<VsMicSeat> list = new ArrayList<>(seats.values());
        OnVsMicSeatChangeListener l = VideoCrossPlatformApi.instance().micSeatListener;
        if (l == null) return;
        l.onEnableMicRes(new VsEnableMicRes(sid, ++micSeq, 200, micVersion, list));
        l.onMicSeatsUpdate(new VsMicSeats(sid, micVersion, list));
    }

    /** reports the known uids as status 18002 */
    public void getRoomUserList(long sid, int page) {
        long[] uids = new long[users.size()];
        int i = 0;
        for (long u : users) uids[i++] = u;
        if (statusListener != null) statusListener.onVideoStatusChange(18002, uids);
    }

    public void sendMediaSideInfo(ByteBuffer info) {
        sideInfo = info;
    }

    public void setMediaSideCallback(IMediaSideCallback cb) {
        mediaSideCallback = cb;
    }

    public void muteVideo(boolean mute) {
        videoMuted = mute;
    }

    public void muteLocalVideoStream(boolean mute) {
        localVideoMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteMuted = mute;
    }

    public void muteRemoteVideoStream(long uid, boolean mute) {
        if (mute) mutedUids.add(uid);
        else mutedUids.remove(uid);
    }

    public void setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        defaultAllRemoteMuted = mute;
    }

    public void enableMultiConferenceLivePolicy(boolean b) {
        livePolicy = b;
    }

    public void setAppId(int id) {
        appId = id;
    }

    public void setStatId(int id) {
        statId = id;
    }

    public void setShowView(GLSurfaceView view) {
        showView = view;
    }

    public void setBackgroundDisplay(byte[] pixels, int width, int height) {
        background = pixels;
        backgroundWidth = width;
        backgroundHeight = height;
    }

    public void clearBackgroundDisplay() {
        background = null;
    }

    public void setInteractiveUids(LinkedHashMap<Integer, InteractiveUserInfo> uids, int width, int height, long ts) {
        interactiveUids = new LinkedHashMap<>(uids);
        outputWidth = width;
        outputHeight = height;
    }

    public void enableFrontCameraMirrorImage(boolean b) {
        frontMirror = b;
    }

    public void setVideoCaptureOrientation(int type, AestronOrientation o) {
        captureOrientation = o;
    }

    public void EnableFaceBeautify(boolean b) {
        faceBeautify = b;
    }

    public void setBeautifyStrength(int level) {
        beautifyStrength = level;
    }

    /** -1 leaves a level as it is */
    public void setFaceliftLevel(int bigEye, int thinFace) {
        if (bigEye != -1) this.bigEye = bigEye;
        if (thinFace != -1) this.thinFace = thinFace;
    }

    public void setFilterProgress(String name, int progress) {
        filter = name;
        filterProgress = progress;
    }

    public void setWhitenProgress(String name, int progress) {
        whitenFilter = name;
        whitenProgress = progress;
    }

    public void loadStickerMaterial(String name) {
        sticker = name;
    }

    public void unloadMaterial() {
        sticker = null;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNumCallback(FaceNumCallback cb) {
        faceNumCallback = cb;
    }

    public void enableVenusEngine(String key, String key2) {
        venusKey = key;
    }

    public void setVideoInfoList2(int[]... arrays) {
        rateArrays = arrays;
    }

    public void setOnVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener l) {
        smoothStatusListener = l;
    }

    public void clearRenderData() {
        localView = null;
        remoteViews.clear();
    }

    public void setupLocalView(long startTs, GLSurfaceView view, int role) {
        localView = view;
    }

    public void setupRemoteView(long startTs, GLSurfaceView view, int uid) {
        remoteViews.put(uid, view);
    }

    /** writes a PNG of the user's view size; false without a view for that uid */
    public boolean snapshot(int uid, OutputStream out) {
        GLSurfaceView v = uid == (int) this.uid ? localView : remoteViews.get(uid);
        return out != null && v != null && Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** torch only on a back-facing camera */
    public boolean cameraSupportTorch() {
        if (cameraIndex < 0 || cameraIndex >= Camera.getNumberOfCameras()) return false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void enableTorch(boolean on) {
        torchOn = on && cameraSupportTorch();
    }

    public void enableCustomVideoCapture(boolean enable) {
        customCapture = enable;
    }

    public void sendCustomVideoCaptureTextureData(int fd, int width, int height, int stride, boolean isMainThread, double ts) {
        if (!customCapture) return;
        cameraOpenWidth = width;
        cameraOpenHeight = height;
        captured(0);
        if (!localVideoMuted) {
            encodeWidth = width;
            encodeHeight = height;
        }
    }

    /** counts the frame (all-zero bytes as black); -1 without custom capture */
    public int sendCustomVideoCaptureDrawData(ByteBuffer data, int offset, AestronVideoFrameParam param, double ts) {
        if (!customCapture || data == null) return -1;
        boolean black = true;
        for (int i = data.position() + offset; i < data.limit() && black; i++) black = data.get(i) == 0;
        frames++;
        if (black) blackFrames++;
        captured(data.limit() - data.position() - offset);
        return 0;
    }

    private void captured(int bytes) {
        cameraCapCount++;
        if (!localVideoMuted) {
            encodeCount++;
            bytesSend += bytes;
        }
    }

    public float blackFrameRatio() {
        return frames == 0 ? 0f : blackFrames / (float) frames;
    }

    public void clearBlackFrameStat() {
        frames = blackFrames = 0;
    }

    public void clearFirstVideoFrameFlag(long uid) {
        clearedFirstFrameUids.add(uid);
    }

    public int getPlayFrameRate(long uid) {
        Integer rate = playFrameRates.get(uid);
        return rate == null ? 0 : rate;
    }

    public byte[] getVideoStatsEventsData(int type, Long uid) {
        return ("type=" + type + ",uid=" + uid + ",send=" + bytesSend + ",recv=" + bytesRecv).getBytes();
    }

    public int addWatermark(String url, int x, int y, int width, int height) {
        watermarkUrl = url;
        watermarkRect = new int[]{x, y, width, height};
        return 0;
    }

    public int removeWaterMark() {
        watermarkUrl = null;
        watermarkRect = null;
        return 0;
    }

    public enum RenderMode {
        CENTER_CROP, FIT_CENTER, FIT_XY;

        public static RenderMode valueOf(int mode) {
            return mode >= 0 && mode < values().length ? values()[mode] : CENTER_CROP;
        }
    }

    public enum Orientation { PORTRAIT, LANDSCAPE }

    public interface OnVideoStatusListener {
        void onVideoStatusChange(int status);

        void onVideoStatusChange(int status, long p1);

        void onVideoStatusChange(int status, long p1, long p2);

        void onVideoStatusChange(int status, List<IPInfo> vipList, long timeStamp, long recordSid, byte[] recordData,
                                 int recordLen, int fourCC);

        void onVideoStatusChange(int status, long p1, long p2, short p3);

        void onVideoStatusChange(int status, long[] params);
    }

    public interface IMediaSideCallback {
        void onRecvMediaSideInfo(long type, ByteBuffer byteBuffer, int length);
    }

    public interface IVideoFrameObserver {
        void onCaptureVideoFrame(byte[] data, int width, int height, int rotation, int stride, int format, long timestamp);
    }
}
