/*
 * Gives JS a native component backed by a plain Android View. It has no props of its own.
 */
package be.calvivio.bannering;

import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * View manager that RbfaPackage registers under the name "BanneringViewManager".
 */
public class BanneringViewManager extends SimpleViewManager<View> {

    @NonNull
    @Override
    public String getName() {
        return "BanneringViewManager";
    }

    @NonNull
    @Override
    protected View createViewInstance(@NonNull ThemedReactContext reactContext) {
        // Each React instance gets its own View, built on the themed context.
        return new View(reactContext);
    }
}
