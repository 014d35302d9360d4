/*
 * Registers a native module with the React bridge that exposes nothing to JS except its name.
 */
package be.calvivio.sas;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module that RbfaPackage registers under the name "SasModule".
 */
public class SasModule extends ReactContextBaseJavaModule {

    public SasModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "SasModule";
    }
}
