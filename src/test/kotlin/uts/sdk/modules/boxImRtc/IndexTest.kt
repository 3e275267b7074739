/*
 * Checks each JS-facing function of the module against the recording RtcManager. Every test drives
 * the module only through the ...ByJs entry points and the listeners the SDK holds. It then
 * compares the lines recorded in sdk.calls, the callback arguments collected in heard, and
 * getActiveCallTypeByJs. The SDK singleton and the module's top-level state live for the whole
 * process, so setUp resets both before every test and then clears the lines that init itself
 * records.
 */
package uts.sdk.modules.boxImRtc

import android.app.Activity
import com.boxim.rtc.RtcManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    /**
     * This is shared with the module and outlives each test, which is why setUp destroys and
     * clears it.
     */
    private val sdk = RtcManager.getInstance()
    /**
     * Holds one entry per callback invocation, in order, each entry being the argument list.
     */
    private val heard = mutableListOf<List<Any?>>()
    private val callback = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = heard.add(args.toList())
    }

    @Before
    fun setUp() {
        // Clears listeners and the group-call start time left over from the previous test;
        // activeCallType is a top-level var, so it is reset directly.
        destroyRtc()
        activeCallType = "none"
        UTSAndroid.hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initRtcByJs()
        // Removing the lines recorded by initRtcByJs lets the tests check sdk.calls.last() or an
        // empty list.
        sdk.calls.clear()
    }

    /**
     * The id is typed Any so a test can pass a number that is not whole, such as 1.5; ids are
     * Doubles here, as numbers arrive from JS.
     */
    private fun privateOptions(userId: Any = 1001.0) = PrivateCallOptionsJSONObject().apply {
        baseUrl = "url"; accessToken = "a"; refreshToken = "r"; this.userId = userId; userNickName = "Ann"
        userHeadImage = "ann.png"; mode = "video"; isHost = true; friendId = 2002.0; friendNickName = "Bob"
        friendHeadImage = "bob.png"; iceServersJson = "[]"
    }

    /**
     * isHost and isJoining are left unset; the second call in
     * startGroupCallReachesSdkWithHostAndJoiningFlags shows both then reach the SDK as false.
     */
    private fun groupOptions(groupId: Any = 3003.0) = GroupCallOptionsJSONObject().apply {
        baseUrl = "url"; accessToken = "a"; refreshToken = "r"; userId = 1001.0; userNickName = "Ann"
        userHeadImage = "ann.png"; this.groupId = groupId; inviterId = 2002.0; userInfosJson = "[]"; iceServersJson = "[]"
    }

    /**
     * Captures what is written to System.err, which is where console.error writes. The old stream
     * is restored in finally, so a block that throws still leaves stderr as it was.
     */
    private fun stderr(block: () -> Unit): String {
        val old = System.err
        val out = ByteArrayOutputStream()
        System.setErr(PrintStream(out, true))
        try { block() } finally { System.setErr(old) }
        return out.toString()
    }

    @Test
    fun initRtcRegistersListenersThatReachCallbacksRegisteredBefore() {
        // The callback is registered while the module is not initialized, to check that
        // initRtcByJs still connects it.
        destroyRtcByJs()
        onCallMinimizedByJs(callback)
        initRtcByJs()
        assertTrue(sdk.calls.any { it.startsWith("init(") } && sdk.calls.any { it.startsWith("setHostActivity(") })
        sdk.callMinimizedListener!!.onCallMinimized("video", 7)
        assertEquals(listOf(listOf("video", 7)), heard)
    }

    @Test
    fun destroyRtcDropsOldHandlers() {
        onTokenExpiredByJs(callback)
        // After destroy and a fresh init, the previously registered callback must not fire, so
        // heard stays empty.
        destroyRtcByJs()
        assertEquals("destroy()", sdk.calls.last())
        initRtcByJs()
        sdk.tokenExpiredListener!!.onTokenExpired()
        assertEquals(emptyList<Any>(), heard)
    }

    @Test
    fun setAuthTokensReachesSdk() {
        setAuthTokensByJs("a2", "r2")
        assertEquals("setAuthTokens(a2, r2)", sdk.calls.last())
    }

    @Test
    fun onTokenExpiredFiresCallback() {
        onTokenExpiredByJs(callback)
        sdk.tokenExpiredListener!!.onTokenExpired()
        assertEquals(listOf(emptyList<Any>()), heard)
    }

    @Test
    fun onCallEndedFiresCallbackAndResetsCallType() {
        onCallEndedByJs(callback)
        startPrivateCallByJs(privateOptions())
        sdk.callEndedListener!!.onCallEnded("private", "video", 42)
        assertEquals(listOf(listOf("private", "video", 42)), heard)
        // The call-ended listener both forwards its arguments and resets the active call type.
        assertEquals("none", getActiveCallTypeByJs())
    }

    @Test
    fun onCallMinimizedFiresCallback() {
        onCallMinimizedByJs(callback)
        sdk.callMinimizedListener!!.onCallMinimized("audio", 3)
        assertEquals(listOf(listOf("audio", 3)), heard)
    }

    @Test
    fun restoreCallPicksGroupOnlyWhileGroupCallIsActive() {
        startGroupCallByJs(groupOptions())
        restoreCallByJs()
        assertEquals("restoreGroupCall()", sdk.calls.last())
        // Setting the type directly avoids needing an end event; with none, restore goes to the
        // private call.
        activeCallType = "none"
        restoreCallByJs()
        assertEquals("restorePrivateCall()", sdk.calls.last())
    }

    @Test
    fun startPrivateCallReachesSdkAndSetsActiveCallType() {
        startPrivateCallByJs(privateOptions())
        // The Double ids 1001.0 and 2002.0 reach the SDK as the Longs 1001 and 2002, which record
        // prints without a fraction.
        assertEquals("startPrivateCall(url, a, r, 1001, video, true, 2002, Bob, bob.png, [])", sdk.calls.last())
        assertEquals("private", getActiveCallTypeByJs())
    }

    @Test
    fun startGroupCallReachesSdkWithHostAndJoiningFlags() {
        startGroupCallByJs(groupOptions().apply { isHost = true; isJoining = true })
        assertEquals("startGroupCall(url, a, r, 1001, true, 3003, 2002, [], [], true)", sdk.calls.last())
        assertEquals("group", getActiveCallTypeByJs())
        startGroupCallByJs(groupOptions())
        assertEquals("startGroupCall(url, a, r, 1001, false, 3003, 2002, [], [], false)", sdk.calls.last())
    }

    @Test
    fun forwardPrivateRtcMessageReachesSdk() {
        forwardPrivateRtcMessageByJs("{\"type\":\"offer\"}")
        assertEquals("forwardPrivateRtcMessage({\"type\":\"offer\"})", sdk.calls.last())
    }

    @Test
    fun forwardGroupRtcMessageReachesSdk() {
        forwardGroupRtcMessageByJs("{\"type\":\"join\"}")
        assertEquals("forwardGroupRtcMessage({\"type\":\"join\"})", sdk.calls.last())
    }

    @Test
    fun onInviteMemberHandsIdsAsListOfNumbers() {
        onInviteMemberByJs(callback)
        sdk.inviteMemberListener!!.onInviteMember(3003, "[1001, 2002]")
        // The ids JSON "[1001, 2002]" has to arrive as a list. The ids are compared after toLong
        // because the Number type of the parsed elements is not pinned.
        val (groupId, ids) = heard.single()
        assertEquals(3003L, groupId)
        assertEquals(listOf(1001L, 2002L), (ids as List<*>).map { (it as Number).toLong() })
    }

    @Test
    fun inviteGroupMembersReachesSdk() {
        inviteGroupMembersByJs(3003.0, "[{\"userId\":4004}]")
        assertEquals("inviteGroupMembers(3003, [{\"userId\":4004}])", sdk.calls.last())
    }

    @Test
    fun quitGroupCallEndsTheGroupCall() {
        onCallEndedByJs(callback)
        startGroupCallByJs(groupOptions())
        quitGroupCallByJs()
        assertTrue(sdk.calls.contains("quitGroupCall()"))
        // The duration is 0 because the quit comes right after the start, and the elapsed
        // milliseconds are divided by 1000 before the Int conversion.
        assertEquals(listOf(listOf("group", "video", 0)), heard)
        assertEquals("none", getActiveCallTypeByJs())
    }

    @Test
    fun startPrivateCallBeforeInitLogsAndReachesNoSdk() {
        destroyRtcByJs()
        sdk.calls.clear()
        // Before init, the module is expected to log an error mentioning initRtc() and make no SDK
        // call.
        assertTrue(stderr { startPrivateCallByJs(privateOptions()) }.contains("initRtc()"))
        assertEquals(emptyList<String>(), sdk.calls)
        assertEquals("none", getActiveCallTypeByJs())
    }

    @Test
    fun groupCallTakesOverButPrivateCallIsIgnoredDuringGroupCall() {
        startPrivateCallByJs(privateOptions())
        startGroupCallByJs(groupOptions())
        assertEquals("group", getActiveCallTypeByJs())
        sdk.calls.clear()
        // During a group call, a private start is dropped without reaching the SDK; once the group
        // call's end event fires, a private call can start again.
        startPrivateCallByJs(privateOptions())
        assertEquals(emptyList<String>(), sdk.calls)
        assertEquals("group", getActiveCallTypeByJs())
        sdk.callEndedListener!!.onCallEnded("group", "video", 5)
        startPrivateCallByJs(privateOptions())
        assertEquals("private", getActiveCallTypeByJs())
    }

    @Test
    fun idThatIsNotWholeIsLoggedByGroupButThrownByPrivate() {
        // The same bad id, 1.5, is handled in two ways: the group path logs it and leaves the type
        // at none, while the private path lets a NumberFormatException escape.
        assertTrue(stderr { startGroupCallByJs(groupOptions(groupId = 1.5)) }.contains("startGroupCall error"))
        assertEquals("none", getActiveCallTypeByJs())
        assertThrows(NumberFormatException::class.java) { startPrivateCallByJs(privateOptions(userId = 1.5)) }
        // In both cases nothing reaches the SDK's start methods.
        assertTrue(sdk.calls.none { it.startsWith("start") })
    }

    @Test
    fun sameCallbackRegisteredTwiceReusesItsFunction() {
        onTokenExpiredByJs(callback)
        // tokenExpiredCallback is the module's stored function. Registering the same UTSCallback
        // again must give back the identical object, which is why assertSame is used.
        val first = tokenExpiredCallback
        onTokenExpiredByJs(callback)
        assertSame(first, tokenExpiredCallback)
    }
}
