/*
 * Sends messages to Android's Log at five priority levels under one shared tag, and drops every
 * message while isDebug is false.
 */
package cn.allenex.affectivesdk.utils

import android.util.Log

object LogHelper {
    /**
     * This tag is shared by all five methods and stays empty unless the caller assigns one.
     */
    var tag: String = ""
    var isDebug: Boolean = true

    fun v(msg: String) {
        if (isDebug) {
            Log.v(tag, msg)
        }
    }

    fun d(msg: String) {
        if (isDebug) {
            Log.d(tag, msg)
        }
    }

    fun i(msg: String) {
        if (isDebug) {
            Log.i(tag, msg)
        }
    }

    fun w(msg: String) {
        if (isDebug) {
            Log.w(tag, msg)
        }
    }

    fun e(msg: String) {
        if (isDebug) {
            Log.e(tag, msg)
        }
    }
}
