/*
 * Each call sends one request built from the app id string and the account. Nothing is cached, so
 * registering the same account twice sends two requests.
 */
package sg.bigo.opensdk.api.impl

import media.sdk.core.lbs.client.LbsResponseCallback
import media.sdk.core.lbs.proto.RegisterAccountReq
import media.sdk.core.lbs.proto.RegisterAccountRes
import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.callback.OnUserInfoNotifyCallback
import sg.bigo.opensdk.api.struct.UserInfo

/** Registers a user account with the LBS, which answers with the account's uid. */
class UserAccountManager(private val avContext: IAVContext) {
    fun registerLocalUserAccount(account: String, cb: OnUserInfoNotifyCallback) {
        val req = RegisterAccountReq(avContext.developerInfo.appIdStr, account)
        avContext.lbs.registerAccount(req, object : LbsResponseCallback<RegisterAccountRes>() {
            override fun onRes(res: RegisterAccountRes) {
                // Code 200 gives a UserInfo pairing the LBS uid with the account passed in; any
                // other code goes to onFailed unchanged.
                if (res.resCode == 200) cb.onNotifyUserInfo(UserInfo(res.uid, account)) else cb.onFailed(res.resCode)
            }
        })
    }
}
