/*
 * Exposes MaskedView to React Native as "MaskedViewManager", creating one view per instance and
 * forwarding the focusPoint prop to it. A null prop is ignored, so setting it to null from JS
 * leaves the previous hole in place.
 */
package be.calvivio.maskedview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MaskedViewManager extends ViewGroupManager<MaskedView> {

    @NonNull
    @Override
    public String getName() {
        return "MaskedViewManager";
    }

    @NonNull
    @Override
    protected MaskedView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new MaskedView(reactContext);
    }

    @ReactProp(name = "focusPoint")
    public void setFocusPoint(@NonNull MaskedView view, @Nullable ReadableMap focusPoint) {
        if (focusPoint != null) {
            view.setFocusPoint(focusPoint);
        }
    }
}
