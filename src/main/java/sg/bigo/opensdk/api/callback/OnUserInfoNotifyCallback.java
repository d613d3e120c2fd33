/*
 * UserAccountManager calls onNotifyUserInfo with the registered uid and the account, or onFailed
 * with the LBS code.
 */
package sg.bigo.opensdk.api.callback;

import sg.bigo.opensdk.api.struct.UserInfo;

public interface OnUserInfoNotifyCallback {
    void onNotifyUserInfo(UserInfo info);

    void onFailed(int code);
}
