/*
 * appId stays 0 until setAppid is called; its setter is private, so setAppid is the only way to
 * change it.
 */
package sg.bigo.opensdk.api.impl

/** The app id the developer started the SDK with, and the numeric one the LBS gave at join. */
class DeveloperInfo(val appIdStr: String) {
    var appId = 0
        private set

    fun setAppid(appId: Int) {
        this.appId = appId
    }
}
