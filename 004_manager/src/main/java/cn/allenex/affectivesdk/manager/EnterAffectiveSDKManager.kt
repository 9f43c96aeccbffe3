/*
 * Authenticates a license, starts the native JNI engine with only the algorithms that license
 * allows, and then collects raw sensor samples into fixed-size batches for that engine. The EEG,
 * single-channel EEG, PEPR and HR samples each fill their own buffer. Each full buffer goes to
 * JNI, the realtime result goes to the listener registered for that kind, and the buffer is
 * emptied. The stream readers parse comma-separated integers and pass each one to a callback,
 * usually one of the append methods. Call order: the public init first, then appends, then finish
 * for the report, then release.
 */
package cn.allenex.affectivesdk.manager

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import cn.allenex.affective.sdk.api.Callback2
import cn.allenex.affective.sdk.bean.AffectiveDataCategory
import cn.allenex.affective.sdk.bean.BioDataCategory
import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affectivesdk.authentication.AuthenticationHelper
import cn.allenex.affectivesdk.jni.AffectiveEEGRealtimeResult
import cn.allenex.affectivesdk.jni.AffectiveHrRealtimeResult
import cn.allenex.affectivesdk.jni.AffectivePeprRealtimeResult
import cn.allenex.affectivesdk.jni.AffectiveReport
import cn.allenex.affectivesdk.jni.AffectiveSCEEGRealtimeResult
import cn.allenex.affectivesdk.jni.JNI
import cn.allenex.affectivesdk.utils.CharUtil
import cn.allenex.affectivesdk.utils.LogHelper
import cn.allenex.affectivesdk.utils.SingleChannelEEGUtil

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

object EnterAffectiveSDKManager {
    private const val TAG = "EnterAffectiveSDKManage"
    /**
     * Batch sizes. With HR_TRIGGER_COUNT = 3, every third appendHR call produces one HR result,
     * and the other batches work the same way.
     */
    private const val EEG_TRIGGER_COUNT = 1000
    private const val SINGLE_EEG_TRIGGER_COUNT = 510
    private const val SINGLE_PEPR_TRIGGER_COUNT = 225
    private const val HR_TRIGGER_COUNT = 3
    /**
     * The Handler needs this thread's looper, which exists only after start(). The init block
     * below starts the thread before mHandler is first used.
     */
    private val handlerThread by lazy { HandlerThread(TAG) }
    private val mHandler by lazy { Handler(handlerThread.looper) }
    private var hrRealtimeListener: ((AffectiveHrRealtimeResult) -> Unit)? = null
    private var eegRealtimeListener: ((AffectiveEEGRealtimeResult) -> Unit)? = null
    private var sceegRealtimeListener: ((AffectiveSCEEGRealtimeResult) -> Unit)? = null
    private var peprRealtimeListener: ((AffectivePeprRealtimeResult) -> Unit)? = null
    private var logHelper = LogHelper

    /**
     * These buffers are filled by the append methods and cleared after each batch is sent. Appends
     * run on the caller's thread, not on handlerThread.
     */
    private var hrTempBuffer = ArrayList<Int>()
    private var eegTempBuffer = ArrayList<Int>()
    private var singleEegTempBuffer = ArrayList<Int>()
    private var peprTempBuffer = ArrayList<Int>()
    /**
     * This is set only after authentication succeeds.
     */
    private var packageName: String? = null
    private val whiteList: Set<String> by lazy { HashSet<String>() }

    private val currentTime: String
        get() {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            return simpleDateFormat.format(Date())
        }

    /**
     * Runs on first access to the object, so the worker thread is already running before any init
     * call posts to it.
     */
    init {
        logHelper.setTag(TAG)
        handlerThread.start()
    }

