package sg.bigo.opensdk.api.struct

/** Where a seat's user is drawn in the channel's output. */
data class VideoRenderInfo(
    var uid: Long = 0,
    var x: Int = 0,
    var y: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
    var zOrder: Int = 0
)
