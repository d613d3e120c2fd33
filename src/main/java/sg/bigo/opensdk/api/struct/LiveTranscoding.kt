/*
 * A mutable holder with public fields. Sizes, bitrates, frame rate and GOP default to 0, and audio
 * defaults to TYPE_44100, one channel and LC_AAC. The video profile defaults to HIGH, the
 * background color to an empty string and both images to empty configs. transcodingUsers is a
 * LinkedHashMap, so entries keep the order they were put in.
 */
package sg.bigo.opensdk.api.struct

import com.polly.mobile.mediasdk.AudioCodecProfileType
import com.polly.mobile.mediasdk.AudioSampleRateType
import com.polly.mobile.mediasdk.VideoCodecProfileType

/** How the channel's streams are mixed for publishing. */
class LiveTranscoding {
    @JvmField var width = 0
    @JvmField var height = 0
    @JvmField var videoBitrate = 0
    @JvmField var videoFramerate = 0
    @JvmField var lowLatency = false
    @JvmField var videoGop = 0
    @JvmField var watermark = BigoImageConfig()
    @JvmField var backgroundImage = BigoImageConfig()
    @JvmField var audioSampleRateType = AudioSampleRateType.TYPE_44100
    @JvmField var audioBitrate = 0
    @JvmField var audioChannels = 1
    @JvmField var audioCodecProfile = AudioCodecProfileType.LC_AAC
    @JvmField var videoCodecProfile = VideoCodecProfileType.HIGH
    @JvmField var backgroundColor = ""
    @JvmField var transcodingUsers: MutableMap<Long, BigoTranscodingUser> = LinkedHashMap()
}
