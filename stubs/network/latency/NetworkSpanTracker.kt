// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): records, per OkHttp call, the URL it resolved to, the metrics and the
// spans it is given, whether its spans were captured and whether it was recorded.
package network.latency

import com.instabug.apm.model.EventTimeMetricCapture
import okhttp3.Call
import java.util.concurrent.ConcurrentHashMap

class NetworkSpanTracker {
    class CallRecord {
        var url: String? = null
        val metrics = mutableListOf<EventTimeMetricCapture?>()
        val spans = linkedMapOf<Int, EventTimeMetricCapture?>()
        var spansCaptured = false
        var recorded = false
    }

    inner class CallResolver {
        fun resolve(call: Call) {
            recordOf(call).url = call.request().url.toString()
        }
    }

    private val records = ConcurrentHashMap<Call, CallRecord>()
    val callResolver = CallResolver()

    fun recordOf(call: Call): CallRecord = records.getOrPut(call) { CallRecord() }

    fun captureMetrics(call: Call, metricCapture: EventTimeMetricCapture?) {
        recordOf(call).metrics.add(metricCapture)
    }

    fun recordMetrics(call: Call, metricCapture: EventTimeMetricCapture?) = captureMetrics(call, metricCapture)

    fun recordSpan(call: Call, span: Int, metricCapture: EventTimeMetricCapture?) {
        recordOf(call).spans[span] = metricCapture
    }

    fun captureSpans(call: Call) {
        recordOf(call).spansCaptured = true
    }

    fun recordCall(call: Call) {
        recordOf(call).recorded = true
    }
}
