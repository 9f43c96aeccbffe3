/*
 * Adapts an on-device analysis engine, reached through a lazily created EnterAffectiveSDKManager,
 * to the IAffectiveDataAnalysisService interface. A caller first connects, which only creates a
 * random session id and notifies listeners, then starts the engine, then streams sensor samples
 * through the append methods. The engine-bound append methods forward data only while the engine
 * is started. Sleep posture, temperature and RR samples go into this class's own buffers and are
 * merged with the engine's report in getReport, which builds an UploadReportEntity and can finish
 * the engine afterwards. Realtime results are registered with the engine only while at least one
 * subscriber exists, and each result is split into bio and affective objects for the subscribers.
 */
package cn.allenex.affectivesdk.manager

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import cn.allenex.affective.sdk.api.Callback
import cn.allenex.affective.sdk.api.IAffectiveDataAnalysisService
import cn.allenex.affective.sdk.api.IConnectionServiceListener
import cn.allenex.affective.sdk.api.IFinishAffectiveServiceListener
import cn.allenex.affective.sdk.api.IGetReportListener
import cn.allenex.affective.sdk.api.IStartAffectiveServiceLister
import cn.allenex.affective.sdk.bean.AffectiveServiceWay
import cn.allenex.affective.sdk.bean.EnterAffectiveConfigProxy
import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affective.sdk.bean.RealtimeAffectiveData
import cn.allenex.affective.sdk.bean.RealtimeArousalData
import cn.allenex.affective.sdk.bean.RealtimeAttentionData
import cn.allenex.affective.sdk.bean.RealtimeBioData
import cn.allenex.affective.sdk.bean.RealtimeCoherenceData
import cn.allenex.affective.sdk.bean.RealtimeEEGData
import cn.allenex.affective.sdk.bean.RealtimeFlowData
import cn.allenex.affective.sdk.bean.RealtimeHrData
import cn.allenex.affective.sdk.bean.RealtimePEPRData
import cn.allenex.affective.sdk.bean.RealtimePleasureData
import cn.allenex.affective.sdk.bean.RealtimePressureData
import cn.allenex.affective.sdk.bean.RealtimeRelaxationData
import cn.allenex.affective.sdk.bean.RealtimeSCEEGData
import cn.allenex.affective.sdk.bean.RealtimeSleepData
import cn.allenex.affective.sdk.bean.UploadReportEntity
import cn.allenex.affective.sdk.bean.report.Affective
import cn.allenex.affective.sdk.bean.report.AffectiveVersion
import cn.allenex.affective.sdk.bean.report.Arousal
import cn.allenex.affective.sdk.bean.report.Attention
import cn.allenex.affective.sdk.bean.report.Biodata
import cn.allenex.affective.sdk.bean.report.BiodataVersion
import cn.allenex.affective.sdk.bean.report.Coherence
import cn.allenex.affective.sdk.bean.report.Data
import cn.allenex.affective.sdk.bean.report.Eeg
import cn.allenex.affective.sdk.bean.report.HrV2
import cn.allenex.affective.sdk.bean.report.Meditation
import cn.allenex.affective.sdk.bean.report.PEPR
import cn.allenex.affective.sdk.bean.report.Pleasure
import cn.allenex.affective.sdk.bean.report.Pressure
import cn.allenex.affective.sdk.bean.report.Relaxation
import cn.allenex.affective.sdk.bean.report.Sceeg
import cn.allenex.affective.sdk.bean.report.Sleep
import cn.allenex.affective.sdk.bean.report.TagData
import cn.allenex.affective.sdk.bean.report.Version
import cn.allenex.affective.sdk.utils.AffectiveLogHelper
import cn.allenex.ble.api.bean.MeditateDataType
import cn.allenex.device.DeviceType
import cn.allenex.device.api.IDeviceType
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random

class EnterAffectiveLocalService : IAffectiveDataAnalysisService {
    /**
     * Subscribers for realtime bio data. These, like the other listener lists, are copy-on-write,
     * so a callback may subscribe or unsubscribe while the list is being iterated without causing
     * a concurrent-modification error.
     */
    val bdListeners = CopyOnWriteArrayList<(RealtimeBioData) -> Unit>()
    val listeners = CopyOnWriteArrayList<(RealtimeAffectiveData) -> Unit>()
    /**
     * Called with no arguments each time a new session is created in
     * connectAffectiveServiceConnection. Lambdas are matched by identity, so removal needs the
     * same instance that was added.
     */
    private val connectionListener = CopyOnWriteArrayList<() -> Unit>()
    private val disconnectListeners = CopyOnWriteArrayList<(String) -> Unit>()
    /**
     * Set on the first successful connect and read only for userId when a report is built. A
     * repeat connect keeps the earlier proxy.
     */
    private var configProxy: EnterAffectiveConfigProxy? = null
    /**
     * True between a successful start and the next finish. It is separate from sessionId:
     * connecting and starting are tracked independently, and closing the connection does not
     * change this flag.
     */
    private var hasInit = false

