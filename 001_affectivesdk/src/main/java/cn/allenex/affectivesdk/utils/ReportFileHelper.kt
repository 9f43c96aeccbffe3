/*
 * Writes each report of type T both as a whole string, through the inherited writeData(String),
 * and split by field into separate files. setFilePath must run before writeData: it opens one
 * PrintWriter per non-primitive declared field, at filePath/fieldName/fileName. Until it runs, the
 * writer map is empty and only the whole string is written. Each field value is printed on its own
 * new thread: ArrayList values one element per line, IReport values through getReportFileString,
 * and anything else not at all.
 */
package cn.allenex.affectivesdk.utils

import cn.allenex.affectivesdk.jni.report.IReport
import java.io.File
import java.io.PrintWriter
import java.lang.reflect.Field
import kotlin.concurrent.thread

class ReportFileHelper<T>(private val clazz: Class<T>) : FileHelper() {
    private val fieldList = clazz.declaredFields
    private val pws = HashMap<Field, PrintWriter>()

    override fun setFilePath(filePath: String?, fileName: String) {
        // Closes the writers for the previous path so that repeated calls do not leave files open.
        pws.values.forEach { it.close() }
        pws.clear()
        // Must come before createPw, which builds paths from the updated filePath.
        super.setFilePath(filePath, fileName)
        fieldList.forEach {
            if (!it.type.isPrimitive) {
                createPw(it, fileName)
            }
            // Primitive fields get no writer but are still made accessible.
            it.isAccessible = true
        }
    }

    private fun createPw(it: Field, fileName: String) {
        // For field "emotions", path "/d" and name "a.txt", this creates "/d/emotions" and writes
        // "/d/emotions/a.txt".
        val file = File(filePath + "/" + it.name)
        if (!file.exists()) {
            file.mkdirs()
        }
        pws[it] = PrintWriter(filePath + "/" + it.name + "/" + fileName)
    }

    fun writeData(report: T) {
        writeData(report.toString())
        try {
            for ((key, value) in pws) {
                // Read on the calling thread, before the writer thread starts.
                val feedBackValue = key.get(report)
                thread {
                    when (feedBackValue) {
                        is ArrayList<*> -> {
                            val sb = StringBuilder()
                            feedBackValue.forEach {
                                sb.append(it).append("\n")
                            }
                            value?.print("${sb.toString()}")
                        }
                        is IReport -> {
                            value?.print("${feedBackValue.getReportFileString()}")
                        }
                    }
                    value?.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e("writeData error : ${e.message}")
        }
    }

    inline fun <reified R> getGenericTypeClass(): Class<R> = R::class.java
}
