/*
 * Checks the file-reading paths: values split on commas across a long text, blank entries skipped,
 * and a hook that keeps values out of the final list. It also checks that read or parse failures
 * end at the callback with code -1. outcomes starts empty in each test, since JUnit makes a new
 * instance for each.
 */
package cn.allenex.affectivesdk.manager

import cn.allenex.affective.sdk.api.Callback
import cn.allenex.affective.sdk.bean.Error
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class FileReadingTest {
    private val outcomes = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess() {
            outcomes += "success"
        }

        override fun onError(error: Error?) {
            outcomes += "error ${error?.code} ${error?.msg}"
        }
    }
    private val failing = object : InputStream() {
        override fun read(): Int = throw IOException("disk gone")
    }

    @Test
    fun valuesAcrossChunksSkipBlanksAndTheHookTakesWhatItAccepts() {
        val values = (3..3000).toList()
        // The tail adds a space-only entry, a newline-only entry and an empty one, all of which
        // must be skipped.
        val text = values.joinToString(",") + ", ,\n,"
        // Guards the input shape: one number spans characters 8191 and 8192, so a reader working
        // in 8192-character blocks has to join its two halves.
        assertTrue(text[8191].isDigit() && text[8192].isDigit())
        val seen = mutableListOf<Int>()
        var kept: List<Int>? = null

        EnterAffectiveLocalService().readFileAnalysisData(
            text.byteInputStream(),
            { value: Int -> seen += value; value % 2 == 0 },
            { kept = it },
            { it.toInt() },
            callback
        )
        assertEquals(values, seen)
        // The hook returns true for even values, so only the odd ones reach appendAllData.
        assertEquals(values.filter { it % 2 == 1 }, kept)
        assertEquals(listOf("success"), outcomes)
    }

    @Test
    fun readErrorReachesTheCallbackOnly() {
        var kept: List<Int>? = null
        EnterAffectiveSDKManager().readFileAnalysisData(failing, null, { kept = it }, { toInt() }, callback)
        assertEquals(listOf("error -1 disk gone"), outcomes)
        assertEquals(null, kept)

        EnterAffectiveSDKManager().readFileAnalysisData("1,2.5".byteInputStream(), null, { kept = it }, { toInt() }, callback)
        // The parse failure surfaces as the NumberFormatException message, and no partial list is
        // delivered.
        assertEquals("error -1 For input string: \"2.5\"", outcomes.last())
        assertEquals(null, kept)
    }

    @Test
    fun readFileAndAppendDataHandsOnEachValue() {
        val manager = EnterAffectiveSDKManager()
        val appended = mutableListOf<Int>()
        manager.readFileAndAppendData(" 5, 6,,7".byteInputStream()) { appended += it }
        assertEquals(listOf(5, 6, 7), appended)
        manager.readFileAndAppendData(failing) { appended += it }
        assertEquals(3, appended.size)
    }
}
