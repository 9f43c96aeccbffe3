/*
 * A failure code and its message, handed to error callbacks.
 */
package cn.allenex.affective.sdk.bean

data class Error(val code: Int, val msg: String)
