package be.calvivio.kaltura;

import com.facebook.react.bridge.Arguments;
import com.kaltura.playkit.plugins.ads.AdEvent;
import com.kaltura.tvplayer.KalturaOvpPlayer;

/**
 * Follows the ad events of a KalturaView's player: tells JS when an ad has loaded, and once the
 * ads hand back to the content, plays or pauses it as the isPlaying prop last asked.
 */
public class KalturaAdManager {

  /**
   * Set by the isPlaying prop; the content starts after the ads only when it is true.
   */
  public boolean shouldPlayOnReady = true;

  public KalturaAdManager(KalturaView kalturaView) {
    KalturaOvpPlayer kalturaPlayer = kalturaView.getKalturaPlayer();

    // Sends an empty map; JS learns only that an ad loaded.
    kalturaPlayer.addListener(kalturaView, AdEvent.loaded, event ->
      kalturaView.sendEvent(CustomKalturaEvents.onAdLoaded.getEventName(), Arguments.createMap()));

    kalturaPlayer.addListener(kalturaView, AdEvent.contentResumeRequested, event -> {
      // Read when the ads hand back, so the last isPlaying value before that moment decides; true
      // if the prop never came.
      if (shouldPlayOnReady) {
        kalturaPlayer.play();
      } else {
        kalturaPlayer.pause();
      }
    });
  }
}
