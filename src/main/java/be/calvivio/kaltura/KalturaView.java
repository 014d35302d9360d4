/*
 * React Native view that owns one Kaltura OVP player, its KalturaControls and its
 * KalturaAdManager, and reports player events to JavaScript through RCTEventEmitter, keyed by the
 * view's id. The constructor builds the player with autoplay, a texture view, HLS preference and
 * an IMA plugin config. It then styles subtitles and adds the player view as a child. loadMedia
 * runs after construction: it refreshes the analytics and ad plugin configs for the new entry,
 * then loads and prepares it. The casting, tap-for-fullscreen and focus flags are plain state, set
 * and read by KalturaModule and KalturaViewManager.
 */
package be.calvivio.kaltura;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import be.calvivio.R;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKPluginConfigs;
import com.kaltura.playkit.player.SubtitleStyleSettings;
import com.kaltura.playkit.plugins.ima.IMAConfig;
import com.kaltura.playkit.plugins.ima.IMAPlugin;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsConfig;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsPlugin;
import com.kaltura.playkit.providers.ovp.OVPMediaAsset;
import com.kaltura.tvplayer.KalturaOvpPlayer;
import com.kaltura.tvplayer.OVPMediaOptions;
import com.kaltura.tvplayer.PlayerInitOptions;

public class KalturaView extends FrameLayout {

  public static final String TAG = "KalturaView";

  /**
   * The same service URL is passed to KalturaOvpPlayer.initialize by KalturaModule.
   */
  public static final String SERVER_URL = "https://cdnapisec.kaltura.com";

  private KalturaOvpPlayer kalturaPlayer;
  private KalturaControls controls;
  /**
   * Written by KalturaModule's Cast listener; true while a Cast session has taken over this view.
   */
  private boolean isCasting;
  private boolean tapForFullscreen;
  /**
   * Mirrors the isFocused prop. It is read when the stream can play, to pause a stream that loaded
   * before its container focused it.
   */
  private boolean isPlayerFocused;
  private final ThemedReactContext context;
  private KalturaAdManager kalturaAdManager;


  public KalturaView(ThemedReactContext context) {
    super(context);
    this.context = context;
    initializePlayer();
  }

  public KalturaOvpPlayer getKalturaPlayer() {
    return kalturaPlayer;
  }

  public KalturaAdManager getKalturaAdManager() {
    return kalturaAdManager;
  }

  public KalturaControls getKalturaControls() {
    return controls;
  }