    /**
     * RR samples collected by appendDoubleData. They are read into the tag data of the next report
     * and then cleared.
     */
    private val rrRec = CopyOnWriteArrayList<Double>()
    /**
     * Posture samples collected by appendIntData. They are copied into the next report's sleep
     * section and then cleared.
     */
    private val sleepPosition = CopyOnWriteArrayList<Int>()
    /**
     * Temperature samples collected by appendFloatData while started. They are copied into the
     * next report and then cleared.
     */
    private val temperatureRec = CopyOnWriteArrayList<Double>()
    private var authenticationInputStream: InputStream? = null
    /**
     * Either "left", "right" or empty, as set by appendDevicePosition. It is copied into every
     * report's tag data.
     */
    private var tagPosition = ""

    @Volatile
    override var sessionId: String = ""
        private set

    companion object {
        private const val TAG = "EnterAffectiveLocalService"
    }

    /**
     * Created on first use, so no engine object exists until a start, append or subscribe call
     * needs one.
     */
    private val enterAffectiveSDKManager by lazy { EnterAffectiveSDKManager() }

    fun connectAffectiveServiceConnection(
        listener: IConnectionServiceListener?,
        configProxy: EnterAffectiveConfigProxy
    ) {
        // A second connect reports the existing id through hasConnected and neither creates a new
        // id nor calls the connection listeners again.
        if (hasConnectAffectiveService()) {
            listener?.hasConnected(sessionId)
            return
        }
        this.configProxy = configProxy
        // A fresh random UUID per connection. It is the id that getReport puts into the
        // UploadReportEntity.
        sessionId = UUID.randomUUID().toString()
        listener?.connectionSuccess(sessionId)
        connectionListener.forEach { it() }
    }

    fun hasConnectAffectiveService(): Boolean {
        return sessionId.isNotEmpty()
    }

    fun isGoodQuality(quality: Double): Boolean {
        // A threshold check: 1.0 and above count as good, so 0.99 is rejected and 1.0 is accepted.
        return quality >= 1.0
    }

    fun startAffectiveService(initListener: IStartAffectiveServiceLister) {
        // Guards against a repeat init. An already started engine answers hasStarted instead of
        // startSuccess.
        if (hasInit) {
            initListener.hasStarted()
            return
        }
        // Init without an authentication stream. On success, hasInit takes the manager's own
        // isInited state before startSuccess is sent. On error, the message text becomes the
        // startFail error with code -1.
        enterAffectiveSDKManager
            .init(
                initSuccess = {
                    checkInitStatue()
                    initListener.startSuccess()
                },
                initError = {
                    hasInit = false
                    initListener.startFail(Error(-1, it))
                }
            )
    }

    /**
     * Init with an authentication stream and an optional context. Unlike the one-argument
     * overload, it has no hasInit guard, so every call runs the engine init again.
     */
    fun startAffectiveService(
        authenticationInputStream: InputStream?,
        context: Context?,
        initListener: IStartAffectiveServiceLister
    ) {
        AffectiveLogHelper.i(TAG, "startAffectiveService")
        // A missing stream fails at once with code -1, and the engine is not touched.
        if (authenticationInputStream == null) {
            initListener.startFail(Error(-1, "authenticationInputStream is null"))
            return
        }
        this.authenticationInputStream = authenticationInputStream
        enterAffectiveSDKManager.init(authenticationInputStream,  context, {
            checkInitStatue()
            initListener.startSuccess()
        }, {
            hasInit = false
            initListener.startFail(Error(-1, it))
        })
    }

    /**
     * Starts again through the stream-less overload, and only when not started. An already started
     * service gets no callback at all.
     */
    fun restoreAffectiveService(listener: IStartAffectiveServiceLister) {
        if (!hasInit) {
            startAffectiveService(listener)
        }
    }

    fun hasStartAffectiveService(): Boolean {
        return hasInit
    }

    fun closeAffectiveServiceConnection() {
        // Only the connection is dropped. Disconnect listeners receive an empty string, and a
        // started engine keeps running until finishAffectiveService is called.
        sessionId = ""
        disconnectListeners.forEach { it("") }
    }

