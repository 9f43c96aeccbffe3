/*
 * Collects streamed biosignal samples (EEG, single-channel EEG, PEPR and heart rate) into
 * per-stream buffers and passes each full batch to a native JNI engine, then hands the returned
 * realtime result to that stream's listener. Setup either reads a license through
 * AuthenticationHelper and turns the licensed algorithm names into feature flags, or takes those
 * flags directly. The native init call runs on a background HandlerThread that is started in the
 * constructor. A single cached JNI handle serves the data feeds, the report and release. A generic
 * comma-separated text reader parses a stream either one value at a time or into one collected
 * list.
 */
package cn.allenex.affectivesdk.manager

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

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
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each instance has its own background thread, buffers and listeners, but the native handle comes
 * from JNI.getInstance().
 */
class EnterAffectiveSDKManager {

    private var jni: JNI? = null
    /**
     * Created lazily, but the init block touches it during construction, so the thread is running
     * before mHandler asks for its looper.
     */
    private val handlerThread by lazy {
        HandlerThread("read_auth_file")
    }

    /**
     * Tasks posted here run on handlerThread, so the initSuccess and initError callbacks of the
     * flag-based init run on that thread, not on the caller's thread.
     */
    private val mHandler: Handler by lazy {
        Handler(handlerThread.looper)
    }

    companion object {
        private const val TAG = "EnterAffectiveSDKManage"
        /**
         * A batch is sent when a buffer reaches its count: 1000 EEG values, 17*30 = 510
         * single-channel EEG values, 75*3 = 225 PEPR values, or 3 heart-rate values.
         */
        private const val EEG_TRIGGER_COUNT = 1 * 1000
        private const val SINGLE_EEG_TRIGGER_COUNT = 17 * 30
        private const val SINGLE_PEPR_TRIGGER_COUNT = 75 * 3
        private const val HR_TRIGGER_COUNT = 3

    }
    /**
     * Each stream holds at most one listener. When a slot is null, full batches still go to native
     * code, but the result is dropped.
     */
    private var hrRealtimeListener: ((AffectiveHrRealtimeResult) -> Unit)? = null
    private var eegRealtimeListener: ((AffectiveEEGRealtimeResult) -> Unit)? = null
    private var sceegRealtimeListener: ((AffectiveSCEEGRealtimeResult) -> Unit)? = null
    private var peprRealtimeListener: ((AffectivePeprRealtimeResult) -> Unit)? = null
    /**
     * The buffer list itself is passed to the native call, and it is cleared only after the
     * listener returns.
     */
    private val hrTempBuffer: MutableList<Int> = CopyOnWriteArrayList<Int>()
    private val eegTempBuffer: MutableList<Int> = CopyOnWriteArrayList<Int>()
    private val singleEegTempBuffer: MutableList<Int> = CopyOnWriteArrayList<Int>()
    private val peprTempBuffer: MutableList<Int> = CopyOnWriteArrayList<Int>()
    // 包名
    private var packageName:String? = null
    // 包名白名单
    private val whiteList by lazy {
        setOf("cn.allenex.flowtime")
    }

    /**
     * Starts the thread at construction. Posting to mHandler needs a started looper.
     */
    init {
        handlerThread.start()
    }

