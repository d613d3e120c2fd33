/*
 * Gets the channel's uids as an array, or an error code such as ChannelUserQueryImpl.ERR_TIMEOUT.
 */
package sg.bigo.opensdk.api.callback;

public interface OnChannelUsersCallback {
    void onSuccess(long[] uids);

    void onFailed(int errorCode);
}
