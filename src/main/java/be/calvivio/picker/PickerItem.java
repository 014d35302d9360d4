package be.calvivio.picker;

/**
 * One row of the {@link Picker}: the label shown to the user and the value sent to JS.
 */
public class PickerItem {
    private final String label;
    private final String value;

    /**
     * Neither argument is checked; null labels or values are stored as given.
     */
    public PickerItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
