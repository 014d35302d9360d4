/*
 * React Native view that keeps the latest markers, location and radius props and forwards each one
 * to its map fragment once a fragment is attached. Props can arrive before the fragment exists, so
 * setMapFragment replays the stored values into the new fragment.
 */
package be.calvivio.map;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class CustomMapView extends FrameLayout {
    private ArrayList<CustomMarker> markers = new ArrayList<>();
    private LatLng currentLocation;
    private int radius = 0;
    private CustomMapFragment mapFragment;

    public CustomMapView(@NonNull Context context) {
        super(context);
    }

    /**
     * Replays the stored props; a view that was given no props passes an empty list, a null
     * location and radius 0.
     */
    public void setMapFragment(CustomMapFragment mapFragment) {
        this.mapFragment = mapFragment;
        setMarkers(markers);
        setCurrentLocation(currentLocation);
        setRadius(radius);
    }

    public void setMarkers(ArrayList<CustomMarker> markers) {
        this.markers = markers;
        if (mapFragment != null)
            mapFragment.addMarkers(markers);
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
        if (mapFragment != null)
            mapFragment.setCurrentLocation(currentLocation);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        if (mapFragment != null)
            mapFragment.setRadius(radius);
    }
}
