package cn.allenex.affective.sdk.api

interface IConnectionServiceListener {
    /**
     * A new connection was made and got this sessionId.
     */
    fun connectionSuccess(sessionId: String)

    /**
     * The service was connected already; sessionId is the existing one.
     */
    fun hasConnected(sessionId: String)
}
