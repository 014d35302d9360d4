/*
 * Starts the address picker from JavaScript and keeps the promise it must settle in a static field
 * that AddressPickerActivity reads.
 */
package be.calvivio.map;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

//Class used to send messages from JS layer to android layer
public class MapModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactApplicationContext;
    /**
     * Shared with AddressPickerActivity; each selectLocation call replaces it, so only the latest
     * caller's promise can be settled.
     */
    public static Promise selectLocationPromise;

    public MapModule(ReactApplicationContext reactApplicationContext) {
        super();
        this.reactApplicationContext = reactApplicationContext;
    }

    @ReactMethod
    public void selectLocation(Promise pickAddressPromise) {
        selectLocationPromise = pickAddressPromise;
        final Intent intent = new Intent(reactApplicationContext.getCurrentActivity(), AddressPickerActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactApplicationContext.startActivity(intent);
    }

    @NonNull
    @Override
    public String getName() {
        // The name under which JavaScript finds this module.
        return "MapModule";
    }
}
