package cn.allenex.affective.sdk.bean.type

/**
 * Affective analyses a licence can list under affective_analysis; value is the word it lists.
 */
enum class PhysiologyDataCategory(val value: String) {
    AROUSAL("arousal"),
    COHERENCE("coherence"),
    PLEASURE("pleasure"),
    PRESSURE("pressure"),
    RELAXATION("relaxation"),
    SLEEP("sleep"),
    ATTENTION("attention"),
    FLOW("flow")
}
