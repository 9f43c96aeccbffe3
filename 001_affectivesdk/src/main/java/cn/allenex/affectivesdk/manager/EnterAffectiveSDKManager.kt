/*
 * Wraps the native affective-analysis engine behind a process-wide singleton. It checks a license,
 * then starts only the algorithms that license grants, on a background handler thread. After that
 * it buffers HR, PEPR, EEG and single-channel EEG samples, hands each full batch to the engine,
 * and passes each batch result at once to that signal's listener. finish() pulls the final report.
 * Raw-data saving takes effect only if setSaveRawData(true) comes before init, because the
 * timestamped output files are created there. Stream readers parse comma-separated integers in
 * chunks so recorded sessions can be fed back through the append methods.
 */
package cn.allenex.affectivesdk.manager

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.RawRes
import androidx.annotation.WorkerThread
import cn.allenex.affective.sdk.api.Callback2
import cn.allenex.affective.sdk.bean.BioOrAffectiveDataCategory
import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affectivesdk.authentication.AuthenticationHelper
import cn.allenex.affectivesdk.jni.AffectiveEEGRealtimeResult
import cn.allenex.affectivesdk.jni.AffectiveHrRealtimeResult
import cn.allenex.affectivesdk.jni.AffectivePeprRealtimeResult
import cn.allenex.affectivesdk.jni.AffectiveReport
import cn.allenex.affectivesdk.jni.AffectiveSCEEGRealtimeResult
import cn.allenex.affectivesdk.jni.JNI
import cn.allenex.affectivesdk.utils.CharUtil
import cn.allenex.affectivesdk.utils.FileHelper
import cn.allenex.affectivesdk.utils.LogHelper
import cn.allenex.affectivesdk.utils.ReportFileHelper
import cn.allenex.affectivesdk.utils.SingleChannelEEGUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The constructor is private, so instances come only from getInstance, which stores the
 * application context rather than the caller's context.
 */
class EnterAffectiveSDKManager private constructor(context: Context) {
    companion object {
        private const val TAG = "EnterAffectiveSDKManage"
        /**
         * Batch sizes per signal: a buffer is handed to the engine and cleared once it holds this
         * many samples.
         */
        const val EEG_TRIGGER_COUNT = 1000
        const val SINGLE_EEG_TRIGGER_COUNT = 510
        const val SINGLE_PEPR_TRIGGER_COUNT = 225
        const val HR_TRIGGER_COUNT = 3
        fun getInstance(context: Context): EnterAffectiveSDKManager {
            // Double-checked locking: the unsynchronized read serves the common case, and the
            // second read inside the lock stops two threads from both constructing. Only the first
            // caller's context is kept; later calls ignore their argument.
            return mInstance ?: synchronized(EnterAffectiveSDKManager::class.java) {
                mInstance ?: EnterAffectiveSDKManager(context.applicationContext).also {
                    mInstance = it
                }
            }
        }

        @Volatile
        private var mInstance: EnterAffectiveSDKManager? = null
    }

    var context: Context = context
    private val logHelper = LogHelper
    /**
     * One listener per signal, replaced on each add call and cleared by passing null; each is
     * invoked on whichever thread called the matching append method.
     */
    private var hrRealtimeListener: ((AffectiveHrRealtimeResult) -> Unit)? = null
    private var eegRealtimeListener: ((AffectiveEEGRealtimeResult) -> Unit)? = null
    private var sceegRealtimeListener: ((AffectiveSCEEGRealtimeResult) -> Unit)? = null
    private var peprRealtimeListener: ((AffectivePeprRealtimeResult) -> Unit)? = null

    //是否保存原始数据
    private var isSaveRawData: Boolean = false

    /**
     * These helpers have no target path until createNewFile runs during init with raw saving
     * enabled.
     */
    private var hrFileHelper: FileHelper? = FileHelper()
    private var peprFileHelper: FileHelper? = FileHelper()
    private var eegFileHelper: FileHelper? = FileHelper()
    private var sceegFileHelper: FileHelper? = FileHelper()
    private var reportFileHelper: ReportFileHelper<AffectiveReport>? =
        ReportFileHelper(AffectiveReport::class.java)

