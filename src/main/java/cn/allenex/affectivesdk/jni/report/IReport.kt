/*
 * Contract for objects that render their report file content as a string.
 */
package cn.allenex.affectivesdk.jni.report

interface IReport {
    fun getReportFileString(): String
}