    /**
     * Fails at once with initError if context is null. initError from a failed authentication runs
     * on the caller's thread. initSuccess, and initError from a JNI exception, run on
     * handlerThread.
     */
    fun init(
        authenticationInputStream: InputStream,
        context: Context? = null,
        initSuccess: (() -> Unit)? = null,
        initError: ((String) -> Unit)? = null
    ) {
        if (context == null) {
            initError?.invoke("context is null,authentication fail")
            return
        }
        val authentication = AuthenticationHelper.authentication(context, authenticationInputStream)
        if (authentication?.authentication == true) {
            packageName = context.packageName
            val bioDataAnalysis = authentication.licenseInfo.algorithms.bioDataAnalysis
            val affectiveAnalysis = authentication.licenseInfo.algorithms.affectiveAnalysis
            // Both license lists go into one set, so a name listed in both counts once.
            val ableSet = HashSet<String>()
            for (item in bioDataAnalysis) {
                ableSet.add(item)
            }
            for (item in affectiveAnalysis) {
                ableSet.add(item)
            }
            // Each flag is true only if the license lists that enum constant's name. For example,
            // a license listing only "EEG" and "ATTENTION" enables just eeg and attention.
            init(
                arousal = ableSet.contains(AffectiveDataCategory.AROUSAL.name),
                coherence = ableSet.contains(AffectiveDataCategory.COHERENCE.name),
                pleasure = ableSet.contains(AffectiveDataCategory.PLEASURE.name),
                pressure = ableSet.contains(AffectiveDataCategory.PRESSURE.name),
                relaxation = ableSet.contains(AffectiveDataCategory.RELAXATION.name),
                sleep = ableSet.contains(AffectiveDataCategory.SLEEP.name),
                attention = ableSet.contains(AffectiveDataCategory.ATTENTION.name),
                flow = ableSet.contains(AffectiveDataCategory.FLOW.name),
                eeg = ableSet.contains(BioDataCategory.EEG.name),
                hr = ableSet.contains(BioDataCategory.HR.name),
                pepr = ableSet.contains(BioDataCategory.PEPR.name),
                sceeg = ableSet.contains(BioDataCategory.SCEEG.name),
                initSuccess = initSuccess,
                initError = initError
            )
        } else {
            initError?.invoke("authentication fail")
        }
    }

    /**
     * The defaults are all true, but the public init always passes every flag explicitly.
     */
    private fun init(
        arousal: Boolean = true,
        coherence: Boolean = true,
        pleasure: Boolean = true,
        pressure: Boolean = true,
        relaxation: Boolean = true,
        sleep: Boolean = true,
        attention: Boolean = true,
        flow: Boolean = true,
        eeg: Boolean = true,
        hr: Boolean = true,
        pepr: Boolean = true,
        sceeg: Boolean = true,
        initSuccess: (() -> Unit)? = null,
        initError: ((String) -> Unit)? = null
    ) {
        // Native init is posted to handlerThread, so this returns before JNI init finishes.
        // isInited() may still report false right after init returns.
        mHandler.post {
            try {
                JNI.getInstance()
                    .init(
                        arousal,
                        coherence,
                        pleasure,
                        pressure,
                        relaxation,
                        sleep,
                        attention,
                        flow,
                        eeg,
                        hr,
                        pepr,
                        sceeg
                    )
                initSuccess?.invoke()
            } catch (e: Exception) {
                // Only Exception subclasses become initError. Other Throwables are not caught
                // here.
                initError?.invoke("init error ${e.message}")
            }
        }
    }

    fun isInited(): Boolean {
        val jni = JNI.getInstance()
        val inited = jni.isInitialized()
        logHelper.d("sdk is init:${inited}")
        return inited
    }

    /**
     * Each byte is converted by CharUtil.converUnchart and appended one at a time. A 2500-byte
     * array sends two batches of 1000 and leaves 500 samples waiting for the next call.
     */
    fun appendEEG(eegs: ByteArray) {
        eegs.forEach {
            appendEEG(CharUtil.converUnchart(it))
        }
    }

    fun appendEEG(data: Int) {
        eegTempBuffer.add(data)
        // The equality check works because this overload adds exactly one sample per call. The
        // listener runs synchronously on the caller's thread before the buffer is cleared.
        if (eegTempBuffer.size == EEG_TRIGGER_COUNT) {
            val result = JNI.getInstance().appendEEG(eegTempBuffer)
            eegRealtimeListener?.invoke(result)
            eegTempBuffer.clear()
        }
    }

