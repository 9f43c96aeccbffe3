/*
 * Adapts a local analysis engine, reached through EnterAffectiveSDKManager, to the
 * IAffectiveDataAnalysisService contract. The usual order of calls is connect, then start, then
 * append data and subscribe, then getReport or finish. Connecting only stores the config and a
 * fresh session id. Starting initialises the SDK, and the hasInit flag then gates every forwarding
 * append call. subscribeData hooks SDK realtime callbacks that repackage each packet and fan it
 * out to the stored listener lists. getReport ends the SDK session and maps its report into an
 * UploadReportEntity, optionally finishing the service first.
 */
package cn.allenex.affectivesdk.manager

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import cn.allenex.affective.sdk.api.Callback2
import cn.allenex.affective.sdk.api.IAffectiveDataAnalysisService
import cn.allenex.affective.sdk.api.IConnectionServiceListener
import cn.allenex.affective.sdk.api.IFinishAffectiveServiceListener
import cn.allenex.affective.sdk.api.IGetReportListener
import cn.allenex.affective.sdk.api.IStartAffectiveServiceLister
import cn.allenex.affective.sdk.bean.Affective
import cn.allenex.affective.sdk.bean.AffectiveServiceWay
import cn.allenex.affective.sdk.bean.AffectiveVersion
import cn.allenex.affective.sdk.bean.Arousal
import cn.allenex.affective.sdk.bean.Attention
import cn.allenex.affective.sdk.bean.Biodata
import cn.allenex.affective.sdk.bean.BiodataVersion
import cn.allenex.affective.sdk.bean.Coherence
import cn.allenex.affective.sdk.bean.Data
import cn.allenex.affective.sdk.bean.Eeg
import cn.allenex.affective.sdk.bean.EnterAffectiveConfigProxy
import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affective.sdk.bean.HrV2
import cn.allenex.affective.sdk.bean.Meditation
import cn.allenex.affective.sdk.bean.PEPR
import cn.allenex.affective.sdk.bean.Pleasure
import cn.allenex.affective.sdk.bean.Pressure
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
import cn.allenex.affective.sdk.bean.RealtimeSleepData
import cn.allenex.affective.sdk.bean.Relaxation
import cn.allenex.affective.sdk.bean.UploadReportEntity
import cn.allenex.affective.sdk.bean.Version
import cn.allenex.affective.sdk.utils.AffectiveLogHelper

import java.io.InputStream
import java.util.UUID

class EnterAffectiveLocalService : IAffectiveDataAnalysisService {
    /**
     * Bio subscribers; every EEG, HR and PEPR packet from the SDK is delivered to each entry in
     * the order they were added.
     */
    private val bdListeners: ArrayList<(RealtimeBioData) -> Unit> = ArrayList()
    /**
     * Affective subscribers; these receive only EEG- and HR-derived packets, never PEPR.
     */
    private val listeners: ArrayList<(RealtimeAffectiveData) -> Unit> = ArrayList()
    private val connectionListener: ArrayList<() -> Unit> = ArrayList()
    /**
     * Disconnect callbacks; closeAffectiveServiceConnection invokes each with an empty string as
     * the reason.
     */
    private val disconnectListeners: ArrayList<(String) -> Unit> = ArrayList()
    /**
     * Saved on connect; getReport reads userId from it and falls back to 0 if connect was never
     * called.
     */
    private var configProxy: EnterAffectiveConfigProxy? = null
    /**
     * Only tracks connect and close calls made on this object; no real service binding sits behind
     * it.
     */
    private var isAffectiveServiceConnect = false
    /**
     * Gate for the forwarding append methods. On start success it is set from the SDK's own init
     * state. It is cleared by an init failure, by finish and by getReport.
     */
    private var hasInit = false
    /**
     * The stream and context are kept so restoreAffectiveService can replay startAffectiveService
     * with the same arguments.
     */
    private var authenticationInputStream: InputStream? = null
    private var context: Context? = null
    /**
     * Empty until the first connect; each connect replaces it with a new UUID, and getReport
     * copies it into the report entity.
     */
    private var sessionId = ""
    /**
     * Nothing is contacted here. Connection listeners run before the new session id is generated,
     * and the caller then gets that id through connectionSuccess.
     */
    override fun connectAffectiveServiceConnection(
        listener: IConnectionServiceListener,
        configProxy: EnterAffectiveConfigProxy
    ) {
        this.configProxy = configProxy
        isAffectiveServiceConnect = true
        this.connectionListener.forEach {
            it()
        }
        sessionId = UUID.randomUUID().toString()
        listener.connectionSuccess(sessionId)
    }