    /**
     * License-based setup. A null context fails right away and the stream is not read. A null
     * authentication result or a false flag reports "authentication fail" and calls neither
     * callback further.
     */
    fun init(authenticationInputStream: InputStream, context: Context? = null,initSuccess: (() -> Unit)? = null, initError: ((String) -> Unit)? = null) {
        context ?: let {
            initError?.invoke("context is null,authentication fail")
            return
        }
        val authentication = AuthenticationHelper.authentication(context, authenticationInputStream)

        if (authentication?.authentication == true) {
            // packageName is recorded only after a successful authentication. Until then
            // isInWhiteList sees null and returns false.
            packageName = context.packageName
            val bioDataAnalysis = authentication.licenseInfo.algorithms.bioDataAnalysis
            val affectiveAnalysis = authentication.licenseInfo.algorithms.affectiveAnalysis
            // The union of both licensed lists, with duplicates collapsed. A feature is enabled
            // only if its category value appears in either list, so a license listing only the EEG
            // and ATTENTION values passes eeg=true and attention=true and false for the other ten
            // flags, overriding their defaults.
            val ableSet = HashSet<String>()
            bioDataAnalysis.forEach {
                ableSet.add(it)
            }
            affectiveAnalysis.forEach {
                ableSet.add(it)
            }

            init(arousal = ableSet.contains(PhysiologyDataCategory.AROUSAL.value),
                coherence = ableSet.contains(PhysiologyDataCategory.COHERENCE.value),
                pleasure = ableSet.contains(PhysiologyDataCategory.PLEASURE.value),
                pressure = ableSet.contains(PhysiologyDataCategory.PRESSURE.value),
                relaxation = ableSet.contains(PhysiologyDataCategory.RELAXATION.value),
                sleep = ableSet.contains(PhysiologyDataCategory.SLEEP.value),
                attention = ableSet.contains(PhysiologyDataCategory.ATTENTION.value),
                flow = ableSet.contains(PhysiologyDataCategory.FLOW.value),
                eeg = ableSet.contains(BioDataCategory.EEG.value),
                hr = ableSet.contains(BioDataCategory.HR.value),
                pepr = ableSet.contains(BioDataCategory.PEPR.value),
                sceeg = ableSet.contains(BioDataCategory.SCEEG.value),
                initSuccess = initSuccess,
                initError = initError
            )
        } else {
            initError?.invoke("authentication fail")
        }
    }

    private fun isInWhiteList():Boolean{
        return whiteList.contains(packageName)
    }


    /**
     * Every flag defaults to true, so a call with no arguments enables all twelve features. The
     * method returns before native init runs, because that work is posted to the background
     * thread.
     */
    fun init(arousal:Boolean = true,
             coherence:Boolean = true,
             pleasure:Boolean = true,
             pressure:Boolean = true,
             relaxation:Boolean = true,
             sleep:Boolean = true,
             attention:Boolean = true,
             flow:Boolean = true,
             eeg:Boolean = true,
             hr:Boolean = true,
             pepr:Boolean = true,
             sceeg:Boolean = true,
             initSuccess: (() -> Unit)? = null,
             initError: ((String) -> Unit)? = null){

        AffectiveLogHelper.d(TAG,"this: $this jni $jni")
        // Used only for the debug log. Each enabled name gets a trailing comma, so eeg and hr
        // alone give "eeg,hr,".
        val authenticationString = StringBuilder()
        if(arousal){
            authenticationString.append("arousal")
            authenticationString.append(",")
        }
       if(coherence){
           authenticationString.append("coherence")
           authenticationString.append(",")
       }
        if(pleasure){
            authenticationString.append("pleasure")
            authenticationString.append(",")
        }
        if(pressure){
            authenticationString.append("pressure")
            authenticationString.append(",")
        }
        if(relaxation){
            authenticationString.append("relaxation")
            authenticationString.append(",")
        }
        if(sleep){
            authenticationString.append("sleep")
            authenticationString.append(",")
        }
        if(attention){
            authenticationString.append("attention")
            authenticationString.append(",")
        }
        if(flow){
            authenticationString.append("flow")
            authenticationString.append(",")
        }
        if(eeg){
            authenticationString.append("eeg")
            authenticationString.append(",")
        }
        if(hr){
            authenticationString.append("hr")
            authenticationString.append(",")
        }
        if(pepr){
            authenticationString.append("pepr")
            authenticationString.append(",")
        }
        if(sceeg){
            authenticationString.append("sceeg")
            authenticationString.append(",")
        }
        AffectiveLogHelper.d(TAG," authentication $authenticationString")
        // Runs asynchronously. initSuccess fires only if native init returns normally. Any
        // Exception, including one from getJNIInstance, goes to initError with the prefix "init
        // error".
        mHandler.post(Runnable {
            try {
                getJNIInstance().init(arousal,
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
                    sceeg)
                initSuccess?.invoke()
            }catch (e: Exception){
                initError?.invoke("init error ${e.message}")
            }
        })
    }

    /**
     * The first call stores JNI.getInstance() in jni, and later calls reuse the stored handle.
     */
    private fun getJNIInstance(): JNI {
        if(jni == null){
            jni = JNI.getInstance()
            AffectiveLogHelper.d(TAG,"getJNIInstance:$jni")
        }
        return jni!!
    }
    /**
     * Because init finishes asynchronously, this can return false right after init returns, until
     * the posted task completes.
     */
    @Synchronized
    fun isInited():Boolean{
        AffectiveLogHelper.d(TAG,"isInited jni:$jni")
        val isInitialized = getJNIInstance().isInitialized
        AffectiveLogHelper.d(TAG,"sdk is init:$isInitialized")
        return isInitialized
    }

