/*
 * Native module that sets up the Kaltura OVP player and the IMA ad plugin once, keeps the ad
 * language and user id in static fields, and passes Google Cast session changes to whichever
 * KalturaView was last set as active. The constructor stores itself in the static instance so
 * views can call hasActiveKalturaView. It then fetches the shared CastContext on the UI thread and
 * only after that registers the session listener. On a session start or resume the active view is
 * flagged as casting and its overlay is shown; if it was playing, local playback is paused and the
 * same entry is loaded on the receiver. On end or failure the flag and overlay are cleared, and
 * invalidate removes the listener.
 */
package be.calvivio.kaltura;

import android.util.Log;

import be.calvivio.R;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.plugins.googlecast.caf.CAFCastBuilder;
import com.kaltura.playkit.plugins.googlecast.caf.KalturaCastBuilder;
import com.kaltura.playkit.plugins.ima.IMAPlugin;
import com.kaltura.tvplayer.KalturaOvpPlayer;

import java.util.ArrayList;

public class KalturaModule extends ReactContextBaseJavaModule {

  /**
   * Stays null when the shared CastContext could not be obtained; loadCast and invalidate then do
   * nothing.
   */
  private CastContext castContext;
  /**
   * Set from outside through setActiveKalturaView. Every Cast callback acts only on this view and
   * returns early while it is null.
   */
  private KalturaView activeKalturaView;
  private SessionManagerListener<CastSession> mSessionManagerListener;
  /**
   * Static so KalturaView can read it when building the IMA config without a module reference. It
   * is null until JavaScript calls setAdLanguage.
   */
  public static String language;
  public static String userId;
  /**
   * Last module built; hasActiveKalturaView reads it, so it is null until the bridge constructs
   * the module.
   */
  public static KalturaModule instance;

  public KalturaModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // The partner id resource is parsed as an int, so a non-numeric value throws
    // NumberFormatException and the module is not built.
    KalturaOvpPlayer.initialize(reactContext,
      Integer.parseInt(reactContext.getResources().getString(R.string.kaltura_partner_id)),
      KalturaView.SERVER_URL);

    instance = this;

    PlayKitManager.registerPlugins(reactContext, IMAPlugin.factory);

    // Runs on the UI thread, where the CastContext is fetched; the listener is set up in the same
    // task so it sees the fetched context. If getSharedInstance throws, castContext stays null and
    // no listener is registered.
    UiThreadUtil.runOnUiThread(() -> {
      try {
        castContext = CastContext.getSharedInstance();
        setupCastListener();
      } catch (Exception e) {
        Log.w(getClass().getName(), "CastContext failed to initiate", e);
      }
    });
  }

  @ReactMethod
  public void setUserId(String id) {
    userId = id;
  }

  @ReactMethod
  public void setAdLanguage(String lang) {
    language = lang;
  }

  public void setActiveKalturaView(KalturaView kalturaView) {
    this.activeKalturaView = kalturaView;
  }

  public KalturaView getActiveKalturaView() {
    return this.activeKalturaView;
  }

  /**
   * Static so views can check it without a module reference. It returns false before the module
   * exists or while no view is set.
   */
  public static boolean hasActiveKalturaView() {
    return instance !=  null && instance.getActiveKalturaView() != null;
  }


  private void setupCastListener() {
    mSessionManagerListener = new SessionManagerListener<CastSession>() {

      @Override
      public void onSessionEnded(CastSession session, int error) {
        onApplicationDisconnected();
      }

      @Override
      public void onSessionResumed(CastSession session, boolean wasSuspended) {
        onApplicationConnected();
      }

      @Override
      public void onSessionResumeFailed(CastSession session, int error) {
        onApplicationDisconnected();
      }

      @Override
      public void onSessionStarted(CastSession session, String sessionId) {
        onApplicationConnected();
      }

      @Override
      public void onSessionStartFailed(CastSession session, int error) {
        onApplicationDisconnected();
      }

      @Override
      public void onSessionStarting(CastSession session) {
      }

      @Override
      public void onSessionEnding(CastSession session) {
        // When the receiver session ends, the local player seeks to the receiver's approximate
        // stream position so playback resumes near where the Cast device was. Nothing happens when
        // no view is active or the session has no media client.
        if (!hasActiveKalturaView() || session.getRemoteMediaClient() == null) {
          return;
        }

        activeKalturaView.getKalturaPlayer().seekTo(
          session.getRemoteMediaClient().getApproximateStreamPosition()
        );
      }

      @Override
      public void onSessionResuming(CastSession session, String sessionId) {

      }

      @Override
      public void onSessionSuspended(CastSession session, int reason) {

      }

      private void onApplicationConnected() {
        if (!hasActiveKalturaView()) {
          return;
        }

        // Returns when the view is already casting, so a second connect callback neither pauses
        // nor loads the media again.
        if (activeKalturaView.isCasting()) {
          return;
        }

        activeKalturaView.setIsCasting(true);
        activeKalturaView.getKalturaControls().toggleCastOverlay(true);

        KalturaOvpPlayer kalturaPlayer = activeKalturaView.getKalturaPlayer();
        // Only a playing stream is handed to the receiver. A paused one stays local with the cast
        // overlay shown, and nothing is sent.
        if (kalturaPlayer.isPlaying()) {
          kalturaPlayer.pause();
          loadCast();
        }
      }

      private void onApplicationDisconnected() {
        if (!hasActiveKalturaView()) {
          return;
        }

        activeKalturaView.setIsCasting(false);
        activeKalturaView.getKalturaControls().toggleCastOverlay(false);
      }
    };

    if (castContext != null) {
      castContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }
  }

  private void loadCast() {
    if (castContext == null) {
      return;
    }

    // Builds the receiver request from the active view's current entry: a one-item queue with
    // autoplay and repeat off, LIVE or VOD stream type chosen by isLive, and the local player
    // position as the start time.
    RemoteMediaClient remoteMediaClient = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    if (remoteMediaClient != null) {
      MediaInfo mediaInfo = new KalturaCastBuilder()
        .setMediaEntryId(activeKalturaView.getKalturaPlayer().getMediaEntry().getId())
        .setStreamType(activeKalturaView.getKalturaPlayer().isLive() ? CAFCastBuilder.StreamType.LIVE : CAFCastBuilder.StreamType.VOD)
        .build();
      MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo)
        .setAutoplay(true)
        .setPreloadTime(0)
        .build();
      MediaQueueData queueData = new MediaQueueData.Builder()
        .setItems(
          new ArrayList<MediaQueueItem>() {{
            add(mediaQueueItem);
          }}
        )
        .setRepeatMode(MediaStatus.REPEAT_MODE_REPEAT_OFF)
        .build();

      MediaLoadRequestData loadRequestData = new MediaLoadRequestData.Builder()
        .setMediaInfo(mediaInfo)
        .setCurrentTime(activeKalturaView.getKalturaPlayer().getCurrentPosition())
        .setQueueData(queueData)
        .build();

      remoteMediaClient.load(loadRequestData);
    }
  }

  /**
   * A reload builds a new module, so this one stops following the app-wide Cast sessions.
   */
  @Override
  public void invalidate() {
    // Nothing was registered when fetching the CastContext failed, so there is nothing to remove.
    if (castContext != null) {
      castContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }
    super.invalidate();
  }

  @Override
  public String getName() {
    // Name under which JavaScript reaches this module through NativeModules.
    return "KalturaModule";
  }

}
