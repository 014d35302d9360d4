/*
 * Sets up the process before any activity runs: the React Native host configuration and the native
 * SDKs the app relies on. The host loads its JavaScript bundle through CodePush, turns developer
 * support and the new architecture off, uses Hermes, and adds RbfaPackage to the autolinked
 * packages. onCreate starts the video player, native libraries, HTTP client factory, messaging,
 * ads and, when possible, casting. Expo lifecycle hooks are told of creation and configuration
 * changes.
 */
package be.calvivio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDexApplication;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kaltura.tvplayer.KalturaOvpPlayer;
import com.microsoft.codepush.react.CodePush;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import expo.modules.ApplicationLifecycleDispatcher;
import expo.modules.ReactNativeHostWrapper;

import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHostWrapper(
          this,
          new DefaultReactNativeHost(this) {
            @Override
            protected String getJSBundleFile() {
                return CodePush.getJSBundleFile();
            }

            @Override
            public boolean getUseDeveloperSupport() {
              return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
              @SuppressWarnings("UnnecessaryLocalVariable")
              List<ReactPackage> packages = new PackageList(this).getPackages();
              // Packages that cannot be autolinked are added manually here.
              packages.add(new RbfaPackage());
              return packages;
            }

            @Override
            protected String getJSMainModuleName() {
              return "index";
            }

            @Override
            protected boolean isNewArchEnabled() {
              return false;
            }

            @Override
            protected Boolean isHermesEnabled() {
              return true;
            }
          });

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The partner id comes from a string resource and must parse as an integer, or
    // Integer.parseInt throws and start-up fails.
    KalturaOvpPlayer.initialize(this, Integer.parseInt(this.getResources().getString(R.string.kaltura_partner_id)),
            "https://cdnapisec.kaltura.com");
    SoLoader.init(this, /* native exopackage */ false);
    // Set during application start, before any activity builds the React instance, so the network
    // module creates its client from this factory.
    OkHttpClientProvider.setOkHttpClientFactory(new CertificateTransparencyClientFactory());
    SASCollector.getInstance().initialize(this);
    // Notification channels exist only from Android 8.0, which is also what setPushChannel's
    // RequiresApi requires.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setPushChannel();
    }
    MobileAds.initialize(this);
    // Casting is set up only when Play Services reports SUCCESS; a failure there is logged and
    // does not stop start-up.
    if (isGoogleCastAvailable()) {
      try {
        CastContext.getSharedInstance(this);
      } catch (Exception e) {
        Log.w(this.getClass().getName(), "CastContext failed to initiate", e);
      }
    }
    ApplicationLifecycleDispatcher.onApplicationCreate(this);
  }

  private boolean isGoogleCastAvailable() {
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
  }

  /**
   * Creates a high-importance channel with lights, vibration and a badge, then points the
   * messaging SDK at it. The channel id given to the SDK must match the one created here, or its
   * notifications will not use this channel.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  private void setPushChannel() {
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel mChannel = new NotificationChannel("RBFA Push Channel", "App Channel", NotificationManager.IMPORTANCE_HIGH);
    mChannel.enableLights(true);
    mChannel.setLightColor(Color.RED);
    mChannel.enableVibration(true);
    mChannel.setShowBadge(true);
    // Android reads this as alternating off and on durations in milliseconds, starting with a
    // wait.
    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
    mNotificationManager.createNotificationChannel(mChannel);
    SASCollector.getInstance().setMobileMessagingIcon(R.drawable.ic_rbfa_notification);
    SASCollector.getInstance().setPushNotificationChannelId("RBFA Push Channel");
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig);
  }
}
