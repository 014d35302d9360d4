/*
 * Robolectric tests for the network latency tasks, each of which passes one OkHttp call and one
 * EventTimeMetricCapture to a NetworkSpanTracker. The first test runs the fifteen span tasks, the
 * combined metrics-and-spans task and the resolve task against a real tracker and reads the
 * results from its CallRecord. The second uses mocked trackers to check the order of tracker
 * calls, that a thrown exception stops a task's later steps and becomes a non-fatal report, and
 * that resolving does nothing without a resolver.
 */
package network.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.instabug.apm.model.EventTimeMetricCapture;
import com.instabug.library.diagnostics.IBGDiagnostics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class NetworkLatencyTasksTest {
    /**
     * The call is only created, never executed; its URL is what the record later reports.
     */
    private final Call call = new OkHttpClient().newCall(new Request.Builder().url("https://example.com/latency").build());
    private final EventTimeMetricCapture capture = new EventTimeMetricCapture();

    @Test
    public void eachTaskRecordsItsSpanAndMetricsForTheCall() {
        NetworkSpanTracker tracker = new NetworkSpanTracker();
        List<Runnable> spanTasks = Arrays.asList(new CaptureSpanOneTask(tracker, call, capture), new CaptureSpanTwoTask(tracker, call, capture),
                new CaptureSpanThreeTask(tracker, call, capture), new CaptureSpanFourTask(tracker, call, capture),
                new CaptureSpanFiveTask(tracker, call, capture), new CaptureSpanSixTask(tracker, call, capture),
                new CaptureSpanSevenTask(tracker, call, capture), new CaptureSpanEightTask(tracker, call, capture),
                new CaptureSpanNineTask(tracker, call, capture), new CaptureSpanTenTask(tracker, call, capture),
                new CaptureSpanElevenTask(tracker, call, capture), new CaptureSpanTwelveTask(tracker, call, capture),
                new CaptureSpanThirteenTask(tracker, call, capture), new CaptureSpanFourteenTask(tracker, call, capture),
                new CaptureSpanFifteenTask(tracker, call, capture));
        for (Runnable task : spanTasks) {
            task.run();
        }
        new CaptureMetricsAndSpansTask(tracker, call, capture).run();
        new ResolveCallTask(tracker, call).run();

        // recordOf returns everything the tasks stored for this call.
        NetworkSpanTracker.CallRecord record = tracker.recordOf(call);
        // Span numbers 1 to 15 appear once each, in ascending order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), Arrays.asList(record.getSpans().keySet().toArray()));
        // Span 15 keeps the very capture object it was given.
        assertSame(capture, record.getSpans().get(15));
        // Spans 1, 3, 7 and 9 capture metrics first; the combined task records them once more.
        assertEquals(5, record.getMetrics().size());
        assertTrue(record.getSpansCaptured());
        assertEquals("https://example.com/latency", record.getUrl());
        assertTrue(record.getRecorded());
    }

    @Test
    public void stepsRunInOrderAndAFailingStepStopsTheRestAndIsReported() {
        NetworkSpanTracker tracker = mock(NetworkSpanTracker.class);
        // Span seven captures metrics for its capture before recording the span under number 7.
        new CaptureSpanSevenTask(tracker, call, capture).run();
        // With a null capture, the combined task records null metrics before capturing the spans.
        new CaptureMetricsAndSpansTask(tracker, call, null).run();
        InOrder order = inOrder(tracker);
        order.verify(tracker).captureMetrics(call, capture);
        order.verify(tracker).recordSpan(call, 7, capture);
        order.verify(tracker).recordMetrics(call, null);
        order.verify(tracker).captureSpans(call);

        NetworkSpanTracker failing = mock(NetworkSpanTracker.class);
        // captureMetrics now throws, so the task's later steps must not run.
        doThrow(new IllegalStateException("closed")).when(failing).captureMetrics(any(), any());
        new CaptureSpanOneTask(failing, call, capture).run();
        verify(failing, never()).recordSpan(any(), anyInt(), any());
        List<IBGDiagnostics.NonFatal> reports = IBGDiagnostics.getNonFatals();
        // The report message combines a fixed prefix with the exception message.
        assertEquals("Error occurred while capturing network latency spans: closed", reports.get(reports.size() - 1).getMessage());

        // Without a call resolver the call is not recorded.
        new ResolveCallTask(failing, call).run();
        verify(failing, never()).recordCall(any());
    }
}
