/*
 * Holds the parameters for a one-to-one call as a UTSObject. The init block copies each
 * constructor argument unchanged into the property of the same name, without any validation or
 * parsing.
 */
package uts.sdk.modules.boxImRtc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 私聊通话入参：
 * - baseUrl: REST API 根
 * - accessToken / refreshToken: 登录凭证
 * - userId / userNickName / userHeadImage: 本端用户信息
 * - mode: 通话模式
 * - isHost: 是否为发起方
 * - friendId / friendNickName / friendHeadImage: 对端信息
 * - iceServersJson: ICE 服务器配置的 JSON 文本
 */
open class PrivateCallOptions (
	baseUrl: String,
	accessToken: String,
	refreshToken: String,
	userId: Any,
	userNickName: String,
	userHeadImage: String,
	mode: String,
	isHost: Boolean = false,
	friendId: Any,
	friendNickName: String,
	friendHeadImage: String,
	iceServersJson: String,
) : UTSObject() {
	@JsonNotNull
	var baseUrl: String
	@JsonNotNull
	var accessToken: String
	@JsonNotNull
	var refreshToken: String
	/**
	 * Typed Any, so the identifier is stored in whatever type the caller passes; friendId behaves
	 * the same way.
	 */
	@JsonNotNull
	var userId: Any
	@JsonNotNull
	var userNickName: String
	@JsonNotNull
	var userHeadImage: String
	@JsonNotNull
	var mode: String
	/**
	 * Defaults to false, but required parameters follow it, so a caller can omit it only by
	 * passing the later arguments by name.
	 */
	@JsonNotNull
	var isHost: Boolean
	@JsonNotNull
	var friendId: Any
	@JsonNotNull
	var friendNickName: String
	@JsonNotNull
	var friendHeadImage: String
	@JsonNotNull
	var iceServersJson: String
	init {
		this.baseUrl = baseUrl
		this.accessToken = accessToken
		this.refreshToken = refreshToken
		this.userId = userId
		this.userNickName = userNickName
		this.userHeadImage = userHeadImage
		this.mode = mode
		this.isHost = isHost
		this.friendId = friendId
		this.friendNickName = friendNickName
		this.friendHeadImage = friendHeadImage
		this.iceServersJson = iceServersJson
	}
}