    // pepr
    fun appendPEPR(peprs: ByteArray) {
        // Each byte is converted and added one at a time, so a result is produced every 225
        // samples.
        peprs.forEach {
            appendPepr(CharUtil.converUnchart(it))
        }
    }

    fun appendPepr(pepr: Int) {
        peprTempBuffer.add(pepr)
        if (peprTempBuffer.size == SINGLE_PEPR_TRIGGER_COUNT) {
            val result = JNI.getInstance().appendPEPR(peprTempBuffer)
            peprRealtimeListener?.invoke(result)
            peprTempBuffer.clear()
        }
    }

    fun <T> readFileAnalysisData(filePath: String, callback: Callback2<T>, case: (Int) -> T) {
        readFileAnalysisData(File(filePath), callback, case)
    }

    /**
     * If the file is missing, onError gets code -1 and nothing is read. Otherwise the stream
     * overload closes the stream when it is done.
     */
    fun <T> readFileAnalysisData(file: File, callback: Callback2<T>, case: (Int) -> T) {
        if (file.exists()) {
            readFileAnalysisData(FileInputStream(file), callback, case)
        } else {
            callback.onError(Error(-1, "\u6587\u4ef6\u4e0d\u5b58\u5728"))
        }
    }

    /**
     * Every parsed integer goes to appendData unchanged. Errors are dropped, so a bad token stops
     * the feed without any signal to the caller.
     */
    fun readFileAndAppendData(inputStream: InputStream, appendData: (Int) -> Unit) {
        readFileAnalysisData(
            inputStream,
            object : Callback2<Int> {
                override fun onSuccess(t: Int) {
                    appendData(t)
                }

                override fun onError(error: Error) {
                    // read errors are not forwarded to the caller
                }
            },
            { it }
        )
    }

    /**
     * Same as the stream version, with the path handed to the File-based reader first.
     */
    fun readFileAndAppendData(filePath: String, appendData: (Int) -> Unit) {
        readFileAnalysisData(
            filePath,
            object : Callback2<Int> {
                override fun onSuccess(t: Int) {
                    appendData(t)
                }

                override fun onError(error: Error) {
                    // read errors are not forwarded to the caller
                }
            },
            { it }
        )
    }

    /**
     * Reads 8192 chars at a time and holds back any text after the last comma, so a number split
     * across two chunks is rejoined. Example: chunk "12,34,5" emits 12 and 34 and keeps "5". The
     * next chunk "6,7" becomes "56,7", which emits 56 and keeps "7".
     */
    fun <T> readFileAnalysisData(
        inputStream: InputStream,
        callback: Callback2<T>,
        case: (Int) -> T
    ) {
        LogHelper.d(" readFileAnalysisSingleEeg1")
        try {
            val br = BufferedReader(InputStreamReader(inputStream))
            br.use { rb ->
                val sb = StringBuilder()
                val buffer = CharArray(8192)
                var charsRead: Int
                while (rb.read(buffer).also { charsRead = it } != -1) {
                    var str = sb.append(String(buffer, 0, charsRead)).toString()
                    sb.setLength(0)
                    val lastIndex = str.lastIndexOf(",")
                    // A chunk with no comma gives lastIndex -1. Then the whole chunk is kept and
                    // an empty string is processed.
                    if (lastIndex != str.length - 1) {
                        sb.append(str.substring(lastIndex + 1, str.length))
                        str = str.substring(0, lastIndex + 1)
                    }
                    process(str, callback, case)
                }
                // Text still held after end of stream is the last number, which has no trailing
                // comma.
                process(sb.toString(), callback, case)
                LogHelper.d("readFileAnalysisSingleEeg1 end ")
            }
        } catch (e: IOException) {
            // IOException and NumberFormatException reach onError with code -1, after any values
            // already emitted. Other exceptions propagate to the caller.
            e.printStackTrace()
            callback.onError(Error(-1, e.message ?: ""))
        } catch (e: NumberFormatException) {
            callback.onError(Error(-1, e.message ?: ""))
        }
    }