    /**
     * Each byte is converted by CharUtil.converUnchart and fed through the single-value overload
     * with the same isEar.
     */
    @Synchronized
    fun appendEEG(eegs: ByteArray, isEar: Boolean = false) {
        eegs.forEach {
            appendEEG(CharUtil.converUnchart(it), isEar)
        }
    }

    @Synchronized
    fun appendEEG(data: Int, isEar: Boolean = false) {
        eegTempBuffer.add(data)
        // A batch is sent only at exactly 1000. For example, 999 buffered values plus one more
        // triggers the native call, the listener and the clear.
        if(eegTempBuffer.size == EEG_TRIGGER_COUNT){
            val affectiveEEGRealtimeResult = getJNIInstance().appendEEG(eegTempBuffer, isEar)
            eegRealtimeListener?.invoke(affectiveEEGRealtimeResult!!)
            eegTempBuffer.clear()
        }
    }

    @Synchronized
    fun appendEEG(data: List<Int>, isEar: Boolean = false) {
        eegTempBuffer.addAll(data)
        // This uses >=, so one batch can be larger than 1000. With 900 values buffered, adding 300
        // sends all 1200 in one call.
        if(eegTempBuffer.size >= EEG_TRIGGER_COUNT){
            val affectiveEEGRealtimeResult = getJNIInstance().appendEEG(eegTempBuffer, isEar)
            eegRealtimeListener?.invoke(affectiveEEGRealtimeResult!!)
            eegTempBuffer.clear()
        }
    }

    /**
     * Not synchronized itself, but each appendPepr call it makes is.
     */
    fun appendPEPR(peprs: ByteArray) {
        peprs.forEach {
            appendPepr(CharUtil.converUnchart(it))
        }
    }

    @Synchronized
    fun appendPepr(pepr:Int){
        peprTempBuffer.add(pepr)
        // Sends the batch when the 225th value arrives, then starts a new batch.
        if(peprTempBuffer.size == SINGLE_PEPR_TRIGGER_COUNT){
            val affectivePeprRealtimeResult = getJNIInstance().appendPEPR(peprTempBuffer)
            peprRealtimeListener?.invoke(affectivePeprRealtimeResult!!)
            peprTempBuffer.clear()
        }
    }

    fun readFileAndAppendData(inputStream: InputStream,appendData:((Int)->Unit)) {
        // Each value goes to appendData as it is read; read errors are not reported to the caller.
        readFileAnalysisData(inputStream, { appendData(it); true }, {}, { toInt() }, object : Callback {
            override fun onSuccess() {
            }

            override fun onError(error: Error?) {
            }
        })
    }

    /**
     * function converts each trimmed token to R. If appSingleData returns true, the value counts
     * as consumed. Otherwise the value is collected into the list that appendAllData receives.
     */
    fun <R> readFileAnalysisData(inputStream: InputStream, appSingleData:((R) -> Boolean)? = null,appendAllData:((List<R>) -> Unit),function:(String.() -> R),
                                 callback: Callback) {
        AffectiveLogHelper.d(TAG," readFileAnalysisData")
        try {
            val reader = BufferedReader(InputStreamReader(inputStream))
            val result = ArrayList<R>()
            reader.use { rb ->
                val sb = StringBuilder()
                var charsRead: Int
                // The input is read in 8192-character chunks, so one number can be split across
                // two chunks.
                val buffer = CharArray(8192)
                while (rb.read(buffer).also { charsRead = it } != -1) {
                    sb.append(String(buffer, 0, charsRead))
                    var str = sb.toString()
                    sb.setLength(0)
                    // keep the text after the last comma for the next chunk, it may be an unfinished value
                    val lastIndex = str.lastIndexOf(",")
                    // Example: the chunk "12,34,5" has lastIndex 5, so "5" is carried over and
                    // "12,34," is processed. The next chunk "6,7," makes "56,7,", which ends in a
                    // comma and is processed whole. A chunk with no comma gives lastIndex -1, so
                    // the whole chunk is carried over and nothing is processed.
                    if (lastIndex != str.length - 1) {
                        sb.append(str.substring(lastIndex + 1,str.length))
                        str = str.substring(0,lastIndex+1)
                    }
                    process(str, result,appSingleData,function)
                }
                // Whatever text is still carried over at end of stream is parsed as the final
                // value.
                process(sb.toString(), result,appSingleData,function)
                AffectiveLogHelper.d(TAG,"readFileAnalysisData end ")
            }
            // appendAllData and onSuccess run only after the whole stream is read. An IOException,
            // or a NumberFormatException from function, skips both and reports code -1 instead.
            appendAllData.invoke(result)
            callback.onSuccess()
        } catch (e: IOException) {
            e.printStackTrace()
            callback.onError(Error(-1, e.message ?: ""))
        } catch (e: NumberFormatException) {
            callback.onError(Error(-1, e.message ?: ""))
        }
    }

