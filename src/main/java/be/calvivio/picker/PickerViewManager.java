package be.calvivio.picker;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Map;

/**
 * Use to connect {@link PickerControl} class to react-native.
 */
public class PickerViewManager extends SimpleViewManager<PickerControl> {

    /**
     * Not used anywhere in this class.
     */
    private final String TAG = "PickerViewManager";

    /**
     * Return a new instance of the PickerControl.
     *
     * @param reactContext context of the view
     * @return instance of {@link PickerControl}
     */
    @Override
    protected PickerControl createViewInstance(ThemedReactContext reactContext) {
        return new PickerControl(reactContext);
    }

    /**
     * Link custom event to JS
     *
     * @return event lists
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Bubbling events map each native event name to its JS prop, for example
        // onValueChangeEvent to onValueChange.
        return MapBuilder.builder()
                .put(
                        CustomPickerEvents.onValueChange.getEventName(),
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", CustomPickerEvents.onValueChange.getPropName())))
                .put(
                        CustomPickerEvents.onVisibilityChange.getEventName(),
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", CustomPickerEvents.onVisibilityChange.getPropName())))
                .build();
    }

    /**
     * Link picker item list to JS
     *
     * @param pickerControl to update
     * @param value related value
     */
    @ReactProp(name = "items")
    public void setItems(PickerControl pickerControl, ReadableArray value) {
        // Each entry needs "label" and "value". The list replaces the current one.
        ArrayList<PickerItem> itemsUI = new ArrayList<>();
        for (int i = 0; i < value.size(); i++) {
            ReadableMap readableMap = value.getMap(i);
            itemsUI.add(new PickerItem(
                    readableMap.getString("label"),
                    readableMap.getString("value")
            ));
        }
        pickerControl.setItems(itemsUI);
    }

    /**
     * Select the corresponding value
     *
     * @param pickerControl related picker
     * @param selectedValue related value
     */
    @ReactProp(name = "selectedValue")
    public void setSelectedValue(PickerControl pickerControl, String selectedValue) {
        // Matched against the current items, so items should be set first. A value with no match
        // keeps the old selection.
        if (pickerControl != null) {
            pickerControl.getPicker().setSelectedValue(selectedValue);
        }
    }

    /**
     * Update picker visibility
     *
     * @param pickerControl related picker
     * @param visible related value
     */
    @ReactProp(name = "visible")
    public void setVisible(PickerControl pickerControl, boolean visible) {
        if (pickerControl != null) {
            // True creates and adds a new modal each time. False destroys the last one created.
            if (visible) {
                pickerControl.showPickerModal();
            } else { // hide
                pickerControl.hidePickerModal();
            }
        }
    }

    /**
     * Return the name used in react-native interface
     *
     * @return the name to find the component in native context
     */
    @Override
    public String getName() {
        // Native component name that JS uses with requireNativeComponent.
        return "PickerViewManager";
    }
}