    /**
     * Trimming allows spaces and line breaks around numbers. For example, "1, 2\n,3" emits 1, 2
     * and 3.
     */
    private fun <T> process(string: String, callback: Callback2<T>, case: (Int) -> T) {
        string.split(",").forEach {
            // Empty tokens from ",," or a trailing comma are skipped. A token that is not an
            // integer throws NumberFormatException, which ends the read with onError.
            val number = it.trim()
            if (number.isEmpty()) return@forEach
            callback.onSuccess(case(number.toInt()))
        }
    }

    fun appendSingleEEG(eegs: ByteArray) {
        logHelper.d("appendSingleEEG  raw data")
        // Each converted byte goes through SingleChannelEEGUtil.process, and whatever that emits
        // goes to the appendSingleEEG overload matching its type.
        for (it in eegs) {
            SingleChannelEEGUtil.process(CharUtil.converUnchart(it)) { data ->
                appendSingleEEG(data)
            }
        }
    }

    fun appendSingleEEG(data: Int) {
        singleEegTempBuffer.add(data)
        // A result is produced every 510 single-channel samples.
        if (SINGLE_EEG_TRIGGER_COUNT == singleEegTempBuffer.size) {
            val result = JNI.getInstance().appendSCEEG(singleEegTempBuffer)
            sceegRealtimeListener?.invoke(result)
            singleEegTempBuffer.clear()
        }
    }

    fun appendSingleEEG(data: List<Int>) {
        singleEegTempBuffer.addAll(data)
        // The batch fires once the buffer holds 510 or more after addAll.
        if (SINGLE_EEG_TRIGGER_COUNT <= singleEegTempBuffer.size) {
            logHelper.d("readFileAnalysisSingleEeg1 appendSingleEEG ")
            // The whole buffer is sent even past 510. With 500 samples waiting, adding 20 sends
            // all 520 as one batch.
            val result = JNI.getInstance().appendSCEEG(singleEegTempBuffer)
            sceegRealtimeListener?.invoke(result)
            singleEegTempBuffer.clear()
        }
    }

    fun appendHR(hr: Int) {
        logHelper.d("append hr raw data")
        // A result is produced every 3 heart-rate values.
        hrTempBuffer.add(hr)
        if (hrTempBuffer.size == HR_TRIGGER_COUNT) {
            val result = JNI.getInstance().appendHr(hrTempBuffer)
            hrRealtimeListener?.invoke(result)
            hrTempBuffer.clear()
        }
    }

    /**
     * Each add*Listener replaces the previous listener of its kind. Passing null (the default)
     * removes it.
     */
    fun addPeprRealtimeListener(listener: ((AffectivePeprRealtimeResult) -> Unit)? = null) {
        this.peprRealtimeListener = listener
    }

    fun addEEGRealtimeListener(listener: ((AffectiveEEGRealtimeResult) -> Unit)? = null) {
        this.eegRealtimeListener = listener
    }

    fun addSCEEGRealtimeListener(listener: ((AffectiveSCEEGRealtimeResult) -> Unit)? = null) {
        this.sceegRealtimeListener = listener
    }

    fun addHrRealtimeListener(listener: ((AffectiveHrRealtimeResult) -> Unit)? = null) {
        this.hrRealtimeListener = listener
    }

    /**
     * Reads the final report from JNI and logs every declared field of AffectiveReport through
     * reflection. Partial batches still in the buffers are not sent or cleared.
     */
    fun finish(): AffectiveReport {
        val report = JNI.getInstance().finish()
        logHelper.d("finish and get report:")
        AffectiveReport::class.java.declaredFields.forEach {
            it.isAccessible = true
            logHelper.d("${it.name}: ${it.get(report)}")
        }
        return report
    }

    fun getAddress(): Long {
        // Returns JNI's address property unchanged.
        return JNI.getInstance().address
    }

    /**
     * Releases only the native side. Buffers, listeners and the handler thread are left as they
     * are.
     */
    fun release() {
        logHelper.d("sdk release")
        JNI.getInstance().release()
    }

}
