/*
 * RoomSessionOperater calls onSuccess on code 200, and otherwise onFailed with that code or
 * ERR_NO_ROOM.
 */
package sg.bigo.opensdk.api.callback;

public interface RoomOperateCallback {
    void onSuccess();

    void onFailed(int errorCode);
}
