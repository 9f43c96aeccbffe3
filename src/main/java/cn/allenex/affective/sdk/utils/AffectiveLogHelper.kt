/*
 * Forwards debug, info and error messages, with an optional throwable, to android.util.Log under
 * the given tag.
 */
package cn.allenex.affective.sdk.utils

import android.util.Log

object AffectiveLogHelper {
    fun d(tag: String, msg: String, tr: Throwable? = null) {
        Log.d(tag, msg, tr)
    }

    fun i(tag: String, msg: String, tr: Throwable? = null) {
        Log.i(tag, msg, tr)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
