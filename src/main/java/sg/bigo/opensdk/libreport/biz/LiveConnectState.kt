/*
 * Names the seven link states, each holding the Int it stands for in state; the logged events
 * print the names, not the numbers.
 */
package sg.bigo.opensdk.libreport.biz

/** The video link's connect state, as reported in stats event 20. */
enum class LiveConnectState(@JvmField val state: Int) {
    VS_DISCONNECTED(0),
    VS_CONNECTING(1),
    VS_CONNECTED(2),
    VS_RECONNECTING(3),
    VS_P2PCONNECTED(4),
    VS_P2PDISCONNECTED(5),
    VS_CONNECTFAILED(6)
}
