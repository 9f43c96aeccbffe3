package cn.allenex.affective.sdk.bean.report

/**
 * The affective part of a session report: per analysis its average and the record of its
 * realtime values, one value per analysed batch.
 */
data class Affective(
    val arousal: Arousal,
    val attention: Attention,
    val coherence: Coherence,
    val pleasure: Pleasure,
    val pressure: Pressure,
    val relaxation: Relaxation,
    val meditation: Meditation,
    val sleep: Sleep
)

data class Arousal(val arousalAvg: Int, val arousalRec: List<Double>)

data class Attention(val attentionAvg: Double, val attentionRec: List<Double>)

/**
 * coherenceFlagRec holds 1 for each batch counted as coherent, else 0.
 */
data class Coherence(
    val coherenceAvg: Double,
    val coherenceDuration: Int,
    val coherenceFlagRec: List<Int>,
    val coherenceRec: List<Double>
)

data class Pleasure(val pleasureAvg: Double, val pleasureRec: List<Double>)

data class Pressure(val pressureAvg: Double, val pressureRec: List<Double>)

data class Relaxation(val relaxationAvg: Double, val relaxationRec: List<Double>)

/**
 * The flow (meditation) analysis: its record, tips, and the figures of the time spent in flow.
 */
data class Meditation(
    val meditationAvg: Double,
    val meditationRec: List<Double>,
    val meditationTipsRec: List<Int>,
    val meditationPercent: Double,
    val meditationDuration: Int,
    val meditationLatency: Int,
    val meditationCombo: Int,
    val meditationDepth: Double,
    val meditationBackNum: Int,
    val meditationLossNum: Int
)

/**
 * The sleep analysis; filled field by field when the report is built.
 */
class Sleep {
    var sleepCurve: List<Double> = emptyList()
    var sleepPoint: Int = 0
    var sleepLatency: Int = 0
    var awakeDuration: Int = 0
    var lightDuration: Int = 0
    var deepDuration: Int = 0
    var remDuration: Int = 0
    var movementCount: Int = 0
    var arousalCount: Int = 0
    var disturbTolerance: Double = 0.0
    var sleepEegAlphaCurve: List<Double> = emptyList()
    var sleepEegBetaCurve: List<Double> = emptyList()
    var sleepEegThetaCurve: List<Double> = emptyList()
    var sleepEegDeltaCurve: List<Double> = emptyList()
    var sleepEegGammaCurve: List<Double> = emptyList()
    var sleepEegQualityRec: List<Int> = emptyList()
    var sleepArousalRec: List<Int> = emptyList()
    var sleepMovementRec: List<Double> = emptyList()
    var sleepSpindle: Double = 0.0
    var sleepPosition: List<Int> = emptyList()
    var sleepStage: List<Int> = emptyList()
    var temperatureRec: List<Double> = emptyList()
    var sleepMovement: Int = 0
    var temperature: Double = 0.0
    var hrvScore: Double = 0.0
    var score: Double = 0.0
}
