/*
 * Pairs the native event name the map fragment emits with the JavaScript prop that MapViewManager
 * registers to receive it.
 */
package be.calvivio.map;

public enum CustomMapEvents {
    onMarkerPress("onMarkerPressEvent", "onMarkerPress");

    private final String eventName;
    private final String propName;

    CustomMapEvents(String eventName, String propName) {
        this.eventName = eventName; this.propName = propName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getPropName() {
        return propName;
    }
}
