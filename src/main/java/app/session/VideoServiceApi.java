/*
 * Declares the video calls the SDK makes: lifecycle, channel and PK join and leave, rendering and
 * preview, camera and beauty settings, custom capture input, stats, and a receive UDP port map
 * keyed by uid. The joins take the same ChannelJoinParams and PkJoinParams types that AudioService
 * takes. updateProxies takes the same sid and list pair that AudioService.updateProxies takes.
 * Link changes reach the VideoConfigListeners added through addVideoConfigListener.
 */
package app.session;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.polly.mobile.videosdk.AestronOrientation;
import com.polly.mobile.videosdk.AestronVideoFrameParam;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import lib.av.kit.beauty.face.FaceNumCallback;
import media.sdk.core.lbs.client.ChannelJoinParams;
import media.sdk.core.lbs.client.PkJoinParams;
import sg.bigo.opensdk.api.callback.BigoBeautifyDrawFrameCallback;
import sg.bigo.opensdk.api.callback.BigoMediaSideCallback;
import sg.bigo.opensdk.api.impl.VideoPlaySmoothStatusListener;
import sg.bigo.opensdk.api.struct.VideoRenderInfo;
import sg.bigo.opensdk.api.struct.WatermarkOptions;
import sg.bigo.opensdk.rtm.IpInfo;

/** The video service as the SDK drives it. */
public interface VideoServiceApi {
    void init();

    void release();

    boolean start();

    boolean joinChannel(ChannelJoinParams params);

    void leaveChannel();

    void joinPkChannel(PkJoinParams params);

    void leavePkChannel();

    void setChannelType(int type);

    void sendMediaSideInfo(ByteBuffer byteBuffer);

    void setMediaSideCallback(BigoMediaSideCallback adapter);

    void setClientRole(int role);

    void enableMic(long sid, boolean enable, int micNum);

    void queryChannelUserList(long sid, int pageIdx);

    void updateProxies(long sid, List<IpInfo> ipInfoList);

    void setAppId(int appId);

    void setStatId(int statId);

    void attachRendererView(GLSurfaceView view);

    void setBackground(Bitmap background, int width, int height);

    /**
     * AudioService, as one such listener, acts on these reports only while it has a nonzero
     * channelId.
     */
    void addVideoConfigListener(VideoConfigListener listener);

    /**
     * The output width and height are shorts, so sizes above 32767 can't be passed.
     */
    void setupVideoRenderInfo(Map<Integer, VideoRenderInfo> channelSeatMap, short channelOutputWidth, short channelOutputHeight);

    void startPreview();

    void stopPreview();

    void switchCamera();

    void muteLocalVideoStream(boolean mute);

    void muteAllRemoteVideoStreams(boolean mute);

    void muteRemoteVideoStream(long uid, boolean mute);

    void setDefaultMuteAllRemoteVideoStreams(boolean mute);

    void setLocalVideoMirrorMode(int mirrorMode);

    void setLocalVideoOrientation(AestronOrientation orientation);

    void setShowViewRenderMode(int renderMode);

    void enableBeautyMode(boolean enable);

    void setBeautifyStrength(int level);

    void setVideoRateArrays(int[] coderate, int[] w, int[] h, int[] l, int[] s, int[] v, int[] streamidx);

    void setVideoConfigs(Map<Integer, Integer> configMap);

    void setOnVideoPlaySmoothStatusListener(VideoPlaySmoothStatusListener listener);

    boolean getVideoPlaySmoothStatus();

    void clearRenderView();

    boolean snapshot(int uid, OutputStream stream);

    /**
     * Ports are kept per int uid as longs, and getGlobalRecvUdpPortMap hands them back as an
     * Integer to Long map.
     */
    void insertGlobalRecvUdpPort(int uid, long recvUdpPort);

    void eraseGlobalRecvUdpPort(int uid);

    void clearGlobalRecvUdpPortMap();

    Map<Integer, Long> getGlobalRecvUdpPortMap();

    boolean isCameraTorchSupported();

    void setCameraTorchOn(boolean on);

    String getStatsReport();

    Map<String, Object> getStatsMap();

    void setBeautifyBigEye(int bigEye);

    void setBeautifyThinFace(int thinFace);

    void setBeautifyFilter(String filter, int filterStrength);

    void setSticker(String name);

    void getFaceNum();

    void setBeautifySkinWhite(String beautyFilter, int filterStrength);

    void enableVenusEngine(String key);

    boolean isFrontCamera();

    void setAllVideoMaxEncodeParams(int channelNum, int videoType);

    void setDrawFrameCallback(BigoBeautifyDrawFrameCallback callback);

    void enableCustomVideoCapture(boolean enable);

    void sendCustomVideoCaptureTextureData(int fd, int width, int height, int stride, boolean isMainThread, double ts);

    /**
     * Unlike sendCustomVideoCaptureTextureData, which returns nothing, this answers with an int.
     */
    int sendCustomVideoCaptureDrawData(ByteBuffer data, int offset, AestronVideoFrameParam frameParam, double ts);

    void setupLocalView(long startTs, GLSurfaceView view, int role);

    void setupRemoteView(long startTs, GLSurfaceView view, int uid);

    /**
     * uid is a boxed Long, so Java callers can pass null here.
     */
    byte[] getVideoStatsEventsData(int type, Long uid);

    int setWatermark(WatermarkOptions options);

    void setFaceNumCallback(FaceNumCallback cb);

    float getBlackFrameRatio();

    void clearFirstVideoFrameFlag(long uid);

    /**
     * This is separate from MediaSdkState.isInChannel, which holds only in join state 2.
     */
    boolean isInChannel();
}
