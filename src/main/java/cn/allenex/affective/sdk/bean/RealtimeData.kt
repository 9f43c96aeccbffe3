/*
 * Plain holders for realtime results; the figures quoted below are what RealtimeDataTest expects
 * from its generated input.
 */
package cn.allenex.affective.sdk.bean

/**
 * Realtime results handed to subscribers. A bio event carries one of the four bio parts, an
 * affective event the parts its stream gives; the others stay null.
 */
data class RealtimeBioData(
    var eegRealtimeData: RealtimeEEGData? = null,
    var realtimeSCEEGData: RealtimeSCEEGData? = null,
    var realtimeHrData: RealtimeHrData? = null,
    var realtimePEPRData: RealtimePEPRData? = null
)

data class RealtimeAffectiveData(
    var realtimeAttentionData: RealtimeAttentionData? = null,
    var realtimeRelaxationData: RealtimeRelaxationData? = null,
    var realtimePleasureData: RealtimePleasureData? = null,
    var realtimeSleepData: RealtimeSleepData? = null,
    var realtimeFlowData: RealtimeFlowData? = null,
    var realtimePressureData: RealtimePressureData? = null,
    var realtimeArousalData: RealtimeArousalData? = null,
    var realtimeCoherenceData: RealtimeCoherenceData? = null
)

/**
 * For a 1000-value batch the tests expect 500 points in leftwave, each a sample minus the batch
 * mean, the dominant band's power above 0.9, and quality 1.0 for a clean sine.
 */
data class RealtimeEEGData(
    var leftwave: ArrayList<Double> = ArrayList(),
    var rightwave: ArrayList<Double> = ArrayList(),
    var alphaPower: Double = 0.0,
    var betaPower: Double = 0.0,
    var thetaPower: Double = 0.0,
    var deltaPower: Double = 0.0,
    var gammaPower: Double = 0.0,
    var quality: Double = 0.0
)

/**
 * eegWave holds one point per input sample, so 510 for a 510-sample batch.
 */
data class RealtimeSCEEGData(
    val eegWave: ArrayList<Double>,
    val alphaPower: Double,
    val betaPower: Double,
    val thetaPower: Double,
    val deltaPower: Double,
    val gammaPower: Double,
    val quality: Double
)

/**
 * Heart rates 70, 80, 90 are expected to give hr 80.0 and hrv 20.0.
 */
data class RealtimeHrData(val hr: Double, val hrv: Double)

/**
 * A 1 Hz pulse at 75 samples per second is expected to give hr 60.0, rr 1000.0 (ms between beats),
 * hrv 0.0 and bcgQuality 1.
 */
data class RealtimePEPRData(
    var bcgWave: ArrayList<Double> = ArrayList(),
    var rwWave: ArrayList<Double> = ArrayList(),
    var bcgQuality: Int = 0,
    var rwQuality: Int = 0,
    var hr: Double = 0.0,
    var hrv: Double = 0.0,
    var rr: Double = 0.0
)

data class RealtimeAttentionData(val attention: Double)

data class RealtimeRelaxationData(val relaxation: Double)

data class RealtimePleasureData(val pleasure: Double)

data class RealtimeFlowData(val flow: Double, val flowTips: Double)

/**
 * Single-channel batches dominated by delta, theta and alpha are expected to give sleepStage 2, 1
 * and 0, each with updateFlag true.
 */
data class RealtimeSleepData(
    val sleepDegree: Double,
    val sleepState: Double,
    val sleepSpindle: Double = 0.0,
    val updateFlag: Boolean = false,
    val sleepStage: Int = 0
)

data class RealtimePressureData(val pressure: Double)

data class RealtimeArousalData(val arousal: Double)

data class RealtimeCoherenceData(val coherence: Double)
