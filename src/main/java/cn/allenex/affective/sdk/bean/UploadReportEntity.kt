package cn.allenex.affective.sdk.bean

import cn.allenex.affective.sdk.bean.report.Data
import cn.allenex.affective.sdk.bean.report.Version

/**
 * The session report as it is uploaded: result code and message, the report data, the session
 * and user it belongs to, and the versions of the analyses that made it.
 */
data class UploadReportEntity(
    val code: Int,
    val data: Data,
    val msg: String,
    val reportType: String,
    val sessionId: String,
    val deviceId: String,
    val extra: String?,
    val userId: Int,
    val version: Version
)
