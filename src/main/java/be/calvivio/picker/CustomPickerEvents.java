package be.calvivio.picker;

/**
 * Manage all the events implemented in the {@link PickerControl}
 */
public enum CustomPickerEvents {

    /**
     * When a value is selected in the picker list
     */
    onValueChange("onValueChangeEvent", "onValueChange"),
    /**
     * When the picker list is expanded/collapsed
     */
    onVisibilityChange("onVisibilityChangeEvent", "onVisibilityChange");

    /**
     * Name under which the native event is sent and exported to JS; it has to match the key
     * registered in PickerViewManager.
     */
    private final String eventName;
    /**
     * JS prop that receives the bubbled event, for example onValueChange.
     */
    private final String propName;

    CustomPickerEvents(String eventName, String propName) {
        this.eventName = eventName;
        this.propName = propName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getPropName() {
        return propName;
    }
}
