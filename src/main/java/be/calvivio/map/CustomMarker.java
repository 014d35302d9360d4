/*
 * Holds one map marker as unchangeable values. It can be built straight from the map JS passes
 * across the bridge, with latitude and longitude joined into a single LatLng.
 */
package be.calvivio.map;

import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * A marker as JS describes it: {id, title, description, latitude, longitude}.
 */
public class CustomMarker {
    private final String id;
    private final String title;
    private final String description;
    private final LatLng latLng;

    public CustomMarker(String id, String title, String description, LatLng latLng) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.latLng = latLng;
    }

    public static CustomMarker fromReadableMap(ReadableMap map) {
        // Reads the five keys by name and builds the LatLng in latitude, longitude order.
        return new CustomMarker(
                map.getString("id"),
                map.getString("title"),
                map.getString("description"),
                new LatLng(map.getDouble("latitude"), map.getDouble("longitude")));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
