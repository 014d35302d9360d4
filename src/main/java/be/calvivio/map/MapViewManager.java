/*
 * Exposes CustomMapView to React Native, turning the markers, location and radius props into
 * CustomMapView setter calls and registering the marker-press event. The map appears only after
 * JavaScript sends the create command with the view's tag. createFragment then starts the
 * per-frame manual layout and creates the CustomMapFragment. It attaches the fragment to the view
 * so that stored props reach it, then adds it to the activity's fragment manager in that
 * container.
 */
package be.calvivio.map;

import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

public class MapViewManager extends ViewGroupManager<CustomMapView> {
    /**
     * Command id that getCommandsMap exposes to JavaScript as create.
     */
    public final int COMMAND_CREATE = 1;
    /**
     * Application context passed to every fragment and used to find the current activity.
     */
    private final ReactApplicationContext reactContext;

    public MapViewManager(ReactApplicationContext reactContext) {
        super();
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    protected CustomMapView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new CustomMapView(reactContext);
    }

    @ReactProp(name = "markers")
    public void setMarkers(CustomMapView view, ReadableArray markerMaps) {
        final ArrayList<CustomMarker> markers = new ArrayList<>();
        // Each entry is converted by CustomMarker.fromReadableMap, and the new list replaces any
        // earlier markers as a whole.
        for (int i = 0; i < markerMaps.size(); i++) {
            final CustomMarker marker = CustomMarker.fromReadableMap(markerMaps.getMap(i));
            markers.add(marker);
        }

        view.setMarkers(markers);
    }

    @ReactProp(name = "location")
    public void setLocation(CustomMapView view, ReadableMap location) {
        // Expects latitude and longitude number keys in the prop object.
        final LatLng latLng = new LatLng(location.getDouble("latitude"), location.getDouble("longitude"));
        view.setCurrentLocation(latLng);
    }

    @ReactProp(name = "radius")
    public void setRadius(CustomMapView view, int radius) {
        view.setRadius(radius);
    }

    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Registers onMarkerPressEvent as a bubbling event that JavaScript receives through the
        // onMarkerPress prop.
        return MapBuilder.builder().put(
                CustomMapEvents.onMarkerPress.getEventName(),
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", CustomMapEvents.onMarkerPress.getPropName())
                )
        ).build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("create", COMMAND_CREATE);
    }

    @Override
    public void receiveCommand(@NonNull CustomMapView root, String commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // The first argument is the React view tag of the container that will hold the fragment.
        int reactNativeViewId = args.getInt(0);
        // The command id arrives as text; 1, the value mapped to create, builds the fragment, and
        // other ids are ignored.
        int commandIdInt = Integer.parseInt(commandId);
        switch (commandIdInt) {
            case COMMAND_CREATE:
                createFragment(root, reactNativeViewId);
                break;
        }
    }

    public void createFragment(CustomMapView root, int reactNativeViewId) {
        // findViewById also matches the root itself, so the tag may be the map view's own id.
        ViewGroup parentView = root.findViewById(reactNativeViewId);
        setupLayout(parentView);

        final CustomMapFragment mapFragment = new CustomMapFragment(reactContext);
        // Attached before the transaction, so the props already stored on the view are copied into
        // the fragment before its map loads.
        root.setMapFragment(mapFragment);

        // Expects the current activity to be a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) reactContext.getCurrentActivity();
        // replace puts the fragment into the container with that id and tags it with the id as
        // text. The id also becomes the fragment's own id, which the marker event uses as its
        // target.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(reactNativeViewId, mapFragment, String.valueOf(reactNativeViewId))
                .commit();
    }

    public void setupLayout(View view) {
        // React Native does not lay out native fragment children, so the view is measured and laid
        // out by hand on every frame, and this callback posts itself again each time until React
        // Native has removed the view.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                manuallyLayoutChildren(view);
                view.getViewTreeObserver().dispatchOnGlobalLayout();
                if (view.getParent() != null)
                    Choreographer.getInstance().postFrameCallback(this);
            }
        });
    }

    public void manuallyLayoutChildren(View view) {
        // Re-measures the container at exactly its current measured size and lays it out again at
        // its current bounds, which passes that size down to the fragment's views.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY)
        );
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @NonNull
    @Override
    public String getName() {
        // The component name JavaScript uses to reference this native view.
        return "MapViewManager";
    }
}
