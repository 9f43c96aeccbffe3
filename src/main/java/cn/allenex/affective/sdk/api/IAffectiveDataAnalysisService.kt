/*
 * Contract of an analysis service: a session id, listeners for realtime bio and affective results,
 * appends per stream in byte, single int and list forms, and reading samples from a file. The
 * default methods keep no state of their own. They route generic appends to the typed ones, accept
 * any environment, decline float and double values and ignore device positions.
 */
package cn.allenex.affective.sdk.api

import android.content.Context
import cn.allenex.affective.sdk.bean.AffectiveServiceWay
import cn.allenex.affective.sdk.bean.RealtimeAffectiveData
import cn.allenex.affective.sdk.bean.RealtimeBioData
import cn.allenex.ble.api.bean.MeditateDataType
import cn.allenex.device.api.IDeviceType
import java.io.InputStream

/**
 * What an analysis service takes in and hands out. The typed appends route the streams that have
 * an append method of their own (EEG, single-channel EEG, PEPR, heart rate) to that method and
 * return true; for any other type they return false and leave it to the implementation.
 */
interface IAffectiveDataAnalysisService {
    val sessionId: String

    fun getAffectiveWay(): AffectiveServiceWay

    /**
     * The default accepts any context; an implementation that needs a check overrides it.
     */
    fun checkEnvironment(context: Context): Boolean {
        return true
    }

    fun subscribeData(
        bdListener: ((RealtimeBioData) -> Unit)?,
        listener: ((RealtimeAffectiveData) -> Unit)?
    )

    fun unSubscribeData(
        bdListener: ((RealtimeBioData) -> Unit)?,
        listener: ((RealtimeAffectiveData) -> Unit)?
    )

    fun appendEEGData(brainData: ByteArray, isEar: Boolean)

    fun appendEEGData(brainData: Int, isEar: Boolean)

    fun appendEEGData(brainData: List<Int>, isEar: Boolean)

    fun appendSCEEGData(brainData: ByteArray, isEar: Boolean)

    fun appendSCEEGData(brainData: Int, isEar: Boolean)

    fun appendSCEEGData(brainData: List<Int>, isEar: Boolean)

    fun appendMCEEGData(mceegData: ByteArray)

    fun appendDCEEGData(brainData: ByteArray)

    fun appendHeartRateData(heartRateData: Int)

    /**
     * PEPR samples are bytes read as unsigned values (0..255).
     */
    fun appendPEPRData(peprData: ByteArray)

    fun appendGyroData(gyroData: ByteArray, packageCount: Int)

    fun appendBCGData(bcgData: ByteArray, packageCount: Int)

    fun appendByteArrayData(dataType: MeditateDataType, data: ByteArray): Boolean {
        when (dataType) {
            MeditateDataType.EEG -> appendEEGData(data, false)
            MeditateDataType.SCEEG -> appendSCEEGData(data, false)
            MeditateDataType.PEPR -> appendPEPRData(data)
            // Each byte is one heart-rate value masked to 0..255, so byte -56 is appended as 200.
            MeditateDataType.HeartRate -> data.forEach { appendHeartRateData(it.toInt() and 0xFF) }
            else -> return false
        }
        return true
    }

    fun appendIntListData(dataType: MeditateDataType, data: List<Int>): Boolean {
        when (dataType) {
            MeditateDataType.EEG -> appendEEGData(data, false)
            MeditateDataType.SCEEG -> appendSCEEGData(data, false)
            // toByte keeps the low 8 bits: 200 is stored as -56 and read back as 200, while 256
            // would arrive as 0.
            MeditateDataType.PEPR -> appendPEPRData(ByteArray(data.size) { data[it].toByte() })
            MeditateDataType.HeartRate -> data.forEach { appendHeartRateData(it) }
            else -> return false
        }
        return true
    }

    fun appendIntData(dataType: MeditateDataType, data: Int): Boolean {
        when (dataType) {
            MeditateDataType.EEG -> appendEEGData(data, false)
            MeditateDataType.SCEEG -> appendSCEEGData(data, false)
            // A single value becomes a one-byte PEPR batch.
            MeditateDataType.PEPR -> appendPEPRData(byteArrayOf(data.toByte()))
            MeditateDataType.HeartRate -> appendHeartRateData(data)
            else -> return false
        }
        return true
    }

    fun appendFloatData(dataType: MeditateDataType, data: Float): Boolean {
        return false
    }

    fun appendDoubleData(dataType: MeditateDataType, data: Double): Boolean {
        return false
    }

    @Deprecated("", ReplaceWith("appendByteArrayData(dataType, data)"))
    fun appendData(dataType: MeditateDataType, data: ByteArray): Boolean {
        return appendByteArrayData(dataType, data)
    }

    fun appendDevicePosition(device: IDeviceType, position: String) {
    }

    /**
     * FileReadingTest expects the text to be split on commas with blank entries skipped and each
     * entry turned into R by case. Each value is shown to appSingleData, and those it returns true
     * for are left out of the list given to appendAllData. Any read or conversion failure goes to
     * callback.onError with code -1 instead of being thrown.
     */
    fun <R> readFileAnalysisData(
        inputStream: InputStream,
        appSingleData: ((R) -> Boolean)?,
        appendAllData: (List<R>) -> Unit,
        case: (String) -> R,
        callback: Callback
    )
}