    /**
     * Coroutine form of finishAffectiveService. It suspends until the 3 s delayed callback fires,
     * or returns at once if the engine was never started. An error becomes an
     * IllegalStateException that carries the error's text.
     */
    suspend fun suspendFinishAffectiveService() = suspendCoroutine<Unit> { continuation ->
        finishAffectiveService(object : IFinishAffectiveServiceListener {
            override fun finishError(error: Error?) {
                continuation.resumeWithException(IllegalStateException(error?.toString()))
            }

            override fun finishSuccess() {
                continuation.resume(Unit)
            }

            override fun hasFinished() {
                // Covers the not-started case, which finishes without a delay.
                super.hasFinished()
                continuation.resume(Unit)
            }
        })
    }

    /**
     * Finishes in two stages: the engine's finish() runs at once on the calling thread, and
     * release() plus the success callback follow on a short-lived thread.
     */
    fun finishAffectiveService(listener: IFinishAffectiveServiceListener) {
        // Finishing twice is harmless: the second call answers hasFinished immediately.
        if (!hasInit) {
            listener.hasFinished()
            return
        }
        try {
            enterAffectiveSDKManager.run {
                // Cleared before finish() so that every hasInit-guarded append method stops
                // feeding the engine while it shuts down.
                hasInit = false
                finish()
                // Each finish gets its own thread, named with a random number from 1000 to 9999,
                // and the thread quits itself after the delayed block.
                val handlerThread = HandlerThread(Random.nextInt(1000, 10000).toString() + "_affectiveSdk_delay_release")
                handlerThread.start()
                AffectiveLogHelper.d(TAG, "handlerThread id " + handlerThread.id + " threadId " + handlerThread.threadId)
                // release the native resources 3 s after finishing, on a throwaway thread
                val handler = Handler(handlerThread.looper)
                // This block runs about 3 s later on the handler thread. finishSuccess is
                // therefore delivered on that thread, and a throw from release() here never
                // reaches the catch below. A session started within the delay is not released.
                handler.postDelayed({
                    if (!hasInit) release()
                    listener.finishSuccess()
                    handlerThread.quit()
                }, 3000)


            }

        } catch (e: Exception) {
            // Reached only by exceptions from finish() or the thread and handler setup. Code is
            // -1, and a null message becomes an empty string.
            listener.finishError(Error(-1, e.message ?: ""))
        }
    }

    /**
     * Finishes the engine and then delivers a report that was already built. Every finish outcome
     * ends in exactly one onSuccess or onError on the report listener.
     */
    private fun finishAffectiveService(
        listener: IGetReportListener,
        reportEntity: UploadReportEntity?
    ) {
        finishAffectiveService(object : IFinishAffectiveServiceListener {
            // Partial failures are only logged and do not decide the outcome.
            override fun finishAffectiveFail(error: Error?) {
                AffectiveLogHelper.e(TAG, "getReport finishAffectiveFail " + error)
            }

            override fun finishBioFail(error: Error?) {
                AffectiveLogHelper.e(TAG, "getReport finishBioFail " + error)
            }

            override fun finishError(error: Error?) {
                // A failed finish still delivers a report that was built. The error reaches the
                // listener only when there is no report, with its code (or -1) and its message
                // followed by " report is null".
                if (reportEntity == null){
                    listener.onError(Error(error?.code ?: -1, (error?.msg ?: "") + " report is null"))
                }else{
                    listener.onSuccess(reportEntity)
                }

            }

            override fun finishSuccess() {
                if (reportEntity == null){
                    listener.onError(Error(-1," report is null"))
                }else{
                    listener.onSuccess(reportEntity)
                }
            }

            override fun hasFinished() {
                super.hasFinished()
                // The not-started path, which is reached without a delay.
                if (reportEntity == null){
                    listener.onError(Error(-1," report is null"))
                }else{
                    listener.onSuccess(reportEntity)
                }
            }
        })
    }