    override fun startAffectiveService(
        authenticationInputStream: InputStream?,
        context: Context?,
        initListener: IStartAffectiveServiceLister
    ) {
        AffectiveLogHelper.i(TAG, "startAffectiveService")
        // A null stream fails at once with code -1 and leaves the saved stream and context
        // untouched, so a later restore still uses the earlier values.
        if (authenticationInputStream == null) {
            initListener.startFail(Error(-1, "authenticationInputStream is null"))
            return
        }
        this.authenticationInputStream = authenticationInputStream
        this.context = context
        // On success, hasInit is read back from the SDK instead of being forced to true, so
        // appends stay blocked if the SDK reports it is not ready. On failure, the SDK message is
        // wrapped as an Error with code -1.
        EnterAffectiveSDKManager.init(authenticationInputStream, context,{
            checkInitStatue()
            initListener.startSuccess()
        },{
            hasInit = false
            initListener.startFail(Error(-1, it))
        })
    }

    override fun hasConnectAffectiveService(): Boolean {
        return isAffectiveServiceConnect
    }

    override fun addServiceConnectStatueListener(
        connectionListener: () -> Unit,
        disconnectListener: (String) -> Unit
    ) {
        this.connectionListener.add(connectionListener)
        disconnectListeners.add(disconnectListener)
    }

    override fun appendBCGData(bcgData: ByteArray, packageCount: Int) {
    }

    override fun appendDCEEGData(brainData: ByteArray) {
    }

    /**
     * Can also be called from outside to resync hasInit with the SDK state, for example after the
     * SDK was initialised elsewhere.
     */
    override fun checkInitStatue() {
        hasInit = EnterAffectiveSDKManager.isInited()
    }

    override fun appendEEGData(brainData: ByteArray) {
        // Data arriving before a successful start, or after finish or getReport, is dropped
        // without notice.
        if (!hasInit)return
        EnterAffectiveSDKManager.appendEEG(brainData)
    }

    override fun appendGyroData(gyroData: ByteArray, packageCount: Int) {
    }

    override fun appendHeartRateData(heartRateData: Int) {
        // Heart rate arrives as a single Int per call rather than a byte packet.
        if (!hasInit)return
        EnterAffectiveSDKManager.appendHR(heartRateData)
    }

    override fun appendMCEEGData(mceegData: ByteArray) {
    }

    override fun appendPEPRData(peprData: ByteArray) {
        if (!hasInit)return
        EnterAffectiveSDKManager.appendPEPR(peprData)
    }

    override fun appendSCEEGData(brainData: ByteArray) {
        if (!hasInit)return
        EnterAffectiveSDKManager.appendSingleEEG(brainData)
    }

    /**
     * Only flips the flag and notifies; the SDK session itself is left running.
     */
    override fun closeAffectiveServiceConnection() {
        isAffectiveServiceConnect = false
        disconnectListeners.forEach {
            it("")
        }
    }

    /**
     * Clearing hasInit first stops appends at once. It also lets the delayed release check see
     * false, unless a new start succeeds in the meantime.
     */
    override fun finishAffectiveService(listener: IFinishAffectiveServiceListener) {
        AffectiveLogHelper.d(TAG, "finishAffectiveService")
        try {
            hasInit = false
            // Release the native SDK on a background thread after a short delay
            val thread = HandlerThread("delayRelease")
            thread.start()
            // Native release is deferred 3000 ms on its own HandlerThread, so finishSuccess below
            // fires before release has run. A session started within the delay is not released.
            // The thread quits right after release so it does not outlive the job.
            Handler(thread.looper).postDelayed({
                if (!hasInit) EnterAffectiveSDKManager.release()
                thread.quit()
            }, 3000)
            listener.finishSuccess()
        } catch (e: Exception) {
            // Only failures while setting up the thread or posting the job land here, because the
            // release itself runs later on the handler thread.
            listener.finishError(Error(-1, e.message ?: ""))
        }
    }

