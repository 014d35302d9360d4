// Stand-in for the Kaltura player SDK (not served): a player that keeps its state and fires its
// events to its listeners; a map of entries stands in for the media backend. No media is decoded.
package com.kaltura.tvplayer;

import android.content.Context;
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

    /** The entries the media backend serves; any other non-empty id is a VOD entry. */
    public static final Map<String, PKMediaEntry> MEDIA_ENTRIES = new HashMap<>();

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

    public void loadMedia(OVPMediaOptions mediaOptions, OnEntryLoadListener listener) {
        String entryId = mediaOptions.mediaAsset.getEntryId();
        if (entryId == null || entryId.isEmpty()) {
            listener.onEntryLoadComplete(mediaOptions, null, new PKError("Missing entry id", true));
            return;
        }
        PKMediaEntry entry = MEDIA_ENTRIES.get(entryId);
        mediaEntry = entry != null ? entry : new PKMediaEntry().setId(entryId).setMediaType(PKMediaEntry.MediaEntryType.Vod);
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
            fire(new PlayerEvent.Play());
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            fire(new PlayerEvent.Pause());
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A ready player buffers at the new position; a VOD entry seeked to its end stops and fires ended. */
    public void seekTo(long position) {
        long duration = getDuration();
        this.position = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        if (state == PlayerState.READY) {
            fire(new PlayerEvent.StateChanged(PlayerState.BUFFERING, state));
            fire(new PlayerEvent.StateChanged(state, PlayerState.BUFFERING));
        }
        fire(new PlayerEvent.PlayheadUpdated(this.position));
        if (!isLive() && duration > 0 && this.position == duration) {
            playing = false;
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
