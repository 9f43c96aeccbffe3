/*
 * Feeds generated signals with known frequencies through a started service and checks what
 * subscribers receive. It covers band powers and affective values per EEG and single-channel
 * batch, heart-rate results per three values, and heart rate from PEPR peaks. It also covers
 * delivery rules for repeated, partial and removed subscriptions. The listeners append to lists
 * that the assertions read.
 */
package cn.allenex.affectivesdk.manager

import cn.allenex.affective.sdk.bean.RealtimeAffectiveData
import cn.allenex.affective.sdk.bean.RealtimeBioData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealtimeDataTest {
    private val bio = mutableListOf<RealtimeBioData>()
    private val affective = mutableListOf<RealtimeAffectiveData>()
    /**
     * Listeners are kept as fields so the same function objects can be passed to unSubscribeData.
     */
    private val bioListener: (RealtimeBioData) -> Unit = { bio += it }
    private val affectiveListener: (RealtimeAffectiveData) -> Unit = { affective += it }

    @Test
    fun eegBatchesAsBytesIntsAndListsGiveBandsAndAffectiveValues() {
        val service = startedService()
        service.subscribeData(bioListener, affectiveListener)
        val alpha = eegBatch(10.0)
        service.appendEEGData(ByteArray(alpha.size) { alpha[it].toByte() }, false)
        eegBatch(20.0).forEach { service.appendEEGData(it, false) }
        // 999 values do not complete a batch, so there are still two results; the 1000th value
        // below finishes the third.
        service.appendEEGData(eegBatch(2.0).subList(0, 999), false)
        assertEquals(2, bio.size)
        service.appendEEGData(eegBatch(2.0).subList(999, 1000), false)

        assertEquals(3, bio.size)
        assertEquals(3, affective.size)
        // Results arrive in feeding order: 10 Hz is alpha, 20 Hz beta and 2 Hz delta.
        val (alphaEeg, betaEeg, deltaEeg) = bio.map { it.eegRealtimeData!! }
        assertTrue(alphaEeg.alphaPower > 0.9)
        assertTrue(betaEeg.betaPower > 0.9)
        assertTrue(deltaEeg.deltaPower > 0.9)
        assertEquals(500, alphaEeg.leftwave.size)
        // The wave has the batch mean removed.
        assertEquals(alpha[0] - alpha.average(), alphaEeg.leftwave[0], 1e-9)
        assertEquals(1.0, alphaEeg.quality, 0.0)
        // Each dominant band drives one affective value above 90: alpha gives relaxation, beta
        // attention and delta sleep degree.
        assertTrue(affective[0].realtimeRelaxationData!!.relaxation > 90)
        assertTrue(affective[1].realtimeAttentionData!!.attention > 90)
        assertTrue(affective[2].realtimeSleepData!!.sleepDegree > 90)
        // Flow is expected to be higher for the alpha batch than for the beta batch.
        assertTrue(affective[0].realtimeFlowData!!.flow > affective[1].realtimeFlowData!!.flow)
    }

    @Test
    fun singleChannelEegGivesBioDataWithSleepAndRelaxation() {
        val service = startedService()
        service.subscribeData(bioListener, affectiveListener)
        // Batches are fed as a list, as bytes and value by value, 510 samples each.
        service.appendSCEEGData(sine(2.0, 510), false)
        val theta = sine(6.0, 510)
        service.appendSCEEGData(ByteArray(510) { theta[it].toByte() }, false)
        sine(10.0, 510).forEach { service.appendSCEEGData(it, false) }

        val sceeg = bio.map { it.realtimeSCEEGData!! }
        assertEquals(listOf(510, 510, 510), sceeg.map { it.eegWave.size })
        assertTrue(sceeg[0].deltaPower > 0.9)
        assertTrue(sceeg[1].thetaPower > 0.9)
        assertTrue(sceeg[2].alphaPower > 0.9)
        val sleep = affective.map { it.realtimeSleepData!! }
        // Slower waves give deeper stages: delta 2, theta 1, alpha 0.
        assertEquals(listOf(2, 1, 0), sleep.map { it.sleepStage })
        assertEquals(listOf(true, true, true), sleep.map { it.updateFlag })
        assertTrue(affective[2].realtimeRelaxationData!!.relaxation > 90)
        // Single-channel input does not produce attention.
        assertEquals(null, affective[2].realtimeAttentionData)
    }

    @Test
    fun heartRateEveryThreeValues() {
        val service = startedService()
        service.subscribeData(bioListener, affectiveListener)
        listOf(70, 80).forEach { service.appendHeartRateData(it) }
        assertEquals(0, bio.size)
        // The third value completes a heart-rate batch; 70, 80, 90 give the figures below.
        service.appendHeartRateData(90)

        val hr = bio.single().realtimeHrData!!
        assertEquals(80.0, hr.hr, 1e-9)
        assertEquals(20.0, hr.hrv, 1e-9)
        val values = affective.single()
        assertEquals(60.0, values.realtimePressureData!!.pressure, 1e-9)
        assertEquals(40.0, values.realtimeArousalData!!.arousal, 1e-9)
        assertEquals(0.0, values.realtimeCoherenceData!!.coherence, 1e-9)
    }

    @Test
    fun peprBatchesGiveHeartRateFromPeaks() {
        val service = startedService()
        service.subscribeData(bioListener, affectiveListener)
        // 225 samples at 75 per second is 3 s of a 1 Hz pulse: one beat per second is 60 per
        // minute, 1000 ms apart.
        val oneHertz = sine(1.0, 225, rate = 75.0)
        service.appendPEPRData(ByteArray(225) { oneHertz[it].toByte() })

        val pepr = bio.single().realtimePEPRData!!
        assertEquals(60.0, pepr.hr, 0.0)
        assertEquals(1000.0, pepr.rr, 1e-9)
        assertEquals(0.0, pepr.hrv, 1e-9)
        assertEquals(225, pepr.bcgWave.size)
        assertEquals(1, pepr.bcgQuality)
        // PEPR alone gives no affective result.
        assertEquals(0, affective.size)
    }

    @Test
    fun subscribersGetEachResultOnceAndNothingAfterTheLastLeaves() {
        val service = startedService()
        val other = mutableListOf<RealtimeBioData>()
        val otherListener: (RealtimeBioData) -> Unit = { other += it }
        service.subscribeData(bioListener, affectiveListener)
        // Subscribing the same pair again still delivers each result only once.
        service.subscribeData(bioListener, affectiveListener)
        service.subscribeData(otherListener, null)
        listOf(70, 70, 70).forEach { service.appendHeartRateData(it) }
        assertEquals(1, bio.size)
        assertEquals(1, affective.size)
        assertEquals(1, other.size)

        // Removing one pair leaves the other listener receiving.
        service.unSubscribeData(bioListener, affectiveListener)
        listOf(70, 70, 70).forEach { service.appendHeartRateData(it) }
        assertEquals(1, bio.size)
        assertEquals(2, other.size)

        service.unSubscribeData(otherListener, null)
        // Subscribing nulls adds no listener, so with the last one gone nothing is delivered until
        // a real listener subscribes again.
        service.subscribeData(null, null)
        listOf(70, 70, 70).forEach { service.appendHeartRateData(it) }
        assertEquals(2, other.size)
        service.subscribeData(bioListener, null)
        listOf(70, 70, 70).forEach { service.appendHeartRateData(it) }
        assertEquals(2, bio.size)
    }
}
