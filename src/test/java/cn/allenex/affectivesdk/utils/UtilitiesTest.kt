/*
 * Tests SingleChannelEEGUtil's byte framing along with Base64Decoder, CharUtil, LogHelper and a
 * few direct answers of EnterAffectiveLocalService. A frame here is three head bytes, the 17-byte
 * payload, one check byte and three end bytes, 24 bytes in all, and process hands back just the
 * payload.
 */
package cn.allenex.affectivesdk.utils

import android.util.Log
import cn.allenex.affective.sdk.bean.AffectiveServiceWay
import cn.allenex.affectivesdk.authentication.Base64Decoder
import cn.allenex.affectivesdk.manager.EnterAffectiveLocalService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    private val head = 0xBB
    private val check = 0x77
    private val end = 0xEE
    private val payload = (1..17).toList()

    /**
     * process is fed one byte per call, so it keeps its framing state between calls; frame
     * collects each payload as a list.
     */
    private fun frame(
        packets: MutableList<List<Int>>,
        bytes: List<Int>
    ) = bytes.forEach { byte -> SingleChannelEEGUtil.process(byte) { packets += it.toList() } }

    @Test
    fun processFramesPacketsAndDropsBrokenOnes() {
        val packets = mutableListOf<List<Int>>()
        val packet = listOf(head, head, head) + payload + check + listOf(end, end, end)
        // The stray leading 5 is skipped, and two back-to-back frames yield two payloads.
        frame(packets, listOf(5) + packet + packet)
        assertEquals(listOf(payload, payload), packets)

        frame(packets, listOf(head, 1) + packet)
        // Index 20 is the check byte and index 22 the middle end byte; across the three damaged
        // inputs, only one more payload is expected.
        frame(packets, packet.toMutableList().also { it[20] = 0 })
        frame(packets, packet.toMutableList().also { it[22] = 0 })
        assertEquals(3, packets.size)
        frame(packets, packet)
        assertEquals(4, packets.size)
    }

    @Test
    fun dealSingleDataDropsMarkersAndHandsOnBrokenRuns() {
        val headCache = mutableListOf<Int>()
        val endCache = mutableListOf<Int>()
        val out = mutableListOf<Int>()
        listOf(head, head, head, 1, 2, check, end, end, end, head, head, 3, check, 4)
            .forEach { SingleChannelEEGUtil.dealSingleData(it, headCache, endCache, { out += it }, { out += it }) }
        // Full head and end runs and the check byte inside a complete frame are dropped, while the
        // two-head run that never reached three is passed on together with the check and 4 after
        // it.
        assertEquals(listOf(1, 2, head, head, 3, check, 4), out)
    }

    @Test
    fun base64DecodesOrGivesNull() {
        assertEquals("hello", Base64Decoder.decodeString("aGVsbG8="))
        assertNull(Base64Decoder.decodeString("*not base64*"))
        assertNull(Base64Decoder.decodeString(null))
    }

    @Test
    fun charUtilReadsBytesUnsigned() {
        // A signed -1 reads as 255, while non-negative values pass through unchanged.
        assertEquals(255, CharUtil.converUnchart(-1))
        assertEquals(127, CharUtil.converUnchart(127))
    }

    @Test
    fun logHelperLogsOnlyInDebug() {
        LogHelper.tag = "sdk"
        LogHelper.e("shown")
        // isDebug is set back to true so that later logging is not silenced.
        LogHelper.isDebug = false
        LogHelper.e("hidden")
        LogHelper.isDebug = true
        assertEquals(listOf("shown"), ShadowLog.getLogsForTag("sdk").map { it.msg })
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("sdk").single().type)
    }

    @Test
    fun serviceAnswers() {
        val service = EnterAffectiveLocalService()
        // Quality counts as good at 1.0 but not at 0.99.
        assertTrue(service.isGoodQuality(1.0))
        assertFalse(service.isGoodQuality(0.99))
        assertEquals(AffectiveServiceWay.AffectiveLocalService, service.getAffectiveWay())
        assertTrue(service.checkEnvironment(RuntimeEnvironment.getApplication()))
    }
}
