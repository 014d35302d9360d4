// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): detects a rating dialog in a window of time: it keeps the window and how
// long the keyboard was shown during it, and a window in which the keyboard never showed counts as
// a detection.
package com.instabug.library.sessionV3.ratingDialogDetection

import android.app.Activity
import android.os.SystemClock
import android.view.WindowInsets
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class KeyboardDurationDetector {
    private var shownAt: Long? = null
    var keyboardDuration = 0L
        private set
    var activity: Activity? = null
        private set

    fun startDetection(activity: Activity) {
        this.activity = activity
        val decorView = activity.window.decorView
        decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val shown = decorView.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) == true
            val now = SystemClock.elapsedRealtime()
            val since = shownAt
            if (shown && since == null) {
                shownAt = now
            } else if (!shown && since != null) {
                keyboardDuration += now - since
                shownAt = null
            }
        }
    }

    fun reset() {
        shownAt = null
        keyboardDuration = 0
    }
}

class RatingDialogDetector(private val executor: Executor = Executors.newSingleThreadExecutor()) {
    private val keyboardDurationDetector = KeyboardDurationDetector()
    private var windowStart: Long? = null
    private var windowEnd: Long? = null
    val detections = mutableListOf<Boolean>()

    fun getKeyboardDurationDetector(): KeyboardDurationDetector = keyboardDurationDetector

    fun getExecutor(): Executor = executor

    fun setStartTime(startTime: Long) {
        windowStart = startTime
    }

    fun setEndTime(endTime: Long) {
        windowEnd = endTime
    }

    fun getStartTime(): Long? = windowStart

    fun evaluateDetection() {
        val start = checkNotNull(windowStart) { "No start time" }
        val end = checkNotNull(windowEnd) { "No end time" }
        require(end >= start) { "End time $end is before start time $start" }
        detections.add(keyboardDurationDetector.keyboardDuration == 0L)
    }

    fun resetDetection() {
        windowStart = null
        windowEnd = null
        keyboardDurationDetector.reset()
    }
}
