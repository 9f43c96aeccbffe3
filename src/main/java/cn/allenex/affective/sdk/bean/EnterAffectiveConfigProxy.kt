package cn.allenex.affective.sdk.bean

/**
 * What an app tells the service when it connects. userId is a number written as text; the report
 * carries it as an Int, or 0 when it is missing or not a number.
 */
class EnterAffectiveConfigProxy(var userId: String? = null)
