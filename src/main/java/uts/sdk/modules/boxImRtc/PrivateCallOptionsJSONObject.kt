/*
 * Mirrors PrivateCallOptions as a UTSJSONObject subclass with open lateinit fields, so reading a
 * field before it is assigned throws UninitializedPropertyAccessException.
 */
package uts.sdk.modules.boxImRtc

import io.dcloud.uts.UTSJSONObject

/**
 * PrivateCallOptions 的 JSON 对象形式，字段含义同 PrivateCallOptions。
 */
open class PrivateCallOptionsJSONObject : UTSJSONObject() {
	open lateinit var baseUrl: String;
	open lateinit var accessToken: String;
	open lateinit var refreshToken: String;
	open lateinit var userId: Any;
	open lateinit var userNickName: String;
	open lateinit var userHeadImage: String;
	open lateinit var mode: String;
	/**
	 * Kotlin forbids lateinit on Boolean, so this field starts at false instead, matching the
	 * constructor default.
	 */
	open var isHost: Boolean = false;
	open lateinit var friendId: Any;
	open lateinit var friendNickName: String;
	open lateinit var friendHeadImage: String;
	open lateinit var iceServersJson: String;
}
