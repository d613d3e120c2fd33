/*
 * Reports whether setting the channel's priority uids succeeded, or else the error code.
 */
package sg.bigo.opensdk.api.callback;

public interface OnSetPriorityUidListCallback {
    void onSuccess();

    void onFailed(int errorCode);
}
