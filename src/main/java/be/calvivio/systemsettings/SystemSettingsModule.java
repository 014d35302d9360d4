/*
 * Registers a native module with the React bridge that exposes only its name to JS and has no
 * methods.
 */
package be.calvivio.systemsettings;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module that RbfaPackage registers under the name "SystemSettingsModule".
 */
public class SystemSettingsModule extends ReactContextBaseJavaModule {

    public SystemSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "SystemSettingsModule";
    }
}
