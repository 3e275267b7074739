/*
 * Runs the module end to end under Robolectric, the way a host page would use it. A single test
 * sets the host Activity, initializes the module, registers all four callbacks and stores tokens.
 * It then walks through a private call and a group call, firing the listeners held by the
 * RtcManager singleton by hand wherever the call screen or server would. After every step it
 * prints the module's active call type, so the log shows which calls and events change it. The
 * listeners are read with !!, so initRtcByJs must run before any of them is fired.
 */
package uts.sdk.modules.boxImRtc

import android.app.Activity
import com.boxim.rtc.RtcManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Plays the host app: a page's script calls the module's JS proxies, and the stand-in SDK's
 * listeners are fired as its call screen and server would. Run it with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * This is the same process-wide singleton the module calls into, and its public listener
     * fields are how the example plays the SDK side.
     */
    private val sdk = RtcManager.getInstance()

    private fun step(what: String) = println("-- $what; active call type: ${getActiveCallTypeByJs()}")

    /**
     * Builds a callback that logs its name and arguments, then runs then and returns what it
     * returns; the default then does nothing.
     */
    private fun printing(name: String, then: (Array<out Any?>) -> Unit = {}) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println("app: $name(${args.joinToString()})")
            return then(args)
        }
    }

    @Test
    fun run() {
        // The Activity has to be in place before initRtcByJs, because UTSAndroid derives both the
        // app context and the host Activity from this one field, and both are null until it is
        // set.
        UTSAndroid.hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initRtcByJs(); step("initRtc")
        onCallEndedByJs(printing("onCallEnded"))
        onCallMinimizedByJs(printing("onCallMinimized"))
        onTokenExpiredByJs(printing("onTokenExpired"))
        // When the SDK reports the invite button, this answers as a member picker would: it passes
        // the group id it received (args[0]) back with one new member.
        onInviteMemberByJs(printing("onInviteMember") { args ->
            inviteGroupMembersByJs(args[0]!!, """[{"userId":4004,"nickName":"Dan"}]""")
        })
        step("callbacks registered")
        setAuthTokensByJs("access-1", "refresh-1"); step("setAuthTokens")

        startPrivateCallByJs(PrivateCallOptionsJSONObject().apply {
            baseUrl = "https://im.example/api"; accessToken = "access-1"; refreshToken = "refresh-1"
            userId = 1001.0; userNickName = "Ann"; userHeadImage = "ann.png"; mode = "video"; isHost = true
            friendId = 2002.0; friendNickName = "Bob"; friendHeadImage = "bob.png"; iceServersJson = "[]"
        }); step("startPrivateCall")
        forwardPrivateRtcMessageByJs("""{"type":"offer"}"""); step("forwardPrivateRtcMessage")
        // Fires the hang-up by hand; the tests expect this to bring the active call type back to
        // none.
        sdk.callEndedListener!!.onCallEnded("private", "video", 42); step("SDK: hang up")

        startGroupCallByJs(GroupCallOptionsJSONObject().apply {
            baseUrl = "https://im.example/api"; accessToken = "access-1"; refreshToken = "refresh-1"
            userId = 1001.0; userNickName = "Ann"; userHeadImage = "ann.png"; isHost = true
            groupId = 3003.0; inviterId = 1001.0; userInfosJson = """[{"userId":1001},{"userId":2002}]"""; iceServersJson = "[]"
        }); step("startGroupCall")
        forwardGroupRtcMessageByJs("""{"type":"join"}"""); step("forwardGroupRtcMessage")
        // The existing member ids arrive as JSON text, and the registered callback receives the
        // group id and those ids as a list.
        sdk.inviteMemberListener!!.onInviteMember(3003, "[1001, 2002]"); step("SDK: invite button")
        sdk.callMinimizedListener!!.onCallMinimized("video", 7); step("SDK: minimize")
        // The active call type is group at this point, so the tests expect this to resume the
        // group call rather than the private one.
        restoreCallByJs(); step("restoreCall")
        sdk.tokenExpiredListener!!.onTokenExpired(); step("SDK: token expired")
        // Quitting also reports the group call as ended through the call-ended listener, with a
        // duration in whole seconds since startGroupCall, so onCallEnded is printed here too.
        quitGroupCallByJs(); step("quitGroupCall")
        // The SDK drops all four listeners here, so firing any of them after this point would fail
        // on !!.
        destroyRtcByJs(); step("destroyRtc")
    }
}
