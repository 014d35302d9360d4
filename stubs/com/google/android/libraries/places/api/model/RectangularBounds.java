// Stand-in for Google Places (served only in versions without these members; its backend is a server): the area that autocomplete results are biased to.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLngBounds;

public class RectangularBounds {
    public final LatLngBounds bounds;

    private RectangularBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static RectangularBounds newInstance(LatLngBounds bounds) {
        return new RectangularBounds(bounds);
    }
}
