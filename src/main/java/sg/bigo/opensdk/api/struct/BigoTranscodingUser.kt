package sg.bigo.opensdk.api.struct

/** A user's place in a live transcoding. */
class BigoTranscodingUser(
    @JvmField var uid: Long = 0,
    @JvmField var x: Int = 0,
    @JvmField var y: Int = 0,
    @JvmField var width: Int = 0,
    @JvmField var height: Int = 0,
    @JvmField var zOrder: Int = 0,
    @JvmField var alpha: Double = 1.0,
    @JvmField var audioChannel: Int = 0
)
