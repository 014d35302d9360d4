/*
 * Hosts the React Native app and connects it to native services: push and in-app messaging, a
 * video player's picture-in-picture, a rooted-device warning and a camera provider. JavaScript is
 * reached through a device event emitter, which is captured once the React context exists; until
 * then every event meant for JavaScript is dropped. Launch extras are cleaned up and passed to
 * JavaScript as initial props, and later notification links arrive through onNewIntent. Lifecycle
 * callbacks keep appState up to date, and picture-in-picture changes read it to swap the player
 * view between its React container and the full window.
 */
package be.calvivio;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import be.calvivio.kaltura.KalturaModule;
import be.calvivio.kaltura.KalturaView;
import be.calvivio.pip.PipBroadcastReceiver;
import be.calvivio.util.AndroidVersioningUtil;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate2;

import expo.modules.ReactActivityDelegateWrapper;

public class MainActivity extends ReactActivity implements LifecycleOwner {

  /**
   * Null until the React context is initialized; every emit below checks it first.
   */
  private DeviceEventManagerModule.RCTDeviceEventEmitter emitter = null;
  public static final String PIP_CONTROLS = "PIP_CONTROLS";
  /**
   * Null until the first onResume; read only when leaving picture-in-picture.
   */
  private AppState appState;
  private static final String DEFAULT_NOTIFICATION_ACTION_LINK_NAME = "SASCollectorIntentServicenotificationActionLink";
  private ReactRootView rootView;
  private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
  private ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;
  private PipBroadcastReceiver pipBroadcastReceiver;

