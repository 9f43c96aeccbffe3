/*
 * Feeds licences that must all be refused and checks the start outcome and the
 * AuthenticationHelper error log for each. The cases are a null stream, a null context, malformed
 * JSON, an expired licence, one not yet issued, a well-formed one that fails at the signature, and
 * an empty object.
 */
package cn.allenex.affectivesdk.manager

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class LicenceTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Uses a fresh service each time and fails the test if any licence leaves it started.
     */
    private fun start(licence: InputStream?, context: Context?): List<String> {
        val service = EnterAffectiveLocalService()
        val recorder = StartRecorder()
        service.startAffectiveService(licence, context, recorder)
        assertFalse(service.hasStartAffectiveService())
        return recorder.events
    }

    /**
     * A licence listing eeg and sleep with the given dates; only the dates vary between cases.
     */
    private fun licence(issueDate: String, expiryDate: String) =
        ("{\"license_info\":{\"id\":\"1\",\"issue_date\":\"$issueDate\",\"expiry_date\":\"$expiryDate\"," +
            "\"algorithms\":{\"bio_data_analysis\":[\"eeg\"],\"affective_analysis\":[\"sleep\"]}}," +
            "\"signature\":\"c2lnbmVk\"}").byteInputStream()

    private fun errorLogs() = ShadowLog.getLogsForTag("AuthenticationHelper").map { it.msg }

    /** One test, in this order: the helper keeps the first licence that reaches the signature check. */
    @Test
    fun everyLicenceIsRefusedWithItsReason() {
        val refused = listOf("startFail: authentication fail")
        assertEquals(listOf("startFail: authenticationInputStream is null"), start(null, context))
        assertEquals(
            listOf("startFail: context is null,authentication fail"),
            start(licence("2020-01-01", "2999-01-01"), null)
        )
        assertEquals(refused, start("{\"license_info\": [".byteInputStream(), context))
        // A malformed licence is refused without any error log under this tag.
        assertEquals(emptyList<String>(), errorLogs())

        assertEquals(refused, start(licence("2020-01-01", "2021-01-01"), context))
        assertEquals(listOf("expiryDate authentication error"), errorLogs())
        // Clearing the log keeps each check to the message of its own case.
        ShadowLog.clear()
        assertEquals(refused, start(licence("2999-01-01", "2999-12-31"), context))
        assertEquals(listOf("issueDate authentication error"), errorLogs())
        ShadowLog.clear()

        assertEquals(refused, start(licence("2020-01-01", "2999-01-01"), context))
        // Valid dates pass the date checks silently; the refusal comes from the signature.
        assertEquals(emptyList<String>(), errorLogs())
        assertEquals(refused, start("{}".byteInputStream(), context))
    }
}
