/*
 * Runnable that has the shared tracker record a span for one OkHttp call, passing the fixed value
 * 5.
 */
package network.latency

import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.library.diagnostics.IBGDiagnostics
import okhttp3.Call

internal class CaptureSpanFiveTask(private val tracker: NetworkSpanTracker, private val call: Call, private val metricCapture: EventTimeMetricCapture?): Runnable {
    override fun run() {
        try {
            tracker.recordSpan(call, 5, metricCapture)
        }catch (th: Throwable) {
            // Catches every Throwable, Errors included, and reports it without rethrowing.
            IBGDiagnostics.reportNonFatal(th, "Error occurred while capturing network latency spans: ${th.message}")
        }
    }
}
