/*
 * Top of the report tree: Data pairs the affective and bio results, and Version holds the matching
 * per-analysis version strings, both carried by UploadReportEntity.
 */
package cn.allenex.affective.sdk.bean.report

data class Data(val affective: Affective, val biodata: Biodata)

/**
 * The version of each analysis that made the report.
 */
data class Version(val affective: AffectiveVersion, val biodata: BiodataVersion)

data class AffectiveVersion(
    val arousal: String,
    val attention: String,
    val coherence: String,
    val pleasure: String,
    val pressure: String,
    val relaxation: String,
    val sleep: String
)

data class BiodataVersion(val eeg: String, val hr: String, val pepr: String, val sceeg: String)
