/*
 * countryCode is read once from the default locale at construction and can be overwritten. The app
 * switches default to hardware codecs on and no-delay mode off.
 */
package sg.bigo.opensdk.api.impl

import java.util.Locale

/** What the client runs with: its country and the app's media switches. */
class ClientConfig {
    class AppConfig {
        @JvmField var mSupportHardwareDecoder = true
        @JvmField var mSupportHardwareEncoder = true
        @JvmField var mEnableNoDelayMode = false
    }

    var countryCode: String = Locale.getDefault().country
    val appConfig = AppConfig()
}
