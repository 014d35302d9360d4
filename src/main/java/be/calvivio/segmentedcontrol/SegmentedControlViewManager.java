/*
 * Exposes SegmentedControl to React Native: it creates the view, registers the selection event as
 * a bubbling event, and forwards the values, selectedIndex and appearance props to the view.
 */
package be.calvivio.segmentedcontrol;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class SegmentedControlViewManager extends SimpleViewManager<SegmentedControl> {

    @Override
    protected SegmentedControl createViewInstance(ThemedReactContext reactContext) {
        return new SegmentedControl(reactContext);
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps the native event name "onSelectedIndexChangeEvent" to the JavaScript prop
        // "onSelectedIndexChange" under phasedRegistrationNames, so sendEvent reaches the prop
        // callback.
        return MapBuilder.builder()
                .put(
                        CustomSegmentedControlEvents.onSelectedIndexChange.getEventName(),
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", CustomSegmentedControlEvents.onSelectedIndexChange.getPropName()))).build();
    }

    @ReactProp(name = "values")
    public void setValues(SegmentedControl view, ReadableArray values) {
        // A null values prop leaves the current buttons as they are.
        if (values != null) {
            view.setValues(values);
        }
    }

    @ReactProp(name = "selectedIndex")
    public void setSelectedIndex(SegmentedControl view, int index) {
        // Jumps without animation, but a changed index still sends the selection event back to
        // JavaScript.
        view.setSelectedIndex(index, false);
    }

    @ReactProp(name = "appearance")
    public void setAppearance(SegmentedControl view, String theme) {
        view.setAppearance(theme);
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look up this native view.
        return "SegmentedControlViewManager";
    }
}