    /**
     * Accumulators for partial batches; each is cleared right after its contents are passed to the
     * engine.
     */
    private val hrTempBuffer = arrayListOf<Int>()
    private val eegTempBuffer = arrayListOf<Int>()
    private val singleEegTempBuffer = arrayListOf<Int>()
    private val peprTempBuffer = arrayListOf<Int>()
    private val packageName: String by lazy {
        context.packageName
    }
    private val whiteList: Set<String> by lazy {
        hashSetOf<String>()
    }

    /**
     * Dedicated looper thread on which engine initialization and the init callbacks run.
     */
    private val handlerThread = HandlerThread("read_auth_file")
    private val mHandler: Handler

    /**
     * The thread must be started before its looper is read, or Handler construction would have no
     * looper to bind to.
     */
    init {
        logHelper.setTag(TAG)
        handlerThread.start()
        mHandler = Handler(handlerThread.looper)
    }


    fun setDebug(isDebug: Boolean) {
        logHelper.setDebug(isDebug)
    }

    /**
     * Only read later, in init (file creation) and in the append and finish methods, so enabling
     * it after init does not create files.
     */
    fun setSaveRawData(isSave: Boolean) {
        logHelper.d("是否保存原始数据文件：$isSave")
        isSaveRawData = isSave
    }

    /**
     * All five files share one timestamp name, so the raw signals and the report from one session
     * can be matched across directories.
     */
    private fun createNewFile() {
        val fileName = getCurrentTime() + ".txt"
        hrFileHelper?.setFilePath(context.getExternalFilesDir("heart").toString(), fileName)
        peprFileHelper?.setFilePath(context.getExternalFilesDir("pepr").toString(), fileName)
        eegFileHelper?.setFilePath(context.getExternalFilesDir("eeg").toString(), fileName)
        sceegFileHelper?.setFilePath(context.getExternalFilesDir("sceeg").toString(), fileName)

        reportFileHelper?.setFilePath(context.getExternalFilesDir("report").toString(), fileName)
    }

    private fun getCurrentTime(): String {
        // Millisecond precision keeps names distinct for sessions started within the same second.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        val currentTime = simpleDateFormat.format(Date())
        return currentTime
    }

