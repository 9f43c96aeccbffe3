/*
 * Runs one whole session against EnterAffectiveLocalService under Robolectric and prints every
 * outcome. run connects with a user id, then tries a start from the licence file and a restore.
 * Each of these is awaited on a latch that any start outcome releases. It then subscribes print
 * callbacks, feeds generated EEG, single-channel EEG, heart-rate and PEPR batches plus a few
 * scalar values, and requests the report. It advances the delayed-release looper so the report
 * arrives, then closes the connection. main runs the same test through JUnitCore so it works as a
 * plain program.
 */
package cn.allenex.example

import cn.allenex.affective.sdk.api.IConnectionServiceListener
import cn.allenex.affective.sdk.api.IGetReportListener
import cn.allenex.affective.sdk.api.IStartAffectiveServiceLister
import cn.allenex.affective.sdk.bean.EnterAffectiveConfigProxy
import cn.allenex.affective.sdk.bean.Error
import cn.allenex.affective.sdk.bean.RealtimeAffectiveData
import cn.allenex.affective.sdk.bean.RealtimeBioData
import cn.allenex.affective.sdk.bean.UploadReportEntity
import cn.allenex.affectivesdk.manager.EnterAffectiveLocalService
import cn.allenex.ble.api.bean.MeditateDataType
import cn.allenex.device.DeviceType
import com.google.gson.GsonBuilder
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.system.exitProcess

/**
 * What a host app does with the SDK, run under Robolectric (the Android host here): connect,
 * start, subscribe, feed generated samples, print what comes back, get the report, close.
 */
@RunWith(RobolectricTestRunner::class)
class AffectiveExample {

    /**
     * Integer samples of a sine, n of them at rate samples per second, centred on 128 with
     * amplitude 60, so values stay within 68..188; sine(10.0, 500) is 2 s of 10 Hz, or 20 cycles,
     * starting at 128.
     */
    private fun sine(hz: Double, n: Int, rate: Double = 250.0): List<Int> =
        List(n) { (128 + 60 * sin(2 * PI * hz * it / rate)).roundToInt() }

    /**
     * Every outcome counts the latch down, so the waiting caller moves on whether the start
     * succeeded, was refused or had already happened.
     */
    private fun starter(latch: CountDownLatch) = object : IStartAffectiveServiceLister {
        override fun startSuccess() {
            println("start: success")
            latch.countDown()
        }

        override fun startFail(error: Error?) {
            println("start: refused (${error?.msg})")
            latch.countDown()
        }

        override fun hasStarted() {
            println("start: already started")
            latch.countDown()
        }
    }

    private fun bands(alpha: Double, beta: Double, theta: Double, delta: Double, gamma: Double) =
        "alpha %.2f beta %.2f theta %.2f delta %.2f gamma %.2f".format(alpha, beta, theta, delta, gamma)

    /**
     * Picks the first non-null part in the order EEG, SCEEG, PEPR and returns early; otherwise
     * prints the heart-rate part, e.g. RealtimeHrData(hr=80.0, hrv=20.0), or null when that is
     * absent too.
     */
    private fun describe(bio: RealtimeBioData): String {
        bio.eegRealtimeData?.run { return "EEG ${bands(alphaPower, betaPower, thetaPower, deltaPower, gammaPower)} quality $quality" }
        bio.realtimeSCEEGData?.run { return "SCEEG ${bands(alphaPower, betaPower, thetaPower, deltaPower, gammaPower)} quality $quality" }
        bio.realtimePEPRData?.run { return "PEPR hr $hr rr $rr hrv $hrv bcgQuality $bcgQuality" }
        return bio.realtimeHrData.toString()
    }

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val service = EnterAffectiveLocalService()
        service.connectAffectiveServiceConnection(object : IConnectionServiceListener {
            override fun connectionSuccess(sessionId: String) = println("connected: session $sessionId")
            override fun hasConnected(sessionId: String) = println("connected already: session $sessionId")
        }, EnterAffectiveConfigProxy("1001"))

        // The example's licence is not signed by the licensor, so the SDK refuses it.
        File("example/licence.json").inputStream().use {
            val latch = CountDownLatch(1)
            service.startAffectiveService(it, context, starter(latch))
            // The await result is ignored, so after 5 s without a callback the run simply
            // continues.
            latch.await(5, TimeUnit.SECONDS)
        }
        val latch = CountDownLatch(1)
        service.restoreAffectiveService(starter(latch))
        latch.await(5, TimeUnit.SECONDS)

        service.subscribeData(
            { bio: RealtimeBioData -> println("bio: ${describe(bio)}") },
            { affective: RealtimeAffectiveData -> println("affective: $affective") }
        )
        // Each of the 500 samples is written twice, giving 1000 values per frequency, the EEG
        // batch size RealtimeDataTest feeds before a result comes out.
        listOf(10.0, 6.0, 2.0).forEach { hz -> service.appendEEGData(sine(hz, 500).flatMap { listOf(it, it) }, false) }
        // 510 samples per batch, the single-channel batch size used in RealtimeDataTest.
        listOf(10.0, 2.0).forEach { hz -> service.appendSCEEGData(sine(hz, 510), false) }
        // Six values give two heart-rate results, since RealtimeDataTest expects one per three
        // values.
        listOf(62, 64, 66, 70, 75, 80).forEach { service.appendHeartRateData(it) }
        val pulse = sine(1.2, 225, rate = 75.0)
        // 225 samples at 75 per second is 3 s of pulse; toByte keeps the low 8 bits, so 188 is
        // stored as -68, which PEPR reads back as unsigned 188.
        service.appendPEPRData(ByteArray(pulse.size) { pulse[it].toByte() })
        // The Boolean results of these generic appends are ignored.
        service.appendIntData(MeditateDataType.SleepPosture, 2)
        service.appendFloatData(MeditateDataType.Temperature, 36.4f)
        service.appendDoubleData(MeditateDataType.RR, 820.0)
        service.appendDevicePosition(DeviceType.DEVICE_TYPE_BRAIN_TAG, "left")

        service.getReport(object : IGetReportListener {
            override fun onSuccess(reportEntity: UploadReportEntity?) =
                println("report:\n" + GsonBuilder().setPrettyPrinting().create().toJson(reportEntity))

            override fun onError(error: Error?) = println("report error: $error")
            override fun getBioReportError(error: Error?) = Unit
            override fun getAffectiveReportError(error: Error?) = Unit
        }, false, true)
        // The report comes once the service has finished, when its release runs 3 s later.
        ShadowLooper.getAllLoopers()
            .filter { it.thread.name.endsWith("affectiveSdk_delay_release") }
            .forEach { shadowOf(it).idleFor(Duration.ofSeconds(3)) }
        service.closeAffectiveServiceConnection()
        println("closed: connected ${service.hasConnectAffectiveService()}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the test class without an IDE or build runner; failure traces are printed and
            // the exit code is 0 only when the test passed.
            val result = JUnitCore().run(AffectiveExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
