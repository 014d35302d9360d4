/*
 * Robolectric tests for the map features of the React Native host: the address picker that a
 * native module opens to resolve or reject a JavaScript promise, and the map view that a view
 * manager creates and draws from props. Each test starts a real MainActivity and wraps it in a
 * ReactBridge. The picker or map fragment then gets a mocked GoogleMap through onMapReady.
 * CameraUpdateFactory stays statically mocked for the whole test so camera moves can be verified,
 * and close must release that mock and the bridge after every test. LocationServices is mocked
 * only inside openPickerAt, while the picker is built and its map made ready.
 */
package be.calvivio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import be.calvivio.MainActivity;
import be.calvivio.R;
import be.calvivio.RbfaPackage;
import be.calvivio.ReactBridge;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Kept so tests can pause, resume or hand permission results to the host activity as its
     * lifecycle would.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ReactBridge bridge;
    private MockedStatic<CameraUpdateFactory> camera;
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh GoogleMap mock
     * whose verify counts start at zero.
     */
    private final GoogleMap googleMap = mock(GoogleMap.class);
    /**
     * Set by openPicker and openPickerAt so a test can recreate or destroy the picker it opened.
     */
    private ActivityController<AddressPickerActivity> pickerController;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = new ReactBridge(activity);
        // The maps host is not here: camera updates and the map come from the test.
        camera = mockStatic(CameraUpdateFactory.class);
        // Callers of getUiSettings get a mock instead of Mockito's default null.
        when(googleMap.getUiSettings()).thenReturn(mock(UiSettings.class));
    }

    @After
    public void close() {
        // A MockedStatic stays active on its thread until closed, and a second mockStatic of the
        // same class on that thread fails while the first is open.
        camera.close();
        bridge.close();
    }

    /**
     * Calls selectLocation on the module at index 5 of RbfaPackage. It checks that the started
     * intent targets AddressPickerActivity, then builds that activity from the intent, because
     * Robolectric records started activities rather than launching them. The mocked map is handed
     * over by hand before the picker is returned.
     */
    private AddressPickerActivity openPicker(Promise promise) {
        ((MapModule) new RbfaPackage().createNativeModules(bridge.context).get(5)).selectLocation(promise);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddressPickerActivity.class.getName(), started.getComponent().getClassName());
        pickerController = Robolectric.buildActivity(AddressPickerActivity.class, started).setup();
        pickerController.get().onMapReady(googleMap);
        return pickerController.get();
    }

    /** Opens the picker with location permission, the given fixes and the geocoder's answer. */
    private AddressPickerActivity openPickerAt(FusedLocationProviderClient locations, Promise promise, Address... found) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Try-with-resources keeps the fused client mocked while the picker is created and its map
        // made ready, and releases the mock on return.
        try (MockedStatic<LocationServices> services = mockStatic(LocationServices.class)) {
            services.when(() -> LocationServices.getFusedLocationProviderClient(any(android.app.Activity.class))).thenReturn(locations);
            ((MapModule) new RbfaPackage().createNativeModules(bridge.context).get(5)).selectLocation(promise);
            pickerController = Robolectric.buildActivity(AddressPickerActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            AddressPickerActivity picker = pickerController.get();
            // The geocoder is a private field, read by reflection so its Robolectric shadow can be
            // told what fromLocation returns; with no addresses passed, it returns an empty list.
            Field geocoder = AddressPickerActivity.class.getDeclaredField("geocoder");
            geocoder.setAccessible(true);
            shadowOf((Geocoder) geocoder.get(picker)).setFromLocation(Arrays.asList(found));
            picker.onMapReady(googleMap);
            // Running queued main-thread work lets callbacks of the already completed
            // getLastLocation task fire before the test checks the picker.
            shadowOf(Looper.getMainLooper()).idle();
            return picker;
        }
    }

    /**
     * The first test shows how these components map into the result: locality becomes city,
     * administrative_area_level_2 becomes province and street_number becomes houseNumber.
     */
    private static Place brussels() {
        return new Place("Rue de la Loi 16, 1000 Brussel", new LatLng(50.84, 4.36),
                new AddressComponents(Arrays.asList(component("16", "street_number"), component("Rue de la Loi", "route"),
                        component("1000", "postal_code"), component("Brussel", "locality"), component("Belgium", "country"),
                        component("Brussels Capital", "administrative_area_level_1"), component("Brussel-Hoofdstad", "administrative_area_level_2"))));
    }

    /**
     * Dispatches a single ACTION_UP at (1,1) with no ACTION_DOWN before it; the tests rely on the
     * buttons acting on that release alone.
     */
    private static void release(AddressPickerActivity picker, int button) {
        long now = SystemClock.uptimeMillis();
        picker.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static AddressComponent component(String name, String type) {
        return new AddressComponent(name, Collections.singletonList(type));
    }

    @Test
    public void chosenPlaceFillsTheAddressAndSaveResolvesOnlyWhenItIsComplete() {
        Promise promise = mock(Promise.class);
        openPicker(promise);
        // A rotation recreates the picker, which stays open with the promise pending.
        pickerController.recreate();
        AddressPickerActivity picker = pickerController.get();
        picker.onMapReady(googleMap);
        // Recreating the activity must not settle the promise.
        verify(promise, never()).reject(anyString(), anyString());

        // Saving before any place is chosen shows a dialog and keeps the picker open.
        release(picker, R.id.save_address_button);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(picker.isFinishing());

        // The listener is called directly, as the place search would; a marker for the chosen
        // place is expected.
        picker.placeSelectedListener.onPlaceSelected(brussels());
        verify(googleMap).addMarker(any(MarkerOptions.class));
        release(picker, R.id.save_address_button);

        ArgumentCaptor<ReadableMap> address = ArgumentCaptor.forClass(ReadableMap.class);
        // The second save, now with a complete address, resolves the promise with the address map.
        verify(promise).resolve(address.capture());
        assertEquals("Brussel", address.getValue().getString("city"));
        assertEquals("Brussel-Hoofdstad", address.getValue().getString("province"));
        assertEquals("16", address.getValue().getString("houseNumber"));
        assertEquals(50.84, address.getValue().getDouble("latitude"), 0);
        assertTrue(picker.isFinishing());
        // Destroying the picker after it has resolved must not also reject, so the promise is
        // settled once.
        pickerController.pause().stop().destroy();
        verify(promise, never()).reject(anyString(), anyString());
    }

    @Test
    public void cancelRejectsAndTheCurrentLocationIsGeocodedWhenPermissionIsHeld() throws Exception {
        Location here = new Location("test");
        here.setLatitude(50.69);
        here.setLongitude(4.2);
        FusedLocationProviderClient locations = mock(FusedLocationProviderClient.class);
        // A null last location makes the picker fall back to location updates.
        when(locations.getLastLocation()).thenReturn(Tasks.forResult(null));
        Address address = new Address(Locale.getDefault());
        address.setLocality("Tubize");
        address.setCountryName("Belgium");
        address.setAdminArea("Walloon Region");
        address.setLatitude(50.69);
        address.setLongitude(4.2);
        Promise promise = mock(Promise.class);
        AddressPickerActivity picker = openPickerAt(locations, promise, address);
        // With no cached fix, the first fix of the updates is placed and the updates stop.
        ArgumentCaptor<LocationCallback> updates = ArgumentCaptor.forClass(LocationCallback.class);
        verify(locations).requestLocationUpdates(any(LocationRequest.class), updates.capture(), any(Looper.class));
        // A single fix is fed through the captured callback, as the fused provider would deliver
        // it.
        updates.getValue().onLocationResult(LocationResult.create(Collections.singletonList(here)));
        verify(locations).removeLocationUpdates(updates.getValue());
        verify(googleMap).addMarker(any(MarkerOptions.class));
        // Full alpha marks the save button as usable once the geocoder gave an address; the next
        // test sees 0.4 when the geocoder returns no address.
        assertEquals(1f, picker.findViewById(R.id.save_address_button).getAlpha(), 0);

        release(picker, R.id.cancel_address_button);
        verify(promise).reject("Cancelled", "Cancelled");
        assertTrue(picker.isFinishing());
        pickerController.pause().stop().destroy();
        // Still exactly one rejection after destroy: leaving through cancel does not reject a
        // second time.
        verify(promise, times(1)).reject("Cancelled", "Cancelled");
    }

    @Test
    public void aChosenPlaceOrLeavingStopsTheLocationUpdatesAndAFixWithoutAddressIsOnlyShown() throws Exception {
        Location here = new Location("test");
        FusedLocationProviderClient locations = mock(FusedLocationProviderClient.class);
        // The first opening gets a cached fix at the default coordinates (0, 0); the second gets
        // null and so has to request updates.
        when(locations.getLastLocation()).thenReturn(Tasks.forResult(here), Tasks.forResult(null));
        Promise promise = mock(Promise.class);
        // The geocoder finds no address for the cached fix.
        AddressPickerActivity picker = openPickerAt(locations, promise);
        // The cached fix centres the camera at (0, 0) with zoom 12, even without an address.
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 12.0f));
        // An empty geocoder result puts no marker on the map.
        verify(googleMap, never()).addMarker(any(MarkerOptions.class));
        assertEquals(0.4f, picker.findViewById(R.id.save_address_button).getAlpha(), 0);
        // Back leaves without an address.
        picker.onBackPressed();
        pickerController.pause().stop().destroy();
        verify(promise).reject("Cancelled", "Cancelled");

        // Reuses the same client and promise mocks, so call counts carry over from the first
        // opening.
        picker = openPickerAt(locations, promise);
        ArgumentCaptor<LocationCallback> updates = ArgumentCaptor.forClass(LocationCallback.class);
        // The default times(1) counts both openings, so it also shows that the first opening,
        // which had a cached fix, never requested updates.
        verify(locations).requestLocationUpdates(any(LocationRequest.class), updates.capture(), any(Looper.class));
        picker.placeSelectedListener.onPlaceSelected(brussels());
        // Choosing a place stops the updates at once.
        verify(locations).removeLocationUpdates(updates.getValue());
        pickerController.pause().stop().destroy();
        // Destroying the picker removes the same callback again, two removals in all.
        verify(locations, times(2)).removeLocationUpdates(updates.getValue());
    }

    @Test
    public void createCommandAttachesTheMapFragmentWhichDrawsThePropsAndReportsMarkerPresses() {
        // Index 6 of the view managers is the map view manager.
        MapViewManager manager = (MapViewManager) new RbfaPackage().createViewManagers(bridge.context).get(6);
        // The view's React tag 42 is the tag the fragment is later found under.
        CustomMapView view = manager.createView(42, bridge.themed(activity), null, null, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(300, 300));
        // Props carry one marker, a centre location and a radius of 5.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "markers", JavaOnlyArray.of(JavaOnlyMap.of("id", "club-1", "title", "Club", "description", "Tubize", "latitude", 50.69, "longitude", 4.2)),
                "location", JavaOnlyMap.of("latitude", 50.7, "longitude", 4.3),
                "radius", 5)));
        // The view re-lays itself out on every frame: frames run only when the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Command "1" with the tag 42 attaches the map fragment under the tag "42".
        manager.receiveCommand(view, "1", JavaOnlyArray.of(42));
        // Runs the fragment transaction posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        CustomMapFragment fragment = (CustomMapFragment) activity.getSupportFragmentManager().findFragmentByTag("42");
        Marker marker = mock(Marker.class);
        // addMarker now returns a marker mock, so the tag set on it can be captured.
        when(googleMap.addMarker(any(MarkerOptions.class))).thenReturn(marker);

        fragment.onMapReady(googleMap);
        // Without location permission the my-location layer stays off.
        verify(googleMap, never()).setMyLocationEnabled(true);
        ArgumentCaptor<MarkerOptions> markerOptions = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(googleMap).addMarker(markerOptions.capture());
        assertEquals("Club", markerOptions.getValue().getTitle());
        ArgumentCaptor<Object> tag = ArgumentCaptor.forClass(Object.class);
        // The tag stored on the marker is captured here and replayed through getTag when the press
        // is simulated.
        verify(marker).setTag(tag.capture());
        ArgumentCaptor<CircleOptions> circle = ArgumentCaptor.forClass(CircleOptions.class);
        verify(googleMap).addCircle(circle.capture());
        // A radius prop of 5 yields a circle of 5000, that is 5 times 1000.
        assertEquals(5000, circle.getValue().getRadius(), 0);
        assertEquals(new LatLng(50.7, 4.3), circle.getValue().getCenter());
        // The camera is centred on the location prop at zoom 12.
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(50.7, 4.3), 12.0f));

        // The grant comes back to the activity, paused behind the prompt, as Android delivers it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The activity is paused before the result arrives and resumed after it.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Only after the grant and the resume is the my-location layer turned on.
        verify(googleMap).setMyLocationEnabled(true);

        ArgumentCaptor<GoogleMap.OnInfoWindowClickListener> press = ArgumentCaptor.forClass(GoogleMap.OnInfoWindowClickListener.class);
        verify(googleMap).setOnInfoWindowClickListener(press.capture());
        // The listener reads the stored tag back from the marker to find which marker was pressed.
        when(marker.getTag()).thenReturn(tag.getValue());
        press.getValue().onInfoWindowClick(marker);
        // The press reaches JavaScript as an onMarkerPressEvent carrying the marker's id from the
        // props.
        assertEquals("club-1", bridge.events("onMarkerPressEvent").get(0).getString("id"));

        // Once React Native has removed the view, it is no longer laid out on every frame.
        ((ViewGroup) view.getParent()).removeView(view);
        // Advancing the clock lets paused frames run, so any frame callback still registered would
        // lay the view out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The layout request stays pending through 100 ms of frames, showing no frame callback
        // lays out the removed view.
        assertTrue(view.isLayoutRequested());
    }
}
