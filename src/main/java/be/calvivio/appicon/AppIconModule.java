/*
 * Registers a native module with the React bridge that has only a name and exposes no methods to
 * JS.
 */
package be.calvivio.appicon;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module that RbfaPackage registers under the name "AppIconModule".
 */
public class AppIconModule extends ReactContextBaseJavaModule {

    public AppIconModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "AppIconModule";
    }
}
