/*
 * In RoomSessionOperater, operations before initRoom or after leaveRoom never reach the LBS and
 * fail with ERR_NO_ROOM. Uid sets may be null, and their entries may be null.
 */
package sg.bigo.opensdk.api

import sg.bigo.opensdk.api.callback.RoomOperateCallback

/** The room of the joined channel and its operations, each answered through its callback. */
interface IRoomSessionOperater {
    /**
     * Records the role and ids that every later operation puts in its request. A second call
     * replaces the earlier room.
     */
    fun initRoom(clientRole: Int, sid: Long, channelId: Long, uid: Long)
    fun switchRole(role: Int)
    fun leaveRoom()
    fun switchToPrivateRoom(roomType: Int, roomId: String?, uids: Set<Long?>?, cb: RoomOperateCallback?)
    fun updateWhiteUids(roomType: Int, roomId: String?, uids: Set<Long?>?, otherUids: Set<Long?>?, cb: RoomOperateCallback?)
    fun switchToPublicRoom(uids: Set<Long?>?, roomType: Int, otherUids: Set<Long?>?, cb: RoomOperateCallback?)
    fun updateBlackList(roomType: Int, roomId: String?, uids: Set<Long?>?, otherUids: Set<Long?>?, cb: RoomOperateCallback?)
    fun kickUser(roomType: Int, roomId: String?, uids: Set<Long?>?, duration: Int, cb: RoomOperateCallback?)
    fun kickAll(roomType: Int, roomId: String?, duration: Int, cb: RoomOperateCallback?)
}
