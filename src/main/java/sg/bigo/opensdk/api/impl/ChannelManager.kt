/*
 * Drives the lifecycle of one media channel session: it asks the LBS service to join, and on
 * success feeds the result into the audio and video services, the room operator, the user manager
 * and the mic connector, then tears all of them down again on leave. Every join captures the
 * session id held in the shared MediaSdkState, and asynchronous responses whose captured id no
 * longer matches are dropped. The state field moves from 0 to 1 when a join starts, to 2 when the
 * server accepts it, and back to 0 in leaveChannel. Media engines are prepared lazily through
 * ensurePrepared and released in release, both under this object's lock. Connection-state changes
 * arm or cancel a 30-second timer that reports a change to state 4 if state 3 persists.
 */
package sg.bigo.opensdk.api.impl

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.polly.mobile.mediasdk.AudioCodecProfileType
import com.polly.mobile.mediasdk.AudioSampleRateType
import com.polly.mobile.mediasdk.BigoImage
import com.polly.mobile.mediasdk.MediaCrossPlatformApi
import com.polly.mobile.mediasdk.TranscodingUser
import com.polly.mobile.mediasdk.VideoCodecProfileType
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import media.sdk.core.lbs.client.ChannelJoinParams
import media.sdk.core.lbs.client.LbsClient
import media.sdk.core.lbs.client.LbsResponseCallback
import media.sdk.core.lbs.client.PkJoinParams
import media.sdk.core.lbs.proto.CheckTokenReq
import media.sdk.core.lbs.proto.CheckTokenRes
import media.sdk.core.lbs.proto.JoinChannelRes
import media.sdk.core.lbs.proto.RegetMediaServerRes
import media.sdk.core.lbs.proto.SetPriorityUidRes
import app.session.MediaSdkState
import app.session.PkChannelInfo
import statistics.core.report.event.model.IdStatsEvent
import statistics.core.report.event.model.IntStatisticsEvent
import media.sdk.core.util.InternalThreads
import media.sdk.core.util.NetUtil
import sg.aestron.common.annotation.NonNull
import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.IChannelCallback
import sg.bigo.opensdk.api.IChannelLbsApi
import sg.bigo.opensdk.api.IChannelManagerEx
import sg.bigo.opensdk.api.IRoomSessionOperater
import sg.bigo.opensdk.api.callback.JoinChannelCallback
import sg.bigo.opensdk.api.callback.OnChannelUsersCallback
import sg.bigo.opensdk.api.callback.OnSetPriorityUidListCallback
import sg.bigo.opensdk.api.callback.OnUserInfoNotifyCallback
import sg.bigo.opensdk.api.callback.RoomOperateCallback
import sg.bigo.opensdk.api.impl.callback.CommonLbsCallback
import sg.bigo.opensdk.api.struct.BigoImageConfig
import sg.bigo.opensdk.api.struct.BigoTranscodingUser
import sg.bigo.opensdk.api.struct.ChannelMicUser
import sg.bigo.opensdk.api.struct.LiveTranscoding
import sg.bigo.opensdk.api.struct.UserInfo
import sg.bigo.opensdk.lbs.proto.room.SdkType
import sg.bigo.opensdk.utils.Log

/**
 * Each instance owns its own user manager, LBS API, room operator and user query, all built from
 * the same IAVContext, while sChannelExtraInfos in the companion is shared by every instance.
 */
class ChannelManager(@JvmField var mAvContext: IAVContext) : IChannelManagerEx {

    /**
     * Taken from the context once at construction; the join, leave and role paths all read and
     * write this object, and its state, sessionId and pkChannel fields are often accessed inside
     * synchronized(mSdkState).
     */
    @JvmField
    var mSdkState: MediaSdkState = mAvContext.getMediaSdkState()
    /**
     * Told of join, leave and PK join and leave, and holds the mic users and channel callbacks
     * that the forwarding methods near the end use.
     */
    @JvmField
    val mChannelUserManager: ChannelUserManager = ChannelUserManager(mAvContext)
    @JvmField
    val mIChannelLbsApi: IChannelLbsApi = ChannelLbsApi(mAvContext)
    /**
     * It is a var, so any replacement assigned later receives every later room permission call,
     * role switch, initRoom and leaveRoom.
     */
    @JvmField
    var mRoomOperateManager: IRoomSessionOperater = RoomSessionOperater(mAvContext)
    /**
     * Receives this manager as well as the context; the query, result and timeout calls below are
     * forwarded to it unchanged.
     */
    @JvmField
    val mUserQuery = ChannelUserQueryImpl(this, mAvContext)

    /**
     * True between ensurePrepared and release; both methods are synchronized on this object, and
     * setChannelProfile reads the flag under the same lock.
     */
    @JvmField
    var mMediaSdkPrepared = false
    /**
     * Elapsed-realtime of the last reget request sent; 0 means none since construction or the last
     * leaveChannel, which disables the 5-second throttle.
     */
    @JvmField
    var mLastRegetTs: Long = 0
    /**
     * Last connection state seen by onConnectionStateChanged while in a channel; it is reset to 0
     * whenever a change arrives outside a channel, and the timeout runnable checks it when it
     * fires.
     */
    @JvmField
    var lastConnectionState = 0
    /**
     * Posted when state 3 is entered; when it runs it reports a change to state 4 with reason 1
     * only if the last recorded state is still 3, otherwise it just logs. Example: 3 at t=0 and
     * nothing else by t=30000 ms gives onConnectionStateChanged(4, 1); 3 then 2 at t=10000 ms
     * cancels it.
     */
    @JvmField
    val mMsReconnectTimeoutRunable = Runnable {
        if (lastConnectionState == 3) {
            Log.i(TAG, "mMsReconnectTimeoutRunable executed")
            mAvContext.getAVEngineCallback().onConnectionStateChanged(4, 1)
        } else {
            Log.i(TAG, "mMsReconnectTimeoutRunable executed, ignore state $lastConnectionState")
        }
    }