    /**
     * Empty and blank tokens are skipped, so "1,,2, " yields only 1 and 2. A null appSingleData
     * keeps every value.
     */
    private fun <R> process(string: String, result: ArrayList<R>,appSingleData:((R) -> Boolean)?,function:(String.() -> R)) {
        string.split(",").forEach {
            val trim = it.trim()
            if(trim.isEmpty()){
                return@forEach
            }
            val value = function.invoke(trim)
            if(appSingleData?.invoke(value) == true){
                return@forEach
            }
            result.add(value)
        }
    }


    fun appendSingleEEG(eegs: ByteArray,isEar: Boolean = false) {
        var index = 0
        while (index < eegs.size) {
            appendSingleEEG(CharUtil.converUnchart(eegs[index]), isEar)
            index++
        }
    }

    fun appendSingleEEG(data: Int,isEar: Boolean = false) {
        singleEegTempBuffer.add(data)
        if(SINGLE_EEG_TRIGGER_COUNT <= singleEegTempBuffer.size){
            val affectiveSCEEGRealtimeResult = getJNIInstance().appendSCEEG(singleEegTempBuffer,isEar)
            sceegRealtimeListener?.invoke(affectiveSCEEGRealtimeResult!!)
            singleEegTempBuffer.clear()
        }
    }

    /**
     * A large list can push a single batch past 510 values, and the whole buffer is sent at once.
     */
    fun appendSingleEEG(data: List<Int>,isEar: Boolean = false) {
        singleEegTempBuffer.addAll(data)
        if(SINGLE_EEG_TRIGGER_COUNT <= singleEegTempBuffer.size){
            val affectiveSCEEGRealtimeResult = getJNIInstance().appendSCEEG(singleEegTempBuffer,isEar)
            sceegRealtimeListener?.invoke(affectiveSCEEGRealtimeResult!!)
            singleEegTempBuffer.clear()
        }
    }

    /**
     * Every third value sends a batch. For example, after 72 and 75, adding 78 sends [72, 75, 78]
     * and clears the buffer.
     */
    fun appendHR(hr: Int) {
        hrTempBuffer.add(hr)
        if(hrTempBuffer.size == HR_TRIGGER_COUNT){
            val affectiveHrRealtimeResult = getJNIInstance().appendHr(hrTempBuffer)
            hrRealtimeListener?.invoke(affectiveHrRealtimeResult!!)
            hrTempBuffer.clear()
        }
    }

    /**
     * Replaces any earlier PEPR listener. Passing null, or no argument, removes it. The other
     * three add methods behave the same way for their streams.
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

    fun finish(){
    }
    /**
     * Returns null when native code reports no valid report. Values still waiting in the buffers
     * below their trigger counts are not sent before finish is called.
     */
    fun getReport(isEar: Boolean = false): AffectiveReport? {
        val jni = getJNIInstance()
        if (!jni.hasValidReport()) {
            return null
        }
        val report = jni.finish(isEar)
        AffectiveLogHelper.d(TAG,"finish and get report:")
        return report
    }

    fun getAddress():Long{
        // Reads the address property of the cached native handle.
        return getJNIInstance().address
    }

    /**
     * Releases the native side only. The jni field, the buffers and the listeners keep their
     * current state.
     */
    fun release() {
        AffectiveLogHelper.d(TAG,"sdk release $jni")
        getJNIInstance().release()
    }

}
