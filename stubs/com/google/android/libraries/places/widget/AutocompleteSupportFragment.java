// Stand-in for Google Places (served only in versions without these members; its backend is a server): a fragment with a search field; it makes no predictions, so a place reaches its listener only
// as a test hands it in, and the bias, fields and listener it is given are not kept.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private EditText searchField;
    private CharSequence hint;
    private CharSequence text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchField = new EditText(requireContext());
        searchField.setSingleLine(true);
        searchField.setHint(hint);
        searchField.setText(text);
        return searchField;
    }

    public void setLocationBias(RectangularBounds locationBias) {
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (searchField != null) {
            searchField.setHint(hint);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (searchField != null) {
            searchField.setText(text);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
    }
}