    override fun getReport(listener: IGetReportListener, needFinishService: Boolean) {
        AffectiveLogHelper.d(TAG, "getReport")
        // Appends are blocked before finish so no samples are pushed while the report is being
        // built.
        hasInit = false
        AffectiveLogHelper.d(TAG, "getReport address " + EnterAffectiveSDKManager.address)
        // The SDK session is finished whether or not needFinishService is set; the native release
        // happens only through finishAffectiveService.
        val report = EnterAffectiveSDKManager.finish()
        // The status 200 and empty message are fixed values, because the report is produced
        // locally rather than returned by a server.
        val code = 200
        val msg = ""
        // The averages and per-sample records map straight across, except arousalAvg, which goes
        // through toInt. For a fractional value that truncates toward zero, so 57.9 becomes 57.
        // The flow fields fill the Meditation object, with the tip records, duration and latency
        // also converted to Int.
        val affective = Affective(
            Arousal(report.arousalAvg.toInt(), report.arousalRec),
            Attention(report.attentionAvg, report.attentionRec),
            Coherence(
                report.coherenceAvg,
                report.coherenceDuration,
                report.coherenceFlagRec,
                report.coherenceRec
            ),
            Pleasure(report.pleasureAvg, report.pleasureRec),
            Pressure(report.pressureAvg, report.pressureRec),
            Relaxation(report.relaxationAvg, report.relaxationRec),
            Meditation(
                report.flowAvg,
                report.flowRec,
                report.flowTipsRec.map { it.toInt() },
                report.flowPercent,
                report.flowDuration.toInt(),
                report.flowLatency.toInt(),
                report.flowCombo,
                report.flowDepth,
                report.flowBackNum,
                report.flowLossNum
            )
        )
        // HrV2 receives only the heart-rate and HRV records, and its other four slots are null.
        // The PEPR fields come from the nested peprReport, with the integer RR intervals widened
        // to Double.
        val biodata = Biodata(
            Eeg(
                report.eegAlphaRec,
                report.eegBetaRec,
                report.eegDeltaRec,
                report.eegGammaRec,
                report.eegThetaRec,
                report.eegQualityRec
            ),
            HrV2(
                null, null, null,
                report.hrRec,
                null, report.hrvRec
            ),
            PEPR(
                report.peprReport.hrAvg,
                report.peprReport.hrMax,
                report.peprReport.hrMin,
                report.peprReport.peprHrRec,
                report.peprReport.hrvAvg,
                report.peprReport.peprHrvRec,
                report.peprReport.rrAvg,
                report.peprReport.rrRec.map {
                    it.toDouble()
                },
                report.peprReport.bcgQualityRec,
                report.peprReport.rwQualityRec
            )
        )
        val data = Data(affective, biodata)
        // The userId falls back to 0 when there is no config, and the version fields are constant
        // strings rather than values read from the SDK.
        val entity = UploadReportEntity(
            code,
            data,
            msg,
            "3",
            sessionId,
            "",
            null,
            configProxy?.userId ?: 0,
            Version(
                AffectiveVersion(
                    "1",
                    "1",
                    "1",
                    "1",
                    "1",
                    "1"
                ),
                BiodataVersion(
                    "1",
                    "1",
                    "1"
                )
            )
        )
        // With needFinishService set, the entity is delivered from inside the finish callback.
        // Both finishSuccess and finishError hand over the same entity, so the caller gets the
        // report even if the release setup fails. Because finishSuccess is called synchronously,
        // onSuccess runs before the delayed native release.
        if (needFinishService) {
            finishAffectiveService(object : IFinishAffectiveServiceListener {
                override fun finishSuccess() {
                    listener.onSuccess(entity)
                }

                fun finishAffectiveFail(error: Error?) {}
                fun finishBioFail(error: Error?) {}
                override fun finishError(error: Error?) {
                    listener.onSuccess(entity)
                }
            })
        } else {
            listener.onSuccess(entity)
        }
    }

    override fun hasStartAffectiveService(): Boolean {
        return hasInit
    }

    /**
     * Passes straight through to the SDK manager, which runs the file analysis and reports through
     * the callback, with case mapping an Int to the caller's result type.
     */
    override fun <T> readFileAnalysisData(
        inputStream: InputStream,
        callback: Callback2<T>,
        case: (Int) -> T
    ) {
        EnterAffectiveSDKManager.readFileAnalysisData(inputStream,callback,case)
    }

    override fun removeServiceConnectStatueListener(
        connectionListener: () -> Unit,
        disconnectListener: (String) -> Unit
    ) {
        AffectiveLogHelper.d(TAG, "removeServiceConnectStatueListener")
        this.connectionListener.remove(connectionListener)
        disconnectListeners.remove(disconnectListener)
    }

    /**
     * Replays the last stored stream and context. If start never succeeded in storing a stream,
     * that stream is null and the listener gets startFail with code -1.
     */
    override fun restoreAffectiveService(listener: IStartAffectiveServiceLister) {
        AffectiveLogHelper.i(TAG, "restoreAffectiveService")
        startAffectiveService(authenticationInputStream, context, listener)
    }

