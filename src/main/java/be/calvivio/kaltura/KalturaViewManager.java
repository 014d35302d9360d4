/*
 * Exposes KalturaView to React Native as the native component KalturaViewManager.
 * createViewInstance builds the view and subscribes its player to canPlay, error, stateChanged,
 * pause and play, turning each into a JavaScript event and updating the controls.
 * getExportedCustomBubblingEventTypeConstants maps each event name to the bubbled prop that
 * JavaScript listens on. Props drive the view: config loads an entry, isPlaying plays or pauses
 * and records the request for the ad manager, and the remaining props go to the controls or to
 * view flags. onDropViewInstance destroys the player and emits onDestroy when React removes the
 * view.
 */
package be.calvivio.kaltura;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.PlayerState;
import com.kaltura.tvplayer.KalturaOvpPlayer;

import java.util.Map;

public class KalturaViewManager extends SimpleViewManager<KalturaView> {

  private static final String TAG = "KalturaViewManager";

  @Override
  public void onDropViewInstance(KalturaView view){
    // Destroy the player here too, because when we go full screen, onDetachedFromWindow does not get called.
    view.getKalturaPlayer().destroy();
    // onDestroy is emitted before super.onDropViewInstance, while the view still carries the id
    // that receiveEvent uses.
    view.sendOnDestroyEvent();
    super.onDropViewInstance(view);
  }

  @Override
  protected KalturaView createViewInstance(ThemedReactContext reactContext) {
    KalturaView kalturaView = new KalturaView(reactContext);

    KalturaOvpPlayer kalturaPlayer = kalturaView.getKalturaPlayer();
    // When the entry can play, JavaScript gets onCanPlay first. Only then are the
    // tap-for-fullscreen mute and the unfocused pause applied.
    kalturaPlayer.addListener(kalturaView, PlayerEvent.canPlay, event -> {
      WritableMap parameters = Arguments.createMap();
      kalturaView.sendEvent(CustomKalturaEvents.onCanPlayEvent.getEventName(), parameters);

      // In the tap for full screen use case, we should mute the stream upon completely loading.
      if (kalturaView.getTapForFullscreen() && kalturaView.getKalturaControls() != null){
        kalturaView.getKalturaControls().toggleMuted(true);
      }

      // If the player loads (i.e, preloading the player) but the player is not yet focused by the parent container,
      // then pause the stream!
      if (!kalturaView.isPlayerFocused()) {
        kalturaView.getKalturaPlayer().pause();
      }
    });

    kalturaPlayer.addListener(kalturaView, PlayerEvent.error, event -> {
      // Only fatal errors reach JavaScript; recoverable ones are dropped here.
      if (event.error.isFatal()){
        WritableMap parameters = Arguments.createMap();
        parameters.putBoolean("error", true);
        kalturaView.sendEvent(CustomKalturaEvents.onVideoError.getEventName(), parameters);
      }
    });

    kalturaPlayer.addListener(kalturaView, PlayerEvent.stateChanged, event -> {
      WritableMap params = Arguments.createMap();
      // Every state change is sent, so non-buffering transitions also emit an event: going from
      // BUFFERING to READY sends buffering=false.
      params.putBoolean("buffering", event.newState == PlayerState.BUFFERING);
      kalturaView.sendEvent(CustomKalturaEvents.onVideoBufferingChange.getEventName(), params);
    });

    kalturaPlayer.addListener(kalturaView, PlayerEvent.pause, event -> {
      WritableMap parameters = Arguments.createMap();
      // isPlaying is read from the player when the event fires, not assumed, and the controls are
      // switched to their paused state.
      parameters.putBoolean("isPlaying", kalturaView.getKalturaPlayer().isPlaying());
      kalturaView.sendEvent(CustomKalturaEvents.onIsPlayingChange.getEventName(), parameters);
      kalturaView.getKalturaControls().togglePlaying(false, false);
    });

    kalturaPlayer.addListener(kalturaView, PlayerEvent.play, event -> {
      WritableMap parameters = Arguments.createMap();
      parameters.putBoolean("isPlaying", kalturaView.getKalturaPlayer().isPlaying());
      kalturaView.sendEvent(CustomKalturaEvents.onIsPlayingChange.getEventName(), parameters);
      kalturaView.getKalturaControls().togglePlaying(true, false);

      // In-case exiting PIP on an already started stream, we need to refresh the layout
      kalturaView.refreshViewChildrenLayout();
    });

    return kalturaView;
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // Every exported event uses the same shape, with its event name mapped to a bubbled
    // registration name. A CustomKalturaEvents value reaches JavaScript props only once it has an
    // entry here.
    return MapBuilder.builder()
    .put(
      CustomKalturaEvents.onCanPlayEvent.getEventName(),
      MapBuilder.of(
        "phasedRegistrationNames",
        MapBuilder.of("bubbled", CustomKalturaEvents.onCanPlayEvent.getPropName()))
    )
    .put(
      CustomKalturaEvents.onVideoError.getEventName(),
      MapBuilder.of(
        "phasedRegistrationNames",
        MapBuilder.of("bubbled", CustomKalturaEvents.onVideoError.getPropName()))
    )
    .put(
      CustomKalturaEvents.onVideoBufferingChange.getEventName(),
      MapBuilder.of(
        "phasedRegistrationNames",
        MapBuilder.of("bubbled", CustomKalturaEvents.onVideoBufferingChange.getPropName()))
    )
      .put(
        CustomKalturaEvents.onIsPlayingChange.getEventName(),
        MapBuilder.of(
          "phasedRegistrationNames",
          MapBuilder.of("bubbled", CustomKalturaEvents.onIsPlayingChange.getPropName()))
      )
      .put(
        CustomKalturaEvents.onIsMutedChange.getEventName(),
        MapBuilder.of(
          "phasedRegistrationNames",
          MapBuilder.of("bubbled", CustomKalturaEvents.onIsMutedChange.getPropName()))
    )
    .put(
      CustomKalturaEvents.onDestroy.getEventName(),
      MapBuilder.of(
        "phasedRegistrationNames",
        MapBuilder.of("bubbled", CustomKalturaEvents.onDestroy.getPropName()))
     )
    .put(
      CustomKalturaEvents.onAdLoaded.getEventName(),
      MapBuilder.of(
        "phasedRegistrationNames",
        MapBuilder.of("bubbled", CustomKalturaEvents.onAdLoaded.getPropName()))
    )
    .build();
  }

