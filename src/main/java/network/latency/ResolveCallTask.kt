/*
 * Runnable that resolves one OkHttp call through the tracker's callResolver and then records the
 * call on the tracker.
 */
package network.latency

import com.instabug.library.diagnostics.IBGDiagnostics
import okhttp3.Call

internal class ResolveCallTask(private val tracker: NetworkSpanTracker, private val call: Call): Runnable{
    override fun run() {
        try {
            tracker.callResolver.resolve(call)
            // Runs only if resolve returned without throwing.
            tracker.recordCall(call)
        } catch (th: Throwable) {
            IBGDiagnostics.reportNonFatal(th, "Error occurred while capturing network latency spans: ${th.message}")
        }
    }
}
