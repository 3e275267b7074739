/*
 * Mirrors GroupCallOptions' fields as a JSON object; each lateinit field must be assigned before
 * any read.
 */
package uts.sdk.modules.boxImRtc

import io.dcloud.uts.UTSJSONObject

open class GroupCallOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading a lateinit field before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var baseUrl: String

    lateinit var accessToken: String

    lateinit var refreshToken: String

    lateinit var userId: Any

    lateinit var userNickName: String

    lateinit var userHeadImage: String

    /**
     * A Boolean cannot be lateinit, so isHost defaults to false.
     */
    var isHost: Boolean = false

    lateinit var groupId: Any

    lateinit var inviterId: Any

    lateinit var userInfosJson: String

    lateinit var iceServersJson: String

    /**
     * Stays null until set, unlike isHost, which falls back to false.
     */
    var isJoining: Boolean? = null
}
