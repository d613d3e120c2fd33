/*
 * uid is fixed at construction; pkSid stays 0 until it is assigned.
 */
package app.session

/** The PK channel joined beside the main one: the uid it was joined with and its media sid. */
class PkChannelInfo(@JvmField val uid: Long) {
    @JvmField
    var pkSid: Long = 0
}
