/*
 * Runnable that has the shared tracker capture metrics for one OkHttp call, then record a span
 * with the fixed value 9.
 */
package network.latency

import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.library.diagnostics.IBGDiagnostics
import okhttp3.Call

internal class CaptureSpanNineTask(private val tracker: NetworkSpanTracker, private val call: Call, private val metricCapture: EventTimeMetricCapture?): Runnable {
    override fun run() {
        try {
            tracker.captureMetrics(call, metricCapture)
            // Skipped if captureMetrics throws.
            tracker.recordSpan(call, 9, metricCapture)
        }catch (th: Throwable) {
            // Failures are reported, not rethrown.
            IBGDiagnostics.reportNonFatal(th, "Error occurred while capturing network latency spans: ${th.message}")
        }
    }
}
