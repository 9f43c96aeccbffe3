/*
 * Receives a report request's outcome: the report, or an error for the whole request, its bio part
 * or its affective part.
 */
package cn.allenex.affective.sdk.api

import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affective.sdk.bean.UploadReportEntity

interface IGetReportListener {
    fun onSuccess(reportEntity: UploadReportEntity?)

    fun onError(error: Error?)

    fun getBioReportError(error: Error?)

    fun getAffectiveReportError(error: Error?)
}
