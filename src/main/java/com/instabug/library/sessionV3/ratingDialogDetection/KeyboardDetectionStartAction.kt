/*
 * Starts keyboard-duration detection for one activity when invoked as a plain callback, so the
 * caller can schedule it without touching the detector. Detection runs only on Android R and
 * newer, and any failure is reported and logged instead of thrown.
 */
package com.instabug.library.sessionV3.ratingDialogDetection

import android.app.Activity
import android.os.Build
import com.instabug.library.core.InstabugCore
import com.instabug.library.util.DeviceStateProvider
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage

internal class KeyboardDetectionStartAction(
    private val detector: RatingDialogDetector,
    private val activity: Activity
) : () -> Unit {

    override fun invoke() {
        startKeyboardDetection()
    }

    private fun startKeyboardDetection() {
        runCatching {
            // Build.VERSION_CODES.R is API 30, so on API 29 and below the else branch only logs a
            // debug message.
            if (DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R) {
                detector.getKeyboardDurationDetector().startDetection(activity)
            } else {
                InstabugSDKLogger.d("IBG-Core", "Skipping keyboard duration detection")
            }
        }.onFailure {
            val errMsg = "Error while initializing RatingDialogDetection ".constructErrorMessage(it)
            InstabugCore.reportError(it, errMsg)
            InstabugSDKLogger.e("IBG-Core", errMsg, it)
        }
    }
}
