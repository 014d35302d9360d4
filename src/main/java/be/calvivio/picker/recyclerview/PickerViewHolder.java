/*
 * Holds one picker row and looks up its text view once, when the holder is created, so each bind
 * sets the label without searching the row again.
 */
package be.calvivio.picker.recyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.calvivio.R;

/**
 * Manage the picker item view
 */
public class PickerViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    public PickerViewHolder(View itemView) {
        super(itemView);
        this.textView = itemView.findViewById(R.id.picker_list_item_text_view);
    }

    public TextView getTextView() {
        return textView;
    }
}
