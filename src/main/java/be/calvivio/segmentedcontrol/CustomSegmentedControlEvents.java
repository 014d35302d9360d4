/*
 * Pairs each segmented-control event with two strings: the native event name the view emits, and
 * the JavaScript prop name the view manager registers that event under.
 */
package be.calvivio.segmentedcontrol;

public enum CustomSegmentedControlEvents {
    onSelectedIndexChange("onSelectedIndexChangeEvent", "onSelectedIndexChange");

    private final String eventName;
    private final String propName;

    CustomSegmentedControlEvents(String name, String propName) {
        eventName = name;
        this.propName = propName;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getPropName() {
        return this.propName;
    }
}
