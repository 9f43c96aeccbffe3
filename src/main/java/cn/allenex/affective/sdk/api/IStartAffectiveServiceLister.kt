package cn.allenex.affective.sdk.api

import cn.allenex.affective.sdk.bean.Error

interface IStartAffectiveServiceLister {
    fun startSuccess()

    fun startFail(error: Error?)

    /**
     * The service was started already; nothing was done.
     */
    fun hasStarted()
}
