package uts.sdk.modules.boxImRtc

import io.dcloud.uts.UTSJSONObject

open class GroupCallOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseUrl: String

    lateinit var accessToken: String

    lateinit var refreshToken: String

    lateinit var userId: Any

    lateinit var userNickName: String

    lateinit var userHeadImage: String

    /**
     * Stays false unless setHost() is called.
     */
    private var isHost: Boolean = false

    lateinit var groupId: Any

    lateinit var inviterId: Any

    lateinit var userInfosJson: String

    lateinit var iceServersJson: String

    /**
     * Null means the flag was never set.
     */
    private var isJoining: Boolean? = null


    fun isHost(): Boolean {
        return isHost
    }

    fun setHost(isHost: Boolean) {
        this.isHost = isHost
    }

    fun isJoining(): Boolean? {
        return isJoining
    }

    fun setJoining(isJoining: Boolean?) {
        this.isJoining = isJoining
    }
}
