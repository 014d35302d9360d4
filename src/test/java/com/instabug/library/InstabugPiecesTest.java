/*
 * Robolectric tests, with native graphics, for several pieces of the library: session replay
 * settings read from server JSON and local switches, the screenshot compressor that takes its
 * quality from those settings, and the start and end actions of rating dialog detection. clear
 * runs before each test and empties the stored core prefs and the recorded non-fatal reports.
 * Values and reports left by one test therefore do not leak into the next. Failures inside these
 * pieces are checked through lastNonFatal, which reads the newest report.
 */
package com.instabug.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.instabug.library.diagnostics.IBGDiagnostics;
import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.sessionV3.ratingDialogDetection.KeyboardDetectionStartAction;
import com.instabug.library.sessionV3.ratingDialogDetection.RatingDetectionEndAction;
import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogDetector;
import com.instabug.library.sessionreplay.bitmap.DefaultBitmapCompressor;
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigsImpl;
import com.instabug.library.util.DeviceStateProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstabugPiecesTest {

    @Before
    public void clear() {
        CoreServiceLocator.INSTANCE.clearCorePrefs();
        IBGDiagnostics.getNonFatals().clear();
    }

    /**
     * Returns the message of the newest report; on an empty list get(-1) throws, so it is only
     * called after a failure was expected.
     */
    private static String lastNonFatal() {
        List<IBGDiagnostics.NonFatal> reports = IBGDiagnostics.getNonFatals();
        return reports.get(reports.size() - 1).getMessage();
    }

    @Test
    public void sessionReplayConfigsFollowTheServerJsonAndTheLocalSwitches() {
        SessionReplayConfigsImpl configs = new SessionReplayConfigsImpl();
        // Only the network limit is given: NETWORK_LOG reads 2000, IBG_LOG keeps its default of
        // 500 and an unknown log type is unlimited at Integer.MAX_VALUE.
        configs.updateFromJson("{\"network_log_char_limit\":2000}");
        assertEquals(2000, configs.getLogLimit("NETWORK_LOG"));
        assertEquals(500, configs.getLogLimit("IBG_LOG"));
        assertEquals(Integer.MAX_VALUE, configs.getLogLimit("OTHER"));
        assertFalse(configs.isSrActive());

        // With a session_replay block present, the NETWORK_LOG limit reads 10240 rather than the
        // 2000 set before. The sampling rate, absent from this JSON, reads 30.
        configs.updateFromJson("{\"session_replay\":{\"enabled\":true,\"screenshots_compression\":0.5,\"max_logs\":100,\"network\":false}}");
        assertTrue(configs.isSrActive());
        assertEquals(0.5f, configs.getScreenshotsCompressionQuality(), 0);
        assertEquals(100, configs.getMaxLogs());
        assertEquals(30, configs.getSamplingRate());
        assertEquals(10240, configs.getLogLimit("NETWORK_LOG"));
        assertFalse(configs.isNetworkLogsActive());
        assertTrue(configs.isIbgLogsActive());
        configs.setIbgLogsEnabled(false);
        assertFalse(configs.isIbgLogsActive());

        // Without a session_replay block the stored values stay.
        configs.updateFromJson("{}");
        assertTrue(configs.getSrAvailable());

        // Key 4 with value 1 enables repro steps without screenshots; value 2 adds screenshots,
        // and a change under key 1 leaves them as they are.
        configs.handle(Collections.singletonMap(4, 1));
        assertTrue(configs.isReproStepsEnabled());
        assertFalse(configs.isReproScreenshotsEnabled());
        configs.handle(Collections.singletonMap(4, 2));
        assertTrue(configs.isReproScreenshotsEnabled());
        configs.handle(Collections.singletonMap(1, 0));
        assertTrue(configs.isReproScreenshotsEnabled());
        // Turning session replay off locally also turns repro steps off.
        configs.setSrEnabled(false);
        assertFalse(configs.isReproStepsEnabled());

        // Malformed JSON is reported as a non-fatal and the previously stored values, such as max
        // logs of 100, remain.
        configs.updateFromJson("{not json");
        assertTrue(lastNonFatal().startsWith("Something Went Wrong While Handling Session Replay Configurations Change"));
        assertEquals(100, configs.getMaxLogs());
    }

    @Test
    public void screenshotsAreCompressedAtTheConfiguredQualityAndFailuresReported() {
        SessionReplayConfigsImpl configs = new SessionReplayConfigsImpl();
        // An empty session_replay block leaves the compression quality at its default.
        configs.updateFromJson("{\"session_replay\":{}}");
        DefaultBitmapCompressor compressor = new DefaultBitmapCompressor(configs, Bitmap.CompressFormat.JPEG);
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        compressor.compress(bitmap, compressed);
        ByteArrayOutputStream atQuality25 = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, atQuality25);
        // Equal bytes show the compressor used JPEG quality 25 for that default.
        assertArrayEquals(atQuality25.toByteArray(), compressed.toByteArray());
        assertTrue(IBGDiagnostics.getNonFatals().isEmpty());

        // Compressing a recycled bitmap writes nothing and is reported instead of thrown.
        bitmap.recycle();
        ByteArrayOutputStream nothing = new ByteArrayOutputStream();
        compressor.compress(bitmap, nothing);
        assertEquals(0, nothing.size());
        assertEquals("Screenshot is not saved correctly", lastNonFatal());
    }

    @Test
    public void keyboardDetectionStartsOnlyFromApi30() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runnable::run executes detector work on the calling thread, so results are visible right
        // after invoke.
        RatingDialogDetector detector = new RatingDialogDetector(Runnable::run);
        try (MockedStatic<DeviceStateProvider> device = mockStatic(DeviceStateProvider.class)) {
            // At OS version 29 the start action records no activity.
            device.when(DeviceStateProvider::getOSVersion).thenReturn(29);
            new KeyboardDetectionStartAction(detector, activity).invoke();
        }
        assertNull(detector.getKeyboardDurationDetector().getActivity());
        // Outside the static mock the real provider answers and the action records the activity.
        new KeyboardDetectionStartAction(detector, activity).invoke();
        assertSame(activity, detector.getKeyboardDurationDetector().getActivity());
    }

    @Test
    public void detectionEndIsQueuedOnTheDetectorsExecutorAndAFailureSkipsTheReset() {
        List<Runnable> queued = new ArrayList<>();
        // queued::add holds each task until the test runs it, which exposes what runs on the
        // detector's executor.
        RatingDialogDetector detector = new RatingDialogDetector(queued::add);

        new RatingDetectionEndAction(detector, 100, 200).invoke();
        // Nothing is recorded until the queued task runs.
        assertTrue(detector.getDetections().isEmpty());
        queued.remove(0).run();
        assertEquals(Collections.singletonList(true), detector.getDetections());
        // A successful end records true and resets the start time to null.
        assertNull(detector.getStartTime());

        // The end with 300 and 250 fails once run: the failure becomes a non-fatal and the start
        // time stays at 300 because the reset is skipped.
        new RatingDetectionEndAction(detector, 300, 250).invoke();
        queued.remove(0).run();
        assertTrue(lastNonFatal().startsWith("Error while ending RatingDialogDetection"));
        assertEquals(Long.valueOf(300), detector.getStartTime());
    }
}
