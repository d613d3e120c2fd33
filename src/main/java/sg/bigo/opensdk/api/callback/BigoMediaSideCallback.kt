/*
 * The buffer is nullable, and the length is passed beside it as a separate count.
 */
package sg.bigo.opensdk.api.callback

import java.nio.ByteBuffer

/** Gets the media side info that others in the channel send. */
interface BigoMediaSideCallback {
    fun onRecvMediaSideInfo(type: Long, byteBuffer: ByteBuffer?, length: Int)
}