    /**
     * Builds a report from the engine's results plus this class's buffers. With needFinishService
     * it finishes the engine first, so the listener is then called about 3 s later on the finish
     * thread. Without it, the listener is called synchronously.
     */
    fun getReport(listener: IGetReportListener,
                  isEar:Boolean,
                  needFinishService: Boolean){
        AffectiveLogHelper.d(TAG, "getReport")
        // A report needs a started engine. After a finish this returns "has finish" with code -1.
        if (!hasInit) {
            listener.onError(Error(-1, "has finish"))
            return
        }


        enterAffectiveSDKManager.run {
            AffectiveLogHelper.d(TAG, "getReport address " + this.getAddress())
            // The engine's own report for ear or non-ear input. Everything below maps its fields
            // into the upload types.
            val affectiveReport = getReport(isEar)
            if (affectiveReport == null) {
                // With a finish requested, a null report still shuts the engine down, and the
                // listener gets " report is null" once the finish completes.
                if (!needFinishService) {
                    listener.onError(Error(-1, "report is null"))
                } else {
                    finishAffectiveService(listener,null)
                }
                return
            }
            val code = 0
            val msg = ""
            val attention = Attention(affectiveReport.attentionAvg, affectiveReport.attentionRec)
            // The average arousal is truncated toward zero, so 63.9 becomes 63.
            val arousal = Arousal(affectiveReport.arousalAvg.toInt(), affectiveReport.arousalRec)
            val coherence =
                Coherence(affectiveReport.coherenceAvg,
                    affectiveReport.coherenceDuration,
                    affectiveReport.coherenceFlagRec,
                    affectiveReport.coherenceRec
                )
            val pleasure = Pleasure(affectiveReport.pleasureAvg, affectiveReport.pleasureRec)
            val pressure = Pressure(affectiveReport.pressureAvg, affectiveReport.pressureRec)
            val relaxation = Relaxation(affectiveReport.relaxationAvg, affectiveReport.relaxationRec)

            // The tips, duration and latency values are also truncated to whole numbers, so a
            // latency of 12.7 becomes 12.
            val meditation = Meditation(affectiveReport.flowAvg,
                affectiveReport.flowRec,
                affectiveReport.flowTipsRec.map { it.toInt() },
                affectiveReport.flowPercent,
                affectiveReport.flowDuration.toInt(),
                affectiveReport.flowLatency.toInt(),
                affectiveReport.flowCombo,
                affectiveReport.flowDepth,
                affectiveReport.flowBackNum,
                affectiveReport.flowLossNum)

            val sleep = Sleep()

            // Inside apply, the unqualified names sleepPosition and temperatureRec refer to the
            // Sleep object's properties. That is why the service's own buffers are reached through
            // this@EnterAffectiveLocalService.
            sleep.apply {
                sleepCurve = affectiveReport.sleepCurve
                sleepPoint = affectiveReport.sleepPoint
                sleepLatency = affectiveReport.sleepLatency
                awakeDuration = affectiveReport.awakeDuration
                lightDuration = affectiveReport.lightDuration
                deepDuration = affectiveReport.deepDuration
                remDuration = affectiveReport.remDuration
                movementCount = affectiveReport.movementCount
                arousalCount = affectiveReport.arousalCount
                disturbTolerance = affectiveReport.disturbTolerance
                sleepEegAlphaCurve = affectiveReport.sleepEegAlphaCurve
                sleepEegBetaCurve = affectiveReport.sleepEegBetaCurve
                sleepEegThetaCurve = affectiveReport.sleepEegThetaCurve
                sleepEegDeltaCurve = affectiveReport.sleepEegDeltaCurve
                sleepEegGammaCurve = affectiveReport.sleepEegGammaCurve
                sleepEegQualityRec = affectiveReport.sleepEegQualityRec
                sleepArousalRec = affectiveReport.sleepArousalRec
                sleepMovementRec = affectiveReport.sleepMovementRec.map { it.toDouble() }
                sleepSpindle = affectiveReport.disturbTolerance
                // Copied into a new ArrayList because the service buffer is cleared right after.
                // Without the copy, the report would lose its samples.
                sleepPosition = ArrayList(this@EnterAffectiveLocalService.sleepPosition)
                sleepStage = affectiveReport.sleepStage
                temperatureRec = ArrayList(this@EnterAffectiveLocalService.temperatureRec)
                sleepMovement = affectiveReport.movementCount
                // Uses the Sleep copy that was just assigned. For 10 readings, 2 are cut (one at
                // each end) and 8 are averaged. No readings gives 0.0.
                temperature = trimmedMean(temperatureRec)
                hrvScore = 0.0
                // Both scores are fixed at 0.0 and are not read from the engine report.
                score = 0.0

            }
            // The posture and temperature buffers are emptied after each built report, so the next
            // report starts from new samples. rrRec is emptied once the tag data has read it.
            sleepPosition.clear()
            temperatureRec.clear()
            // A null configProxy, a null userId or a value toInt() cannot parse all fall back to 0.
            val userId:Int = try {
                configProxy?.userId?.toInt()?:0
            }catch (e:Exception){
                0
            }

            // The named arguments fill meditation and sleep. Any other constructor parameters keep
            // their defaults.
            val affective = Affective(
                arousal,
                attention,
                coherence,
                pleasure,
                pressure,
                relaxation,
                meditation = meditation, sleep = sleep

            )
            val eeg = Eeg(
                affectiveReport.eegAlphaRec,
                affectiveReport.eegBetaRec,
                affectiveReport.eegDeltaRec,
                affectiveReport.eegGammaRec,
                affectiveReport.eegThetaRec,
                affectiveReport.eegQualityRec
            )
            val sceegReport = affectiveReport.sceegReport
            // The constructor order here is alpha, beta, theta, delta, then gamma, which differs
            // from the full EEG block above (alpha, beta, delta, gamma, theta). Each list must
            // stay in the position its constructor expects.
            val sceeg = Sceeg(
               sceegReport.eegAlphaRec,
                sceegReport.eegBetaRec,
                sceegReport.eegThetaRec,
                sceegReport.eegDeltaRec,
                sceegReport.eegGammaRec,
                sceegReport.eegQualityRec
            )
            // Max and min are taken over all samples, zeros included, but the average skips zeros.
            // For hrRec [0, 70, 80] this gives max 80, min 0 and average 75.
            var hrAvg = 0
            var hrMax = Int.MIN_VALUE
            var hrMin = Int.MAX_VALUE
            val hrList = ArrayList<Int>()
            affectiveReport.hrRec.forEach {
                if (hrMax <= it) {
                    hrMax = it
                }
                if (hrMin >= it) {
                    hrMin = it
                }
                if (it != 0) {
                    hrList.add(it)
                }
            }
            // With an empty hrRec the average is 0, while max stays Int.MIN_VALUE and min stays
            // Int.MAX_VALUE in the report.
            if (hrList.isEmpty()) {
                hrAvg = 0
            } else {
                hrAvg = hrList.average().toInt()
            }
            var hrvAvg = 0.0
            // Zero HRV samples are left out of the average. For [0.0, 40.0, 60.0] the average is
            // 50.0, and an all-zero or empty list gives 0.0. The full list, zeros included, is
            // still stored.
            val hrvList = affectiveReport.hrvRec.filter { it != 0.0 }
            if (hrvList.isEmpty()) {
                hrvAvg = 0.0
            } else {
                hrvAvg = hrvList.average()
            }
            val hrDataV2 = HrV2(
                hrAvg,
                hrMax,
                hrMin,
                affectiveReport.hrRec,
                hrvAvg,
                affectiveReport.hrvRec
            )
            val peprReport = affectiveReport.peprReport
            // Values are passed through from the engine's PEPR section, except that its RR list is
            // widened to Double.
            val peprData = PEPR(
                peprReport.hrAvg,
                peprReport.hrMax,
                peprReport.hrMin,
                peprReport.peprHrRec,
                peprReport.hrvAvg,
                peprReport.peprHrvRec,
                peprReport.rrAvg,
                peprReport.rrRec.map { it.toDouble() },
                peprReport.bcgQualityRec,
                peprReport.rwQualityRec
            )
            // The tag section reuses the heart rate figures computed above and adds the RR and
            // position data collected by this class.
            val brainTagData = TagData()
            brainTagData.hr_avg = hrAvg
            brainTagData.hr_max = hrMax
            brainTagData.hr_min = hrMin
            brainTagData.hr_rec = affectiveReport.hrRec
            brainTagData.hrv_avg = hrvAvg
            brainTagData.hrv_rec = affectiveReport.hrvRec
            // Zero RR samples are dropped before averaging. For [0.0, 800.0, 1000.0], rr_rec is
            // [800.0, 1000.0] and rr_avg is 900.0.
            val filterRR = this@EnterAffectiveLocalService.rrRec.filter { it != 0.0 }
            brainTagData.rr_rec = filterRR
            brainTagData.tag_position = tagPosition
            brainTagData.rr_avg = if (filterRR.isEmpty()) 0.0 else filterRR.average()
            // Cleared only after filterRR has made its own list, so the report keeps its RR data.
            rrRec.clear()
            val biodata = Biodata(sceeg,eeg, hrDataV2, null, peprData, brainTagData)
            val data = Data(affective, biodata)
            val version = "1"
            // The code, the message, the fixed literals and the version strings are set here and
            // not read from the engine. sessionId is whatever the current connection holds, which
            // is empty if no connection was made.
            val reportEntity = UploadReportEntity(
                code,
                data,
                msg,
                "3",
                sessionId,
                "",
                null,
                userId,
                Version(
                    AffectiveVersion(
                        version,
                        version,
                        version,
                        version,
                        version,
                        version,
                        version
                    ), BiodataVersion(version, version, version, version)
                )

            )
            // The report is ready at this point. With a finish requested, delivery waits for the
            // finish, and a finish error does not stop the delivery.
            if (!needFinishService) {
                listener.onSuccess(reportEntity)
            } else {
                finishAffectiveService(listener,reportEntity)
            }
        }

    }

