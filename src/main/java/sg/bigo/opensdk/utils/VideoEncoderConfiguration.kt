/*
 * Holds the encoder's resolution types, valued 0 to 6, with Resolution_num at 7 so that it counts
 * them and can bound a loop or size an array.
 */
package sg.bigo.opensdk.utils

/** Video encoding settings. */
class VideoEncoderConfiguration {
    /** Resolution types, in ascending order of [value]; [Resolution_num] counts them. */
    enum class VideoResolutionConfigType(@JvmField val value: Int) {
        Resolution_1to2_ratio9to8_360p(0),
        Resolution_multiUser_1to2_360p(1),
        Resolution_multiUser_3to4_360p(2),
        Resolution_multiUser_5to6_240p(3),
        Resolution_multiUser_7to9_240p(4),
        Resolution_1User_540p(5),
        Resolution_1User_high(6),
        Resolution_num(7)
    }
}
