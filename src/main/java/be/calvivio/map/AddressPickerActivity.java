/*
 * Lets the user pick a postal address on a Google map and returns it to JavaScript through the
 * promise that MapModule stores. The map opens on a default point. Once the map and a location
 * permission are both present, the device's last known position is geocoded into an address; if
 * there is none, the first fresh location update is used instead. A place chosen in the
 * autocomplete search box replaces that address and stops location updates. Each new address
 * becomes a map keyed by AddressProperty names, and updateCanSave decides whether it is complete
 * enough. Save resolves the promise with that map, while cancel or leaving the screen rejects it.
 */
package be.calvivio.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import be.calvivio.R;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AddressPickerActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Default point, used for the first camera position at zoom 12 and for the initial search bias
     * until a device location replaces the bias.
     */
    public static final LatLng TUBIZE_LOCATION_LAT_LNG = new LatLng(50.69059, 4.20090);
    /**
     * Null until onMapReady; getCurrentLocation does nothing while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Set only by updateCanSave; the save button reads it to choose between resolving the promise
     * and showing the alert.
     */
    private boolean canSave;
    /**
     * Set once save or cancel has settled the promise, so leaving the picker does not settle it again.
     */
    private boolean promiseSettled;
    /**
     * Null until a geocoded address or a chosen place is parsed; the latest one wins and is what
     * save resolves with.
     */
    private WritableMap addressMap;
    private Geocoder geocoder;
    private AutocompleteSupportFragment autocompleteFragment;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Null unless updates were requested because no last known position existed;
     * stopLocationUpdates uses it to tell whether there is anything to remove.
     */
    private LocationCallback locationCallback;

    PlaceSelectionListener placeSelectedListener = new PlaceSelectionListener() {
        @Override
        public void onPlaceSelected(Place place) {
            // Both fields are needed for the marker and for parseAddress, and setPlaceFields in
            // onCreate requests them; a place lacking either is ignored.
            if (place.getLatLng() != null && place.getAddressComponents() != null) {
                // A chosen place is kept: location updates no longer replace it.
                stopLocationUpdates();
                // Clearing removes the marker from a geocoded location or an earlier choice, so
                // only the chosen place is marked.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(place.getLatLng()).title(place.getAddress()));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 12.0f));
                addressMap = parseAddress(place);

                // The search box text is replaced with the place's full address 300 ms after
                // selection, on the thread that ran this listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autocompleteFragment.setText(place.getAddress());
                    }
                }, 300);

                // Re-evaluated for the new map, so a chosen place can enable or disable saving.
                updateCanSave();
            }
        }

        @Override
        public void onError(@NonNull Status status) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String apiKey = getResources().getString(R.string.google_api_key);

        // Places must be initialized before the layout inflates the autocomplete fragment; the
        // check stops a later picker in the same process from initializing it again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }

        setContentView(R.layout.address_picker_layout);

        // The map arrives asynchronously through onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // A bounds built from a single point is a zero-size rectangle at the default point;
        // setLocationOnMap later rebuilds it around the user's position.
        autocompleteFragment.setLocationBias(RectangularBounds.newInstance(LatLngBounds.builder().include(TUBIZE_LOCATION_LAT_LNG).build()));

        // Only these fields are requested, and fields that are not requested come back null on the
        // Place, which is what the null checks in onPlaceSelected test.
        autocompleteFragment.setPlaceFields(Arrays.asList(
                Place.Field.ADDRESS,
                Place.Field.ADDRESS_COMPONENTS,
                Place.Field.LAT_LNG));

        autocompleteFragment.setHint(getResources().getString(R.string.search_for_address));
        autocompleteFragment.setOnPlaceSelectedListener(placeSelectedListener);

        // Edit buttons
        final View saveButton = findViewById(R.id.save_address_button);
        saveButton.setOnTouchListener(this::saveAddressIfAllowed);
        // Starts dimmed; updateCanSave raises it to full opacity once an address is complete.
        saveButton.setAlpha(0.4f);
        findViewById(R.id.cancel_address_button).setOnTouchListener(this::cancelButtonPressed);

        // If the map has not been delivered yet, getCurrentLocation does nothing here, and the
        // call from onMapReady does the work.
        getLocationPermissions();

        // Uses the device's default locale for the returned address text.
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
    }

    /**
     * Asks for fine and coarse location only when neither is held; otherwise it goes straight to
     * getCurrentLocation. The launcher is registered from onCreate, because the activity-result
     * API requires registration before the activity is started.
     */
    private void getLocationPermissions() {
        boolean coarseLocationPermissionGranted =
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean fineLocationPermissionGranted =
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!coarseLocationPermissionGranted && !fineLocationPermissionGranted) {
            ActivityResultLauncher<String[]> locationPermissionRequest =
                    registerForActivityResult(new ActivityResultContracts
                                    .RequestMultiplePermissions(), result -> {
                        // Either permission is enough; with both refused nothing happens, the map
                        // stays on the default point and the user must search for an address.
                        Boolean fineLocationGranted = result.get(
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        Boolean coarseLocationGranted = result.get(
                                Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (fineLocationGranted != null && fineLocationGranted) {
                            getCurrentLocation();
                        } else if (coarseLocationGranted != null && coarseLocationGranted) {
                            getCurrentLocation();
                        } else {
                            // No location access granted.
                        }
                    }
            );

            locationPermissionRequest.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        } else {
            getCurrentLocation();
        }
    }

    /**
     * Rechecks permissions because it is reached both from the permission result and from
     * onMapReady. It also needs the map, so whichever of the two happens last does the work.
     */
    private void getCurrentLocation() {
        boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        if (googleMap != null && (hasFineLocationPermission || hasCoarseLocationPermission)) {
            // getLastLocation yields the cached device position, or null when none is cached.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    setLocationOnMap(location);
                } else {
                    // With no cached fix, updates are requested every 5 s (at most every 1 s), and
                    // they stop once the first result has moved the camera and been geocoded, a
                    // place is chosen or the picker closes.
                    LocationRequest locationRequest = LocationRequest.create()
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            .setInterval(5000)
                            .setFastestInterval(1000);

                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(@NonNull LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                            setLocationOnMap(locationResult.getLastLocation());
                            stopLocationUpdates();
                        }
                    };

                    fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                }
            });
        }
    }

    /**
     * Moves the camera to the location at zoom 12 and asks the geocoder for at most one address
     * there; on success it marks that address and makes it the current one.
     */
    private void setLocationOnMap(Location location) {
        LatLng userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 12.0f));

        try {
            // The geocoder call can block while it looks up one address for the location; when it
            // finds none, the position is shown without an address.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                googleMap.addMarker(new MarkerOptions().position(userLatLng).title(address.getAddressLine(0)));
                addressMap = parseAddress(address);
                updateCanSave();
            }
        } catch (IOException e) {
            // A geocoder failure is only logged; the camera has already moved, and the search bias
            // below is still updated.
            e.printStackTrace();
        }

        // Rebiases the search to the user's position, replacing the default point.
        autocompleteFragment.setLocationBias(RectangularBounds.newInstance(LatLngBounds.builder().include(userLatLng).build()));
    }

    /**
     * Saving needs city, country, province, latitude and longitude, while house number, street and
     * postal code may be null. Example: a place with a locality and a country but no
     * administrative area gives a null province, so canSave is false and the button stays at 0.4.
     * Both callers set addressMap first.
     */
    private void updateCanSave() {
        boolean canSaveAddress = true;
        for (AddressProperty addressProp : AddressProperty.values()) {
            if (addressProp != AddressProperty.houseNumber &&
                    addressProp != AddressProperty.street &&
                    addressProp != AddressProperty.postalCode &&
                    addressMap.getDynamic(addressProp.getPropertyName()).getType() == ReadableType.Null) {
                canSaveAddress = false;
                break;
            }
        }
        canSave = canSaveAddress;
        findViewById(R.id.save_address_button).setAlpha(canSaveAddress ? 1.0f : 0.4f);
    }

    /**
     * Dims the button on any touch and acts only when a finger lifts, including a secondary
     * pointer. Returning true for the other events keeps the gesture coming to this listener.
     */
    private boolean cancelButtonPressed(View v, MotionEvent event) {
        v.setAlpha(0.4f);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            v.setAlpha(1.0f);
            MapModule.selectLocationPromise.reject("Cancelled", "Cancelled");
            // The flag is set before finish, so onDestroy does not reject the same promise again.
            promiseSettled = true;
            finish();
            return false;
        }
        return true;
    }

    /**
     * Same touch handling as cancel. On release it resolves with the current address when canSave
     * allows. Otherwise it shows the incomplete-address alert and leaves the button dimmed,
     * matching its disabled look.
     */
    private boolean saveAddressIfAllowed(View v, MotionEvent event) {
        v.setAlpha(0.4f);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            if (canSave) {
                v.setAlpha(1.0f);
                MapModule.selectLocationPromise.resolve(addressMap);
                promiseSettled = true;
                finish();
            } else {
                final AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(R.string.address_alert_title).setMessage(R.string.address_alert_message);
                dlg.create().show();
            }
            return false;
        }

        return true;
    }

    /**
     * Maps Places component types to AddressProperty keys, taking the first component of each
     * type; a missing component stores null. Latitude and longitude are written only when the
     * place has a position.
     */
    private WritableMap parseAddress(Place place) {
        final WritableMap map = Arguments.createMap();
        map.putString(AddressProperty.houseNumber.getPropertyName(), getAddressComponent(place, "street_number"));
        map.putString(AddressProperty.street.getPropertyName(), getAddressComponent(place, "route"));
        map.putString(AddressProperty.postalCode.getPropertyName(), getAddressComponent(place, "postal_code"));
        map.putString(AddressProperty.city.getPropertyName(), getAddressComponent(place, "locality"));
        map.putString(AddressProperty.country.getPropertyName(), getAddressComponent(place, "country"));
        if (place.getLatLng() != null) {
            map.putDouble(AddressProperty.latitude.getPropertyName(), place.getLatLng().latitude);
            map.putDouble(AddressProperty.longitude.getPropertyName(), place.getLatLng().longitude);
        }

        // Province prefers the level-2 administrative area and falls back to level 1, so a place
        // with only level 1 gets that name.
        final String provinceLevel2 = getAddressComponent(place, "administrative_area_level_2");
        final String provinceLevel1 = getAddressComponent(place, "administrative_area_level_1");
        map.putString(AddressProperty.province.getPropertyName(), provinceLevel2 == null ? provinceLevel1 : provinceLevel2);

        return map;
    }

    /**
     * Same keys, taken from a geocoder Address: house number is the sub-thoroughfare, street the
     * thoroughfare and country the full country name, while latitude and longitude are always
     * written. Province again prefers the sub-admin area over the admin area.
     */
    private WritableMap parseAddress(Address address) {
        final WritableMap map = Arguments.createMap();
        map.putString(AddressProperty.houseNumber.getPropertyName(), address.getSubThoroughfare());
        map.putString(AddressProperty.street.getPropertyName(), address.getThoroughfare());
        map.putString(AddressProperty.postalCode.getPropertyName(), address.getPostalCode());
        map.putString(AddressProperty.city.getPropertyName(), address.getLocality());
        map.putString(AddressProperty.country.getPropertyName(), address.getCountryName());
        map.putDouble(AddressProperty.latitude.getPropertyName(), address.getLatitude());
        map.putDouble(AddressProperty.longitude.getPropertyName(), address.getLongitude());

        final String provinceLevel2 = address.getSubAdminArea();
        final String provinceLevel1 = address.getAdminArea();
        map.putString(AddressProperty.province.getPropertyName(), provinceLevel2 == null ? provinceLevel1 : provinceLevel2);

        return map;
    }

    /**
     * Searches the place's components and each component's types in order, and returns the name of
     * the first component carrying the target type, or null when none does. It expects address
     * components to be present, which onPlaceSelected checks before parsing.
     */
    private String getAddressComponent(Place place, String target) {
        final List<AddressComponent> addressComponents = place.getAddressComponents().asList();
        for (AddressComponent component : addressComponents) {
            for (String type : component.getTypes()) {
                if (target.equals(type)) {
                    return component.getName();
                }
            }
        }
        return null;
    }

    /**
     * Shows the default point at zoom 12 first, then tries the device location, which moves the
     * camera again if one is found.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TUBIZE_LOCATION_LAT_LNG, 12.0f));
        getCurrentLocation();
    }

    /**
     * Only updates started by getCurrentLocation exist to stop; when no callback was created it
     * does nothing.
     */
    private void stopLocationUpdates() {
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        // Only leaving the picker ends it: without save or cancel (e.g. Back) that is a cancel. A
        // recreation, such as on rotation, leaves the promise and the screen to the new picker.
        if (isFinishing() && !promiseSettled) {
            MapModule.selectLocationPromise.reject("Cancelled", "Cancelled");
        }
        super.onDestroy();
    }
}
