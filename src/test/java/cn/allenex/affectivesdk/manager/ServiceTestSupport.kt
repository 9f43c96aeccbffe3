package cn.allenex.affectivesdk.manager

import cn.allenex.affective.sdk.api.IFinishAffectiveServiceListener
import cn.allenex.affective.sdk.api.IGetReportListener
import cn.allenex.affective.sdk.api.IStartAffectiveServiceLister
import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affective.sdk.bean.UploadReportEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** Records what a start listener is told. */
class StartRecorder : IStartAffectiveServiceLister {
    val events = mutableListOf<String>()
    val done = CountDownLatch(1)

    override fun startSuccess() {
        events += "startSuccess"
        done.countDown()
    }

    override fun startFail(error: Error?) {
        events += "startFail: ${error?.msg}"
        done.countDown()
    }

    override fun hasStarted() {
        events += "hasStarted"
        done.countDown()
    }

    fun await(): StartRecorder = apply { assertTrue(done.await(5, TimeUnit.SECONDS)) }
}

class FinishRecorder : IFinishAffectiveServiceListener {
    val events = mutableListOf<String>()

    override fun finishSuccess() {
        events += "finishSuccess"
    }

    override fun finishError(error: Error?) {
        events += "finishError"
    }

    override fun hasFinished() {
        events += "hasFinished"
    }
}

class ReportRecorder : IGetReportListener {
    var report: UploadReportEntity? = null
    var error: Error? = null

    override fun onSuccess(reportEntity: UploadReportEntity?) {
        report = reportEntity
    }

    override fun onError(error: Error?) {
        this.error = error
    }

    override fun getBioReportError(error: Error?) {
    }

    override fun getAffectiveReportError(error: Error?) {
    }
}

/** Starts the service behind the licence, on the path the service offers for it. */
fun startedService(): EnterAffectiveLocalService {
    val service = EnterAffectiveLocalService()
    val recorder = StartRecorder()
    service.restoreAffectiveService(recorder)
    assertEquals(listOf("startSuccess"), recorder.await().events)
    return service
}

/** Runs the delayed release that finishing posts on its own thread, advancing its clock. */
fun advanceRelease(seconds: Long = 3) {
    ShadowLooper.getAllLoopers()
        .filter { it.thread.name.endsWith("affectiveSdk_delay_release") && it.thread.isAlive }
        .forEach { shadowOf(it).idleFor(Duration.ofSeconds(seconds)) }
}

/** n samples of a sine of hz at the given rate, around 128, as the device's unsigned bytes. */
fun sine(hz: Double, n: Int, rate: Double = 250.0, amplitude: Double = 60.0): List<Int> =
    List(n) { (128 + amplitude * sin(2 * PI * hz * it / rate)).roundToInt() }

/** A two-channel EEG batch: the same sine on both channels, interleaved left, right. */
fun eegBatch(hz: Double): List<Int> = sine(hz, 500).flatMap { listOf(it, it) }