  /**
   * The React root view is recorded in rootView so that leaving picture-in-picture can restore it
   * as the window content.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegateWrapper(
            this,
            new MainActivityDelegate(this, getMainComponentName()) {
              @Override
              protected ReactRootView createRootView(Bundle initialProps) {
                rootView = new ReactRootView(MainActivity.this);
                return rootView;
              }
            });
  }

  /**
   * Supplies launch options built from the intent extras and creates its root views with Fabric
   * turned off.
   */
  public static class MainActivityDelegate extends ReactActivityDelegate {
    private final Activity activity;
    private Bundle initialProps = null;
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
      this.activity = activity;
    }

    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      reactRootView.setIsFabric(false);
      return reactRootView;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // Props are computed before super.onCreate so they are ready when the base delegate asks for
      // launch options.
      initialProps = setUpInitialProps();
      super.onCreate(savedInstanceState);
    }

    /**
     * Copies the intent extras, renames the messaging SDK's link key to notificationWithLink, and
     * drops the profile and Chromium metadata keys. For example, extras holding the link key with
     * value x and a profile entry become a bundle with only notificationWithLink set to x. Extras
     * holding only profile leave an empty bundle, which returns null.
     */
    private Bundle setUpInitialProps () {
      if (activity == null || activity.getIntent() == null) {
        return null;
      }
      Bundle props = new Bundle();
      Bundle bundle = activity.getIntent().getExtras();
      if (bundle == null) {
        return null;
      }

      props.putAll(bundle);

      if (bundle.containsKey(DEFAULT_NOTIFICATION_ACTION_LINK_NAME)) {
        props.putString("notificationWithLink", bundle.getString(DEFAULT_NOTIFICATION_ACTION_LINK_NAME));
        props.remove(DEFAULT_NOTIFICATION_ACTION_LINK_NAME);
      }
      if(bundle.containsKey("profile")) {
        props.remove("profile");
      }
      if(bundle.containsKey("org.chromium.chrome.browser.request_metadata_token")) {
        props.remove("org.chromium.chrome.browser.request_metadata_token");
      }

      return props.keySet().size() == 0 ? null : props;
    }

    /**
     * Computes the props lazily if onCreate has not run; a null result is recomputed on each call.
     */
    @Override
    protected Bundle getLaunchOptions() {
      if (initialProps == null)
        initialProps = setUpInitialProps();
      return initialProps;
    }
  }

  @Override
  protected String getMainComponentName() {
    return "RBFA";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null means no saved instance state is restored, and the activity always starts
    // fresh.
    super.onCreate(null);
    doSecurityChecks();
    registerPipBroadcastReceiver();
    // Held so other code can get the camera provider through getCameraProviderFuture; null before
    // onCreate.
    cameraProviderFuture = ProcessCameraProvider.getInstance(MainActivity.this);
    if (emitter == null) {
      reactInstanceEventListener = new ReactInstanceManager.ReactInstanceEventListener() {
        @Override
        public void onReactContextInitialized(final ReactContext context) {
          emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }
      };
      ReactInstanceManager reactInstanceManager = this.getReactNativeHost().getReactInstanceManager();
      reactInstanceManager.addReactInstanceEventListener(reactInstanceEventListener);
      // An activity made after the context is up, e.g. when the app is opened again, takes it now.
      ReactContext currentContext = reactInstanceManager.getCurrentReactContext();
      if (currentContext != null) {
        reactInstanceEventListener.onReactContextInitialized(currentContext);
      }
    }

    // Routes messaging SDK callbacks to JavaScript as device events; while emitter is null they
    // are silently dropped.
    SASCollector.getInstance().setMobileMessagingDelegate2(new SASMobileMessagingDelegate2() {
      @Override
      public void dismissed() {
        if (emitter != null) {
          emitter.emit("onMessageDismissed", null);
        }
      }

      @Override
      public void action(String link, @NonNull SASMobileMessageType type) {
        // Only in-app messages are sent on; other message types are ignored.
        if (type.equals(SASMobileMessageType.IN_APP_MESSAGE)) {
          WritableMap msg = Arguments.createMap();
          msg.putString("link", link);
          msg.putString("type", "InAppMsg");
          if (emitter != null) {
            emitter.emit("onMessageOpened", msg);
          }
        }
      }

      @NonNull
      @Override
      public Intent getNotificationIntent(String notificationWithLink) {
        // Leads back to this activity with the link as an extra, which onNewIntent or the launch
        // props then hand to JavaScript.
        Intent resultIntent = new Intent(MainActivity.this, MainActivity.class);
        resultIntent.putExtra("notificationWithLink", notificationWithLink);
        return resultIntent;
      }
    });
  }

  /**
   * On a rooted device, shows a non-cancelable dialog whose only button closes the app and removes
   * its task. The rest of onCreate still runs behind the dialog.
   */
  private void doSecurityChecks() {
    if(CommonUtils.isRooted()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(false);
      builder.setTitle(getResources().getString(R.string.security_alert_title));
      builder.setMessage(getResources().getString(R.string.security_alert_message));
      builder.setPositiveButton(getResources().getString(R.string.close_app), (dialog, which) -> {
        dialog.dismiss();
        finishAndRemoveTask();
      });
      builder.show();
    }
  }

  @Override
  protected void onDestroy() {
    // The instance manager and the receiver outlive this activity, so they let go of it here.
    this.getReactNativeHost().getReactInstanceManager().removeReactInstanceEventListener(reactInstanceEventListener);
    // Pairs with the registration made in onCreate.
    unregisterReceiver(pipBroadcastReceiver);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    appState = AppState.ACTIVE;
  }

  @Override
  protected void onPause() {
    super.onPause();
    appState = AppState.PAUSED;

    // The active-view check runs first so the player calls only happen when a view is registered;
    // picture-in-picture needs Android 8.0 or higher.
    if (KalturaModule.hasActiveKalturaView() && KalturaModule.instance.getActiveKalturaView().getKalturaPlayer().isPlaying() &&
            AndroidVersioningUtil.isOreoOrHigher()) {
      KalturaModule.instance.getActiveKalturaView().getKalturaControls().startPip();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    appState = AppState.STOPPED;
  }

  @Override
  public void onBackPressed() {
    // Registered back callbacks get the event first; without any, the default back handling runs.
    if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
      getOnBackPressedDispatcher().onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Entering picture-in-picture moves the player view out of its React container and makes it the
   * whole window; leaving puts the React root back and reattaches the player. Android lets a view
   * have only one parent, so each view is detached before it is attached elsewhere.
   */
  @Override
  public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    if (KalturaModule.hasActiveKalturaView()) {
      KalturaView activeKalturaView = KalturaModule.instance.getActiveKalturaView();

      if(isInPictureInPictureMode) {
        activeKalturaView.removeView(activeKalturaView.getKalturaPlayer().getPlayerView());
        this.setContentView(activeKalturaView.getKalturaPlayer().getPlayerView());
      } else {
        this.setContentView(rootView);
        activeKalturaView.addView(activeKalturaView.getKalturaPlayer().getPlayerView());
        // When the activity has already reached onStop, togglePlaying(false, true) is called on
        // the controls before the layout is refreshed.
        if(appState == AppState.STOPPED) {
          activeKalturaView.getKalturaControls().togglePlaying(false, true);
        }
        activeKalturaView.refreshViewChildrenLayout();
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // New extras are merged into the stored intent so later reads of getIntent() see them; the
    // cached initial props are not rebuilt.
    if(getIntent() != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        getIntent().putExtras(bundle);
      }
    }
    String notificationWithLink = intent.getStringExtra("notificationWithLink");
    // An empty or missing link, or a React context that is not ready yet, means nothing is
    // emitted.
    if(emitter != null && notificationWithLink != null && !notificationWithLink.isEmpty()) {
      emitter.emit("onNotificationLinkReceived", notificationWithLink);
    }
  }

  /**
   * Listens only for the PIP_CONTROLS action.
   */
  private void registerPipBroadcastReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(MainActivity.PIP_CONTROLS);
    pipBroadcastReceiver = new PipBroadcastReceiver();
    registerReceiver(pipBroadcastReceiver, filter);
  }

  public ListenableFuture<ProcessCameraProvider> getCameraProviderFuture() {
    return cameraProviderFuture;
  }
}
