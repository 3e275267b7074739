package uts.sdk.modules.boxImRtc

import com.boxim.rtc.RtcManager

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.toString

/**
 * BoxImRtc UTS 原生插件入口
 */

// ==================== 单例持有 ====================

var rtcManager: RtcManager? = null

// ==================== 生命周期管理 ====================

/**
 * 初始化 RTC 管理器
 */
fun initRtc() {
    rtcManager = RtcManager.getInstance()
    // The !! throws if the app context is not yet available.
    rtcManager!!.init(UTSAndroid.getAppContext()!!)

    // 设置宿主 Activity
    val activity = UTSAndroid.getUniActivity()
    // The activity may not exist yet at init. Both start functions set it again before each call.
    if (activity != null) {
        rtcManager!!.setHostActivity(activity)
    }

    // 注册通话结束回调
    rtcManager!!.setOnCallEndedListener(object : RtcManager.OnCallEndedListener {
        override fun onCallEnded(callType: String, callMode: String, duration: Int) {
            // The listener reads the top-level variable when it fires, so callbacks registered
            // before or after initRtc are both picked up. The call type is reset even when no
            // callback is registered.
            activeCallType = "none"
            callEndedCallback?.invoke(callType, callMode, duration)
        }
    })

    // 注册邀请成员回调
    rtcManager!!.setOnInviteMemberListener(object : RtcManager.OnInviteMemberListener {
        override fun onInviteMember(groupId: Long, existingUserIdsJson: String) {
            // The JSON is parsed only when a handler exists. A payload that is not a JSON array
            // fails the UTSArray cast inside this listener.
            if (inviteMemberCallback != null) {
                @Suppress("UNCHECKED_CAST")
                val ids = JSON.parse(existingUserIdsJson) as UTSArray<Number>
                inviteMemberCallback!!.invoke(groupId, ids)
            }
        }
    })

    // 注册通话最小化回调
    rtcManager!!.setOnCallMinimizedListener(object : RtcManager.OnCallMinimizedListener {
        override fun onCallMinimized(callType: String, duration: Int) {
            callMinimizedCallback?.invoke(callType, duration)
        }
    })

    // 注册 Token 过期回调
    rtcManager!!.setOnTokenExpiredListener(object : RtcManager.OnTokenExpiredListener {
        override fun onTokenExpired() {
            tokenExpiredCallback?.invoke()
        }
    })
}

/**
 * 销毁 RTC 管理器
 */
fun destroyRtc() {
    // Clearing the callbacks here means a later initRtc cannot fire handlers from the earlier
    // session, because the listeners look them up at fire time.
    rtcManager?.destroy()
    rtcManager = null
    callEndedCallback = null
    inviteMemberCallback = null
    callMinimizedCallback = null
    tokenExpiredCallback = null
}

// ==================== Token 管理 ====================

/**
 * 设置认证令牌
 * @param accessToken  Access Token
 * @param refreshToken Refresh Token
 */
fun setAuthTokens(accessToken: String, refreshToken: String) {
    // Does nothing until initRtc has run.
    rtcManager?.setAuthTokens(accessToken, refreshToken)
}

/**
 * 注册 Token 过期回调
 * @param callback 回调函数
 */
fun onTokenExpired(callback: () -> Unit) {
    tokenExpiredCallback = callback
}

// ==================== 回调注册 ====================

/**
 * 通话结束回调，触发时将活跃通话类型重置为 "none"
 * @param callback (type: String, mode: String, chatTime: Number): void
 */
fun onCallEnded(callback: (type: String, mode: String, chatTime: Number) -> Unit) {
    // The wrapper sets activeCallType back to "none" before the caller's callback runs, as the
    // SDK listener in initRtc also does.
    callEndedCallback = { type: String, mode: String, chatTime: Number ->
        activeCallType = "none"
        callback(type, mode, chatTime)
    }
}

/**
 * 通话最小化回调
 * @param callback (mode: String, chatTime: Number): void
 */
fun onCallMinimized(callback: (mode: String, chatTime: Number) -> Unit) {
    callMinimizedCallback = callback
}

// ==================== 通话控制 ====================

/**
 * 从最小化状态恢复通话界面
 */
fun restoreCall() {
    // Any state other than "group", including "none", restores the private call.
    if (activeCallType == "group") {
        rtcManager?.restoreGroupCall()
    } else {
        rtcManager?.restorePrivateCall()
    }
}

