package cn.allenex.affective.sdk.api

import cn.allenex.affective.sdk.bean.Error

/**
 * Outcome of a call that delivers its data elsewhere, such as reading a sample file.
 */
interface Callback {
    fun onSuccess()

    fun onError(error: Error?)
}
