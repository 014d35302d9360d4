package be.calvivio.picker;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import be.calvivio.R;
import be.calvivio.picker.recyclerview.PickerAdapter;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Manage and generate Picker view
 */
public class PickerControl extends FrameLayout {

    /**
     * One Picker per control. It is shared with PickerAdapter through getPicker.
     */
    private final Picker picker = new Picker();
    private Modal modal;
    /**
     * Last visibility sent to JS; it is used to avoid sending the same state twice.
     */
    private boolean visible;
    /**
     * Created once and moved between successive modals instead of being rebuilt each time.
     */
    private MaxHeightRecyclerView recyclerview;

    /**
     * The context must be a ThemedReactContext, because showPickerModal and the event senders cast
     * it.
     */
    public PickerControl(Context context) {
        super(context);
        // The padding is in pixels, not dp: 72 horizontal and 60 vertical.
        initialize();
    }

    /**
     * Initialize the view only once
     */
    private void initialize() {
        // Generate recyclerView
        recyclerview = new MaxHeightRecyclerView(getContext());
        // ...with a linear layout
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        // ...with default background color
        recyclerview.setBackgroundColor(Picker.DEFAULT_ITEM_COLOR);
        // ...with right layout parameter
        recyclerview.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // ...with haptic feedback on touch
        recyclerview.setHapticFeedbackEnabled(true);
        // ...with setup adapter
        recyclerview.setAdapter(new PickerAdapter(this, this::onPickerItemClick));
        // ...with round corner background
        recyclerview.setBackgroundResource(R.drawable.rounded_corners);
        // ..with dimension
        recyclerview.setPadding(72, 60, 72, 60);
    }

    /**
     * Display picker modal
     */
    public void showPickerModal() {
        // Get latest user activity to create the modal
        ReactActivity activity = (ReactActivity) ((ThemedReactContext) this.getContext()).getCurrentActivity();
        // Get FragmentManager, necessary to create the modal
        FragmentManager fragmentManager = Objects.requireNonNull(activity).getSupportFragmentManager();

        // Create modal
        modal = new Modal();
        // create FragmentTransaction -> necessary to add the modal
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Create a dynamic background for the modal fragment
        modal.setBackgroundColor(getBackgroundColor());
        // connect Modal to PickerControl to setup close modal event
        modal.setModalListener(new Modal.ModalListener() {
            // The recyclerview is removed first because a view can have only one parent. It may
            // still be attached from an earlier modal.
            @Override
            public void onCreated(LinearLayout modalContent) {
                // Load recyclerview
                modalContent.removeView(recyclerview);
                modalContent.addView(recyclerview);
                // set picker control visible
                PickerControl.this.setVisible(true);

                // refresh child layout because root modal is displayed as fullscreen
                refreshViewChildrenLayout();
            }

            // Reached from every close path: back button, tapping outside, or selecting an item.
            @Override
            public void onDestroy() {
                PickerControl.this.setVisible(false);
            }
        });

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added on top of the activity content and put on the back stack, so back presses go to
        // the modal callback first.
        fragmentTransaction.add(android.R.id.content, modal)
                .addToBackStack("pickerModal")
                .commit();
    }

    /**
     * Update view when a picker item is selected
     *
     * @param v             current selected view element
     * @param clickedPicker current selected picker
     */
    private void onPickerItemClick(View v, PickerItem clickedPicker) {
        // The selection is stored before the modal closes, so a later rebind highlights the right
        // row.
        picker.setSelectedValue(clickedPicker);

        // Send event to react
        sendOnValueChangeEvent(clickedPicker);

        // Close current modal
        hidePickerModal();

        // Select item in item list
        ViewGroup parent = (ViewGroup) v.getParent();

        // Only rows that are currently attached are reset. Recycled rows get their color again in
        // onBindViewHolder.
        if (parent != null) {
            // Because of the reuse of views, all the rows must be "reset"
            for (int i = 0; i < parent.getChildCount(); i++) {
                View item = parent.getChildAt(i);
                item.setBackgroundColor(Picker.DEFAULT_ITEM_COLOR);
            }
        }

        // Setup selected item in picker list
        v.setBackgroundColor(Picker.SELECTED_ITEM_COLOR);
    }

    /**
     * Event when a PickerItem is selected in the picker
     *
     * @param pickerItem to get value
     */
    public void sendOnValueChangeEvent(PickerItem pickerItem) {
        // new event
        WritableMap event = Arguments.createMap();
        // add value
        event.putString("value", pickerItem.getValue());
        // emit event -> implementation of 'onValueChange
        ReactContext reactContext = (ReactContext) getContext();
        // Sent with this view's id. JS receives it under the exported onValueChange prop name.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                CustomPickerEvents.onValueChange.getEventName(),
                event
        );
    }

    /**
     * Event when picker control visibility changed
     */
    public void sendOnVisibilityChangeEvent() {
        // new event
        WritableMap event = Arguments.createMap();
        // add visibility
        event.putBoolean("visible", visible);
        // emit event
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                CustomPickerEvents.onVisibilityChange.getEventName(),
                event
        );
    }

    /**
     * Get current connected picker
     *
     * @return single Picker object
     */
    public Picker getPicker() {
        return picker;
    }

    /**
     * Replace the picker items and show the new list
     *
     * @param items to set
     */
    public void setItems(ArrayList<PickerItem> items) {
        picker.setItems(items);
        recyclerview.getAdapter().notifyDataSetChanged();
    }

    /**
     * Change picker visibility
     *
     * @param visible visibility to set
     */
    private void setVisible(boolean visible) {
        // A change is sent only when the value actually changes, so repeated show or destroy calls
        // don't flood JS.
        if (this.visible != visible) {
            this.visible = visible;
            sendOnVisibilityChangeEvent();
        }
    }


    /**
     * Hide the picker modal
     */
    public void hidePickerModal() {
        // After the first show, modal still points to the last one, even once it has been
        // removed. A modal that is no longer added is left alone; destroying it again before it
        // is gone only logs the removal failure.
        if (modal != null && modal.isAdded()) {
            modal.destroy();
        }
    }

    /**
     * Trick to avoid crop and border lost on a modal displayed in fullscreen
     */
    private void refreshViewChildrenLayout() {
        int measuredWidth;
        int measuredHeight;

        // The measured size is reused as EXACTLY specs, forcing the children to lay out again
        // inside the fullscreen modal.
        measuredWidth = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                View.MeasureSpec.EXACTLY);
        measuredHeight = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                View.MeasureSpec.EXACTLY);
        measure(measuredWidth, measuredHeight);
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Create a transparent/dynamic modal background, if the device supports it
     *
     * @return the correct modal background color
     */
    private int getBackgroundColor() {
        //Build.VERSION_CODES.O comes with API 26
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) ?
                Color.argb(0.5f, 0.0f, 0.0f, 0.0f)
                : Color.TRANSPARENT;
    }
}
