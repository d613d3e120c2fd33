package app.core.media

/** Build-time switches: no beauty kit is built in. */
object BuildFlags {
    val beautySupported = false
}