    /**
     * Initialises both media services as soon as the manager is built; doPrepare calls init again
     * before start.
     */
    init {
        mAvContext.getVideoService().init()
        mAvContext.getAudioService().init()
    }

    /**
     * Only role 1 is described as broadcast; every other value, including 0 set by leaveChannel,
     * logs as audience.
     */
    private fun getClientRoleDesc(role: Int): String =
        if (role == 1) "broadcast" else "audience"

    /**
     * Records the role in the shared state and reports a statistics event on every call, even when
     * nothing changes. The role is pushed to the room operator, the audio and video services and
     * the server only when it changed or force is true, and only while in a channel with prepared
     * engines; otherwise the stored value waits for the forced call in internalJoinChannel.
     */
    private fun setClientRole(role: Int, force: Boolean) {
        val oldRole = mSdkState.clientRole

        Log.i(
            TAG,
            "markClientRole -> role:" + getClientRoleDesc(role) + ", oldRole:" + getClientRoleDesc(
                oldRole
            ) + ", force:" + force
        )

        val statisticsManager = mAvContext.getStatisticsManager()
        val inChannel = mSdkState.isInChannel()
        statisticsManager.notifyEvent(
            IntStatisticsEvent(20).apply {
                put("role", role)
                put("isInChannel", (if (inChannel) 1 else 0).toByte())
            }
        )

        // Stored after oldRole was read but before the change check, so a role set outside a
        // channel is kept and used at join time.
        mSdkState.clientRole = role

        if (oldRole != role || force) {
            // Both conditions must hold; the forced call from internalJoinChannel runs after
            // ensurePrepared, so the stored role reaches the services then.
            if (mSdkState.isInChannel() && mMediaSdkPrepared) {
                mRoomOperateManager.switchRole(role)
                mAvContext.getAudioService().setClientRole(role)
                mAvContext.getVideoService().setClientRole(role)
                mAvContext.getUserMicConnector().sendClientRoleToServer(role)
            } else {
                Log.i(TAG, "setClientRole but no in channel")
            }
        } else {
            Log.i(TAG, "setClientRole role not changed role is $oldRole")
        }
    }

    /**
     * use userAccount to registerUserAccountThenJoinChannel channel,
     * has register user account result cb
     * @param token
     * @param channelName
     * @param userAccount
     * @param extraInfo
     * @param callback
     */
    private fun registerUserAccountThenJoinChannel(
        token: String?, channelName: String,
        userAccount: String, extraInfo: String?, @NonNull callback: JoinChannelCallback
    ) {
        // Throws IllegalArgumentException with this message if a null callback arrives.
        requireNotNull(callback) { "registerUserAccountThenJoinChannel JoinChannelCallback is null" }
        Log.i(TAG, "queryUserInfoByAccount userAccount $userAccount")
        // Captured before the asynchronous registration so the response can be matched against the
        // session that started it.
        val sessionId = mSdkState.sessionId
        // Responses are posted back to the caller's thread, so the caller must have a Looper;
        // without one, the !! throws.
        val callHandler = Handler(Looper.myLooper()!!)
        mAvContext.getUserAccountManager()
            .registerLocalUserAccount(userAccount, object : OnUserInfoNotifyCallback {
                override fun onNotifyUserInfo(info: UserInfo) {
                    // Success is handed to the captured handler's thread before the session check
                    // and the join.
                    InternalThreads.post(callHandler) {
                        if (sessionId != mSdkState.sessionId) {
                            Log.w(TAG, "ignore last register user account response")
                            return@post
                        }
                        joinChannelWithUid(token, info.uid, channelName, extraInfo, callback)
                    }
                }

                // Failure is reported directly, without the handler hop, and leaveChannel then
                // resets state to 0 so a new join can start.
                override fun onFailed(code: Int) {
                    Log.e(TAG, "queryUserInfoByAccount userAccount onFailed:$code")
                    callback.onFailed(code)
                    leaveChannel()
                }
            })
    }

