package be.calvivio.picker;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import be.calvivio.R;

import java.util.Objects;

/**
 * Modal fragment for the {@link PickerControl}
 */
public class Modal extends DialogFragment {

    /**
     * Used to connect modal and picker control
     */
    private ModalListener modalListener;
    /**
     * Contain PickerControl#recyclerview
     */
    private LinearLayout parent;
    /**
     * Background of the modal
     */
    private int backgroundColor = Color.BLACK;

    /**
     * Connect the modal to the {@link PickerControl}
     *
     * @param modalListener to connect
     */
    public void setModalListener(ModalListener modalListener) {
        // Must be set before the fragment starts, because onStart and destroy call the listener
        // without a null check.
        this.modalListener = modalListener;
    }

    /**
     * Change the modal background
     *
     * @param backgroundColor to set
     */
    public void setBackgroundColor(int backgroundColor) {
        // Read only in onCreateView, so it has to be set before the fragment is added to take
        // effect.
        this.backgroundColor = backgroundColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.modal, container, false);
        // Cache reference to the parent
        parent = (LinearLayout) root.getChildAt(0);

        // Setup modal backgroundColor
        root.setBackgroundColor(backgroundColor);

        // Setup click listener on the modal content
        // on click custom picker will be destroyed
        LinearLayout modalContent = root.findViewById(R.id.modal_content);
        // Tapping the area around the list closes the modal.
        Objects.requireNonNull(modalContent).setOnClickListener(view -> destroy());

        // OnBackPressedCallback -> hardware button
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Modal.this.destroy();
            }
        };
        // Tied to this fragment's lifecycle, so the back callback goes away with the fragment.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Fullscreen layout here means refreshViewChildrenLayout has to re-measure the picker
        // afterwards.
        if (dialog != null) {  //size the dialog so it fills the parent
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

        // Runs on every start, so the recyclerview is attached again each time. The listener first
        // removes it from the modal content.
        modalListener.onCreated(parent);
    }

    /**
     * Destroy the modal
     */
    public void destroy() {
        // Remove the custom picker
        try {
            // Detaches the recyclerview so it can be added to the next modal. A failure, such as
            // the view already being removed or the parent being null, is only logged.
            parent.removeViewAt(0);
        } catch (Exception e) {
            Log.d("Native Picker Modal", "Non fatal: failed to do 'parent.removeViewAt(0)'");
        }

        // Here is the trick to show the status bar
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Here is the trick to show the action bar
        ActionBar actionBar = getActivity().getActionBar();
        // The action bar may be absent; it is only shown again when it exists.
        if (actionBar != null) {
            actionBar.show();
        }

        // Remove the modal fragment with the back stack entry it was added with
        getParentFragmentManager().popBackStack("pickerModal", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Notify the modal listener
        modalListener.onDestroy();
    }

    /**
     * To connect {@link Modal} to {@link PickerControl}
     */
    public interface ModalListener {
        /**
         * Setup modal view
         *
         * @param modalContent to use
         */
        void onCreated(LinearLayout modalContent);

        /**
         * Called on every destroy, including repeated ones. PickerControl.setVisible ignores calls
         * that don't change the state.
         */
        void onDestroy();
    }
}