/** 获取当前活跃通话类型 */
fun getActiveCallType(): String {
    return activeCallType
}

/**
 * 发起私聊音视频通话
 * @param options 通话参数
 */
fun startPrivateCall(options: PrivateCallOptions) {
    if (rtcManager == null) {
        console.error("RtcManager 未初始化，请先调用 initRtc()")
        return
    }

    // 当前是群聊通话时直接忽略
    if (activeCallType == "group") {
        return
    }
    // The state is set before the SDK call, so it stays "private" even if the start fails.
    activeCallType = "private"

    // 确保 Activity 上下文是最新的
    val activity = UTSAndroid.getUniActivity()
    if (activity != null) {
        rtcManager!!.setHostActivity(activity)
    }
    // Ids are converted to Long through their base-10 text, e.g. 12345 becomes "12345" and then
    // 12345L. Text that is not a whole number makes toLong throw, and nothing here catches it.
    rtcManager!!.startPrivateCall(options.baseUrl, options.accessToken, options.refreshToken, options.userId.toString(10).toLong(), options.mode, options.isHost, options.friendId.toString(10).toLong(), options.friendNickName, options.friendHeadImage, options.iceServersJson)
}

/**
 * 发起群组多人音视频通话
 * @param options 通话参数
 */
fun startGroupCall(options: GroupCallOptions) {
    if (rtcManager == null) {
        console.error("[RTC] RtcManager 未初始化，请先调用 initRtc()")
        return
    }

    // A group call always takes over the state, including from an active private call.
    val previousCallType = activeCallType
    activeCallType = "group"

    // 确保 Activity 上下文是最新的
    val activity = UTSAndroid.getUniActivity()
    if (activity != null) {
        rtcManager!!.setHostActivity(activity)
    }
    // Unlike the private path, conversion or SDK errors are logged instead of propagated, and the
    // earlier call type is put back.
    try {
        // Only true counts as joining; null and false both start a new call.
        rtcManager!!.startGroupCall(options.baseUrl, options.accessToken, options.refreshToken, options.userId.toString(10).toLong(), options.isHost, options.groupId.toString(10).toLong(), options.inviterId.toString(10).toLong(), options.userInfosJson, options.iceServersJson, options.isJoining == true)
    } catch (e: Throwable) {
        activeCallType = previousCallType
        console.error("[RTC] startGroupCall error: " + e)
    }
}

/**
 * 转发私聊 RTC 信令消息给 SDK
 * @param messageJson 信令消息 JSON 字符串
 */
fun forwardPrivateRtcMessage(messageJson: String) {
    rtcManager?.forwardPrivateRtcMessage(messageJson)
}

/**
 * 转发群聊 RTC 信令消息给 SDK
 * @param messageJson 信令消息 JSON 字符串
 */
fun forwardGroupRtcMessage(messageJson: String) {
    rtcManager?.forwardGroupRtcMessage(messageJson)
}

// ==================== 回调注册 ====================

/**
 * 邀请群成员回调
 * @param callback (groupId: Number, existingUserIds: UTSArray<Number>): void
 */
fun onInviteMember(callback: (groupId: Number, existingUserIds: UTSArray<Number>) -> Unit) {
    inviteMemberCallback = callback
}

/**
 * 邀请群成员
 * @param groupId           群组ID
 * @param newUserInfosJson  新成员信息 JSON 字符串
 */
fun inviteGroupMembers(groupId: Any, newUserInfosJson: String) {
    // Any id is turned into text in base 10 and then into a Long, e.g. 42 becomes 42L.
    rtcManager?.inviteGroupMembers(groupId.toString(10).toLong(), newUserInfosJson)
}

// ==================== 静态字段（回调与状态引用） ====================

var callEndedCallback: ((type: String, mode: String, chatTime: Number) -> Unit)? = null

var callMinimizedCallback: ((mode: String, chatTime: Number) -> Unit)? = null

var tokenExpiredCallback: (() -> Unit)? = null

/** 群邀请回调 */
var inviteMemberCallback: ((groupId: Number, existingUserIds: UTSArray<Number>) -> Unit)? = null

/** 活跃通话类型："none"=空闲, "private"=私聊, "group"=群聊 */
@JvmField
var activeCallType: String = "none"

// ==================== JS 侧函数代理 ====================

