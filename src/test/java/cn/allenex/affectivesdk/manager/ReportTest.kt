/*
 * Checks that EnterAffectiveLocalService turns recorded EEG, single-channel EEG, heart-rate, PEPR,
 * temperature, posture and RR input into an UploadReportEntity. Each test starts the service
 * through startedService, feeds samples built from sine and eegBatch, then reads the report back
 * through a ReportRecorder passed to getReport or through suspendGetReport. When getReport's third
 * argument is true, nothing reaches the listener until advanceRelease runs the delayed release,
 * and afterwards the service is no longer started.
 */
package cn.allenex.affectivesdk.manager

import cn.allenex.affective.sdk.bean.EnterAffectiveConfigProxy
import cn.allenex.affective.sdk.bean.RealtimeBioData
import cn.allenex.affective.sdk.bean.UploadReportEntity
import cn.allenex.ble.api.bean.MeditateDataType
import cn.allenex.device.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class ReportTest {

    /**
     * toByte keeps only the low eight bits, so a sample such as 200 reaches the service as -56.
     */
    private fun bytes(values: List<Int>) = ByteArray(values.size) { values[it].toByte() }

    /** An awake (alpha) EEG batch, two deep (delta) ones, a light (theta) single-channel batch. */
    private fun feedSession(service: EnterAffectiveLocalService) {
        service.appendEEGData(eegBatch(10.0), false)
        repeat(2) { service.appendEEGData(eegBatch(2.0), false) }
        // This is 510 samples at the default 250 Hz rate, and the batch adds both the fourth sleep
        // stage and the single theta value asserted in the report.
        service.appendSCEEGData(sine(6.0, 510), false)
        // These are nine samples in three runs of three, and the report keeps one heart-rate value
        // per run: 70, 80 and 0.
        listOf(70, 70, 70, 80, 80, 80, 0, 0, 0).forEach { service.appendHeartRateData(it) }
        // Each batch is 225 samples at 75 Hz, so it lasts three seconds; the 1 Hz and 2 Hz sines
        // come back as 60 and 120 beats per minute and as 1000 and 500 ms intervals.
        service.appendPEPRData(bytes(sine(1.0, 225, rate = 75.0)))
        service.appendPEPRData(bytes(sine(2.0, 225, rate = 75.0)))
    }

    /**
     * With both flags false the listener gets the report before getReport returns; if onError runs
     * instead, report stays null and the !! fails the test.
     */
    private fun reportOf(service: EnterAffectiveLocalService): UploadReportEntity {
        val recorder = ReportRecorder()
        service.getReport(recorder, false, false)
        return recorder.report!!
    }

    @Test
    fun reportCarriesWhatTheSessionRecorded() {
        val service = startedService()
        service.connectAffectiveServiceConnection(null, EnterAffectiveConfigProxy("42"))
        feedSession(service)

        val report = reportOf(service)
        assertEquals(42, report.userId)
        assertEquals(service.sessionId, report.sessionId)
        val sleep = report.data.affective.sleep
        // There is one stage per batch in feed order: the alpha batch is awake 0, the two delta
        // batches are deep 2, and the theta batch is light 1.
        assertEquals(listOf(0, 2, 2, 1), sleep.sleepStage)
        assertEquals(1, sleep.sleepPoint)
        assertEquals(2, sleep.sleepLatency)
        // Each stage entry counts as two units, so one awake gives 2, two deep give 4 and one
        // light gives 2.
        assertEquals(listOf(2, 4, 2), listOf(sleep.awakeDuration, sleep.deepDuration, sleep.lightDuration))
        assertEquals(4, report.data.affective.relaxation.relaxationRec.size)
        assertTrue(report.data.affective.relaxation.relaxationRec[0] > 90)
        assertEquals(3, report.data.biodata.eeg.eegDeltaRec.size)
        assertTrue(report.data.biodata.sceeg.eegThetaRec.single() > 0.9)
        val meditation = report.data.affective.meditation
        assertEquals(listOf(1, 0, 0), meditation.meditationTipsRec)
        assertEquals(2, meditation.meditationDuration)

        val hr = report.data.biodata.hr
        assertEquals(listOf(70, 80, 0), hr.hrRec)
        // hrAvg 75 is the mean of 70 and 80 only, while hrMin still reports the run that averaged
        // 0.
        assertEquals(listOf(75, 80, 0), listOf(hr.hrAvg, hr.hrMax, hr.hrMin))
        val pepr = report.data.biodata.pepr
        assertEquals(listOf(60, 120), pepr.hrRec)
        assertEquals(listOf(90, 120, 60), listOf(pepr.hrAvg, pepr.hrMax, pepr.hrMin))
        assertEquals(listOf(1000.0, 500.0), pepr.rrRec)
    }

    @Test
    fun typedAppendsRouteStreamsAndFeedTheReport() {
        val service = startedService()
        val bio = mutableListOf<RealtimeBioData>()
        service.subscribeData({ bio += it }, null)
        // bio gets one realtime item per EEG, SCEEG and PEPR batch and one for the three
        // heart-rate samples, four in all.
        assertTrue(service.appendIntListData(MeditateDataType.EEG, eegBatch(10.0)))
        assertTrue(service.appendByteArrayData(MeditateDataType.SCEEG, bytes(sine(2.0, 510))))
        listOf(60, 60, 60).forEach { assertTrue(service.appendIntData(MeditateDataType.HeartRate, it)) }
        @Suppress("DEPRECATION")
        assertTrue(service.appendData(MeditateDataType.PEPR, bytes(sine(1.0, 225, rate = 75.0))))
        assertEquals(4, bio.size)
        // Each stream accepts only its own typed append, Temperature through float and RR through
        // double, so these three calls return false.
        assertFalse(service.appendIntListData(MeditateDataType.Temperature, listOf(1)))
        assertFalse(service.appendFloatData(MeditateDataType.RR, 1f))
        assertFalse(service.appendDoubleData(MeditateDataType.Temperature, 1.0))

        assertTrue(service.appendIntData(MeditateDataType.SleepPosture, 3))
        // The expected 36.0, not the plain mean 36.3 of these ten values, shows that the 30 and 45
        // readings are left out.
        listOf(30f, 36f, 36f, 36f, 36f, 36f, 36f, 36f, 36f, 45f)
            .forEach { assertTrue(service.appendFloatData(MeditateDataType.Temperature, it)) }
        // The 0.0 interval is dropped, which leaves 800 and 900 with an average of 850.
        listOf(0.0, 800.0, 900.0).forEach { assertTrue(service.appendDoubleData(MeditateDataType.RR, it)) }
        service.appendDevicePosition(DeviceType.DEVICE_TYPE_BRAIN_TAG, "left")

        val report = reportOf(service)
        val sleep = report.data.affective.sleep
        assertEquals(listOf(3), sleep.sleepPosition)
        assertEquals(36.0, sleep.temperature, 1e-9)
        val tag = report.data.biodata.tagData
        assertEquals(listOf(800.0, 900.0), tag.rr_rec)
        assertEquals(850.0, tag.rr_avg, 1e-9)
        assertEquals("left", tag.tag_position)
        assertEquals(60, report.data.biodata.pepr.hrAvg)

        // Only a differently cased position is appended before the next report, which has an empty
        // position, no RR or posture entries and a temperature of zero.
        service.appendDevicePosition(DeviceType.DEVICE_TYPE_BRAIN_TAG, "Left")
        val next = reportOf(service)
        assertEquals("", next.data.biodata.tagData.tag_position)
        assertEquals(emptyList<Double>(), next.data.biodata.tagData.rr_rec)
        assertEquals(emptyList<Int>(), next.data.affective.sleep.sleepPosition)
        assertEquals(0.0, next.data.affective.sleep.temperature, 0.0)
    }

    @Test
    fun temperaturesBeforeStartAreDropped() {
        val service = EnterAffectiveLocalService()
        assertFalse(service.appendFloatData(MeditateDataType.Temperature, 36f))
    }

    @Test
    fun reportWithFinishingComesAfterTheRelease() {
        val service = startedService()
        feedSession(service)
        val recorder = ReportRecorder()
        service.getReport(recorder, false, true)
        assertNull(recorder.report)
        advanceRelease()
        assertEquals(listOf(0, 2, 2, 1), recorder.report!!.data.affective.sleep.sleepStage)
        assertFalse(service.hasStartAffectiveService())
    }

    @Test
    fun suspendReportResumesWithTheReport() {
        val service = startedService()
        feedSession(service)
        var result: Result<UploadReportEntity?>? = null
        // With EmptyCoroutineContext the coroutine runs on this thread, so result is set without
        // advancing the release.
        suspend { service.suspendGetReport(false) }
            .startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        assertEquals(3, result!!.getOrThrow()!!.data.biodata.eeg.eegAlphaRec.size)
    }

    @Test
    fun noRecordedSleepGivesReportIsNull() {
        val service = startedService()
        listOf(70, 70, 70).forEach { service.appendHeartRateData(it) }
        val now = ReportRecorder()
        service.getReport(now, false, false)
        assertEquals("report is null", now.error?.msg)

        val finishing = ReportRecorder()
        service.getReport(finishing, false, true)
        assertNull(finishing.error)
        advanceRelease()
        // The finishing path reports the same failure with a leading space, and only after the
        // release has run.
        assertEquals(" report is null", finishing.error?.msg)
        assertNull(finishing.report)
    }
}
