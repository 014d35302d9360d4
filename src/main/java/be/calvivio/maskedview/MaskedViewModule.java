/*
 * Finds a view by nativeID inside a parent view tag and resolves a promise with the view's
 * on-screen bounds in dp. These are the same units MaskedView expects for its focus point. The
 * lookup runs in a UI block, and every failure path rejects the promise with the message "Error"
 * code.
 */
package be.calvivio.maskedview;

import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.util.ReactFindViewUtil;

public class MaskedViewModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public MaskedViewModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "MaskedViewModule";
    }

    @ReactMethod
    public void measureView(String nativeId, int parentHandle, Promise promise) {
        UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
        if (uiManager != null) {
            // The block is queued and runs later on the UI thread, so the promise settles
            // asynchronously.
            uiManager.addUIBlock(nativeViewHierarchyManager -> {
                try {
                    View parent = nativeViewHierarchyManager.resolveView(parentHandle);
                    // Only the parent's subtree is searched.
                    View view = ReactFindViewUtil.findView(parent, nativeId);
                    if (view != null) {
                        // Report the view's on-screen bounds in dp.
                        WritableMap result = Arguments.createMap();
                        int[] location = new int[2];
                        float scale = reactContext.getResources().getDisplayMetrics().density;
                        // These are screen coordinates, while MaskedView positions the hole
                        // relative to its own top-left corner. The two line up only when the
                        // mask's origin is at the screen's origin.
                        view.getLocationOnScreen(location);
                        // Pixels are divided by density. For example, 300 px at density 3 gives
                        // 100 dp.
                        result.putDouble("x", location[0] / scale);
                        result.putDouble("y", location[1] / scale);
                        result.putDouble("width", view.getWidth() / scale);
                        result.putDouble("height", view.getHeight() / scale);
                        promise.resolve(result);
                    } else {
                        promise.reject("Error", "No view with nativeID " + nativeId + " was found.");
                    }
                } catch (Exception e) {
                    // Any exception thrown in the block ends up here and is reported as a missing
                    // parent.
                    promise.reject("Error", "Parent with handle " + parentHandle + " was not found.");
                }
            });
        } else {
            promise.reject("Error", "No UIManager found.");
        }
    }
}
