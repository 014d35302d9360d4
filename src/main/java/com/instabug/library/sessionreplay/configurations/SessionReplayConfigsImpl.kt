/*
 * Holds session replay settings, mixing values persisted through core preferences with in-memory
 * switches kept by this instance. Persisted fields with private setters are written only through
 * updateFromJson, which reads log character limits from the root JSON object and everything else
 * from its session_replay object. Each isXActive check needs both the persisted availability and
 * the local enabled flag to be true. Local flags are plain fields that start as true, so a new
 * instance does not keep earlier setter calls.
 */
package com.instabug.library.sessionreplay.configurations

import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.sessionreplay.SessionReplayPrefKeys
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

internal class SessionReplayConfigsImpl : SessionReplayConfigs {
    /**
     * Reads and writes go through the core preference keyed by IS_SR_AVAILABLE, so the value
     * outlives this instance.
     */
    override var srAvailable: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.IS_SR_AVAILABLE)
        private set
    /**
     * In-memory switch set by setSrEnabled; isSrActive needs both it and srAvailable to be true.
     */
    private var srSyncEnabled = true
    override var srSyncInterval: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.SR_SYNC_INTERVAL)
        private set
    override var networkLogsAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.NETWORK_LOGS_AVAILABLE
    )
        private set
    private var networkLogsEnabled = true
    var networkLogLimit: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.NETWORK_LOG_LIMIT)
        private set
    override var ibgLogsAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.INSTABUG_LOGS_AVAILABLE
    )
        private set
    private var ibgLogsEnabled = true
    var ibgLogsLimit: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.INSTABUG_LOGS_LIMIT)
        private set
    override var userStepsAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.USER_STEPS_AVAILABLE
    )
        private set
    private var userStepsEnabled = true
    var screenshotsEnabled: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.SCREEN_SHOTS_AVAILABLE)
        private set
    override var screenshotsCompressionQuality: Float by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.SCREENSHOTS_COMPRESSION
    )
        private set
    override var maxSDKSize: Float by CoreServiceLocator.corePref(SessionReplayPrefKeys.MAX_SDK_SIZE)
        private set
    override var maxLogs: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.MAX_LOGS)
        private set
    override var samplingRate: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.SAMPLING_RATE)
        private set
    override var maxSessionSize: Float by CoreServiceLocator.corePref(SessionReplayPrefKeys.MAX_SESSION_SIZE)
        private set
    override var maxScreenshotsSizePerSession: Float by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.MAX_SCREENSHOTS_SIZE_PER_SESSION
    )
        private set
    /**
     * Unlike the other persisted fields, this setter is public, so code outside this class can
     * write the sync time.
     */
    override var lastSyncTime: Long by CoreServiceLocator.corePref(SessionReplayPrefKeys.LAST_SR_SYNC_TIME)

    /**
     * Local repro switches, changed by handle or their setters; both stay true until handle sees a
     * value under key 4.
     */
    private var reproStepsEnabled = true
    private var reproScreenshotsEnabled = true

    override fun setReproScreenshotsEnabled(enabled: Boolean) {
        reproScreenshotsEnabled = enabled
    }

    override fun setReproStepsEnabled(enabled: Boolean) {
        reproStepsEnabled = enabled
    }

    override fun isNetworkLogsActive(): Boolean = networkLogsAvailable && networkLogsEnabled

    override fun setSrEnabled(enabled: Boolean) {
        srSyncEnabled = enabled
    }

    override fun setNetworkLogsEnabled(enabled: Boolean) {
        networkLogsEnabled = enabled
    }

    override fun isSrActive(): Boolean = srSyncEnabled && srAvailable

    override fun isIbgLogsActive(): Boolean = ibgLogsAvailable && ibgLogsEnabled

    override fun isUserStepsActive(): Boolean =
        userStepsAvailable && userStepsEnabled

    override fun setUserStepsEnabled(enabled: Boolean) {
        userStepsEnabled = enabled
    }

    override fun setIbgLogsEnabled(enabled: Boolean) {
        ibgLogsEnabled = enabled
    }

    /**
     * Repro steps also need session replay to be active, so setSrEnabled(false) or a stored
     * srAvailable of false turns them off whatever reproStepsEnabled holds.
     */
    override fun isReproStepsEnabled(): Boolean = reproStepsEnabled && isSrActive()
    /**
     * Screenshots additionally need the persisted screenshotsEnabled, which comes from the
     * session_replay screenshots key.
     */
    override fun isReproScreenshotsEnabled(): Boolean =
        reproScreenshotsEnabled && isSrActive() && screenshotsEnabled

    /**
     * Only key 4 is read: a value of 0 disables both flags, 1 enables steps only, and 2 or more
     * enables both. A missing key leaves both flags unchanged.
     */
    override fun handle(modesMap: Map<Int, Int>) {
        modesMap[4]?.let { modeType ->
            setReproStepsEnabled(modeType > 0)
            setReproScreenshotsEnabled(modeType > 1)
        }
    }

    override fun getReproProxyAuthId(): Int = 3

    /**
     * A string that is not a JSON object throws in the constructor, so no persisted value is
     * touched; the error is reported and logged instead of thrown.
     */
    override fun updateFromJson(newConfig: String) {
        kotlin.runCatching {
            JSONObject(newConfig)
                .parseLogCharLimits()
                .parseSessionReplayConfig()
        }.onFailure { th ->
            "Something Went Wrong While Handling Session Replay Configurations Change"
                .constructErrorMessage(th)
                .also {
                    InstabugCore.reportError(th, it)
                    InstabugSDKLogger.e("IBG-Core", it, th)
                }
        }
    }

    /**
     * Limits come from the character-limit keys parsed by parseLogCharLimits. Matching is
     * case-sensitive, so "ibg_log" falls to the else branch.
     */
    override fun getLogLimit(logType: String): Int = when (logType) {
        "IBG_LOG" -> ibgLogsLimit
        "NETWORK_LOG" -> networkLogLimit
        else -> Int.MAX_VALUE // NO LIMIT
    }

    /**
     * Returns the root object so parsing can chain; missing keys store the defaults 10240 and 500,
     * overwriting earlier stored limits.
     */
    private fun JSONObject.parseLogCharLimits(): JSONObject = apply {
        networkLogLimit = optInt("network_log_char_limit", 10240)
        ibgLogsLimit = optInt("instabug_log_char_limit", 500)
    }

    /**
     * Returns null when session_replay is absent or not an object, leaving those persisted fields
     * as they were. When it is present, each missing key overwrites the stored value with its
     * default; for example, no sync_interval_min stores 360.
     */
    private fun JSONObject.parseSessionReplayConfig(): JSONObject? =
        optJSONObject("session_replay")?.apply {
            srAvailable = optBoolean("enabled", false)
            srSyncInterval = optInt("sync_interval_min", 360)
            networkLogsAvailable = optBoolean("network", true)
            userStepsAvailable = optBoolean("user_steps", true)
            screenshotsEnabled = optBoolean("screenshots", true)
            // Stored as a fraction; DefaultBitmapCompressor multiplies it by 100 and truncates, so
            // the default 0.25 becomes quality 25.
            screenshotsCompressionQuality = optDouble("screenshots_compression", 0.25).toFloat()
            ibgLogsAvailable = optBoolean("instabug_log", true)
            maxSDKSize = optDouble("max_sdk_mb", 50.0).toFloat()
            maxLogs = optInt("max_logs", 500)
            samplingRate = optInt("sampling_rate", 30)
            maxSessionSize = optDouble("max_session_mb", 15.0).toFloat()
            maxScreenshotsSizePerSession = optDouble("max_session_screenshots_mb", 2.0).toFloat()
        }
}
