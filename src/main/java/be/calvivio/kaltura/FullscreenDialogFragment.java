package be.calvivio.kaltura;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Full-screen container for the player view, added over the activity content by KalturaControls;
 * it turns to landscape when shown and back to portrait when destroyed.
 */
public class FullscreenDialogFragment extends DialogFragment {

  private FullscreenDialogListener fullscreenDialogListener;
  /**
   * Receives the player view through the listener's onCreated.
   */
  private LinearLayout layout;

  public void setFullscreenDialogListener(FullscreenDialogListener fullscreenDialogListener) {
    // Must be set before the fragment starts, because the lifecycle callbacks call it without a
    // null check.
    this.fullscreenDialogListener = fullscreenDialogListener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Built in code, so no layout resource is needed; the black background sits behind the player
    // view.
    layout = new LinearLayout(requireContext());
    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    layout.setBackgroundColor(Color.BLACK);

    // Tied to this fragment's lifecycle, so the back callback goes away with the fragment.
    requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        // The callback is enabled from the start, so Back goes to the listener and not to the
        // activity's own handling.
        fullscreenDialogListener.onBackPress();
      }
    });

    return layout;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The layout is attached to the content view by now, so the animation can resize it.
    fullscreenDialogListener.onCreated(layout);
    // The 90 ends up as the fragment view's rotation in degrees.
    new ToLandscapeAnimation(this, layout).start(90);
  }

  /**
   * Reports a pause of the activity; the pause that comes with the fragment's own removal is not
   * one.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (!isRemoving()) {
      fullscreenDialogListener.onPause();
    }
  }

  /**
   * Turns back to portrait, releases the player view so it can be added elsewhere, and pops the
   * back stack entry it was added with, which removes the fragment.
   */
  public void destroy() {
    // The animation starts while the layout still holds the player view.
    new ToPortraitAnimation(this, layout).start();
    // The player view must leave this layout here, since a View that has a parent cannot be added
    // to another one.
    layout.removeAllViews();
    // The name must be the one the fragment was added to the back stack with;
    // POP_BACK_STACK_INCLUSIVE pops that entry too.
    getParentFragmentManager().popBackStack("fullscreenVideo", FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  /**
   * To connect {@link FullscreenDialogFragment} to {@link KalturaControls}
   */
  public interface FullscreenDialogListener {
    /**
     * Called on every onStart, so it can run again when the activity comes back from the
     * background.
     */
    void onCreated(LinearLayout layout);

    /**
     * Not called for the pause that comes with the fragment's own removal.
     */
    void onPause();

    /**
     * Called for every Back while the fragment is added.
     */
    void onBackPress();
  }
}
