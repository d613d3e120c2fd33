package sg.bigo.opensdk.api.struct

/** An image in a live transcoding and where it goes. */
class BigoImageConfig(
    @JvmField var mUrl: String = "",
    @JvmField var mX: Int = 0,
    @JvmField var mY: Int = 0,
    @JvmField var mWidth: Int = 0,
    @JvmField var mHeight: Int = 0
)
