/*
 * Runnable that has the shared tracker capture spans for one OkHttp call, with no metric capture
 * passed.
 */
package network.latency

import com.instabug.library.diagnostics.IBGDiagnostics
import okhttp3.Call

internal class CaptureSpansTask(private val tracker: NetworkSpanTracker, private val call: Call) : Runnable {
    override fun run() {
        try {
            tracker.captureSpans(call)
        } catch (th: Throwable) {
            // Reported and swallowed, not rethrown.
            IBGDiagnostics.reportNonFatal(th, "Error occurred while capturing network latency spans: ${th.message}")
        }
    }
}
