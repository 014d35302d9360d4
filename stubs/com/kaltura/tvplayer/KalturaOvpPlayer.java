// Stand-in for the Kaltura player SDK (not served): a player that keeps its state and fires its
// events to its listeners; a map of entries stands in for the media backend. No media is decoded:
// while playing, the position moves with the main looper's clock.
package com.kaltura.tvplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kaltura.playkit.PKError;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKPluginConfigs;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.PlayerState;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.SubtitleStyleSettings;
import com.kaltura.playkit.plugins.ads.AdEvent;
import com.kaltura.playkit.plugins.ima.IMAConfig;
import com.kaltura.playkit.plugins.ima.IMAPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KalturaOvpPlayer {

    public interface OnEntryLoadListener {
        void onEntryLoadComplete(OVPMediaOptions mediaOptions, PKMediaEntry entry, PKError error);
    }

    /** The entries the media backend serves; it answers any other id with an error. */
    public static final Map<String, PKMediaEntry> MEDIA_ENTRIES = new HashMap<>();

    private static final long PLAYHEAD_INTERVAL_MS = 500;

    private static int partnerId;
    private static String serverUrl;

    private final Context context;
    private final PlayerInitOptions initOptions;
    private final List<Object[]> listeners = new ArrayList<>();
    private ViewGroup playerView;
    private PKMediaEntry mediaEntry;
    private PlayerState state = PlayerState.IDLE;
    private boolean playing;
    private long position;
    private long positionAt;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::advance;
    private float volume = 1;
    private String selectedTrackId;

    private KalturaOvpPlayer(Context context, PlayerInitOptions initOptions) {
        this.context = context;
        this.initOptions = initOptions;
    }

    public static void initialize(Context context, int partnerId, String serverUrl) {
        KalturaOvpPlayer.partnerId = partnerId;
        KalturaOvpPlayer.serverUrl = serverUrl;
    }

    public static KalturaOvpPlayer create(Context context, PlayerInitOptions initOptions) {
        if (serverUrl == null || initOptions.partnerId != partnerId) {
            throw new IllegalStateException("KalturaOvpPlayer is not initialized for partner " + initOptions.partnerId);
        }
        return new KalturaOvpPlayer(context, initOptions);
    }

    public void setPlayerView(int width, int height) {
        playerView = new FrameLayout(context);
        playerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public ViewGroup getPlayerView() {
        return playerView;
    }

    /**
     * The group id is ignored in this stub; in the real player it groups listeners so they can be
     * removed together.
     */
    public <E extends PKEvent> void addListener(Object groupId, Class<E> type, PKEvent.Listener<E> listener) {
        listeners.add(new Object[]{type, listener});
    }

    @SuppressWarnings("unchecked")
    private void fire(PKEvent event) {
        for (Object[] entry : new ArrayList<>(listeners)) {
            if (((Class<?>) entry[0]).isInstance(event)) {
                ((PKEvent.Listener<PKEvent>) entry[1]).onEvent(event);
            }
        }
    }

    /**
     * Answers at once, on the caller's thread, from MEDIA_ENTRIES; the real player fetches the
     * entry from the server and calls back later.
     */
    public void loadMedia(OVPMediaOptions mediaOptions, OnEntryLoadListener listener) {
        String entryId = mediaOptions.mediaAsset.getEntryId();
        if (entryId == null || entryId.isEmpty()) {
            listener.onEntryLoadComplete(mediaOptions, null, new PKError("Missing entry id", true));
            return;
        }
        PKMediaEntry entry = MEDIA_ENTRIES.get(entryId);
        if (entry == null) {
            listener.onEntryLoadComplete(mediaOptions, null, new PKError("Unknown entry id " + entryId, true));
            return;
        }
        mediaEntry = entry;
        position = 0;
        listener.onEntryLoadComplete(mediaOptions, mediaEntry, null);
    }

    /**
     * Readies the loaded entry: with a registered IMA plugin and an ad tag the ads run first and hand back to the app with
     * contentResumeRequested; without one, autoplay starts the content.
     */
    public void prepare() {
        if (mediaEntry == null) {
            fire(new PlayerEvent.Error(new PKError("No media entry loaded", true)));
            return;
        }
        PlayerState oldState = state;
        state = PlayerState.READY;
        fire(new PlayerEvent.StateChanged(state, oldState));
        fire(new PlayerEvent.DurationChanged(getDuration()));
        fire(new PlayerEvent.TracksAvailable(new PKTracks(mediaEntry.getTextTracks())));
        IMAConfig ads = (IMAConfig) getPluginConfigs().getPluginConfig(IMAPlugin.factory.getName());
        if (ads != null && PlayKitManager.isPluginRegistered(IMAPlugin.factory.getName())
                && ads.getAdTagUrl() != null && !ads.getAdTagUrl().isEmpty()) {
            fire(new AdEvent.Loaded());
            fire(new AdEvent.ContentResumeRequested());
        } else if (initOptions.autoPlay) {
            play();
        }
        fire(new PlayerEvent.CanPlay());
    }

    public void play() {
        if (!playing) {
            playing = true;
            positionAt = SystemClock.uptimeMillis();
            clock.postAtTime(tick, positionAt + PLAYHEAD_INTERVAL_MS);
            fire(new PlayerEvent.Play());
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            clock.removeCallbacks(tick);
            fire(new PlayerEvent.Pause());
        }
    }

    /** Moves the position on by the time that passed and reports it; a live entry has no end. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        moveTo(position + now - positionAt);
        positionAt = now;
        if (playing) {
            clock.postAtTime(tick, positionAt + PLAYHEAD_INTERVAL_MS);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A ready player buffers at the new position; a VOD entry seeked to its end stops and fires ended. */
    public void seekTo(long position) {
        positionAt = SystemClock.uptimeMillis();
        if (state == PlayerState.READY) {
            fire(new PlayerEvent.StateChanged(PlayerState.BUFFERING, state));
            fire(new PlayerEvent.StateChanged(state, PlayerState.BUFFERING));
        }
        moveTo(position);
    }

    private void moveTo(long position) {
        long end = isLive() ? 0 : getDuration();
        this.position = Math.max(0, end > 0 ? Math.min(position, end) : position);
        fire(new PlayerEvent.PlayheadUpdated(this.position));
        if (end > 0 && this.position == end) {
            playing = false;
            clock.removeCallbacks(tick);
            fire(new PlayerEvent.Ended());
        }
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return mediaEntry == null ? 0 : mediaEntry.getDuration();
    }

    public boolean isLive() {
        return mediaEntry != null && (mediaEntry.getMediaType() == PKMediaEntry.MediaEntryType.Live
                || mediaEntry.getMediaType() == PKMediaEntry.MediaEntryType.DvrLive);
    }

    public PKMediaEntry getMediaEntry() {
        return mediaEntry;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only records the id in this stub; the real player switches the playing track to it.
     */
    public void changeTrack(String uniqueId) {
        selectedTrackId = uniqueId;
    }

    public String getSelectedTrackId() {
        return selectedTrackId;
    }

    public void updatePluginConfig(String pluginName, Object config) {
        getPluginConfigs().setPluginConfig(pluginName, config);
    }

    public PKPluginConfigs getPluginConfigs() {
        if (initOptions.pluginConfigs == null) {
            initOptions.setPluginConfigs(new PKPluginConfigs());
        }
        return initOptions.pluginConfigs;
    }

    /** No subtitles are drawn, as no media is decoded. */
    public void updateSubtitleStyle(SubtitleStyleSettings subtitleStyleSettings) {
    }

    public void destroy() {
        pause();
        listeners.clear();
        state = PlayerState.IDLE;
    }
}
