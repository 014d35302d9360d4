/*
 * Binds each row of the picker list to the PickerItem at the same position in the control's
 * Picker, reading that list live on every bind and count. Each row shows its label and passes
 * clicks, with its item, to the listener. A row is highlighted when its value equals the selected
 * item's value.
 */
package be.calvivio.picker.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import be.calvivio.R;
import be.calvivio.picker.Picker;
import be.calvivio.picker.PickerControl;
import be.calvivio.picker.PickerItem;

/**
 * Manage the data in the picker recyclerview
 */
public class PickerAdapter extends RecyclerView.Adapter<PickerViewHolder> {

    private final PickerControl pickerControl;
    private final PickerListener pickerListener;

    public PickerAdapter(PickerControl pickerControl, PickerListener pickerListener) {
        this.pickerControl = pickerControl;
        this.pickerListener = pickerListener;
    }

    @Override
    public PickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View listItem = LayoutInflater.from(pickerControl.getContext()).inflate(R.layout.picker_recyclerview_item, viewGroup, false);
        return new PickerViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(PickerViewHolder pickerViewHolder, int position) {
        // Manage item list
        Picker picker = pickerControl.getPicker();
        // Uses the current list directly; the adapter is notified when items change.
        final PickerItem item = picker.getItems().get(position);
        pickerViewHolder.getTextView().setText(item.getLabel());

        // Setup click event
        pickerViewHolder.itemView.setOnClickListener(view -> pickerListener.onPickerItemClick(view, item));

        // Highlight selected item
        boolean isCurrentItemSelected = picker.getSelectedValue() != null && item.getValue().equals(picker.getSelectedValue().getValue());
        // Values are compared rather than objects, so after the list is replaced with equal values
        // the old selection still highlights. Non-selected rows are set back to the default color
        // because recycled views keep their previous background.
        pickerViewHolder.itemView.setBackgroundColor(isCurrentItemSelected ? Picker.SELECTED_ITEM_COLOR : Picker.DEFAULT_ITEM_COLOR);
    }

    @Override
    public int getItemCount() {
        return pickerControl.getPicker().getItems().size();
    }
}
