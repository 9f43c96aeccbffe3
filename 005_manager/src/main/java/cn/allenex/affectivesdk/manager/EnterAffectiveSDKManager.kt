/*
 * Wraps a native analysis engine behind an API that gates start-up on a license check and feeds
 * the engine raw sensor samples in batches. The stream-based init turns the license's ability
 * names into twelve flags. The flag-based init forwards those flags to the native init on a
 * background handler thread. Each append method collects values in its own buffer, passes the
 * buffer to the matching native append once it reaches its trigger count, hands the result to that
 * type's single listener, then clears the buffer. getReport and release work on the same cached
 * native instance, while readFileAnalysisData parses comma-separated text from a stream without
 * touching the native engine.
 */
package cn.allenex.affectivesdk.manager

import android.content.Context
import android.os.Handler
import cn.allenex.affective.sdk.api.Callback
import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affective.sdk.bean.type.BioDataCategory
import cn.allenex.affective.sdk.bean.type.PhysiologyDataCategory
import cn.allenex.affective.sdk.utils.AffectiveLogHelper
import cn.allenex.affectivesdk.authentication.AuthenticationHelper
import cn.allenex.affectivesdk.jni.AffectiveEEGRealtimeResult
import cn.allenex.affectivesdk.jni.AffectiveHrRealtimeResult
import cn.allenex.affectivesdk.jni.AffectivePeprRealtimeResult
import cn.allenex.affectivesdk.jni.AffectiveReport
import cn.allenex.affectivesdk.jni.AffectiveSCEEGRealtimeResult
import cn.allenex.affectivesdk.jni.JNI
import cn.allenex.affectivesdk.utils.CharUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each instance starts its own handler thread at construction and keeps one cached native
 * instance, four sample buffers and four listeners.
 */
class EnterAffectiveSDKManager {
    /**
     * Filled lazily by getJNIInstance and never set back to null, so release leaves the same
     * instance cached.
     */
    private var jni: JNI? = null

    /**
     * Created on first access, which is the start() call in the init block, so the thread is
     * already running before anything is posted to mHandler.
     */
    private val handlerThread by lazy {
        createHandlerThread()
    }

    /**
     * Runs the native init off the caller's thread, so the flag-based init's success and error
     * callbacks arrive on this thread.
     */
    private val mHandler by lazy {
        Handler(handlerThread.looper)
    }

    /**
     * 实时情绪数据的监听
     */
    private var hrRealtimeListener: ((rsp: AffectiveHrRealtimeResult) -> Unit)? = null
    private var eegRealtimeListener: ((rsp: AffectiveEEGRealtimeResult) -> Unit)? = null
    private var sceegRealtimeListener: ((rsp: AffectiveSCEEGRealtimeResult) -> Unit)? = null
    private var peprRealtimeListener: ((rsp: AffectivePeprRealtimeResult) -> Unit)? = null

    /**
     * Each buffer holds values not yet sent to native and is cleared right after a batch is handed
     * over. Copy-on-write lists copy their array on every add, so each single-value append copies
     * the current buffer.
     */
    private var hrTempBuffer = CopyOnWriteArrayList<Int>()
    private var eegTempBuffer = CopyOnWriteArrayList<Int>()
    private var singleEegTempBuffer = CopyOnWriteArrayList<Int>()
    private var peprTempBuffer = CopyOnWriteArrayList<Int>()

    init {
        handlerThread.start()
    }

    companion object {
        private const val TAG = "EnterAffectiveSDKManage"
        /**
         * Batch sizes that trigger a native call: the EEG list path and both single EEG paths
         * flush on >=, while the EEG single-value, PEPR and HR paths flush on exact equality.
         */
        private const val EEG_TRIGGER_COUNT = 1000
        private const val SINGLE_EEG_TRIGGER_COUNT = 510
        private const val SINGLE_PEPR_TRIGGER_COUNT = 225
        private const val HR_TRIGGER_COUNT = 3
    }

    /**
     * Formats the current moment to the millisecond in the default time zone, using a new
     * formatter on each call so that no SimpleDateFormat instance is shared.
     */
    private fun getCurrentTime(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        return simpleDateFormat.format(Date())
    }


