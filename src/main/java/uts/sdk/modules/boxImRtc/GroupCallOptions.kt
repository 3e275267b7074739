package uts.sdk.modules.boxImRtc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 群组通话参数
 */
open class GroupCallOptions(
    @JsonNotNull
    var baseUrl: String,

    @JsonNotNull
    var accessToken: String,

    @JsonNotNull
    var refreshToken: String,

    @JsonNotNull
    var userId: Any,

    @JsonNotNull
    var userNickName: String,

    @JsonNotNull
    var userHeadImage: String,

    @JsonNotNull
    var isHost: Boolean = false,

    @JsonNotNull
    var groupId: Any,

    @JsonNotNull
    var inviterId: Any,

    @JsonNotNull
    var userInfosJson: String,

    @JsonNotNull
    var iceServersJson: String,

    var isJoining: Boolean? = null, // 是否是加入会议
) : UTSObject()
