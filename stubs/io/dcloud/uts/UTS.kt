/*
 * Stand-in for the uni-app UTS runtime that loads this module in the host app. It holds only the
 * members the module uses; the host (the example, the tests) hands UTSAndroid its Activity.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import org.json.JSONArray
import org.json.JSONTokener

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject

open class UTSArray<T> : ArrayList<T>()

/** A JS function handed to native code; fnJS caches the native function made for it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}

object console {
    fun error(vararg args: Any?) {
        System.err.println(args.joinToString(" "))
    }
}

object UTSAndroid {
    /** The page's Activity, handed in by the host. */
    var hostActivity: Activity? = null

    fun getAppContext(): Context? = hostActivity?.applicationContext

    fun getUniActivity(): Activity? = hostActivity
}

object JSON {
    /** Parses JSON text; an array comes back as a UTSArray of its values. */
    fun parse(text: String): Any? = toUts(JSONTokener(text).nextValue())

    private fun toUts(value: Any?): Any? {
        if (value !is JSONArray) return value
        val array = UTSArray<Any?>()
        for (i in 0 until value.length()) array.add(toUts(value.get(i)))
        return array
    }
}

/** JS Number.prototype.toString(radix): a whole number prints with no fraction (a fraction in base 10 only). */
fun Any.toString(radix: Int): String {
    if (this !is Number) return toString()
    val d = toDouble()
    return if (d % 1.0 == 0.0) java.lang.Long.toString(d.toLong(), radix) else d.toString()
}
