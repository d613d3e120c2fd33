/*
 * Plain public fields with no locking; sessionCounter is static and shared by every instance.
 * isInChannel holds only in state 2, not while joining. A new instance starts idle, with profile
 * 1, preview on and tokenChecked true.
 */
package app.session;

import java.util.concurrent.atomic.AtomicLong;

import sg.bigo.opensdk.api.struct.UserInfo;

/** The SDK's channel state: role, profile, join state (0 idle, 1 joining, 2 joined) and ids. */
public class MediaSdkState {
    public static final AtomicLong sessionCounter = new AtomicLong();

    public int state;
    public long sessionId;
    public String channelName = "";
    public int channelProfile = 1;
    public int clientRole;
    public boolean previewOn = true;
    public long uid;
    public long sid;
    public long mediaSdkChannelId;
    public int channelType;
    public String channelToken = "";
    public boolean tokenChecked = true;
    public PkChannelInfo pkChannel;
    public UserInfo userInfo = new UserInfo(0L, "");

    public boolean isBroadcaster() {
        return clientRole == 1;
    }

    public boolean isInChannel() {
        return state == 2;
    }
}
