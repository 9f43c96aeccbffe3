package cn.allenex.affective.sdk.bean.report

/**
 * The bio part of a session report: one record per source, each value from one analysed batch.
 */
data class Biodata(
    val sceeg: Sceeg,
    val eeg: Eeg,
    val hr: HrV2,
    val bcg: Any?,
    val pepr: PEPR,
    val tagData: TagData
)

data class Eeg(
    val eegAlphaRec: List<Double>,
    val eegBetaRec: List<Double>,
    val eegDeltaRec: List<Double>,
    val eegGammaRec: List<Double>,
    val eegThetaRec: List<Double>,
    val eegQualityRec: List<Int>
)

data class Sceeg(
    val eegAlphaRec: List<Double>,
    val eegBetaRec: List<Double>,
    val eegThetaRec: List<Double>,
    val eegDeltaRec: List<Double>,
    val eegGammaRec: List<Double>,
    val eegQualityRec: List<Int>
)

data class HrV2(
    val hrAvg: Int,
    val hrMax: Int,
    val hrMin: Int,
    val hrRec: List<Int>,
    val hrvAvg: Double,
    val hrvRec: List<Double>
)

data class PEPR(
    val hrAvg: Int,
    val hrMax: Int,
    val hrMin: Int,
    val hrRec: List<Int>,
    val hrvAvg: Double,
    val hrvRec: List<Double>,
    val rrAvg: Int,
    val rrRec: List<Double>,
    val bcgQualityRec: List<Int>,
    val rwQualityRec: List<Int>
)

/**
 * What the brain tag adds: its heart-rate figures, RR intervals and the side it is worn on.
 */
class TagData {
    var hr_avg: Int = 0
    var hr_max: Int = 0
    var hr_min: Int = 0
    var hr_rec: List<Int> = emptyList()
    var hrv_avg: Double = 0.0
    var hrv_rec: List<Double> = emptyList()
    var rr_avg: Double = 0.0
    var rr_rec: List<Double> = emptyList()
    var tag_position: String = ""
}