    fun init(
        authenticationInputStream: InputStream,
        context: Context? = null,
        initSuccess: (() -> Unit)? = null,
        initError: ((String) -> Unit)? = null,
    ){
        // A null context ends the call through initError before any license check runs.
        if (context==null){
            initError?.invoke("context is null,authentication fail")
            return
        }
        val authenticationResponse = AuthenticationHelper.authentication(context,authenticationInputStream)
        // A null response and a false flag both take the error branch, because null == true is
        // false.
        if (authenticationResponse?.authentication == true){
            packageName = context.packageName
            val bioDataAnalysis = authenticationResponse.licenseInfo.algorithms.bioDataAnalysis
            val affectiveAnalysis = authenticationResponse.licenseInfo.algorithms.affectiveAnalysis
            // Abilities from both license lists are merged into one set, so a name listed twice
            // counts once and order does not matter.
            val ableSet = HashSet<String>()
            for (abilities in bioDataAnalysis) {
                ableSet.add(abilities)
            }
            for (abilities in affectiveAnalysis) {
                ableSet.add(abilities)
            }

            // Each flag is true only when the license lists that category's value; a license
            // naming only the HR value yields hr = true and the other eleven flags false.
            val arousal: Boolean = ableSet.contains(PhysiologyDataCategory.AROUSAL.value)
            val coherence: Boolean = ableSet.contains(PhysiologyDataCategory.COHERENCE.value)
            val pleasure: Boolean = ableSet.contains(PhysiologyDataCategory.PLEASURE.value)
            val pressure: Boolean = ableSet.contains(PhysiologyDataCategory.PRESSURE.value)
            val relaxation: Boolean = ableSet.contains(PhysiologyDataCategory.RELAXATION.value)
            val sleep: Boolean = ableSet.contains(PhysiologyDataCategory.SLEEP.value)
            val attention: Boolean = ableSet.contains(PhysiologyDataCategory.ATTENTION.value)
            val flow: Boolean = ableSet.contains(PhysiologyDataCategory.FLOW.value)
            val eeg: Boolean = ableSet.contains(BioDataCategory.EEG.value)
            val hr: Boolean = ableSet.contains(BioDataCategory.HR.value)
            val pepr: Boolean = ableSet.contains(BioDataCategory.PEPR.value)
            val sceeg: Boolean = ableSet.contains(BioDataCategory.SCEEG.value)
            // Success or failure is reported later, from the handler thread, by the flag-based
            // init.
            init(
                arousal = arousal,
                coherence = coherence,
                pleasure = pleasure,
                pressure = pressure,
                relaxation = relaxation,
                sleep = sleep,
                attention = attention,
                flow = flow,
                eeg = eeg,
                hr = hr,
                pepr = pepr,
                sceeg = sceeg,
                initSuccess = initSuccess,
                initError = initError
            )
        }else{
            initError?.invoke("authentication fail")
        }
    }

    /**
     * Set only by a successful stream-based init; until then isInWhiteList looks up null.
     */
    private var packageName: String? = null
    private val whiteList by lazy {
        createWhiteList()
    }

    private fun isInWhiteList():Boolean{
        return whiteList.contains(packageName)
    }

    /**
     * Every flag defaults to true, so a call with no arguments asks the native init for all twelve
     * abilities.
     */
    fun init(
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
        initError: ((String) -> Unit)? = null,
    ) {
        AffectiveLogHelper.d("EnterAffectiveSDKManage", "this: ${this} jni ${jni}")
        // This string only feeds the debug log below, since the native call gets the booleans
        // directly; with only arousal and hr true it reads "arousal,hr,".
        val authenticationString = StringBuilder()
        if (arousal) {
            authenticationString.append("arousal").append(",")
        }
        if (coherence) {
            authenticationString.append("coherence").append(",")
        }
        if (pleasure) {
            authenticationString.append("pleasure").append(",")
        }
        if (pressure) {
            authenticationString.append("pressure").append(",")
        }
        if (relaxation) {
            authenticationString.append("relaxation").append(",")
        }
        if (sleep) {
            authenticationString.append("sleep").append(",")
        }
        if (attention) {
            authenticationString.append("attention").append(",")
        }
        if (flow) {
            authenticationString.append("flow").append(",")
        }
        if (eeg) {
            authenticationString.append("eeg").append(",")
        }
        if (hr) {
            authenticationString.append("hr").append(",")
        }
        if (pepr) {
            authenticationString.append("pepr").append(",")
        }
        if (sceeg) {
            authenticationString.append("sceeg").append(",")
        }
        AffectiveLogHelper.d("EnterAffectiveSDKManage", " authentication ${authenticationString}")
        // The method returns before the native init runs. An Exception from the native init goes
        // to initError, but a Throwable that is not an Exception is not caught here.
        mHandler.post {
            try {
                getJNIInstance().init(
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
                    sceeg,
                )
                initSuccess?.invoke()
            } catch (e: Exception) {
                initError?.invoke("init error ${e.message}")
            }
        }

    }

