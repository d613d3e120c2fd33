/*
 * Built for a PK join; AudioService.joinPkChannel reads only pkSid from it.
 */
package media.sdk.core.lbs.client

import media.sdk.core.lbs.proto.JoinChannelRes

class PkJoinParams(
    @JvmField val pkSid: Long,
    @JvmField val pkUid: Long,
    @JvmField val joinRes: JoinChannelRes,
    @JvmField val extra: String?
)