    fun checkInitStatue() {
        // Copies the manager's state rather than assuming a successful init, so both start paths
        // end with hasInit equal to isInited().
        hasInit = enterAffectiveSDKManager.isInited()
    }

    // mean of the readings with 10% cut off at each end of the sorted list
    private fun trimmedMean(readings: List<Double>): Double {
        val sortedData = readings.sorted()
        // Truncation makes short lists untrimmed. For 4 readings, 4 × 0.2 = 0.8 becomes 0, and for
        // 5 readings, 1 / 2 = 0, so nothing is cut until there are 10 readings.
        val needRemoveSize = (readings.size * 0.2).toInt()
        val trimmedData = sortedData.subList(needRemoveSize / 2, sortedData.size - needRemoveSize / 2)
        if (trimmedData.isEmpty()) {
            return 0.0
        }
        return trimmedData.average()
    }

    /**
     * The interface's default handling runs first. Only brain-tag devices change tagPosition, and
     * any value other than "left" or "right" clears it to empty.
     */
    override fun appendDevicePosition(device: IDeviceType, position: String) {
        super.appendDevicePosition(device, position)
        if (device == DeviceType.DEVICE_TYPE_BRAIN_TAG) {
            tagPosition = when (position) {
                "left", "right" -> position
                else -> ""
            }
        }
    }

