package cn.allenex.affective.sdk.bean

/**
 * Where the analysis runs.
 */
enum class AffectiveServiceWay {
    AffectiveLocalService
}