  @Override
  public String getName() {
    // Also the component name JavaScript uses to look up this native view.
    return TAG;
  }

  @ReactProp(name = "config")
  public void setConfig(KalturaView kalturaView, ReadableMap config){
    // A null adTagUrl becomes null, which loadMedia turns into a default IMA config; entryId is
    // read unconditionally. Each new config value reloads the media.
    String adTagUrl = !config.isNull("adTagUrl") ? config.getString("adTagUrl") : null;
    kalturaView.loadMedia(config.getString("entryId"), adTagUrl);
  }


  @ReactProp(name = "isPlaying")
  public void setIsPlaying(KalturaView kalturaView, boolean isPlaying){
    // play or pause is called only when the player's state differs from the prop, so a repeated
    // prop does not re-trigger the player.
    if (isPlaying && !kalturaView.getKalturaPlayer().isPlaying()){
      kalturaView.getKalturaPlayer().play();
    }else if(!isPlaying && kalturaView.getKalturaPlayer().isPlaying()){
      kalturaView.getKalturaPlayer().pause();
    }

    // Track the requested playing state for the ad manager as well
    kalturaView.getKalturaAdManager().shouldPlayOnReady = isPlaying;
  }

  @ReactProp(name = "isMuted")
  public void setIsMuted(KalturaView kalturaView, boolean isMuted){
    if(kalturaView.getKalturaControls() != null){
      kalturaView.getKalturaControls().toggleMuted(isMuted);
    }
  }

  @ReactProp(name = "allowPictureInPicture")
  public void setPictureInPicture(KalturaView kalturaView, boolean allowPip){
    if(kalturaView.getKalturaControls() != null){
      kalturaView.getKalturaControls().togglePip(allowPip);
    }
  }

  @ReactProp(name = "tapForFullscreen")
  public void setTapForFullscreen(KalturaView kalturaView, boolean tapForFullscreen){
    // Only stored; the canPlay listener reads it to mute the stream once it loads.
    kalturaView.setTapForFullscreen(tapForFullscreen);
  }

  @ReactProp(name = "isFocused")
  public void setIsFocused(KalturaView kalturaView, boolean isFocused){
    // Only stored; the canPlay listener reads it to pause a preloaded stream. Setting it to true
    // later does not resume playback by itself.
    kalturaView.setIsPlayerFocused(isFocused);
  }
}
