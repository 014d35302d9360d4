/*
 * Runnable that records metrics for one OkHttp call and then captures its spans, both through the
 * shared tracker.
 */
package network.latency

import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.library.diagnostics.IBGDiagnostics
import okhttp3.Call

internal class CaptureMetricsAndSpansTask(private val tracker: NetworkSpanTracker, private val call: Call, private val metricCapture: EventTimeMetricCapture?) : Runnable {
    override fun run() {
        try{
            tracker.recordMetrics(call, metricCapture)
            // Skipped when recordMetrics throws, and the catch below reports either failure
            // without rethrowing it.
            tracker.captureSpans(call)
        }catch (th: Throwable) {
            IBGDiagnostics.reportNonFatal(th, "Error occurred while capturing network latency spans: ${th.message}")
        }
    }
}