    override fun subscribeData(
        bdListener: ((RealtimeBioData) -> Unit)?,
        listener: ((RealtimeAffectiveData) -> Unit)?
    ) {
        // A null argument is skipped, so one side can be subscribed without the other.
        if (bdListener != null) {
            bdListeners.add(bdListener)
        }
        if (listener != null) {
            listeners.add(listener)
        }
        AffectiveLogHelper.d(
            TAG,
            "subscribeData: listeners size : " + listeners.size + " bdListeners " + bdListeners.size
        )
        // With no subscribers at all, the SDK callbacks are not touched. Otherwise every call
        // registers all of them again on the SDK manager.
        if (listeners.isEmpty() && bdListeners.isEmpty()) return
        EnterAffectiveSDKManager.addEEGRealtimeListener {
            AffectiveLogHelper.d(TAG, "get eeg data")
            val eegRealtimeData = RealtimeEEGData().apply {
                leftwave = it.eeglWave
                rightwave = it.eegrWave
                alphaPower = it.eegAlphaPower
                betaPower = it.eegBetaPower
                deltaPower = it.eegDeltaPower
                gammaPower = it.eegGammaPower
                quality = it.eegQuality
                thetaPower = it.eegThetaPower
            }
            val sleepData = RealtimeSleepData(it.sleepDegree, it.sleepState)
            val relaxationData = RealtimeRelaxationData(it.relaxation)
            val attentionData = RealtimeAttentionData(it.attention)
            val pleasureData = RealtimePleasureData(it.pleasure)
            val flowData = RealtimeFlowData(it.meditation, it.meditationTips)
            val realtimeBioData = RealtimeBioData(eegRealtimeData)
            // These arguments are positional: EEG fills attention, relaxation, pleasure, sleep and
            // flow, and leaves the slots the HR callback fills as null. Consumers therefore get
            // partial objects and must null-check or merge each field.
            val affectiveData = RealtimeAffectiveData(
                attentionData,
                relaxationData,
                null,
                pleasureData,
                null,
                sleepData,
                null,
                null,
                flowData
            )

            // Bio listeners are invoked before affective listeners for the same packet.
            bdListeners.forEach {
                it(realtimeBioData)
            }
            listeners.forEach {
                it(affectiveData)
            }
        }
        EnterAffectiveSDKManager.addHrRealtimeListener {
            AffectiveLogHelper.d(TAG, "get hr data")
            val hrData = RealtimeHrData(it.hr, it.hrv)
            val pressureData = RealtimePressureData(it.pressure)
            val arousalData = RealtimeArousalData(it.arousal)
            val coherenceData = RealtimeCoherenceData(it.coherence)
            val realtimeBioData = RealtimeBioData(heart_rate = hrData)
            // The mirror of the EEG packet: only the pressure, arousal and coherence slots are
            // set, and the eighth slot is null in both callbacks.
            val affectiveData = RealtimeAffectiveData(
                null,
                null,
                pressureData,
                null,
                arousalData,
                null,
                coherenceData,
                null,
                null
            )
            bdListeners.forEach {
                it(realtimeBioData)
            }
            listeners.forEach {
                it(affectiveData)
            }
        }
        EnterAffectiveSDKManager.addSCEEGRealtimeListener {
            AffectiveLogHelper.d(TAG, "get sceeg data")
            it.eegBetaPower
        }
        // PEPR packets reach only bio listeners, with hr widened to Double for RealtimePEPRData.
        EnterAffectiveSDKManager.addPeprRealtimeListener {
            val peprData = RealtimePEPRData().apply {
                bcgQuality = it.bcgQuality
                bcgWave = it.bcgWave
                hr = it.hr.toDouble()
                hrv = it.hrv
                rr = it.rr
                rwQuality = it.rwQuality
                rwWave = it.rwWave
            }

            val realtimeBioData = RealtimeBioData(pepr = peprData)
            bdListeners.forEach {
                it(realtimeBioData)
            }
        }

    }

    override fun unSubscribeData(
        bdListener: ((RealtimeBioData) -> Unit)?,
        listener: ((RealtimeAffectiveData) -> Unit)?
    ) {
        // Removing null, or a lambda that was never added, leaves the lists unchanged. Removal
        // uses reference equality, so the same lambda instance must be passed.
        bdListeners.remove(bdListener)
        listeners.remove(listener)
        AffectiveLogHelper.d(
            TAG,
            "unSubscribeData: listeners size : " + listeners.size + " bdListeners " + bdListeners.size
        )
        // The SDK callbacks are detached by passing null, but only once both lists are empty; a
        // remaining subscriber of either kind keeps all of them registered.
        if (bdListeners.isEmpty() && listeners.isEmpty()) {
            EnterAffectiveSDKManager.addEEGRealtimeListener(null)
            EnterAffectiveSDKManager.addHrRealtimeListener(null)
            EnterAffectiveSDKManager.addSCEEGRealtimeListener(null)
            EnterAffectiveSDKManager.addPeprRealtimeListener(null)
        }
    }

    companion object {
        private const val TAG = "EnterAffectiveLocalService"
    }

    /**
     * Marks this implementation as the on-device variant, which lets callers branch on the kind of
     * service.
     */
    override fun getAffectiveWay(): AffectiveServiceWay {
        return AffectiveServiceWay.AffectiveLocalService
    }
}
