/*
 * A join's result: ChannelInfo on success, an error code, or the token that failed verification.
 */
package sg.bigo.opensdk.api.callback;

import sg.bigo.opensdk.api.impl.ChannelInfo;

public interface JoinChannelCallback {
    void onSuccess(ChannelInfo info);

    void onFailed(int errorCode);

    void onTokenVerifyError(String token);
}