/** 初始化 RTC 管理器 */
fun initRtcByJs() {
    initRtc();
}

/** 销毁 RTC 管理器 */
fun destroyRtcByJs() {
    destroyRtc();
}

/** 退出群组多人通话 */
fun quitGroupCallByJs() {
    quitGroupCall();
}

/**
 * 设置认证令牌
 * @param accessToken  Access Token
 * @param refreshToken Refresh Token
 */
fun setAuthTokensByJs(accessToken: String, refreshToken: String) {
    setAuthTokens(accessToken, refreshToken);
}

/**
 * 注册 Token 过期回调
 * @param callback 回调函数
 */
fun onTokenExpiredByJs(callback: UTSCallback) {
    // The wrapper lambda is cached in fnJS on first use, so registering the same UTSCallback again
    // reuses the same function object. The cast restores the function type of the cached value.
    onTokenExpired((callback.fnJS ?: { callback.invoke(); Unit }.also { callback.fnJS = it }) as () -> Unit);
}

/**
 * 注册通话结束回调
 * @param callback (type, mode, chatTime)
 */
fun onCallEndedByJs(callback: UTSCallback) {
    onCallEnded((callback.fnJS ?: { type: String, mode: String, chatTime: Number -> callback.invoke(type, mode, chatTime); Unit }.also { callback.fnJS = it }) as (type: String, mode: String, chatTime: Number) -> Unit);
}

/**
 * 注册通话最小化回调
 * @param callback (mode, chatTime)
 */
fun onCallMinimizedByJs(callback: UTSCallback) {
    onCallMinimized((callback.fnJS ?: { mode: String, chatTime: Number -> callback.invoke(mode, chatTime); Unit }.also { callback.fnJS = it }) as (mode: String, chatTime: Number) -> Unit);
}

/** 从最小化状态恢复通话界面 */
fun restoreCallByJs() {
    restoreCall();
}

/** 获取当前活跃通话类型 */
fun getActiveCallTypeByJs(): String {
    return getActiveCallType();
}

// ==================== 包装函数 ====================

/**
 * 发起私聊音视频通话包装函数
 * @param options 通话参数
 */
fun startPrivateCallByJs(options: PrivateCallOptionsJSONObject) {
    // The typed options are built from the JSON object's fields. userNickName and userHeadImage are
    // carried along but are not passed to the SDK.
    startPrivateCall(PrivateCallOptions(options.baseUrl, options.accessToken, options.refreshToken, options.userId, options.userNickName, options.userHeadImage, options.mode, options.isHost, options.friendId, options.friendNickName, options.friendHeadImage, options.iceServersJson));
}

/**
 * 发起群组多人音视频通话包装函数
 * @param options 通话参数
 */
fun startGroupCallByJs(options: GroupCallOptionsJSONObject) {
    startGroupCall(GroupCallOptions(options.baseUrl, options.accessToken, options.refreshToken, options.userId, options.userNickName, options.userHeadImage, options.isHost, options.groupId, options.inviterId, options.userInfosJson, options.iceServersJson, options.isJoining));
}

/**
 * 转发私聊 RTC 信令包装函数
 * @param messageJson JSON 字符串
 */
fun forwardPrivateRtcMessageByJs(messageJson: String) {
    forwardPrivateRtcMessage(messageJson);
}

/**
 * 转发群聊 RTC 信令包装函数
 * @param messageJson JSON 字符串
 */
fun forwardGroupRtcMessageByJs(messageJson: String) {
    forwardGroupRtcMessage(messageJson);
}

/**
 * 注册邀请群成员回调
 * @param callback (groupId, existingUserIds)
 */
fun onInviteMemberByJs(callback: UTSCallback) {
    onInviteMember((callback.fnJS ?: { groupId: Number, existingUserIds: UTSArray<Number> -> callback.invoke(groupId, existingUserIds); Unit }.also { callback.fnJS = it }) as (groupId: Number, existingUserIds: UTSArray<Number>) -> Unit);
}

/**
 * 处理邀请群成员包装函数
 * @param groupId           群组ID
 * @param newUserInfosJson  新成员信息 JSON 字符串
 */
fun inviteGroupMembersByJs(groupId: Any, newUserInfosJson: String) {
    inviteGroupMembers(groupId, newUserInfosJson);
}

fun quitGroupCall() {
    rtcManager?.quitGroupCall()
}
