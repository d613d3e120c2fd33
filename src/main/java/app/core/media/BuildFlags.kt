/*
 * beautySupported is a constant true val; nothing switches it at run time.
 */
package app.core.media

/** Build-time switches: the beauty kit is built in. */
object BuildFlags {
    val beautySupported = true
}
