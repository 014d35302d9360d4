// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): the session replay preferences, with the defaults that
// SessionReplayConfigsImpl.updateFromJson also uses.
package com.instabug.library.sessionreplay

import com.instabug.library.internal.servicelocator.PrefKey

object SessionReplayPrefKeys {
    val IS_SR_AVAILABLE = PrefKey("sr_available", false)
    val SR_SYNC_INTERVAL = PrefKey("sr_sync_interval", 360)
    val NETWORK_LOGS_AVAILABLE = PrefKey("sr_network_logs_available", true)
    val NETWORK_LOG_LIMIT = PrefKey("sr_network_log_limit", 10240)
    val INSTABUG_LOGS_AVAILABLE = PrefKey("sr_ibg_logs_available", true)
    val INSTABUG_LOGS_LIMIT = PrefKey("sr_ibg_logs_limit", 500)
    val USER_STEPS_AVAILABLE = PrefKey("sr_user_steps_available", true)
    val SCREEN_SHOTS_AVAILABLE = PrefKey("sr_screenshots_available", true)
    val SCREENSHOTS_COMPRESSION = PrefKey("sr_screenshots_compression", 0.25f)
    val MAX_SDK_SIZE = PrefKey("sr_max_sdk_size", 50f)
    val MAX_LOGS = PrefKey("sr_max_logs", 500)
    val SAMPLING_RATE = PrefKey("sr_sampling_rate", 30)
    val MAX_SESSION_SIZE = PrefKey("sr_max_session_size", 15f)
    val MAX_SCREENSHOTS_SIZE_PER_SESSION = PrefKey("sr_max_screenshots_size_per_session", 2f)
    val LAST_SR_SYNC_TIME = PrefKey("sr_last_sync_time", 0L)
}
