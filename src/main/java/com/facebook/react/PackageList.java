/*
 * Supplies the React packages the host loads. CodePush gets its deployment key from a string
 * resource and the application context, with false as its third argument.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;
import com.microsoft.codepush.react.CodePush;

import java.util.ArrayList;
import java.util.Arrays;

import be.calvivio.R;

/**
 * The packages that React Native's autolinking finds for this app: the core package and CodePush.
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  private Application getApplication() {
    return reactNativeHost.getApplication();
  }

  public ArrayList<ReactPackage> getPackages() {
    // Each call builds a new, growable list, so a caller can append its own packages without
    // affecting later calls.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new CodePush(getApplication().getResources().getString(R.string.CodePushDeploymentKey), getApplication().getApplicationContext(), false)
    ));
  }
}
