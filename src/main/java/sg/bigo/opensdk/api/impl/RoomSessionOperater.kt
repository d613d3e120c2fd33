/*
 * initRoom records the role, sid, channel id and uid, and every operation reads that record to
 * fill its request. Each public operation is a thin call to send with an operation string and the
 * arguments it uses. send converts the sets, sends one RoomOperateReq and maps the answer onto the
 * caller's callback. Only operations between initRoom and leaveRoom reach the LBS.
 */
package sg.bigo.opensdk.api.impl

import media.sdk.core.lbs.proto.RoomOperateReq
import media.sdk.core.lbs.proto.RoomOperateRes
import sg.bigo.opensdk.api.IAVContext
import sg.bigo.opensdk.api.IRoomSessionOperater
import sg.bigo.opensdk.api.callback.RoomOperateCallback
import sg.bigo.opensdk.api.impl.callback.CommonLbsCallback

/** Keeps the joined room and sends its operations to the LBS; with no room they fail (ERR_NO_ROOM). */
class RoomSessionOperater(private val avContext: IAVContext) : IRoomSessionOperater {
    /**
     * The role is mutable so that switchRole can change it without a new Room; the ids stay fixed
     * for the room's life.
     */
    private class Room(var role: Int, val sid: Long, val channelId: Long, val uid: Long)

    /**
     * Volatile, so a room set or cleared on one thread is seen by operations sent from another.
     */
    @Volatile
    private var room: Room? = null

    override fun initRoom(clientRole: Int, sid: Long, channelId: Long, uid: Long) {
        room = Room(clientRole, sid, channelId, uid)
    }

    /**
     * Before initRoom or after leaveRoom this does nothing, and the role is not kept for a later
     * room.
     */
    override fun switchRole(role: Int) {
        room?.role = role
    }

    override fun leaveRoom() {
        room = null
    }

    override fun switchToPrivateRoom(roomType: Int, roomId: String?, uids: Set<Long?>?, cb: RoomOperateCallback?) =
        send("private", roomType, roomId, uids, null, 0, cb)

    override fun updateWhiteUids(
        roomType: Int, roomId: String?, uids: Set<Long?>?, otherUids: Set<Long?>?, cb: RoomOperateCallback?
    ) = send("white", roomType, roomId, uids, otherUids, 0, cb)

    /**
     * A public-room request carries no room id.
     */
    override fun switchToPublicRoom(uids: Set<Long?>?, roomType: Int, otherUids: Set<Long?>?, cb: RoomOperateCallback?) =
        send("public", roomType, null, uids, otherUids, 0, cb)

    override fun updateBlackList(
        roomType: Int, roomId: String?, uids: Set<Long?>?, otherUids: Set<Long?>?, cb: RoomOperateCallback?
    ) = send("black", roomType, roomId, uids, otherUids, 0, cb)

    override fun kickUser(roomType: Int, roomId: String?, uids: Set<Long?>?, duration: Int, cb: RoomOperateCallback?) =
        send("kick", roomType, roomId, uids, null, duration, cb)

    /**
     * kickAll passes no uid sets, so they go out empty.
     */
    override fun kickAll(roomType: Int, roomId: String?, duration: Int, cb: RoomOperateCallback?) =
        send("kickAll", roomType, roomId, null, null, duration, cb)

    private fun send(
        op: String, roomType: Int, roomId: String?, uids: Set<Long?>?, otherUids: Set<Long?>?, duration: Int,
        cb: RoomOperateCallback?
    ) {
        // Reads the room once, so the whole request uses one snapshot even if leaveRoom runs
        // meanwhile. With no room, nothing is sent, and the callback, if there is one, gets
        // ERR_NO_ROOM.
        val r = room ?: return cb?.onFailed(ERR_NO_ROOM) ?: Unit
        // Null sets become empty and null uids are dropped, so {1, null, 2} goes out as {1, 2}.
        val req = RoomOperateReq(
            op, r.sid, r.uid, r.role, roomType, roomId, uids.orEmpty().filterNotNull().toSet(),
            otherUids.orEmpty().filterNotNull().toSet(), duration
        )
        avContext.lbs.roomOperate(req, object : CommonLbsCallback<RoomOperateRes>() {
            override fun onRes(res: RoomOperateRes, timestamp: Long) {
                // Only code 200 counts as success, and any other code goes to onFailed unchanged.
                // With a null callback the answer is dropped.
                if (res.resCode == 200) cb?.onSuccess() else cb?.onFailed(res.resCode)
            }
        })
    }

    companion object {
        const val ERR_NO_ROOM = -4
    }
}