    override fun appendIntData(dataType: MeditateDataType, data: Int): Boolean {
        // Data that the interface default handles is not buffered here as well.
        val has = super.appendIntData(dataType, data)
        if (has) {
            return true
        }
        when (dataType) {
            // Posture is buffered with no hasInit check, so samples sent before start or after
            // finish are kept for the next report.
            MeditateDataType.SleepPosture -> {
                this.sleepPosition.add(data)
                return true
            }
            else -> return false

        }
    }


    override fun appendFloatData(dataType: MeditateDataType, data: Float): Boolean {
        val has = super.appendFloatData(dataType, data)
        if (has) {
            return true
        }
        // Unlike posture and RR, temperature is dropped while the engine is not started.
        if (!hasInit) return false
        when (dataType) {
            MeditateDataType.Temperature -> {
                this.temperatureRec.add(data.toDouble())
                return true
            }
            else -> return false

        }
    }

    override fun appendDoubleData(dataType: MeditateDataType, data: Double): Boolean {
        val has = super.appendDoubleData(dataType, data)
        if (has) {
            return true
        }
        when (dataType) {
            // RR is buffered with no hasInit check. The samples are used and cleared by the next
            // getReport.
            MeditateDataType.RR -> {
                rrRec.add(data)
                return true
            }
            else -> return false

        }
    }

    /**
     * Either listener may be null and is then skipped. There is no duplicate check, so adding the
     * same lambda twice makes it run twice.
     */
    fun addServiceConnectStatueListener(
        connectionListener: (() -> Unit)?,
        disconnectListener: ((String) -> Unit)?
    ) {
        connectionListener?.let {
            this.connectionListener.add(it)
        }
        disconnectListener?.let {
            disconnectListeners.add(it)
        }
    }

    fun removeServiceConnectStatueListener(
        connectionListener: (() -> Unit)?,
        disconnectListener: ((String) -> Unit)?
    ) {
        // Removes one occurrence each. A null or unknown listener leaves the lists unchanged.
        this.connectionListener.remove(connectionListener)
        this.disconnectListeners.remove(disconnectListener)

    }

    override fun getAffectiveWay(): AffectiveServiceWay {
        return AffectiveServiceWay.AffectiveLocalService
    }

    /**
     * Raw multi-channel EEG is ignored before start and throws after start. IllegalAccessError is
     * an Error, so an ordinary catch of Exception does not stop it.
     */
    override fun appendMCEEGData(mceegData: ByteArray) {
        if (!hasInit) return
        throw IllegalAccessError("not support this method")
    }

    override fun appendDCEEGData(brainData: ByteArray) {
        if (!hasInit) return
        throw IllegalAccessError("not support this method")
    }

