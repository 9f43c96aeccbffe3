package cn.allenex.ble.api.bean

/**
 * The kinds of data a device hands to the analysis service.
 */
enum class MeditateDataType {
    EEG,
    SCEEG,
    PEPR,
    HeartRate,
    SleepPosture,
    Temperature,
    RR
}