    /**
     * Caches the result of JNI.getInstance on the first call; the !! holds because the field was
     * assigned just above whenever it was null.
     */
    fun getJNIInstance(): JNI {
        if (jni == null) {
            jni = JNI.getInstance()
            AffectiveLogHelper.d("EnterAffectiveSDKManage", "getJNIInstance:${jni}")
        }
        return jni!!
    }

    /**
     * Holds the same instance lock as the synchronized EEG and PEPR appends, so it cannot
     * interleave with them.
     */
    @Synchronized
    fun isInited(): Boolean {
        AffectiveLogHelper.d("EnterAffectiveSDKManage", "isInited jni:${jni}")
        val initialized = getJNIInstance().isInitialized()
        AffectiveLogHelper.d("EnterAffectiveSDKManage", "sdk is init:${initialized}")
        return initialized
    }

    /**
     * Bytes are converted by CharUtil.converUnchart and pushed one at a time, so a batch may be
     * flushed partway through the array; the nested synchronized call re-enters the lock already
     * held.
     */
    @Synchronized
    fun appendEEG(eegs: ByteArray) {
        for (eeg in eegs) {
            val byteInt = CharUtil.converUnchart(eeg)
            appendEEG(byteInt)
        }
    }

    @Synchronized
    fun appendEEG(data: Int) {
        eegTempBuffer.add(data)
        // Exact equality is enough because no path leaves this buffer at 1000 or more values: the
        // list overload flushes on >= and clears.
        if (eegTempBuffer.size == EEG_TRIGGER_COUNT) {
            // The batch goes to native even with no listener set, because the safe call then skips
            // evaluating result!!.
            val result = getJNIInstance().appendEEG(eegTempBuffer)
            eegRealtimeListener?.invoke(result!!)
            eegTempBuffer.clear()
        }
    }

    @Synchronized
    fun appendEEG(data: List<Int>) {
        eegTempBuffer.addAll(data)
        // A list can overshoot the trigger: with 990 values buffered, adding 20 sends all 1010
        // values in one native call.
        if (eegTempBuffer.size >= EEG_TRIGGER_COUNT) {
            val result = getJNIInstance().appendEEG(eegTempBuffer)
            eegRealtimeListener?.invoke(result!!)
            eegTempBuffer.clear()
        }
    }

    /**
     * Not synchronized itself, so each converted byte takes the lock separately in appendPepr, and
     * appends from other threads can land between bytes.
     */
    fun appendPEPR(peprs: ByteArray) {
        for (pepr in peprs) {
            val byteInt = CharUtil.converUnchart(pepr)
            appendPepr(byteInt)
        }
    }

    @Synchronized
    fun appendPepr(pepr: Int) {
        peprTempBuffer.add(pepr)
        // Flushes at exactly 225 values; values are only ever added one at a time, so the buffer
        // never grows past that size.
        if (peprTempBuffer.size == SINGLE_PEPR_TRIGGER_COUNT) {
            val result = getJNIInstance().appendPEPR(peprTempBuffer)
            peprRealtimeListener?.invoke(result!!)
            peprTempBuffer.clear()
        }
    }

    fun readFileAndAppendData(inputStream: InputStream, appendData: (Int) -> Unit) {
    }

    /**
     * Converts each comma-separated token with function and offers the value to appSingleData
     * first. Values it returns true for are dropped; the rest are collected and passed to
     * appendAllData once, on this thread, before callback.onSuccess.
     */
    fun <R> readFileAnalysisData(
        inputStream: InputStream,
        appSingleData:  ((R) -> Boolean)?,
        appendAllData:  (List<R>) -> Unit,
        function: (String) -> R,
        callback: Callback
    ) {
        AffectiveLogHelper.d(TAG, " readFileAnalysisData")

        // An IOException, or a NumberFormatException from function, reaches callback.onError.
        // Anything else thrown by function or appendAllData propagates to the caller.
        try {
            var result = ArrayList<R>()
            // use closes the reader, and with it the given stream, even when parsing throws.
            BufferedReader(InputStreamReader(inputStream)).use { rb ->
                val sb = StringBuilder()
                var str: String
                var charsRead: Int
                val buffer = CharArray(8192)
                // Reads in chunks of up to 8192 chars, and a chunk can end in the middle of a
                // number, so the unfinished tail is carried over in sb.
                while (rb.read(buffer).also { charsRead = it } != -1) {
                    str = sb.append(String(buffer, 0, charsRead)).toString()
                    sb.setLength(0)
                    // keep the unfinished value after the last comma for the next chunk
                    var index = str.lastIndexOf(",")
                    // For chunk "12,34,5", index is 5, so "5" is carried and "12,34," is
                    // processed; a next chunk "6,7" becomes "56,7". A chunk with no comma gives
                    // index -1, so it is carried whole and an empty string is processed.
                    if (index != str.length - 1) {
                        sb.append(str.substring(index + 1, str.length))
                        str = str.substring(0, index + 1)
                    }
                    process(str, result,appSingleData,function)
                }
                // The leftover after the last chunk is the final value, since the text need not
                // end in a comma.
                str = sb.toString()
                process(str, result,appSingleData,function)
                AffectiveLogHelper.d(TAG, "readFileAnalysisData end ")
            }
            appendAllData(result)
            callback.onSuccess()
        } catch (e: IOException) {
            e.printStackTrace()
            callback.onError(Error(-1,e.message?:""))
        } catch (e: NumberFormatException) {
            callback.onError(Error(-1,e.message?:""))
        }
    }

