/*
 * Runs the Kaltura player component end to end on Robolectric. Each test launches MainActivity and
 * builds the module and view manager through RbfaPackage over a ReactBridge. It then sets props
 * the way React Native would and checks the player state, the controls inside the player view and
 * the events JS receives. Entries are put into the player's static MEDIA_ENTRIES table before each
 * launch, and static module fields are cleared afterwards so that no test sees another's state.
 */
package be.calvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import be.calvivio.kaltura.FullscreenDialogFragment;
import be.calvivio.kaltura.KalturaModule;
import be.calvivio.kaltura.KalturaView;
import be.calvivio.kaltura.KalturaViewManager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.playkit.plugins.ima.IMAConfig;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsConfig;
import com.kaltura.tvplayer.KalturaOvpPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KalturaTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Collects the events sent to JS by name; events(name) gives them in the order the tests read
     * them, newest last.
     */
    private ReactBridge bridge;
    private KalturaModule module;
    private KalturaView view;
    private KalturaOvpPlayer player;

    @Before
    public void launch() {
        // A 600_000 ms VOD entry with English and Dutch text tracks; the seek bar maximum and the
        // subtitle rows later come from this entry.
        KalturaOvpPlayer.MEDIA_ENTRIES.put("1_vod", new PKMediaEntry().setId("1_vod").setMediaType(PKMediaEntry.MediaEntryType.Vod)
                .setDuration(600_000).setTextTracks(Arrays.asList(new TextTrack("en", "en", "English"), new TextTrack("nl", "nl", "Nederlands"))));
        // A live entry, used by the test that checks the seek controls are hidden.
        KalturaOvpPlayer.MEDIA_ENTRIES.put("1_live", new PKMediaEntry().setId("1_live").setMediaType(PKMediaEntry.MediaEntryType.Live).setDuration(60_000));
        // setup() takes the activity through create, start and resume with a visible window, so
        // the views can be laid out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = new ReactBridge(activity);
    }

    @After
    public void close() {
        bridge.close();
        // Both fields are static, so a value left by one test would leak into the next; resetting
        // them keeps the tests independent.
        KalturaModule.instance = null;
        KalturaModule.language = null;
    }

    /** Creates the module and a laid-out view as RbfaPackage and React Native would. */
    private void createView(Object... props) {
        // get(0) relies on KalturaModule being the first native module and KalturaViewManager the
        // first view manager that RbfaPackage returns; reordering those lists breaks the casts.
        module = (KalturaModule) new RbfaPackage().createNativeModules(bridge.context).get(0);
        KalturaViewManager manager = (KalturaViewManager) new RbfaPackage().createViewManagers(bridge.context).get(0);
        view = manager.createView(7, bridge.themed(activity), null, null, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(320, 180));
        // JavaOnlyMap.of takes alternating key and value arguments, so the props must come in
        // pairs.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
        player = view.getKalturaPlayer();
        // Runs work posted by prop handling and player start-up before the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean lastBoolean(String event, String key) {
        List<WritableMap> events = bridge.events(event);
        // Returns the newest event of that name; with none sent, get(-1) throws.
        return events.get(events.size() - 1).getBoolean(key);
    }

    private <T extends View> T control(int id) {
        // Controls are looked up inside the player view, not the React view, so lookups keep
        // working after the player view moves to fullscreen or picture in picture.
        return player.getPlayerView().findViewById(id);
    }

    @Test
    public void configLoadsTheEntryWithAnalyticsAndAdsAndPlayerEventsReachJs() {
        // Cleared so the module built on the next line starts fresh; the ad language it sets is
        // what the IMA config must carry.
        KalturaModule.instance = null;
        new KalturaModule(bridge.context).setAdLanguage("nl");
        createView("isFocused", true, "config", JavaOnlyMap.of("entryId", "1_vod", "adTagUrl", "https://ads.example/vast"));

        KavaAnalyticsConfig analytics = (KavaAnalyticsConfig) player.getPluginConfigs().getPluginConfig("kava");
        // The partner id is the string resource parsed as an int, so the resource must stay
        // numeric.
        assertEquals(Integer.parseInt(activity.getString(R.string.kaltura_partner_id)), analytics.partnerId);
        assertEquals("1_vod", analytics.entryId);
        assertEquals("1.0", analytics.applicationVersion);
        IMAConfig ads = (IMAConfig) player.getPluginConfigs().getPluginConfig("IMA");
        assertEquals("https://ads.example/vast", ads.getAdTagUrl());
        assertEquals("4.28.2", ads.getPlayerVersion());
        assertEquals("nl", ads.getLanguage());

        // Exactly one ad-loaded and one can-play event; emitting either twice on load fails these
        // counts.
        assertEquals(1, bridge.events("onAdLoadedEvent").size());
        assertEquals(1, bridge.events("onCanPlayEvent").size());
        assertTrue(lastBoolean("onIsPlayingChangeEvent", "isPlaying"));
        assertFalse(lastBoolean("onVideoBufferingChangeEvent", "buffering"));
        player.seekTo(5_000);
        List<WritableMap> buffering = bridge.events("onVideoBufferingChangeEvent");
        // size() - 2 is the event before the newest: a seek must report buffering true followed by
        // at least one more buffering event.
        assertTrue(buffering.get(buffering.size() - 2).getBoolean("buffering"));

        // A fresh manager instance acts on the same view, so prop handling must work from the
        // view's own state and not from the manager object.
        KalturaViewManager manager = new KalturaViewManager();
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("isPlaying", false, "isMuted", true)));
        assertFalse(player.isPlaying());
        // isPlaying false also clears shouldPlayOnReady, so content that resumes after an ad stays
        // paused.
        assertFalse(view.getKalturaAdManager().shouldPlayOnReady);
        assertFalse(lastBoolean("onIsPlayingChangeEvent", "isPlaying"));
        assertTrue(lastBoolean("onIsMutedChangeEvent", "isMuted"));
        // Muting sets the volume to exactly 0; the delta of 0 demands an exact match.
        assertEquals(0f, player.getVolume(), 0);
        // The same prop again changes nothing.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("isPlaying", false)));
        // The count is still 2, from the play at start-up and the pause above, so an unchanged
        // value must not emit again.
        assertEquals(2, bridge.events("onIsPlayingChangeEvent").size());
        // Removed props arrive as null and reset to their defaults.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("isPlaying", null, "isMuted", null)));
        // The player stays paused, so an absent isPlaying means not playing, while an absent
        // isMuted brings the volume back to 1.
        assertFalse(player.isPlaying());
        assertEquals(1f, player.getVolume(), 0);

        manager.onDropViewInstance(view);
        // Dropping the view sends exactly one destroy event.
        assertEquals(1, bridge.events("onDestroyEvent").size());
    }

    @Test
    public void withoutAnAdTagImaIsResetAndAnUnfocusedTapForFullscreenViewLoadsMutedAndPaused() {
        // An explicit null adTagUrl must leave IMA without a tag URL, and so no ad loads.
        createView("tapForFullscreen", true, "isFocused", false, "config", JavaOnlyMap.of("entryId", "1_vod", "adTagUrl", null));

        assertNull(((IMAConfig) player.getPluginConfigs().getPluginConfig("IMA")).getAdTagUrl());
        assertTrue(bridge.events("onAdLoadedEvent").isEmpty());
        // With tapForFullscreen on and isFocused off, the player starts muted and not playing.
        assertTrue(lastBoolean("onIsMutedChangeEvent", "isMuted"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void emptyOrUnknownEntryAndFatalPlayerErrorsReachJsAsErrors() {
        createView("config", JavaOnlyMap.of("entryId", ""));
        // An empty entry id is reported as an error at once.
        assertTrue(lastBoolean("onVideoErrorEvent", "error"));
        player.prepare();
        // Preparing the failed entry counts as a second error, and a new config with an unknown id
        // as the third.
        assertEquals(2, bridge.events("onVideoErrorEvent").size());
        new KalturaViewManager().updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("config", JavaOnlyMap.of("entryId", "0_unknown"))));
        assertEquals(3, bridge.events("onVideoErrorEvent").size());
    }

    @Test
    public void controlsPlayPauseMuteSkipAndSeek() {
        createView("isFocused", true, "config", JavaOnlyMap.of("entryId", "1_vod"));
        Button playPause = control(R.id.video_play_pause);
        SeekBar seekBar = control(R.id.video_seekbar);
        // The seek bar's listener is taken from its shadow, so drags and progress can be simulated
        // without touch events.
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();

        // The player is already playing because isFocused is true, so this first click pauses it.
        playPause.performClick();
        assertFalse(player.isPlaying());
        // A drag while paused leaves the video paused.
        seeking.onStartTrackingTouch(seekBar);
        // Ending a drag must not resume a video that was paused before the drag began.
        seeking.onStopTrackingTouch(seekBar);
        assertFalse(player.isPlaying());
        // While paused, the button must show exactly this character.
        assertEquals("\uea5b", playPause.getText().toString());
        playPause.performClick();
        assertTrue(player.isPlaying());

        // Forward moves the position from 0 to 30_000 ms, and backward brings it back to 0.
        control(R.id.video_button_forwards).performClick();
        assertEquals(30_000, player.getCurrentPosition());
        control(R.id.video_button_backwards).performClick();
        assertEquals(0, player.getCurrentPosition());

        // The seek bar range is the entry duration in ms, 600_000.
        assertEquals(600_000, seekBar.getMax());
        // A move by the user seeks to the exact progress, 90_000 ms, and the time text reads
        // 01:30.
        seeking.onProgressChanged(seekBar, 90_000, true);
        assertEquals(90_000, player.getCurrentPosition());
        assertEquals("01:30", ((TextView) control(R.id.video_timestamp)).getText().toString());
        seeking.onProgressChanged(seekBar, 90_900, true);
        // A user move to 90_900 leaves the position at 90_000, so moves within the same second are
        // not applied.
        assertEquals(90_000, player.getCurrentPosition());
        seeking.onProgressChanged(seekBar, 3_725_000, false);
        // Progress that is not from the user still updates the text. 3_725_000 ms is 1 h 2 min 5
        // s, so the hour form 01:02:05 is used.
        assertEquals("01:02:05", ((TextView) control(R.id.video_timestamp)).getText().toString());
        seeking.onProgressChanged(seekBar, 3_600_000, false);
        // Exactly 3_600_000 ms already uses the hour form, while 3_599_000 ms (59 min 59 s) stays
        // as minutes and seconds.
        assertEquals("01:00:00", ((TextView) control(R.id.video_timestamp)).getText().toString());
        seeking.onProgressChanged(seekBar, 3_599_000, false);
        assertEquals("59:59", ((TextView) control(R.id.video_timestamp)).getText().toString());
        seeking.onProgressChanged(seekBar, 46_800_000, false);
        // 46_800_000 ms is 13 h, shown with two-digit hours.
        assertEquals("13:00:00", ((TextView) control(R.id.video_timestamp)).getText().toString());

        // After the end, play starts again from the beginning.
        player.seekTo(600_000);
        assertEquals("\uea5b", playPause.getText().toString());
        playPause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        // Mute zeroes the volume and also reports isMuted true to JS.
        control(R.id.video_mute_unmute).performClick();
        assertEquals(0f, player.getVolume(), 0);
        assertTrue(lastBoolean("onIsMutedChangeEvent", "isMuted"));
    }

    @Test
    public void liveEntryHidesTheSeekControls() {
        createView("config", JavaOnlyMap.of("entryId", "1_live"));
        // A live entry shows the live button and removes the seek bar and forward button from
        // layout. The timestamp stays INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.VISIBLE, control(R.id.video_live_button).getVisibility());
        assertEquals(View.GONE, control(R.id.video_seekbar).getVisibility());
        assertEquals(View.GONE, control(R.id.video_button_forwards).getVisibility());
        assertEquals(View.INVISIBLE, control(R.id.video_timestamp).getVisibility());
    }

    @Test
    public void subtitleListDefaultsToTheAdLanguageAndATapChangesTheTrack() {
        // An upper-case NL still selects the nl track, so the language is matched without regard
        // to case.
        KalturaModule.language = "NL";
        createView("config", JavaOnlyMap.of("entryId", "1_vod"));
        assertEquals("nl", player.getSelectedTrackId());

        control(R.id.toggle_subtitles_list_button).performClick();
        LinearLayout list = control(R.id.video_subtitles_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three rows: the two text tracks at indexes 1 and 2, in entry order, plus one row at
        // index 0.
        assertEquals(3, list.getChildCount());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.video_subtitle_item_checkmark).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.video_subtitle_item_checkmark).getVisibility());

        // Tapping a row selects its track and moves the checkmark to that row.
        list.getChildAt(1).performClick();
        assertEquals("en", player.getSelectedTrackId());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.video_subtitle_item_checkmark).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.video_subtitle_item_checkmark).getVisibility());

        control(R.id.toggle_subtitles_list_button).performClick();
        // Closing hides the list and leaves only its first child.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void fullscreenMovesThePlayerIntoALandscapeDialogAndBackReturnsIt() {
        createView("config", JavaOnlyMap.of("entryId", "1_vod"));
        control(R.id.video_fullscreen).performClick();
        // Gives the fragment transaction and the turn to landscape 300 ms to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        FullscreenDialogFragment fullscreen = null;
        // The fragment is found by type among those the support fragment manager holds.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FullscreenDialogFragment) {
                fullscreen = (FullscreenDialogFragment) fragment;
            }
        }
        assertNotNull(fullscreen);
        // The player view is moved into the fragment's root layout.
        assertSame(fullscreen.getView(), player.getPlayerView().getParent());
        // The landscape turn leaves the fragment view rotated by 90 degrees.
        assertEquals(90f, fullscreen.getView().getRotation(), 0);

        // Back is handled by the fullscreen fragment, which hands the player view back to the
        // React view.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(view, player.getPlayerView().getParent());
        // Leaving fullscreen restores this exact character on the fullscreen button.
        assertEquals("\uea56", ((Button) control(R.id.video_fullscreen)).getText().toString());
        assertFalse(view.getKalturaControls().isFullscreen());
        // The next Back goes where it went before fullscreen.
        activity.onBackPressed();
        // The second Back finishes the activity, so nothing from fullscreen may still capture Back
        // once it has closed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsShowOnATapAndHideAfterFiveSeconds() throws InterruptedException {
        createView("config", JavaOnlyMap.of("entryId", "1_vod"));
        ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = 290;
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View controls = control(R.id.video_controls_parent);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A touch at 5,5 in the player view shows the controls.
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // A tap on the time text in the bottom bar leaves them.
        int[] at = new int[2];
        control(R.id.video_timestamp).getLocationOnScreen(at);
        // The tap is dispatched from the decor view at the timestamp's screen position plus 2 px,
        // so it reaches the bottom bar by normal hit testing.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Waits 5_300 ms of real time, past the five-second hide delay, then idles so the pending
        // hide runs.
        Thread.sleep(5_300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, controls.getVisibility());
    }

    @Test
    public void leavingWhilePlayingEntersPictureInPictureWhosePlayPauseActionsArriveAsBroadcasts() {
        createView("isFocused", true, "allowPictureInPicture", true, "config", JavaOnlyMap.of("entryId", "1_vod"));
        // The playing player reports its playhead, which makes its view the active one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of playback the seek bar reads 500, one unit per ms.
        assertEquals(500, ((SeekBar) control(R.id.video_seekbar)).getProgress());
        assertSame(view, module.getActiveKalturaView());

        // Pausing the activity while playing, with allowPictureInPicture true, enters picture in
        // picture.
        controller.pause();
        assertTrue(activity.isInPictureInPictureMode());
        // The mode change is called by hand; it must put the player view in place of the React
        // root as the content's first child.
        activity.onPictureInPictureModeChanged(true);
        assertSame(player.getPlayerView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        // Window actions arrive as PIP_CONTROLS broadcasts whose action extra is pause or play;
        // idling lets the receiver run.
        activity.sendBroadcast(new Intent(MainActivity.PIP_CONTROLS).putExtra("action", "pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        activity.sendBroadcast(new Intent(MainActivity.PIP_CONTROLS).putExtra("action", "play"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // The window was closed: the React root comes back and playback stops.
        controller.stop();
        activity.onPictureInPictureModeChanged(false);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof com.facebook.react.ReactRootView);
        // The player view goes back into the React view.
        assertSame(view, player.getPlayerView().getParent());
        assertFalse(player.isPlaying());
    }

    @Test
    public void castSessionMovesPlaybackToTheReceiverAndBack() {
        CastContext castContext = mock(CastContext.class);
        SessionManager sessions = mock(SessionManager.class);
        CastSession session = mock(CastSession.class);
        RemoteMediaClient remote = mock(RemoteMediaClient.class);
        when(castContext.getSessionManager()).thenReturn(sessions);
        when(sessions.getCurrentCastSession()).thenReturn(session);
        when(session.getRemoteMediaClient()).thenReturn(remote);
        // CastContext.getSharedInstance is mocked only while the view is created, so the session
        // listener must be registered during creation.
        try (MockedStatic<CastContext> cast = mockStatic(CastContext.class)) {
            cast.when(CastContext::getSharedInstance).thenReturn(castContext);
            createView("isFocused", true, "config", JavaOnlyMap.of("entryId", "1_vod"));
        }
        @SuppressWarnings("unchecked")
        ArgumentCaptor<SessionManagerListener<CastSession>> listener = ArgumentCaptor.forClass(SessionManagerListener.class);
        // Captures the listener registered for CastSession so the test can call the session
        // callbacks directly.
        verify(sessions).addSessionManagerListener(listener.capture(), eq(CastSession.class));
        // A session that ends before any player has reported is left alone.
        listener.getValue().onSessionEnding(session);
        // 42 s of local playback, which becomes the receiver's start time below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));

        listener.getValue().onSessionStarted(session, "session");
        listener.getValue().onSessionResumed(session, false);
        // Starting and resuming a session pauses the local player, shows the cast overlay and
        // hides play/pause.
        assertFalse(player.isPlaying());
        assertTrue(view.isCasting());
        assertEquals(View.VISIBLE, control(R.id.video_cast_overlay).getVisibility());
        assertEquals(View.GONE, control(R.id.video_play_pause).getVisibility());
        ArgumentCaptor<MediaLoadRequestData> request = ArgumentCaptor.forClass(MediaLoadRequestData.class);
        // times(1) means that starting and then resuming the session loads the media on the
        // receiver only once.
        verify(remote, times(1)).load(request.capture());
        assertEquals("1_vod", request.getValue().getMediaInfo().getContentId());
        // A VOD entry is sent as a buffered stream, with the entry id as its content id.
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, request.getValue().getMediaInfo().getStreamType());
        assertEquals(42_000, request.getValue().getCurrentTime());

        when(remote.getApproximateStreamPosition()).thenReturn(90_000L);
        listener.getValue().onSessionEnding(session);
        listener.getValue().onSessionEnded(session, 0);
        // When the session ends, the local player seeks to the receiver's approximate position of
        // 90_000 ms.
        assertEquals(90_000, player.getCurrentPosition());
        assertFalse(view.isCasting());
        assertEquals(View.GONE, control(R.id.video_cast_overlay).getVisibility());
    }
}
