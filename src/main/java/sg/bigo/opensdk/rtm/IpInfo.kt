package sg.bigo.opensdk.rtm

/** A media proxy address. */
data class IpInfo(@JvmField val ip: String, @JvmField val port: Int)