  /**
   * The event reaches the JavaScript component whose tag equals getId(). The cast to ReactContext
   * holds because the view is built with a ThemedReactContext.
   */
  public void sendEvent(String eventName, WritableMap event) {
    ReactContext reactContext = (ReactContext) getContext();
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
      getId(),
      eventName,
      event);
  }

  public void sendOnDestroyEvent() {
    sendEvent(CustomKalturaEvents.onDestroy.getEventName(), Arguments.createMap());
  }

  @Override
  protected void onDetachedFromWindow() {
    // super.onDetachedFromWindow and the player teardown run only when the controls exist, the
    // view is in neither fullscreen nor picture-in-picture, and KalturaModule has no active view.
    // In every other case the call returns without doing either.
    if (controls != null) {
      // We must check the controls to see the fullscreen status because this method gets called a lot
      // When the fullscreen becomes active and we move the view to the fullscreen container, this method gets called with null parent
      if (!controls.isFullscreen() && !controls.isPlayerInPipMode() && !KalturaModule.hasActiveKalturaView()) {
        super.onDetachedFromWindow();
        // Destroy the player when it's not in fullscreen anymore.
        kalturaPlayer.destroy();
        sendOnDestroyEvent();
      }
    }
  }

  private void initializePlayer() {
    IMAConfig imaConfig = new IMAConfig();
    imaConfig.setAdTagUrl("");

    PKPluginConfigs pluginConfig = new PKPluginConfigs();
    // Registers the IMA config under the plugin's own name when the player is created, so
    // updatePlugins can later replace it through updatePluginConfig.
    pluginConfig.setPluginConfig(IMAPlugin.factory.getName(), imaConfig);

    int partnerId = Integer.parseInt(getResources().getString(R.string.kaltura_partner_id));
    PlayerInitOptions initOptions = new PlayerInitOptions(partnerId);
    initOptions.setAutoPlay(true);
    initOptions.useTextureView(true);
    initOptions.setPreferredMediaFormat(PKMediaFormat.hls);
    initOptions.setPluginConfigs(pluginConfig);

    // The player is created first because setupTextTrackStyling and addView below both use it. The
    // current activity must be a ReactActivity for the controls to be built.
    this.kalturaPlayer = KalturaOvpPlayer.create(context, initOptions);
    this.kalturaPlayer.setPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.kalturaPlayer.getPlayerView().setBackgroundColor(Color.BLACK);
    this.controls = new KalturaControls(this, (ReactActivity) context.getCurrentActivity());
    this.kalturaAdManager = new KalturaAdManager(this);

    setupTextTrackStyling();

    addView(this.kalturaPlayer.getPlayerView());
  }


  public void loadMedia(String entryId, String adTagUrl) {
    OVPMediaAsset asset = new OVPMediaAsset();
    asset.setEntryId(entryId);
    // No KS is set, so the entry is requested without a session key, and the analytics config
    // receives the same null.
    asset.setKs(null);

    // Plugin configs are updated before loading, so analytics and ads use the new entry id and ad
    // tag.
    updatePlugins(asset, adTagUrl);

    kalturaPlayer.loadMedia(new OVPMediaOptions(asset), (mediaOptions, pkMediaEntry, error) -> {
      // On a provider error JavaScript gets onVideoError with error=true, and the player is
      // neither prepared nor relaid out.
      if (error != null){
        WritableMap event = Arguments.createMap();
        event.putBoolean("error", true);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
          getId(),
          CustomKalturaEvents.onVideoError.getEventName(),
          event
        );
        return;
      }

      // Live controls are shown for Live and DvrLive entries; every other media type hides them.
      controls.toggleLiveControls(pkMediaEntry.getMediaType() == PKMediaEntry.MediaEntryType.DvrLive
        || pkMediaEntry.getMediaType() == PKMediaEntry.MediaEntryType.Live
      );
      // Reapplies the current mute state to the newly loaded entry.
      controls.toggleMuted(controls.isMuted());

      kalturaPlayer.prepare();
      // Forces a measure and layout pass so the player view takes this view's size once the entry
      // is prepared.
      refreshViewChildrenLayout();
    });
  }

  private void updatePlugins(OVPMediaAsset asset, String adTagUrl) {
    int partnerId = Integer.parseInt(getResources().getString(R.string.kaltura_partner_id));
    KavaAnalyticsConfig analyticsConfig = new KavaAnalyticsConfig();
    analyticsConfig.setPartnerId(partnerId);
    analyticsConfig.setEntryId(asset.getEntryId());
    analyticsConfig.setKs(asset.getKs());

    try {
      // The version name is optional analytics data. If the package lookup fails, a warning is
      // logged and the config is sent without it.
      analyticsConfig.setApplicationVersion(getContext().getPackageManager()
        .getPackageInfo(getContext().getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      Log.w(TAG, e);
    }

    kalturaPlayer.updatePluginConfig(KavaAnalyticsPlugin.factory.getName(), analyticsConfig);

    // A null ad tag installs a fresh IMAConfig with no tag instead of keeping the previous entry's
    // ad config. Otherwise the tag and the app-wide ad language are applied.
    if (adTagUrl == null){
      kalturaPlayer.updatePluginConfig(IMAPlugin.factory.getName(), new IMAConfig());
    }else{
      IMAConfig adConfig = new IMAConfig();
      adConfig.setAdTagUrl(adTagUrl);
      adConfig.setPlayerVersion("4.28.2");
      // Null until JavaScript calls KalturaModule.setAdLanguage.
      adConfig.setLanguage(KalturaModule.language);
      kalturaPlayer.updatePluginConfig(IMAPlugin.factory.getName(), adConfig);
    }
  }

  private void setupTextTrackStyling() {
    SubtitleStyleSettings subtitleStyleSettings = new SubtitleStyleSettings("Default");
    subtitleStyleSettings
      .setBackgroundColor(Color.parseColor("#0000003F"))
      .setTextColor(Color.WHITE)
      .setEdgeType(SubtitleStyleSettings.SubtitleStyleEdgeType.EDGE_TYPE_DROP_SHADOW)
      .setTextSizeFraction(SubtitleStyleSettings.SubtitleTextSizeFraction.SUBTITLE_FRACTION_50);

    kalturaPlayer.updateSubtitleStyle(subtitleStyleSettings);
  }

  /**
   * Re-measures with EXACTLY specs at the current measured size, so a 1080 by 607 view is measured
   * at exactly 1080 by 607. It then lays out at its current bounds, which pushes that size down to
   * the children.
   */
  public void refreshViewChildrenLayout() {
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
    int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    measure(measuredWidth, measuredHeight);
    layout(getLeft(), getTop(), getRight(), getBottom());
  }

  public boolean isCasting() {
    return isCasting;
  }

  /**
   * Only writes the flag; KalturaModule toggles the cast overlay separately.
   */
  public void setIsCasting(boolean isCasting) {
    this.isCasting = isCasting;
  }

  public void setTapForFullscreen(boolean tapForFullscreen) {
    this.tapForFullscreen = tapForFullscreen;
  }

  public boolean getTapForFullscreen() {
    return tapForFullscreen;
  }

  public void setIsPlayerFocused(boolean focused) {
    this.isPlayerFocused = focused;
  }

  public boolean isPlayerFocused() {
    return this.isPlayerFocused;
  }
}
