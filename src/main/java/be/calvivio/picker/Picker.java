package be.calvivio.picker;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Object to manage the picker
 */
public class Picker {

    // Color
    public static final int SELECTED_ITEM_COLOR = Color.parseColor("#d3d3d4");
    /**
     * Default background for rows and the list. Every row is reset to it when the selection
     * changes.
     */
    public static final int DEFAULT_ITEM_COLOR = Color.parseColor("#FFFFFF");
    // Items
    private ArrayList<PickerItem> items;
    // Selected value
    private PickerItem selectedValue;

    public Picker() {
        // Starts with an empty list, so binding and lookups never see null items.
        setItems(new ArrayList<>());
    }

    public ArrayList<PickerItem> getItems() {
        return items;
    }

    /**
     * Replace current item list by a new one
     *
     * @param items to set
     */
    public void setItems(ArrayList<PickerItem> items) {
        // The list is stored as given, not copied.
        this.items = items;
    }

    /**
     * Select the corresponding value
     *
     * @param value to select
     */
    public void setSelectedValue(String value) {
        // Picks the first item whose value matches. If nothing matches, the previous selection is
        // kept. An item with a null value throws here.
        for (int i = 0; i < items.size(); i++) {
            PickerItem item = items.get(i);
            if (item.getValue().equals(value)) {
                setSelectedValue(item);
                return;
            }
        }
    }

    /**
     * Select the given {@link PickerItem} as selected value
     *
     * @param selectedValue to set
     */
    public void setSelectedValue(PickerItem selectedValue) {
        this.selectedValue = selectedValue;
    }

    /**
     * Get current selected value
     *
     * @return the selected value
     */
    public PickerItem getSelectedValue() {
        return selectedValue;
    }
}
