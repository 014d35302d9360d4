package be.calvivio.picker.recyclerview;

import android.view.View;

import be.calvivio.picker.PickerItem;

/**
 * Action listener for picker list
 */
public interface PickerListener {
    /**
     * Receives the clicked row view so the listener can highlight it.
     */
    void onPickerItemClick(View view, PickerItem data);
}
