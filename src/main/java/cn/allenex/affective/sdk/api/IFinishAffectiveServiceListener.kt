package cn.allenex.affective.sdk.api

import cn.allenex.affective.sdk.bean.Error

interface IFinishAffectiveServiceListener {
    fun finishSuccess()

    fun finishError(error: Error?)

    /**
     * The service was not started, or is finished already.
     */
    fun hasFinished() {
    }

    fun finishAffectiveFail(error: Error?) {
    }

    fun finishBioFail(error: Error?) {
    }
}
