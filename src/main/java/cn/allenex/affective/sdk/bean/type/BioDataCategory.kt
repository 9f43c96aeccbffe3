package cn.allenex.affective.sdk.bean.type

/**
 * Biosignal analyses a licence can list under bio_data_analysis; value is the word it lists.
 */
enum class BioDataCategory(val value: String) {
    EEG("eeg"),
    HR("hr"),
    PEPR("pepr"),
    SCEEG("sceeg")
}
