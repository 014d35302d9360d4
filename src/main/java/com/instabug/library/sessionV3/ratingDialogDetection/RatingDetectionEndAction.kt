/*
 * Ends one rating-dialog detection when invoked as a callback, handing the work to the detector's
 * executor so the invoking thread only enqueues it. The queued job applies the captured time
 * window, evaluates, then resets.
 */
package com.instabug.library.sessionV3.ratingDialogDetection

import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage

internal class RatingDetectionEndAction(
    private val detector: RatingDialogDetector,
    private val startTime: Long,
    private val endTime: Long
) : () -> Unit {

    override fun invoke() {
        detector.getExecutor().execute {
            endDetection(detector, startTime, endTime)
        }
    }

    companion object {
        private fun endDetection(detector: RatingDialogDetector, startTime: Long, endTime: Long) {
            // Start and end are set before evaluateDetection runs; if any step throws, the later
            // steps, including resetDetection, are skipped.
            runCatching {
                detector.setStartTime(startTime)
                detector.setEndTime(endTime)
                detector.evaluateDetection()
                detector.resetDetection()
            }.onFailure {
                val errMsg = "Error while ending RatingDialogDetection ".constructErrorMessage(it)
                InstabugCore.reportError(it, errMsg)
                InstabugSDKLogger.e("IBG-Core", errMsg, it)
            }
        }
    }
}
