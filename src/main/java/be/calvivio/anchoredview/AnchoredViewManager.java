/*
 * Makes a bare React Native view group available to JS as a native component. It adds no props of
 * its own.
 */
package be.calvivio.anchoredview;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * View manager that RbfaPackage registers under the name "AnchoredViewManager".
 */
public class AnchoredViewManager extends ViewGroupManager<ReactViewGroup> {

    @NonNull
    @Override
    public String getName() {
        // JS looks the component up by this string, so it must match the name the JS side uses.
        return "AnchoredViewManager";
    }

    @NonNull
    @Override
    protected ReactViewGroup createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new ReactViewGroup(reactContext);
    }
}