    /**
     * Second half of both public join paths: sends the join request and applies the response on
     * the caller's looper thread. A success moves state from 1 to 2 and wires the result into
     * token tracking, the media services, the room operator and the mic connector around the
     * onSuccess call; a failure calls leaveChannel so state returns to 0.
     */
    private fun joinChannelWithUid(
        token: String?, uid: Long, channelName: String, extraInfo: String?,
        @NonNull callback: JoinChannelCallback
    ) {
        // Start time in elapsed realtime; the time cost sent to statistics and to ChannelInfo is
        // measured from here until the response is handled on the handler thread.
        val time = SystemClock.elapsedRealtime()
        val sessionId = mSdkState.sessionId
        Log.i(TAG, "joinChannel with role " + if (mSdkState.isBroadcaster()) " broadcaster " else " audience ")
        val callHandler = Handler(Looper.myLooper()!!)
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(23).apply {
                put("uid", uid)
                params["channelName"] = channelName
                put("isPk", false)
            }
        )
        mIChannelLbsApi.joinChannel(
            token,
            uid,
            channelName,
            false,
            object : CommonLbsCallback<JoinChannelRes>() {
                override fun onRes(res: JoinChannelRes, timestamp: Long) {
                    // Work moves to the caller's looper thread before any check, so all reads and
                    // writes of the shared state below happen there.
                    InternalThreads.post(callHandler) {
                        android.util.Log.e(TAG, "onRes: looper" + Looper.myLooper())
                        // a response that belongs to an earlier session is dropped
                        if (sessionId != mSdkState.sessionId) {
                            Log.w(TAG, "ignore last join channel response")
                            return@post
                        }
                        // Even within the same session the state must still be 1; otherwise the
                        // callback gets -11 and none of the response is applied.
                        val currentState = synchronized(mSdkState) { mSdkState.state }
                        if (currentState != 1) {
                            Log.w(TAG, "state invalid: $currentState")
                            callback.onFailed(-11)
                            return@post
                        }
                        // Example: sent at 1000 ms and handled at 1350 ms gives a timeCost of 350.
                        val timeCost = (SystemClock.elapsedRealtime() - time).toInt()
                        mAvContext.getStatisticsManager().notifyEvent(
                            IntStatisticsEvent.factory.joinEvent(res, timeCost.toLong(), false)
                        )
                        if (res.isSuccess) {
                            // Kept in the shared map by channel id until some leaveChannel clears
                            // it.
                            sChannelExtraInfos[res.channelId] = extraInfo!!
                            // Set to 2 before the rest of the wiring, so a second response in this
                            // session would fail the state check with -11.
                            synchronized(mSdkState) {
                                mSdkState.state = 2
                            }
                            // skipCheck is true, so the token is not sent for checking; its expiry
                            // task is scheduled from tokenLeftTs in the response.
                            renewToken(token!!, true, res.tokenLeftTs)
                            // Channel id, sid and uid are stored here; later renewToken checks and
                            // reget responses read them from the shared state.
                            mSdkState.mediaSdkChannelId = res.channelId
                            mSdkState.sid = res.sid
                            mSdkState.uid = res.uid
                            internalJoinChannel(res, token, extraInfo, timeCost)
                            mAvContext.getVideoService().setAppId(res.appId)
                            mAvContext.getAudioService().setAppId(res.appId)
                            // Set after internalJoinChannel has already joined the services;
                            // setLiveTranscoding later reads channelType from the shared state.
                            mSdkState.channelType = res.channelType
                            mAvContext.getVideoService().setChannelType(res.channelType)
                            mAvContext.getAudioService().setChannelType(res.channelType)
                            mRoomOperateManager.initRoom(
                                mSdkState.clientRole,
                                res.sid,
                                res.channelId,
                                res.uid
                            )
                            mAvContext.getDeveloperInfo().setAppid(res.appId)
                            // onSuccess runs before the mic status is pushed to the mic connector.
                            callback.onSuccess(
                                ChannelInfo(
                                    res.uid,
                                    res.sid,
                                    res.channelId,
                                    timeCost,
                                    res.extras()
                                )
                            )
                            mAvContext.getUserMicConnector()
                                .onMicStatusFromLbs(
                                    res.uid,
                                    res.channelId, res.micStatus, res.micUsers
                                )
                        } else {
                            // Result code 10 or no token time left is treated as a token problem:
                            // the token manager and callback are told of the token error instead
                            // of onFailed, while any other failure reports errorCode(). Both
                            // branches leave the channel.
                            if (res.resCode == 10 || res.tokenLeftTs == 0) {
                                Log.e(TAG, "PCS_SDKJoinChannelRes:Failed " + res.resCode)
                                mAvContext.getTokenManager().onTokenVerifyError(token)
                                callback.onTokenVerifyError(token)
                                leaveChannel()
                            } else {
                                Log.e(TAG, "PCS_SDKJoinChannelRes:Failed " + res.resCode)
                                callback.onFailed(res.errorCode())
                                leaveChannel()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Prepares the engines if needed, then joins the audio and video services with one params
     * object built from the response and the token bytes. The token must be non-null here, as the
     * !! throws otherwise. The forced setClientRole at the end pushes the stored role even when it
     * did not change.
     */
    private fun internalJoinChannel(
        res: JoinChannelRes,
        token: String?,
        extraInfo: String?,
        timeCost: Int
    ) {
        ensurePrepared()
        val audioService = mAvContext.getAudioService()
        val videoService = mAvContext.getVideoService()
        val info = ChannelJoinParams(
            res.channelId,
            res,
            token!!.toByteArray(),
            timeCost,
            res.extra
        )
        audioService.joinChannel(info)
        videoService.joinChannel(info)
        Log.d(TAG, "channelInfo " + info.toString())
        mChannelUserManager.handleJoinChannel(res.channelId, res.sid)
        setClientRole(mSdkState.clientRole, true)
    }

    /**
     * Called only from ensurePrepared, under its lock; init runs again although the constructor
     * already ran it, then both services start.
     */
    private fun doPrepare() {
        val audioService = mAvContext.getAudioService()
        val videoService = mAvContext.getVideoService()
        audioService.init()
        videoService.init()
        audioService.start()
        videoService.start()
    }

    /**
     * 更新token并放入过期检查队列
     *
     * @param token
     */
    private fun updateTokenExpireTask(token: String, expireTs: Int) {
        // Stored in the shared state before expiry tracking is handed to the token manager;
        // leaveChannel resets it to an empty string.
        mSdkState.channelToken = token
        mAvContext.getTokenManager().updateTokenExpireTask(token, expireTs)
    }

    /**
     * Records the PK channel with its pkSid taken from the response channel id, under the state
     * lock like the other pkChannel accesses, then joins both services with the PK params and
     * hands the mic status to the connector. More than one mic user is only logged, and processing
     * continues.
     */
    private fun internalJoinPkChannel(res: JoinChannelRes) {
        val pkChannelInfo = PkChannelInfo(res.uid)
        pkChannelInfo.pkSid = res.channelId
        synchronized(mSdkState) { mSdkState.pkChannel = pkChannelInfo }
        val info = PkJoinParams(res.channelId, res.sid, res, null)
        mAvContext.getAudioService().joinPkChannel(info)
        mAvContext.getVideoService().joinPkChannel(info)
        if (res.micUsers.size > 1) {
            Log.e(TAG, "PK channel can only has one mic user")
        }
        mChannelUserManager.handleJoinPKChannel(res.channelId)
        mAvContext.getUserMicConnector()
            .onMicStatusFromLbs(res.uid, res.channelId, res.micStatus, res.micUsers)
    }

    /**
     * Checks run in this order, so the first failing one decides: channel profile 0 gives -17, a
     * null or empty url gives -18, not being in a channel gives -4, otherwise 0. Example: profile
     * 0 with an empty url returns -17, not -18.
     */
    private fun checkCurStreamState(url: String?): Int {
        if (mSdkState.channelProfile == 0) {
            return -17
        }
        return if (TextUtils.isEmpty(url)) {
            -18
        } else if (!mSdkState.isInChannel()) {
            -4
        } else {
            0
        }
    }

    override fun preConnectLbs() {
        mIChannelLbsApi.preConnectLbs()
    }

    /**
     * Changing the profile while engines are prepared releases them first, and the next join
     * prepares them again through ensurePrepared. The role is then set to 1 without force, so it
     * is pushed only if it differs from the current role and the in-channel and prepared
     * conditions hold.
     */
    override fun setChannelProfile(profile: Int) {
        val oldProfile = mSdkState.channelProfile
        // a prepared media sdk is released when the profile changes
        if (profile != oldProfile && synchronized(this) { mMediaSdkPrepared }) {
            release()
        }
        mSdkState.channelProfile = profile
        // set default client role
        setClientRole(1, false)
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(29).apply {
                put("mode", profile)
            }
        )
        Log.i(TAG, "setChannelMode $profile")
    }

    override fun setClientRole(role: Int) {
        setClientRole(role, false)
        Log.i(TAG, "setClientRole $role")
    }

    /**
     * Unlike setClientRole, this applies the role whenever in a channel, with no change check and
     * no prepared check, and does not send the role to the server through the mic connector.
     */
    override fun correctClientRole(clientRole: Int) {
        Log.i(TAG, "correctClientRole -> clientRole:" + getClientRoleDesc(clientRole))
        val statisticsManager = mAvContext.getStatisticsManager()
        val inChannel = mSdkState.isInChannel()
        statisticsManager.notifyEvent(
            IntStatisticsEvent(20).apply {
                put("role", clientRole)
                put("isInChannel", (if (inChannel) 1 else 0).toByte())
            }
        )

        mSdkState.clientRole = clientRole

        if (mSdkState.isInChannel()) {
            mRoomOperateManager.switchRole(clientRole)
            mAvContext.getAudioService().setClientRole(clientRole)
            mAvContext.getVideoService().setClientRole(clientRole)
        } else {
            Log.i(TAG, "correctClientRole but not in channel")
        }
    }

    /**
     * Starts only when state is 0, and otherwise fails with -10 at once. The state change, the new
     * session id and the channel name are written in one synchronized block, so responses tagged
     * with an earlier session id are dropped from here on.
     */
    override fun joinChannel(
        token: String?,
        channelName: String,
        uid: Long,
        extraInfo: String,
        @NonNull callback: JoinChannelCallback
    ) {
        val currentState = synchronized(mSdkState) { mSdkState.state }
        if (currentState != 0) {
            callback.onFailed(-10)
            return
        }
        synchronized(mSdkState) {
            mSdkState.state = 1
            // Each join draws a new id from the shared counter; the response handlers compare
            // their captured copy against this field.
            mSdkState.sessionId = MediaSdkState.sessionCounter.incrementAndGet()
            mSdkState.channelName = channelName
        }
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(52).apply {
                put("uid", uid)
                params["channelName"] = channelName
                params["extraInfo"] = extraInfo
            }
        )
        Log.i(TAG, "joinChannelWithUserAccount: has uid $uid we can markJoinChannel directly")
        joinChannelWithUid(token, uid, channelName, extraInfo, callback)
    }

    /**
     * Registers the user account to get a uid, then joins the channel with that uid.
     * @param token
     * @param channelName
     * @param userAccount
     * @param extraInfo
     * @param callback
     */
    override fun joinChannelWithUserAccount(
        token: String?, channelName: String, userAccount: String,
        extraInfo: String, @NonNull callback: JoinChannelCallback
    ) {
        val currentState = synchronized(mSdkState) { mSdkState.state }
        if (currentState != 0) {
            callback.onFailed(-10)
            return
        }
        synchronized(mSdkState) {
            mSdkState.state = 1
            mSdkState.sessionId = MediaSdkState.sessionCounter.incrementAndGet()
            mSdkState.channelName = channelName
        }
        mSdkState.userInfo.userAccount = userAccount
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(53).apply {
                params["userAccount"] = userAccount
                params["channelName"] = channelName
                params["extraInfo"] = extraInfo
            }
        )
        Log.i(
            TAG, "joinChannelWithUserAccount: no uid we should get uid first before" +
                    " markJoinChannel"
        )
        registerUserAccountThenJoinChannel(token, channelName, userAccount, extraInfo, callback)
    }

    /**
     * Throttled: a call within 5000 ms of the last sent request returns without sending. Example:
     * last at 10000 ms and a call at 13000 ms gives a difference of 3000, so it returns; a call at
     * 15000 ms is sent.
     */
    override fun regetChannelReq(uid: Long, sid: Long) {
        val now = SystemClock.elapsedRealtime()
        if (mLastRegetTs != 0L && abs(now - mLastRegetTs) < 5000) {
            return
        }
        mLastRegetTs = now
        // Captured with the send time, so the response can tell whether a new session has started
        // and how long the round trip took.
        val oldSessionId = mSdkState.sessionId
        val before = NetUtil.nowMillis()
        mIChannelLbsApi.regetMediaServer(uid, sid, object : CommonLbsCallback<RegetMediaServerRes>() {
            // The group check runs first and sees every response; the proxy update below runs only
            // for the current, nonzero channel id.
            override fun onRes(res: RegetMediaServerRes, timestamp: Long) {
                val newSessionId = mSdkState.sessionId
                val after = NetUtil.nowMillis()
                checkAndProcGroupNotExist(oldSessionId, newSessionId, res)
                val channelId = res.channelId
                // only a response for the current channel updates the proxies
                if (mSdkState.mediaSdkChannelId != channelId || channelId == 0L) {
                    return
                }

                mAvContext.getStatisticsManager().notifyEvent(
                    IdStatsEvent(29).apply {
                        put("resCode", res.resCode)
                        put("useTime", after - before)
                        put("msIp", res.mediaProxyInfo)
                        put("vsIp", res.videoProxyInfo)
                    }
                )
                // Audio gets the media proxy info and video gets the video proxy info from the
                // same response.
                mAvContext.getAudioService().updateProxies(channelId, res.mediaProxyInfo)
                mAvContext.getVideoService().updateProxies(channelId, res.videoProxyInfo)
            }

            // Raises onError(-15) only when all four hold: no new session since sending, still in
            // a channel, result code 408, and a response channel equal to the current one.
            // Example: a 408 for channel 7 while in channel 7 in the same session triggers it, and
            // the same code for channel 8 does not.
            private fun checkAndProcGroupNotExist(
                oldSessionId: Long,
                newSessionId: Long,
                @NonNull res: RegetMediaServerRes
            ) {
                val groupNotExist = (oldSessionId == newSessionId &&
                        mSdkState.isInChannel() && res.resCode.toInt() == 408 &&
                        mSdkState.mediaSdkChannelId == res.channelId)
                if (groupNotExist) {
                    mAvContext.getAVEngineCallback().onError(-15)
                }
            }
        })
    }

    /**
     * Runs once per prepared period under this object's lock: the first call runs doPrepare, and
     * later calls do nothing until release clears the flag.
     */
    @Synchronized
    override fun ensurePrepared() {
        if (!mMediaSdkPrepared) {
            doPrepare()
            mMediaSdkPrepared = true
        }
    }

    /**
     * Tears down in a fixed order: the reconnect timer, the user manager, the room operator and
     * both services, then leave statistics and the stat report, then token checks, then the shared
     * state is reset, the extra info map cleared and the engines released. The failure paths of
     * the join methods also call this, so it runs even when the services were never joined.
     * Setting state to 0 lets a new join start, and setting sessionId to 0 drops pending responses
     * captured with any other id.
     */
    override fun leaveChannel() {
        Log.i(TAG, "leaveChannel")
        // stop connection timeout timer
        InternalThreads.mainHandler().removeCallbacks(mMsReconnectTimeoutRunable)
        mChannelUserManager.handleLeaveChannel()
        mRoomOperateManager.leaveRoom()
        mAvContext.getAudioService().leaveChannel()
        mAvContext.getVideoService().leaveChannel()
        // notify leave channel event first
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(25)
        )
        // notify statistics report
        val statManager = mAvContext.getStatisticsManager().statManager
        // LinkedHashMap keeps the keys in insertion order in the report passed with type 2.
        val statReport = LinkedHashMap<String, String>()
        statReport["role"] = statManager.role.toString()
        statReport["error"] = statManager.error.toString()
        statReport["connectTs"] = statManager.connectTs.toString()
        statReport["firstAudioPkgTs"] = statManager.firstAudioPkgTs.toString()
        statReport["firstVideoPkgTs"] = statManager.firstVideoPkgTs.toString()
        statReport["firstAudioDecodeTs"] = statManager.firstAudioDecodeTs.toString()
        statReport["firstVideoDecodeTs"] = statManager.firstVideoDecodeTs.toString()
        statReport["firstAudioPlayTs"] = statManager.firstAudioPlayTs.toString()
        statReport["firstVideoPlayTs"] = statManager.firstVideoPlayTs.toString()
        mAvContext.getAVEngineCallback()
            .onReport(2, statReport)
        // stop check token loop
        mAvContext.getTokenManager().stopCheckTask()
        // Clearing the reget timestamp lets the first reget of the next session go out without
        // throttling.
        mLastRegetTs = 0
        mSdkState.sessionId = 0
        mSdkState.state = 0
        mSdkState.channelName = ""
        mSdkState.mediaSdkChannelId = 0
        mSdkState.sid = 0
        mSdkState.channelType = 0
        // The profile returns to 1 and the role to 0, which logs as audience.
        mSdkState.channelProfile = 1
        mSdkState.clientRole = 0
        mSdkState.tokenChecked = true
        mSdkState.userInfo = UserInfo(0L, "")
        mSdkState.channelToken = ""
        mSdkState.pkChannel = null
        sChannelExtraInfos.clear()
        release()
    }

    /**
     * Releases both services only if prepared, then clears the flag so a later ensurePrepared
     * prepares again; a second call in a row does nothing.
     */
    @Synchronized
    override fun release() {
        if (mMediaSdkPrepared) {
            mAvContext.getAudioService().release()
            mAvContext.getVideoService().release()
            mMediaSdkPrepared = false
        }
    }

    /**
     * With skipCheck set, the given leftTs becomes the expiry directly. Otherwise the token is
     * sent in a CheckTokenReq built from the current channel id, sid, app id and channel name;
     * only a successful reply schedules expiry from the server's tokenExpireTs, while a failure
     * raises onError(-16) and leaves the stored token unchanged. The statistics event marks
     * tokenType 1 when a check is made and 0 when skipped.
     */
    override fun renewToken(token: String, skipCheck: Boolean, leftTs: Int) {
        // notify renew token
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(26).apply {
                params["token"] = token
                put("tokenType", (if (!skipCheck) 1 else 0).toShort())
                put("tokenLeftTs", leftTs)
            }
        )
        if (!skipCheck) {
            val req = CheckTokenReq()
            req.channelId = mAvContext.getMediaSdkState().mediaSdkChannelId.toInt()
            req.sid = mAvContext.getMediaSdkState().sid
            req.appIdStr = mAvContext.getDeveloperInfo().appIdStr
            req.channelName = mAvContext.getMediaSdkState().channelName
            req.token = token
            req.sdkType = SdkType.AV_SDK.`val`()
            Log.i(TAG, "getTokenInner PCS_CheckToken $req")
            (mAvContext.getLbs() as LbsClient)
                .checkToken(req, object : LbsResponseCallback<CheckTokenRes>() {
                    override fun onRes(res: CheckTokenRes) {
                        if (res.isSuccess) {
                            Log.i(TAG, "getTokenInner PCS_CheckTokenRes $res")
                            updateTokenExpireTask(token, res.tokenExpireTs)
                        } else {
                            Log.e(TAG, "getTokenInner failed: " + res.resCode)
                            mAvContext.getAVEngineCallback().onError(-16)
                        }
                    }
                })
        } else {
            updateTokenExpireTask(token, leftTs)
        }
    }

    /**
     * Reads the state from the audio service only, not from lastConnectionState.
     */
    override fun getConnectionState(): Int =
        mAvContext.getAudioService().connectionState()

    /**
     * Joins a PK channel under the current session without touching state or sessionId. The
     * response is handled without a handler hop; a 200 result records the PK channel and joins the
     * services before onSuccess, while failures only notify the callback and do not call
     * leaveChannel.
     */
    override fun joinPKChannel(
        token: String?, channelName: String, optionalInfo: String,
        uid: Long, @NonNull callback: JoinChannelCallback?
    ) {
        // Throws IllegalArgumentException with this message when callback is null.
        requireNotNull(callback) { "JoinChannelCallback callback is null" }
        val sessionId = mSdkState.sessionId
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(54).apply {
                put("uid", uid)
                params["channelName"] = channelName
                params["optionalInfo"] = optionalInfo
            }
        )
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(23).apply {
                put("uid", uid)
                params["channelName"] = channelName
                put("isPk", true)
            }
        )