    /**
     * This and the following EEG, single-channel EEG, heart rate and PEPR methods forward to the
     * engine only while started. Samples sent at other times are dropped silently.
     */
    override fun appendEEGData(brainData: Int, isEar: Boolean) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendEEG(brainData, isEar)
    }

    override fun appendEEGData(brainData: List<Int>, isEar: Boolean) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendEEG(brainData,isEar )
    }

    override fun appendSCEEGData(brainData: Int, isEar: Boolean) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendSingleEEG(brainData, isEar)
    }

    override fun appendSCEEGData(brainData: List<Int>, isEar: Boolean) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendSingleEEG(brainData, isEar)
    }

    /**
     * Handled like the multi-channel EEG method: a no-op before start and a thrown
     * IllegalAccessError after it.
     */
    override fun appendGyroData(gyroData: ByteArray, packageCount: Int) {
        if (!hasInit) return
        throw IllegalAccessError("not support this method")
    }

    override fun appendBCGData(bcgData: ByteArray, packageCount: Int) {
        if (!hasInit) return
        throw IllegalAccessError("not support this method")
    }

    override fun appendHeartRateData(heartRateData: Int) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendHR(heartRateData)
    }


    override fun appendSCEEGData(brainData: ByteArray, isEar: Boolean) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendSingleEEG(brainData, isEar)
    }

    override fun appendEEGData(brainData: ByteArray, isEar: Boolean) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendEEG(brainData,isEar)
    }

    override fun appendPEPRData(peprData: ByteArray) {
        if (!hasInit) return
        enterAffectiveSDKManager.appendPEPR(peprData)
    }

    /**
     * Registers one engine callback per stream. Each result is turned into a RealtimeBioData and,
     * for all streams except PEPR, a RealtimeAffectiveData, and both go to every current
     * subscriber on the engine's calling thread.
     */
    private fun subscribeRealtimeListener() {
        enterAffectiveSDKManager.run {
            addEEGRealtimeListener { eegRealtimeResult ->
                AffectiveLogHelper.d(TAG, "get eeg data")
                val eegData = RealtimeEEGData().apply {
                    leftwave = eegRealtimeResult.eeglWave
                    rightwave = eegRealtimeResult.eegrWave
                    alphaPower = eegRealtimeResult.eegAlphaPower
                    betaPower = eegRealtimeResult.eegBetaPower
                    deltaPower = eegRealtimeResult.eegDeltaPower
                    gammaPower = eegRealtimeResult.eegGammaPower
                    quality = eegRealtimeResult.eegQuality
                    thetaPower = eegRealtimeResult.eegThetaPower
                }
                val sleepData = RealtimeSleepData(
                    eegRealtimeResult.sleepDegree,
                    eegRealtimeResult.sleepState
                )
                val relaxationData = RealtimeRelaxationData(
                    eegRealtimeResult.relaxation
                )
                val attentionData = RealtimeAttentionData(
                    eegRealtimeResult.attention
                )
                val pleasureData = RealtimePleasureData(
                    eegRealtimeResult.pleasure
                )
                val flowData = RealtimeFlowData(
                    eegRealtimeResult.meditation, eegRealtimeResult.meditationTips
                )
                // Only the EEG part of the bio object is filled. Subscribers receive separate
                // partial objects per stream rather than one merged sample.
                val bioData = RealtimeBioData(eegRealtimeData = eegData)
                val affectiveData = RealtimeAffectiveData(realtimeAttentionData = attentionData,
                    realtimeRelaxationData = relaxationData,
                    realtimePleasureData = pleasureData,
                    realtimeSleepData = sleepData, realtimeFlowData = flowData)
                bdListeners.forEach { it(bioData) }
                listeners.forEach { it(affectiveData) }
            }
            addPeprRealtimeListener { result ->
                val peprData = RealtimePEPRData()
                peprData.bcgQuality = result.bcgQuality
                peprData.bcgWave = result.bcgWave
                // The engine's heart rate is widened to Double for the realtime object.
                peprData.hr = result.hr.toDouble()
                peprData.hrv = result.hrv
                peprData.rr = result.rr
                peprData.rwQuality = result.rwQuality
                peprData.rwWave = result.rwWave
                val bioData = RealtimeBioData(realtimePEPRData = peprData)
                bdListeners.forEach { it(bioData) }
            }
            addHrRealtimeListener {
                AffectiveLogHelper.d(TAG, "get hr data")
                val hrData = RealtimeHrData(hr = it.hr, hrv = it.hrv)
                val pressureData = RealtimePressureData(it.pressure)
                val arousalData = RealtimeArousalData(it.arousal)
                val coherenceData = RealtimeCoherenceData(it.coherence)
                val bioData = RealtimeBioData(realtimeHrData = hrData)
                val affectiveData = RealtimeAffectiveData(realtimePressureData = pressureData,realtimeArousalData = arousalData, realtimeCoherenceData = coherenceData)
                bdListeners.forEach { it(bioData) }
                listeners.forEach { it(affectiveData) }
            }
            addSCEEGRealtimeListener {
                AffectiveLogHelper.d(TAG, "get sceeg data $it")
                val bioData = RealtimeBioData()
                bioData.run {
                    realtimeSCEEGData = RealtimeSCEEGData(
                        it.eegWave,  it.eegAlphaPower,
                        it.eegBetaPower, it.eegThetaPower, it.eegDeltaPower,
                        it.eegGammaPower,
                        it.eegQuality)
                }
                val affectiveData = RealtimeAffectiveData()
                affectiveData.run {
                    // The single-channel stream sends the fuller sleep data, including spindle,
                    // update flag and stage, whereas the two-channel EEG stream sends only degree
                    // and state.
                    realtimeSleepData =  RealtimeSleepData(it.sleepDegree,it.sleepState,it.sleepSpindle,it.isUpdateFlag,it.sleepStage)
                    realtimeRelaxationData = RealtimeRelaxationData(it.relaxation)

                }
                bdListeners.forEach { it(bioData) }
                listeners.forEach { it(affectiveData) }

            }
        }
    }

    /**
     * Passes null for each of the four streams registered in subscribeRealtimeListener. It runs
     * once the last subscriber leaves.
     */
    private fun unSubscribeRealtimeData() {
        enterAffectiveSDKManager.run {
            addEEGRealtimeListener(null)
            addPeprRealtimeListener(null)
            addHrRealtimeListener(null)
            addSCEEGRealtimeListener(null)
        }
    }

    override fun subscribeData(
        bdListener: ((RealtimeBioData) -> Unit)?,
        listener: ((RealtimeAffectiveData) -> Unit)?
    ) {
        // The engine callbacks are registered only on the change from no subscribers to at least
        // one, and not when both arguments are null.
        if (listeners.isEmpty() && bdListeners.isEmpty()) {
            if (bdListener != null || listener != null) {
                subscribeRealtimeListener()
            }
        }
        // A lambda that is already subscribed is not added again, so it receives each result once.
        bdListener?.let { if (!this.bdListeners.contains(it)) this.bdListeners.add(it)  }
        listener?.let { if (!this.listeners.contains(it)) listeners.add(it) }
        AffectiveLogHelper.d(TAG, "subscribeData: listeners size : ${listeners.size} bdListeners ${bdListeners.size}")
    }

    override fun unSubscribeData(
        bdListener: ((RealtimeBioData) -> Unit)?,
        listener: ((RealtimeAffectiveData) -> Unit)?
    ) {
        bdListener?.let { bdListeners.remove(it) }
        listener?.let { listeners.remove(it) }
        AffectiveLogHelper.d(TAG, "unSubscribeData: listeners size : ${listeners.size} bdListeners ${bdListeners.size}")
        // Also runs when both lists were already empty, for example after a call with two null
        // arguments.
        if (bdListeners.isEmpty() && listeners.isEmpty()) {
            unSubscribeRealtimeData()
        }
    }

    override fun appendByteArrayData(dataType: MeditateDataType, data: ByteArray): Boolean {
        return super.appendByteArrayData(dataType, data)
    }

    override fun appendIntListData(dataType: MeditateDataType, data: List<Int>): Boolean {
        return super.appendIntListData(dataType, data)
    }

    @Deprecated("", ReplaceWith("appendByteArrayData(dataType, data)"))
    override fun appendData(dataType: MeditateDataType, data: ByteArray): Boolean {
        return super.appendData(dataType, data)
    }

    override fun checkEnvironment(context: Context): Boolean {
        return super.checkEnvironment(context)
    }

    /**
     * Coroutine form of getReport, always for non-ear input. It returns the report or throws
     * IllegalStateException on onError. Partial report errors are ignored and do not resume the
     * coroutine.
     */
    suspend fun suspendGetReport(needFinishService:Boolean):UploadReportEntity? = suspendCoroutine { continuation ->
        getReport(object :IGetReportListener{
            override fun onError(error: Error?) {
                continuation.resumeWithException(IllegalStateException(error?.toString()))
            }

            override fun onSuccess(reportEntity: UploadReportEntity?) {
                continuation.resume(reportEntity)
            }
            override fun getBioReportError(error: Error?) {
            }
            override fun getAffectiveReportError(error: Error?) {
            }
        }, false, needFinishService)

    }

    override fun <R> readFileAnalysisData(
        inputStream: InputStream,
        appSingleData: ((R) -> Boolean)?,
        appendAllData: (List<R>) -> Unit,
        case: (String) -> R,
        callback: Callback
    ) {
        // Delegated unchanged to the manager. This path does not check hasInit.
        enterAffectiveSDKManager.readFileAnalysisData(inputStream, appSingleData, appendAllData, case, callback)
    }
}
