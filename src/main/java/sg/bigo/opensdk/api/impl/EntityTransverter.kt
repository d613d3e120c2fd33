/*
 * Stateless conversions from the SDK's structs to the media engine's types, one call per value. A
 * render area such as 640 by 0 gives null.
 */
package sg.bigo.opensdk.api.impl

import com.polly.mobile.mediasdk.IPInfo
import com.polly.mobile.videosdk.InteractiveUserInfo
import sg.bigo.opensdk.api.struct.VideoRenderInfo
import sg.bigo.opensdk.rtm.IpInfo

/** Turns the SDK's structs into the media engine's. */
object EntityTransverter {
    /**
     * Keeps the list's order, making one IPInfo per entry with the same ip and port.
     */
    fun toIpInfoList(list: List<IpInfo>): List<IPInfo> = list.map { IPInfo(it.ip, it.port) }

    /** null for a seat with no area to draw in */
    fun toInteractiveUserInfo(info: VideoRenderInfo): InteractiveUserInfo? =
        if (info.width <= 0 || info.height <= 0) null
        else InteractiveUserInfo(info.uid, info.x, info.y, info.width, info.height, info.zOrder)
}