        mIChannelLbsApi.joinChannel(
            token,
            uid,
            channelName,
            true,
            object : CommonLbsCallback<JoinChannelRes>() {
                override fun onRes(
                    res: JoinChannelRes, timeCost: Long
                ) {
                    // A leave or a new join since the request changes sessionId, so the response
                    // is dropped.
                    if (sessionId != mSdkState.sessionId) {
                        Log.w(TAG, "ignore last join pk channel response")
                        return
                    }
                    mAvContext.getStatisticsManager().notifyEvent(
                        IntStatisticsEvent.factory.joinEvent(res, timeCost, true)
                    )
                    val resCode = res.resCode
                    // Success is tested by result code 200 here, while the main join uses
                    // isSuccess.
                    if (200 == resCode) {
                        internalJoinPkChannel(res)
                        callback.onSuccess(
                            ChannelInfo(
                                res.uid,
                                res.sid,
                                res.channelId,
                                timeCost.toInt(),
                                res.extras()
                            )
                        )
                    } else {
                        // Same token-error rule as the main join: code 10 or no token time left
                        // goes to onTokenVerifyError.
                        if (resCode == 10
                            || res.tokenLeftTs == 0
                        ) {
                            callback.onTokenVerifyError(token)
                        } else {
                            callback.onFailed(res.errorCode())
                        }
                    }
                }
            })
    }

    /**
     * Undoes internalJoinPkChannel: both services leave the PK channel, the user manager drops its
     * PK state and the stored PK info is cleared, which setLiveTranscoding then treats as PK id 0.
     */
    override fun leavePKChannel() {
        mAvContext.getAudioService().leavePkChannel()
        mAvContext.getVideoService().leavePkChannel()
        mChannelUserManager.handleLeavePKChannel()
        synchronized(mSdkState) { mSdkState.pkChannel = null }
        mAvContext.getStatisticsManager().notifyEvent(
            IntStatisticsEvent(47)
        )
    }

    override fun queryChannelUsers(queryType: Int, @NonNull callback: OnChannelUsersCallback) =
        mUserQuery.query(queryType, callback)

    override fun onQueryChannelUserListResult(ls: LongArray) = mUserQuery.handleResult(ls)

    override fun onQueryChannelUserListTimeout(ls: LongArray) = mUserQuery.handleTimeout(ls)

    /**
     * Only maps the result: isSuccess calls onSuccess, and anything else passes resCode to
     * onFailed; nothing in the shared state changes.
     */
    override fun setChannelPriorityUids(
        token: String?, channelName: String?, sid: Long,
        uids: List<Long>, @NonNull callback: OnSetPriorityUidListCallback
    ) {
        mIChannelLbsApi.setChannelPriorityUserList(
            token,
            channelName,
            sid,
            uids,
            object : CommonLbsCallback<SetPriorityUidRes>() {
                override fun onRes(res: SetPriorityUidRes, timestamp: Long) {
                    if (res.isSuccess) {
                        callback.onSuccess()
                    } else {
                        callback.onFailed(res.resCode)
                    }
                }
            })
    }

    /**
     * This and the room permission calls below forward their arguments unchanged to the room
     * operator, in some cases under different method names.
     */
    override fun switchToPrivacyRoom(
        roomType: Int,
        roomId: String?,
        uids: Set<Long?>?,
        callback: RoomOperateCallback?
    ) = mRoomOperateManager.switchToPrivateRoom(roomType, roomId, uids, callback)

    override fun updateWhiteList(
        roomType: Int,
        roomId: String?,
        uids: Set<Long?>?,
        otherUids: Set<Long?>?,
        callback: RoomOperateCallback?
    ) = mRoomOperateManager.updateWhiteUids(roomType, roomId, uids, otherUids, callback)

    override fun switchToPublicRoom(
        uids: Set<Long?>?,
        roomType: Int,
        otherUids: Set<Long?>?,
        callback: RoomOperateCallback?
    ) = mRoomOperateManager.switchToPublicRoom(uids, roomType, otherUids, callback)

    override fun updateBlackUids(
        roomType: Int,
        roomId: String?,
        uids: Set<Long?>?,
        otherUids: Set<Long?>?,
        callback: RoomOperateCallback?
    ) = mRoomOperateManager.updateBlackList(roomType, roomId, uids, otherUids, callback)

    override fun kickUser(
        roomType: Int,
        roomId: String?,
        uids: Set<Long?>?,
        duration: Int,
        callback: RoomOperateCallback?
    ) = mRoomOperateManager.kickUser(roomType, roomId, uids, duration, callback)

    override fun kickAll(roomType: Int, roomId: String?, duration: Int, callback: RoomOperateCallback?) =
        mRoomOperateManager.kickAll(roomType, roomId, duration, callback)

    /**
     * set live transcoding
     * @param transcoding LiveTranscoding
     * @return -19 when not in a channel, otherwise the result of the media sdk
     */
    override fun setLiveTranscoding(transcoding: LiveTranscoding): Int {
        if (!mSdkState.isInChannel()) {
            return -19
        }
        val width: Int = transcoding.width
        val height: Int = transcoding.height
        val videoBitrate: Int = transcoding.videoBitrate
        val videoFramerate: Int = transcoding.videoFramerate
        val lowLatency: Boolean = transcoding.lowLatency
        val videoGop: Int = transcoding.videoGop
        val wm: BigoImageConfig = transcoding.watermark
        val watermark: BigoImage = BigoImage(
            wm.mUrl,
            wm.mX,
            wm.mY,
            wm.mWidth,
            wm.mHeight
        )
        val backgroundImage = BigoImage(transcoding.backgroundImage.mUrl,
            transcoding.backgroundImage.mX,
            transcoding.backgroundImage.mY,
            transcoding.backgroundImage.mWidth,
            transcoding.backgroundImage.mHeight
        )
        val audioSampleRateType: AudioSampleRateType = transcoding.audioSampleRateType
        val audioBitrate: Int = transcoding.audioBitrate
        val audioChannels: Int = transcoding.audioChannels
        val audioCodecProfile: AudioCodecProfileType = transcoding.audioCodecProfile
        val videoCodecProfile: VideoCodecProfileType  = transcoding.videoCodecProfile
        val backgroundColor: String = transcoding.backgroundColor
        val reserved = ""
        // Keys are kept from the input map; every value must be a BigoTranscodingUser, or the cast
        // throws ClassCastException.
        val engineUsers: HashMap<Any?, TranscodingUser?> = HashMap()
        val users: Map<*, *> = transcoding.transcodingUsers
        for ((key, value) in users) {
            val user: BigoTranscodingUser = value as BigoTranscodingUser
            engineUsers[key] = TranscodingUser(
                user.uid, user.x, user.y, user.width, user.height, user.zOrder, user.alpha,
                user.audioChannel
            )
        }
        val trans = com.polly.mobile.mediasdk.LiveTranscoding(
            width, height, videoBitrate, videoFramerate, lowLatency,
            videoGop, watermark, backgroundImage,
            audioSampleRateType, audioBitrate, audioChannels, audioCodecProfile, videoCodecProfile,
            backgroundColor, reserved, engineUsers
        )
        val pkInfo = synchronized(mSdkState) { mSdkState.pkChannel }
        // Example: a PK channel with pkSid 42 passes 42, and after leavePKChannel it passes 0.
        val pcid: Long = if (pkInfo != null) pkInfo.pkSid else 0L
        val setTranscodingErrCode = MediaCrossPlatformApi.instance().setLiveTranscoding(
            mSdkState.channelType, pcid, trans
        )
        Log.i(TAG, "setLiveTranscoding result is $setTranscodingErrCode")
        return setTranscodingErrCode
    }

    /**
     * Called regardless of channel state, unlike setLiveTranscoding.
     */
    override fun stopLiveTranscoding() {
        MediaCrossPlatformApi.instance().stopLiveTranscoding()
    }

    /**
     * Returns the precheck code at once. On 0 the request is sent and the method returns 0 before
     * the server answers; the answer's result code and sid reach the media SDK through
     * setRtmpUrlRes, with true marking an add.
     */
    override fun addPublishStreamUrl(url: String?): Int {
        val ret: Int = checkCurStreamState(url)
        if (ret != 0) {
            Log.i(TAG, "addPublishStreamUrl  url = [$url] sth wrong $ret")
            return ret
        }
        mIChannelLbsApi.addPublishStreamUrl(url!!) { res, _ ->
            MediaCrossPlatformApi.instance()
                .setRtmpUrlRes(true, url, res.resCode, res.sid)
        }
        return ret
    }

    /**
     * Same flow as addPublishStreamUrl, with false passed to setRtmpUrlRes to mark a removal.
     */
    override fun removePublishStreamUrl(url: String?): Int {
        val ret: Int = checkCurStreamState(url)
        if (ret != 0) {
            Log.i(TAG, "removePublishStreamUrl  url = [$url] sth wrong $ret")
            return ret
        }
        mIChannelLbsApi.removePublishStreamUrl(url!!) { res, _ ->
            MediaCrossPlatformApi.instance()
                .setRtmpUrlRes(false, url, res.resCode, res.sid)
        }
        return ret
    }

    override fun setChannelExtraData(key: String?, overwrite: String?, append: String?) {

    }

    override fun onMicUserUpdate(error: Long, users: MutableMap<Long, ChannelMicUser>) {
        mChannelUserManager.onMicUserUpdate(error, users)
    }

    override fun addChannelCallback(callback: IChannelCallback?) {
        mChannelUserManager.addChannelCallback(callback)
    }

    /**
     * Returns the user manager's mic user map directly.
     */
    override fun getChannelUser(): Map<Long?, ChannelMicUser?>? = mChannelUserManager.micUsers

    /**
     * Forwards every change to the engine callback first, then manages the reconnect timer only
     * while in a channel; outside a channel the timer is cancelled and lastConnectionState reset
     * to 0. Inside, 2 and 4 cancel the timer, and 3 starts it only on entry from another state, so
     * repeated 3s do not push back the deadline: 2, 3, 3 posts once, 30000 ms after the first 3.
     * Any other state leaves the timer posted but updates lastConnectionState, so the runnable
     * then only logs.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        mAvContext.getAVEngineCallback().onConnectionStateChanged(state, reason)
        if (!mSdkState.isInChannel()) {
            lastConnectionState = 0
            InternalThreads.mainHandler().removeCallbacks(mMsReconnectTimeoutRunable)
            return
        }
        when (state) {
            2 ->
                InternalThreads.mainHandler().removeCallbacks(mMsReconnectTimeoutRunable)
            3 ->
                // the timeout task starts only on entering state 3
                if (lastConnectionState != 3) {
                    Log.i(TAG, "start reconnect timeout task")
                    InternalThreads.mainHandler().removeCallbacks(mMsReconnectTimeoutRunable)
                    InternalThreads.mainHandler()
                        .postDelayed(mMsReconnectTimeoutRunable, MS_RECONNECT_TIMEOUT_TIME.toLong())
                }
            4 ->
                InternalThreads.mainHandler().removeCallbacks(mMsReconnectTimeoutRunable)
        }
        lastConnectionState = state
    }

    override fun removeChannelCallback(callback: IChannelCallback?) =
        mChannelUserManager.removeChannelCallback(callback)

    companion object {
        @JvmField
        val TAG: String = Constants.getLogTag(ChannelManager::class.java)
        // Delay in milliseconds, 30000, converted to Long when posted.
        const val MS_RECONNECT_TIMEOUT_TIME = 30 * 1000
        // Shared by every instance; keyed by channel id, filled on a successful join and emptied
        // entirely by any instance's leaveChannel.
        @JvmField
        var sChannelExtraInfos: MutableMap<Long, String> = ConcurrentHashMap()
    }
}
