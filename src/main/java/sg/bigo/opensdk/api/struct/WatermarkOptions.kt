package sg.bigo.opensdk.api.struct

/** A watermark image and where it goes. */
class WatermarkOptions(
    var watermarkUrl: String? = null,
    var x: Int = 0,
    var y: Int = 0,
    var width: Int = 0,
    var height: Int = 0
)
