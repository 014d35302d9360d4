/*
 * Hosts a Google MapView inside a fragment placed in a React Native view, and forwards the
 * fragment's lifecycle calls to it. Markers, a center location and a radius are stored by setters
 * beforehand and applied in onMapReady. That method also enables the my-location layer when
 * permission is held and asks for permission otherwise. Tapping a marker's info window sends an
 * onMarkerPressEvent carrying that marker's id back to the React view.
 */
package be.calvivio.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import be.calvivio.R;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class CustomMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Request code matched in onRequestPermissionsResult to recognize this fragment's location
     * request.
     */
    private final int LOCATION_PERMISSION_REQUEST = 99;
    /**
     * Used only to send marker events to JavaScript.
     */
    private final ReactContext reactContext;
    private GoogleMap googleMap;
    private MapView mapView;
    private LatLng currentLocation;
    private ArrayList<CustomMarker> markers = new ArrayList<>();
    /**
     * In kilometres; 0 or less draws no circle.
     */
    private int radius= 0;

    public CustomMapFragment(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.map_view, container, false);
        mapView = view.findViewById(R.id.map_view);
        // MapView needs its lifecycle forwarded by hand, starting with onCreate here and
        // continuing in the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers and radius are read only here, so changes made after the map is ready do not
        // reach it; the my-location button reads currentLocation at each tap.
        this.googleMap = googleMap;
        requestLocationPermissionAndSetLocation();
        setUserLocationAndUpdateCameraView();
        addMarkersToGoogleMap();
        addRadiusToMap();
        this.googleMap.getUiSettings().setAllGesturesEnabled(true);
        // Info window taps, not marker taps, trigger the press event.
        this.googleMap.setOnInfoWindowClickListener(this::sendOnMarkerPressEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Only the first result is checked, which is fine location in the order requested. On
            // a grant the method runs again, and this time it enables the my-location layer.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationPermissionAndSetLocation();
            }
        }
        else
            Log.w(getClass().getName(), "No location permission granted");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    private void setUserLocationAndUpdateCameraView() {
        //if we have a current location then set the camera view (location) to it
        if (currentLocation != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation,
                    12.0f));

            //set the listener for the location button
            //so that we can focus back to the current location when the user has moved to another position
            googleMap.setOnMyLocationButtonClickListener(() -> {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12.0f));
                // Returning true consumes the click, so the map's default move to the device
                // position does not also run.
                return true;
            });
        }
    }

    private void addMarkersToGoogleMap() {
        //if the field markers is defined then show them
        if (markers != null && !markers.isEmpty()) {
            // Each marker is tagged with its CustomMarker so the info-window handler can read the
            // id back; a null result from addMarker gets no tag.
            for (int i = 0; i < markers.size(); i++) {
                CustomMarker marker = markers.get(i);
                final Marker tempMarker = googleMap.addMarker(new MarkerOptions()
                        .title(marker.getTitle())
                        .snippet(marker.getDescription())
                        .position(marker.getLatLng())
                        .draggable(false)
                        .visible(true));
                if (tempMarker != null)
                    tempMarker.setTag(marker);
            }
        }
    }

    private void addRadiusToMap() {
        // Radius is given in kilometres and CircleOptions takes metres, so radius 5 draws a 5000 m
        // red outline centred on currentLocation.
        if (radius > 0)
            googleMap.addCircle(new CircleOptions().center(currentLocation).visible(true)
                    .clickable(false).strokeColor(Color.RED).radius(radius * 1000));
    }

    /**
     * Enables the my-location layer when either location permission is held. Otherwise it requests
     * both through React's activity and leaves enabling to the result handler.
     */
    private void requestLocationPermissionAndSetLocation() {

        //if we do not have the ACCESS_FINE_LOCATION (or ACCESS_COARSE_LOCATION) permissions
        //then request these
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(getClass().getName(), "Requesting location permissions");
            // Asked through React's activity, which hands the answer to this fragment's handler.
            ((PermissionAwareActivity) getActivity()).requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_PERMISSION_REQUEST,
                    (requestCode, permissions, grantResults) -> {
                        onRequestPermissionsResult(requestCode, permissions, grantResults);
                        // Returning true tells React Native this listener has finished and can be
                        // removed.
                        return true;
                    });
        }
        else
            googleMap.setMyLocationEnabled(true);
    }

    /**
     * The fragment's id is the container view id it was added to, which is the React view tag, so
     * the event reaches that view's onMarkerPress prop with the marker's id. Markers without a
     * CustomMarker tag send nothing.
     */
    private void sendOnMarkerPressEvent(Marker marker) {
        final WritableMap map = Arguments.createMap();
        final CustomMarker customMarker = (CustomMarker)marker.getTag();
        if (customMarker != null) {
            map.putString("id", customMarker.getId());
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), CustomMapEvents.onMarkerPress.getEventName(), map);
        }
    }

    /**
     * Stores the list as given; it is drawn only when onMapReady runs.
     */
    public void addMarkers(ArrayList<CustomMarker> markers) {
        this.markers = markers;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