    private fun <R> process(str: String, result: ArrayList<R>, appSingleData:  ((R) -> Boolean)?, function: (String) -> R) {
        // Only commas separate values: surrounding whitespace is trimmed and the empty tokens from
        // ",," or a trailing comma are skipped, but "1\n2" reaches function as a single token.
        for (num in str.split(",")) {
            val trim = num.trim()
            if (trim.isEmpty()) {
                continue
            }
            val value = function(trim)
            // A null appSingleData yields null, which is not true, so every value is collected.
            val consumed = appSingleData?.invoke(value)
            if (consumed==true){
                continue
            }
            result.add(value)

        }
    }

    fun appendSingleEEG(eegs: ByteArray) {
        for (eeg in eegs) {
            val byteInt = CharUtil.converUnchart(eeg)
            appendSingleEEG(byteInt)
        }
    }

    /**
     * Unlike appendEEG this is not synchronized and flushes on >=, so the list overload can send
     * more than 510 values in one native call.
     */
    fun appendSingleEEG(data: Int) {
        singleEegTempBuffer.add(data)
        if (singleEegTempBuffer.size >= SINGLE_EEG_TRIGGER_COUNT) {
            val result = getJNIInstance().appendSCEEG(singleEegTempBuffer)
            sceegRealtimeListener?.invoke(result!!)
            singleEegTempBuffer.clear()
        }
    }


    fun appendSingleEEG(data: List<Int>) {
        singleEegTempBuffer.addAll(data)
        if (singleEegTempBuffer.size >= SINGLE_EEG_TRIGGER_COUNT) {
            val result = getJNIInstance().appendSCEEG(singleEegTempBuffer)
            sceegRealtimeListener?.invoke(result!!)
            singleEegTempBuffer.clear()
        }
    }

    /**
     * Not synchronized; the buffer is sent as a batch of exactly 3 values and then cleared.
     */
    fun appendHR(hr: Int) {
        hrTempBuffer.add(hr)
        if (hrTempBuffer.size == HR_TRIGGER_COUNT) {
            val result = getJNIInstance().appendHr(hrTempBuffer)
            hrRealtimeListener?.invoke(result!!)
            hrTempBuffer.clear()
        }
    }

    /**
     * Each setter replaces the previous listener instead of adding one; passing null stops
     * delivery while batches still go to native.
     */
    fun addPeprRealtimeListener(listener: ((rsp: AffectivePeprRealtimeResult) -> Unit)? = null) {
        peprRealtimeListener = listener
    }

    fun addEEGRealtimeListener(listener: ((rsp: AffectiveEEGRealtimeResult) -> Unit)? = null) {
        eegRealtimeListener = listener
    }

    fun addSCEEGRealtimeListener(listener: ((rsp: AffectiveSCEEGRealtimeResult) -> Unit)? = null) {
        sceegRealtimeListener = listener
    }

    fun addHrRealtimeListener(listener: ((rsp: AffectiveHrRealtimeResult) -> Unit)? = null) {
        hrRealtimeListener = listener
    }

    fun finish() {
    }

    /**
     * Returns null when the native side reports no valid report; otherwise the report is whatever
     * the native finish call returns.
     */
    fun getReport(): AffectiveReport? {
        var jni = getJNIInstance()
        if (!jni.hasValidReport()) {
            return null
        }
        val report = jni.finish()
        AffectiveLogHelper.d("EnterAffectiveSDKManage", "finish and get report:")
        return report
    }

    /**
     * Returns the native instance's getAddress value unchanged.
     */
    fun getAddress(): Long {
        return getJNIInstance().getAddress()
    }

    /**
     * The cached field is not cleared here, so later calls get the same instance back.
     */
    fun release() {
        AffectiveLogHelper.d("EnterAffectiveSDKManage", "sdk release ${jni}")
        // Goes through getJNIInstance, so an instance is obtained even if none was created before.
        getJNIInstance().release()

    }
}