    /**
     * 数据初始化接口，校验授权文件后初始化算法，结果通过initSuccess/initError回调返回
     */
    fun init(
        authenticationInputStream: InputStream,
        initSuccess: (() -> Unit)? = null,
        initError: ((String) -> Unit)? = null
    ) {
        // Authentication runs on the calling thread; only the engine initialization below is
        // posted to the background thread.
        val resultInfo = AuthenticationHelper.authentication(context, authenticationInputStream)
        // A null result and a failed check are treated the same, and initialization stops there.
        if (resultInfo?.authentication != true) {
            initError?.invoke("authentication fail")
            return
        }
        val bioDataAnalysis = resultInfo.licenseInfo.algorithms.bioDataAnalysis
        val affectiveAnalysis = resultInfo.licenseInfo.algorithms.affectiveAnalysis
        // Granted algorithm names from both license lists are merged into one set, so each flag
        // below is true only if its enum name appears in either list.
        val bioOrAffectiveDataCategorySet: HashSet<String> = hashSetOf()
        bioDataAnalysis.forEach { bioOrAffectiveDataCategorySet.add(it) }
        affectiveAnalysis.forEach { bioOrAffectiveDataCategorySet.add(it) }
        // Every flag is passed explicitly, so the all-true defaults of the private overload never
        // apply from this path.
        init(
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.AROUSAL.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.COHERENCE.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.PLEASURE.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.PRESSURE.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.RELAXATION.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.SLEEP.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.ATTENTION.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.FLOW.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.EEG.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.HR.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.PEPR.name),
            bioOrAffectiveDataCategorySet.contains(BioOrAffectiveDataCategory.SCEEG.name),
            initSuccess,
            initError
        )
    }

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
        initError: ((String) -> Unit)? = null,
    ) {

        // Posting returns immediately. Success or error is reported later through the callbacks,
        // which run on the handler thread, not the caller's thread.
        mHandler.post {
            try {
                JNI.getInstance().init(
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
                // Files are created only after the native init call returns without throwing, so a
                // failed init leaves the helpers without new paths.
                if (isSaveRawData) {
                    createNewFile()
                }
                initSuccess?.invoke()
            } catch (e: Exception) {
                // Any exception from the native init or from file creation ends up here with its
                // message attached.
                initError?.invoke("init error ${e.message}")
            }
        }
    }

    fun init(
        @RawRes rawFileId: Int,
        initSuccess: (() -> Unit)? = null,
        initError: ((String) -> Unit)? = null
    ) {
        // The stream is opened from the app's raw resources and goes through the same
        // authentication path as a caller-supplied stream.
        val stream = context.resources.openRawResource(rawFileId)
        init(stream, initSuccess, initError)
    }





    /**
     * 查询算法是否初始化成功
     */
    fun isInited(): Boolean {
        // Asks the native engine directly rather than tracking init success in this class.
        val isInitialized = JNI.getInstance().isInitialized()
        logHelper.d("sdk is init:${isInitialized}")
        return isInitialized
    }

    /**
     * 添加原始EEG数据，每累积1000个数据点调用一次算法
     */
    fun appendEEG(eegs: ByteArray) {

        // Each byte is saved in its original signed form when saving is on, then converted by
        // CharUtil.converUnchart and buffered one value at a time.
        eegs.forEach {
            if (isSaveRawData) {
                eegFileHelper?.writeData("$it,")
            }
            appendEEG(
                CharUtil.converUnchart(it)
            )
        }
    }

    fun appendEEG(data: Int) {
        eegTempBuffer.add(data)
        // An equality check is enough because values arrive one at a time, so the size always
        // passes through exactly 1000.
        if (eegTempBuffer.size == EEG_TRIGGER_COUNT) {
            val affectiveEEGRealtimeResult = JNI.getInstance().appendEEG(eegTempBuffer)
            eegRealtimeListener?.invoke(affectiveEEGRealtimeResult)
            eegTempBuffer.clear()
        }
    }

    /**
     * 添加原始PEPR数据，每累积225个数据点调用一次算法
     */
    fun appendPEPR(peprs: ByteArray) {
        // Unlike the EEG byte path, saving happens inside appendPepr, so the converted integer
        // value is what gets written.
        peprs.forEach {
            appendPepr(
                CharUtil.converUnchart(it)
            )
        }
    }

    fun appendPepr(pepr: Int) {
        if (isSaveRawData) {
            peprFileHelper?.writeData("$pepr,")
        }
        peprTempBuffer.add(pepr)
        // The engine is called every 225 samples; the result goes to the PEPR listener before the
        // buffer is cleared.
        if (peprTempBuffer.size == SINGLE_PEPR_TRIGGER_COUNT) {
            val affectivePeprRealtimeResult = JNI.getInstance().appendPEPR(peprTempBuffer)
            peprRealtimeListener?.invoke(affectivePeprRealtimeResult)
            peprTempBuffer.clear()
        }
    }
    //读取文件，需要异步
    @WorkerThread
    fun <T> readFileAnalysisData(
        filePath: String,
        callback: Callback2<T>,
        function: (Int?) -> T
    ) {
        // Delegates to the File overload, which checks existence first.
        val file = File(filePath)
        readFileAnalysisData(file, callback,function)
    }
    //读取文件，需要异步
    @WorkerThread
    fun <T>  readFileAnalysisData(
        file: File,
        callback: Callback2<T>,
        function: (Int?) -> T
    ) {
        // A missing file is reported once through onError with code -1, and nothing is parsed.
        if (file.exists()) {
            readFileAnalysisData(FileInputStream(file), callback,function)
        } else {
            callback.onError(Error(-1, "文件不存在"))
        }
    }
    fun readFileAndAppendData(inputStream: InputStream,appendData: (Int?) -> Unit) {
        // Routes every parsed value to appendData. The error callback does nothing, so a failure
        // just ends the stream without notice to the caller.
        readFileAnalysisData(inputStream, object : Callback2<Int?> {
            override fun onSuccess(t: Int?) {
                appendData(t)
            }
            override fun onError(error: Error?) {
            }
        }) {
            // Identity mapping: each parsed integer is delivered unchanged.
            it
        }
    }
    fun readFileAndAppendData(filePath: String,appendData: (Int?) -> Unit) {
        readFileAnalysisData(filePath, object : Callback2<Int?> {
            override fun onSuccess(t: Int?) {
                appendData(t)
            }
            override fun onError(error: Error?) {
            }
        }) {
            it
        }
    }
    //读取文件，需要异步
    @WorkerThread
    fun <T> readFileAnalysisData(
        inputStream: InputStream,
        callback: Callback2<T>,
        function: (Int?) -> T
    ) {
        LogHelper.d(" readFileAnalysisSingleEeg1")
        try {
            // use closes the reader, and with it the supplied stream, whether reading ends
            // normally or by exception.
            BufferedReader(InputStreamReader(inputStream)).use { rb ->
                val sb = StringBuilder()
                val buffer = CharArray(8 * 1024)
                var len = 0
                // Reads up to 8192 chars at a time; any partial number held back from the last
                // read is prepended before the chunk is split.
                while (rb.read(buffer).also { len = it } != -1) {
                    var str = sb.append(String(buffer, 0, len)).toString()
                    sb.setLength(0) // 清空
                    // A trailing partial number is carried into the next read. For example, the
                    // chunk "12,34,5" processes "12,34," and keeps "5", so a following "6,7,"
                    // becomes "56,7,". If a chunk has no comma, the index is -1, the whole text is
                    // carried and an empty string is processed.
                    val index = str.lastIndexOf(",")
                    if (index != str.length - 1) {
                        sb.append(str.substring(index + 1, str.length))
                        str = str.substring(0, index + 1)
                    }
                    process(str, callback, function)
                }
                // Whatever follows the last comma in the stream is parsed here, so a final number
                // with no trailing comma is still delivered.
                val str = sb.toString()
                process(str, callback, function)
                LogHelper.d("readFileAnalysisSingleEeg1 end ")
            }
        } catch (e: IOException) {
            // An I/O failure or a non-numeric token stops parsing at that point; values already
            // delivered through onSuccess stay delivered, and the error is reported once with code
            // -1.
            e.printStackTrace()
            callback.onError(Error(-1, e.message ?: ""))
        } catch (e: NumberFormatException) {
            callback.onError(Error(-1, e.message ?: ""))
        }
    }

    private fun <T> process(
        string: String,
        callback: Callback2<T>,
        function: (Int?) -> T
    ) {
        // Empty pieces from adjacent or trailing commas are skipped; whitespace around numbers is
        // trimmed before parsing.
        val split = string.split(",")
        split.forEach {
            val number = it.trim().also { number ->
                if (number.isEmpty()){
                    return@forEach
                }
            }
            // A token that is not an integer throws NumberFormatException here, which propagates
            // to the caller's catch and aborts the remaining input.
            callback.onSuccess(function(number.toInt()))
        }
    }

    /**
     * 实时单通道eeg算法--数据添加
     * 添加原始EEG数据，每累积510个数据点调用一次算法
     */
     fun appendSingleEEG(eegs: ByteArray) {
        LogHelper.d("appendSingleEEG  raw data")
        eegs.forEach {
            val eegInt = CharUtil.converUnchart(it)
            // Each converted byte goes through SingleChannelEEGUtil.process, and every value its
            // lambda receives is buffered toward the 510-sample batch; these samples are not
            // written to a raw file.
            SingleChannelEEGUtil.process(eegInt){
                appendSingleEEG(it)
            }
        }
    }

    fun appendSingleEEG(data: Int) {
        singleEegTempBuffer.add(data)
        // Shares its buffer with the list overload, which flushes any overshoot, so single adds
        // still reach exactly 510.
        if (SINGLE_EEG_TRIGGER_COUNT == singleEegTempBuffer.size) {
            val affectiveSingleEEGResult =
                JNI.getInstance().appendSCEEG(singleEegTempBuffer)
            sceegRealtimeListener?.invoke(affectiveSingleEEGResult)
            singleEegTempBuffer.clear()
        }
    }

    /**
     * A whole list is added at once, and the algorithm runs once the combined size reaches 510,
     * sending the whole larger batch when a list overshoots.
     */
    fun appendSingleEEG(data: List<Int>) {
        singleEegTempBuffer.addAll(data)
        // If the combined size is at least 510, the whole buffer is sent. For example, 400
        // buffered plus a list of 200 sends 600 samples in one engine call.
        if (SINGLE_EEG_TRIGGER_COUNT <= singleEegTempBuffer.size) {
            logHelper.d("readFileAnalysisSingleEeg1 appendSingleEEG ")
            val affectiveSingleEEGResult =
                JNI.getInstance().appendSCEEG(singleEegTempBuffer)
            sceegRealtimeListener?.invoke(affectiveSingleEEGResult)
            singleEegTempBuffer.clear()
        }
    }

    /**
     * 添加原始hr数据，每累积3个数据点调用一次算法
     */
    fun appendHR(hr: Int) {
        logHelper.d("append hr raw data")
        if (isSaveRawData) {
            hrFileHelper?.writeData("$hr,")
        }
        hrTempBuffer.add(hr)
        // Uses a literal 3, which matches HR_TRIGGER_COUNT.
        if (hrTempBuffer.size == 3) {
            val affectiveHrRealtimeResult = JNI.getInstance().appendHr(hrTempBuffer)
            hrRealtimeListener?.invoke(affectiveHrRealtimeResult)
            hrTempBuffer.clear()
        }
    }

    /**
     * Each of these setters replaces the previous listener for its signal rather than adding to a
     * list.
     */
    fun addPeprRealtimeListener(listener: ((AffectivePeprRealtimeResult) -> Unit)? = null) {
        peprRealtimeListener = listener
    }

    fun addEEGRealtimeListener(listener: ((AffectiveEEGRealtimeResult) -> Unit)? = null) {
        eegRealtimeListener = listener
    }

    fun addSCEEGRealtimeListener(listener: ((AffectiveSCEEGRealtimeResult) -> Unit)? = null) {
        sceegRealtimeListener = listener
    }

    fun addHrRealtimeListener(listener: ((AffectiveHrRealtimeResult) -> Unit)? = null) {
        hrRealtimeListener = listener
    }

    /**
     * 主动获取分析报告，开启保存原始数据时会将报告写入文件
     */
    fun finish(): AffectiveReport {
        // The engine produces the report synchronously on the calling thread.
        val affectiveReport = JNI.getInstance().finish()
        logHelper.d("finish and get report:")
        // Reflection logs every declared field of the report by name, including private ones, so
        // the whole report shows up in debug logs.
        val fields = AffectiveReport::class.java.declaredFields
        for (field in fields) {
            field.isAccessible = true
            logHelper.d("${field.name}: ${field[affectiveReport]}")
        }
        // The report goes to the session's report file only when raw saving is on.
        if (isSaveRawData) {
            reportFileHelper?.writeData(affectiveReport)
        }
        return affectiveReport
    }

    fun getAddress(): Long {
        // Returns the engine's address value as the JNI object exposes it.
        return JNI.getInstance().address
    }

    fun test() {
        reportFileHelper?.writeData(AffectiveReport())
    }


    /**
     * 销毁算法
     */
    fun release() {
        logHelper.d("sdk release")
        // Releases the native engine. The singleton, its handler thread and any buffered samples
        // remain.
        JNI.getInstance().release()
    }
}
