/*
 * Stand-in for the native RTC SDK. Its call screens, camera and microphone, WebRTC and signalling
 * server are not rebuilt: each call it receives is recorded as one line with its arguments and
 * printed, and the listeners it was given stay readable so a host can play the SDK by firing them.
 */
package com.boxim.rtc

import android.app.Activity
import android.content.Context

class RtcManager private constructor() {
    interface OnCallEndedListener {
        fun onCallEnded(callType: String, callMode: String, duration: Int)
    }

    interface OnInviteMemberListener {
        fun onInviteMember(groupId: Long, existingUserIdsJson: String)
    }

    interface OnCallMinimizedListener {
        fun onCallMinimized(callType: String, duration: Int)
    }

    interface OnTokenExpiredListener {
        fun onTokenExpired()
    }

    /** What reached the SDK, a line a call. */
    val calls = mutableListOf<String>()

    var callEndedListener: OnCallEndedListener? = null
    var inviteMemberListener: OnInviteMemberListener? = null
    var callMinimizedListener: OnCallMinimizedListener? = null
    var tokenExpiredListener: OnTokenExpiredListener? = null

    private var groupCallStartedAt: Long? = null

    private fun record(name: String, vararg args: Any?) {
        val line = name + args.joinToString(", ", "(", ")")
        calls.add(line)
        println("[RtcManager] $line")
    }

    fun init(context: Context) = record("init", context)

    fun setHostActivity(activity: Activity) = record("setHostActivity", activity)

    fun setOnCallEndedListener(listener: OnCallEndedListener) {
        record("setOnCallEndedListener")
        callEndedListener = listener
    }

    fun setOnInviteMemberListener(listener: OnInviteMemberListener) {
        record("setOnInviteMemberListener")
        inviteMemberListener = listener
    }

    fun setOnCallMinimizedListener(listener: OnCallMinimizedListener) {
        record("setOnCallMinimizedListener")
        callMinimizedListener = listener
    }

    fun setOnTokenExpiredListener(listener: OnTokenExpiredListener) {
        record("setOnTokenExpiredListener")
        tokenExpiredListener = listener
    }

    fun setAuthTokens(accessToken: String, refreshToken: String) = record("setAuthTokens", accessToken, refreshToken)

    fun startPrivateCall(baseUrl: String, accessToken: String, refreshToken: String, userId: Long, mode: String, isHost: Boolean, friendId: Long, friendNickName: String, friendHeadImage: String, iceServersJson: String) =
        record("startPrivateCall", baseUrl, accessToken, refreshToken, userId, mode, isHost, friendId, friendNickName, friendHeadImage, iceServersJson)

    fun startGroupCall(baseUrl: String, accessToken: String, refreshToken: String, userId: Long, isHost: Boolean, groupId: Long, inviterId: Long, userInfosJson: String, iceServersJson: String, isJoining: Boolean) {
        record("startGroupCall", baseUrl, accessToken, refreshToken, userId, isHost, groupId, inviterId, userInfosJson, iceServersJson, isJoining)
        groupCallStartedAt = System.currentTimeMillis()
    }

    fun forwardPrivateRtcMessage(messageJson: String) = record("forwardPrivateRtcMessage", messageJson)

    fun forwardGroupRtcMessage(messageJson: String) = record("forwardGroupRtcMessage", messageJson)

    fun inviteGroupMembers(groupId: Long, newUserInfosJson: String) = record("inviteGroupMembers", groupId, newUserInfosJson)

    fun restorePrivateCall() = record("restorePrivateCall")

    fun restoreGroupCall() = record("restoreGroupCall")

    /** Leaves the group call and reports it ended, as the SDK does when a call ends. */
    fun quitGroupCall() {
        record("quitGroupCall")
        val startedAt = groupCallStartedAt ?: return
        groupCallStartedAt = null
        callEndedListener?.onCallEnded("group", "video", ((System.currentTimeMillis() - startedAt) / 1000).toInt())
    }

    fun destroy() {
        record("destroy")
        callEndedListener = null
        inviteMemberListener = null
        callMinimizedListener = null
        tokenExpiredListener = null
        groupCallStartedAt = null
    }

    companion object {
        private val instance = RtcManager()

        @JvmStatic
        fun getInstance(): RtcManager = instance
    }
}
