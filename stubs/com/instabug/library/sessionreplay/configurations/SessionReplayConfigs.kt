// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): what session replay is configured with.
package com.instabug.library.sessionreplay.configurations

interface SessionReplayConfigs : ScreenshotConfigs {
    val srAvailable: Boolean
    val srSyncInterval: Int
    val networkLogsAvailable: Boolean
    val ibgLogsAvailable: Boolean
    val userStepsAvailable: Boolean
    val maxSDKSize: Float
    val maxLogs: Int
    val samplingRate: Int
    val maxSessionSize: Float
    val maxScreenshotsSizePerSession: Float
    var lastSyncTime: Long

    fun setReproScreenshotsEnabled(enabled: Boolean)
    fun setReproStepsEnabled(enabled: Boolean)
    fun isNetworkLogsActive(): Boolean
    fun setSrEnabled(enabled: Boolean)
    fun setNetworkLogsEnabled(enabled: Boolean)
    fun isSrActive(): Boolean
    fun isIbgLogsActive(): Boolean
    fun isUserStepsActive(): Boolean
    fun setUserStepsEnabled(enabled: Boolean)
    fun setIbgLogsEnabled(enabled: Boolean)
    fun isReproStepsEnabled(): Boolean
    fun isReproScreenshotsEnabled(): Boolean
    fun handle(modesMap: Map<Int, Int>)
    fun getReproProxyAuthId(): Int
    fun updateFromJson(newConfig: String)
    fun getLogLimit(logType: String): Int
}
