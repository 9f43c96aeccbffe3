/*
 * Exercises how EnterAffectiveLocalService connects, starts, finishes and releases. Connection
 * changes reach both the IConnectionServiceListener given to each connect and the callbacks
 * registered with addServiceConnectStatueListener. Finishing clears the started state at once but
 * delivers finishSuccess only when advanceRelease drives the delayed release. A restore made
 * within that delay keeps the service running past it.
 */
package cn.allenex.affectivesdk.manager

import cn.allenex.affective.sdk.api.IConnectionServiceListener
import cn.allenex.affective.sdk.bean.EnterAffectiveConfigProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class ServiceLifecycleTest {

    @Test
    fun connectAndCloseTellTheListeners() {
        val service = EnterAffectiveLocalService()
        val events = mutableListOf<String>()
        val onConnect: () -> Unit = { events += "connected" }
        val onDisconnect: (String) -> Unit = { events += "disconnected[$it]" }
        val listener = object : IConnectionServiceListener {
            override fun connectionSuccess(sessionId: String) {
                events += "success $sessionId"
            }

            override fun hasConnected(sessionId: String) {
                events += "has $sessionId"
            }
        }
        service.addServiceConnectStatueListener(onConnect, onDisconnect)

        service.connectAffectiveServiceConnection(listener, EnterAffectiveConfigProxy("7"))
        val first = service.sessionId
        assertTrue(service.hasConnectAffectiveService())
        // Connecting again while already connected answers hasConnected with the first session id
        // and does not fire the connect callback again.
        service.connectAffectiveServiceConnection(listener, EnterAffectiveConfigProxy("8"))
        service.closeAffectiveServiceConnection()
        assertFalse(service.hasConnectAffectiveService())
        // The disconnect callback receives an empty string.
        assertEquals(listOf("success $first", "connected", "has $first", "disconnected[]"), events)

        // After removal no callback fires, so the list stays at four events while a fresh connect
        // still gets a new session id.
        service.removeServiceConnectStatueListener(onConnect, onDisconnect)
        service.connectAffectiveServiceConnection(null, EnterAffectiveConfigProxy("8"))
        assertTrue(service.hasConnectAffectiveService())
        assertNotEquals(first, service.sessionId)
        service.closeAffectiveServiceConnection()
        assertEquals(4, events.size)
    }

    @Test
    fun startBehindTheLicenceThenASecondStartHasStarted() {
        val service = startedService()
        assertTrue(service.hasStartAffectiveService())

        val again = StartRecorder()
        // A second start answers hasStarted, while restoring a service that is already started
        // does not call the listener at all.
        service.startAffectiveService(again)
        assertEquals(listOf("hasStarted"), again.events)
        val restore = StartRecorder()
        service.restoreAffectiveService(restore)
        assertEquals(emptyList<String>(), restore.events)
    }

    @Test
    fun unsupportedStreamsAreIgnoredBeforeStartAndThrowAfter() {
        val idle = EnterAffectiveLocalService()
        val calls = listOf<(EnterAffectiveLocalService) -> Unit>(
            { it.appendMCEEGData(byteArrayOf(1)) },
            { it.appendDCEEGData(byteArrayOf(1)) },
            { it.appendGyroData(byteArrayOf(1), 1) },
            { it.appendBCGData(byteArrayOf(1), 1) }
        )
        // Before start these four appends do nothing; once the service is started, each throws
        // IllegalAccessError.
        calls.forEach { it(idle) }
        val service = startedService()
        calls.forEach { call -> assertThrows(IllegalAccessError::class.java) { call(service) } }
    }

    @Test
    fun finishReleasesAfterTheDelay() {
        val notStarted = FinishRecorder()
        // Finishing a service that never started answers hasFinished at once.
        EnterAffectiveLocalService().finishAffectiveService(notStarted)
        assertEquals(listOf("hasFinished"), notStarted.events)

        val service = startedService()
        val finish = FinishRecorder()
        service.finishAffectiveService(finish)
        assertFalse(service.hasStartAffectiveService())
        // Two seconds of delay are not enough and a third delivers finishSuccess, so the release
        // fires after more than two and at most three seconds.
        advanceRelease(2)
        assertEquals(emptyList<String>(), finish.events)
        advanceRelease(1)
        assertEquals(listOf("finishSuccess"), finish.events)

        val second = FinishRecorder()
        // After the release, a second finish answers hasFinished and getReport fails with "has
        // finish".
        service.finishAffectiveService(second)
        assertEquals(listOf("hasFinished"), second.events)
        val report = ReportRecorder()
        service.getReport(report, false, false)
        assertEquals("has finish", report.error?.msg)
    }

    @Test
    fun aSessionStartedWithinTheDelayIsNotReleased() {
        val service = startedService()
        val finish = FinishRecorder()
        service.finishAffectiveService(finish)
        val restart = StartRecorder()
        service.restoreAffectiveService(restart)
        // await waits up to five seconds for a callback and fails the test if none arrives.
        assertEquals(listOf("startSuccess"), restart.await().events)
        // The pending finish still reports success when the release runs.
        advanceRelease()
        assertEquals(listOf("finishSuccess"), finish.events)

        val hr = mutableListOf<Double>()
        service.subscribeData({ bio -> bio.realtimeHrData?.let { hr += it.hr } }, null)
        listOf(70, 70, 70).forEach { service.appendHeartRateData(it) }
        // Three samples of 70 yield one realtime heart rate of 70.0, so the restarted session
        // outlived the release.
        assertEquals(listOf(70.0), hr)
    }

    @Test
    fun suspendFinishResumesOnceReleased() {
        val service = startedService()
        var result: Result<Unit>? = null
        suspend { service.suspendFinishAffectiveService() }
            .startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        // The suspending finish does not resume until the release runs.
        assertEquals(null, result)
        advanceRelease()
        assertTrue(result!!.isSuccess)

        var notStarted: Result<Unit>? = null
        // On a service that is no longer started, it resumes at once with success.
        suspend { service.suspendFinishAffectiveService() }
            .startCoroutine(Continuation(EmptyCoroutineContext) { notStarted = it })
        assertTrue(notStarted!!.isSuccess)
    }
}
