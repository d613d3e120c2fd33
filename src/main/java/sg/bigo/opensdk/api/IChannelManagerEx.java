/*
 * Declares the channel for the app: joining by uid or by account, a PK channel beside the main
 * one, token renewal, leaving and release, room operations and stream publishing. Asynchronous
 * results go to the callback given with each call. The on-prefixed methods instead take results as
 * arguments: user-list answers and timeouts, mic-user updates and connection-state changes.
 * Channel callbacks added here hear of seat changes until they are removed.
 */
package sg.bigo.opensdk.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import sg.bigo.opensdk.api.callback.JoinChannelCallback;
import sg.bigo.opensdk.api.callback.OnChannelUsersCallback;
import sg.bigo.opensdk.api.callback.OnSetPriorityUidListCallback;
import sg.bigo.opensdk.api.callback.RoomOperateCallback;
import sg.bigo.opensdk.api.struct.ChannelMicUser;
import sg.bigo.opensdk.api.struct.LiveTranscoding;

/** The channel: join, leave, role, token, PK, users, room operations and streaming. */
public interface IChannelManagerEx {
    void preConnectLbs();

    void setChannelProfile(int profile);

    void setClientRole(int role);

    void correctClientRole(int clientRole);

    /**
     * Reports through JoinChannelCallback with a ChannelInfo on success, an int code on failure,
     * or the token that failed verification. joinChannelWithUserAccount takes an account string in
     * place of the uid.
     */
    void joinChannel(String token, String channelName, long uid, String extraInfo, JoinChannelCallback callback);

    void joinChannelWithUserAccount(String token, String channelName, String userAccount, String extraInfo,
                                    JoinChannelCallback callback);

    void regetChannelReq(long uid, long sid);

    void ensurePrepared();

    void leaveChannel();

    void release();

    void renewToken(String token, boolean skipCheck, int leftTs);

    int getConnectionState();

    void joinPKChannel(String token, String channelName, String optionalInfo, long uid, JoinChannelCallback callback);

    void leavePKChannel();

    /**
     * Answers come through OnChannelUsersCallback as a uid array or as an error code.
     */
    void queryChannelUsers(int queryType, OnChannelUsersCallback callback);

    void onQueryChannelUserListResult(long[] ls);

    void onQueryChannelUserListTimeout(long[] ls);

    void setChannelPriorityUids(String token, String channelName, long sid, List<Long> uids,
                                OnSetPriorityUidListCallback callback);

    /**
     * The room operations below take sets of uids and answer through RoomOperateCallback with
     * onSuccess or an error code. Only the kicks take a duration.
     */
    void switchToPrivacyRoom(int roomType, String roomId, Set<Long> uids, RoomOperateCallback callback);

    void updateWhiteList(int roomType, String roomId, Set<Long> uids, Set<Long> otherUids, RoomOperateCallback callback);

    void switchToPublicRoom(Set<Long> uids, int roomType, Set<Long> otherUids, RoomOperateCallback callback);

    void updateBlackUids(int roomType, String roomId, Set<Long> uids, Set<Long> otherUids, RoomOperateCallback callback);

    void kickUser(int roomType, String roomId, Set<Long> uids, int duration, RoomOperateCallback callback);

    void kickAll(int roomType, String roomId, int duration, RoomOperateCallback callback);

    /**
     * setLiveTranscoding, addPublishStreamUrl and removePublishStreamUrl return an int at once,
     * unlike the callback-based calls.
     */
    int setLiveTranscoding(LiveTranscoding transcoding);

    void stopLiveTranscoding();

    int addPublishStreamUrl(String url);

    int removePublishStreamUrl(String url);

    void setChannelExtraData(String key, String overwrite, String append);

    /**
     * The error and the users travel together; ChannelUserManager's method of the same name
     * ignores the users when the error is nonzero.
     */
    void onMicUserUpdate(long error, Map<Long, ChannelMicUser> users);

    void addChannelCallback(IChannelCallback callback);

    Map<Long, ChannelMicUser> getChannelUser();

    void onConnectionStateChanged(int state, int reason);

    void removeChannelCallback(IChannelCallback callback);
}
