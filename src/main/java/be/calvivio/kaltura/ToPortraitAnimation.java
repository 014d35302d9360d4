/*
 * Undoes ToLandscapeAnimation. The LinearLayout gets the real display width and height, reduced by
 * the top and bottom cutout insets on Android 10 and later, and its translation and rotation
 * animate back to zero over 150 ms.
 */
package be.calvivio.kaltura;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import be.calvivio.util.AndroidVersioningUtil;

public class ToPortraitAnimation{

  private final DialogFragment fragment;
  private final View viewToRotate;

  public ToPortraitAnimation(DialogFragment fragment, LinearLayout viewToRotate){
    this.viewToRotate = viewToRotate;
    this.fragment = fragment;
  }

  public void start() {
    Point size = new Point();
    fragment.getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);

    int width = size.x;
    int height = size.y;

    // Notch is only handled on Android 10 or higher
    if (AndroidVersioningUtil.is10OrHigher()) {
      DisplayCutout displayCutout = fragment.getActivity().getWindowManager().getDefaultDisplay().getCutout();
      if (displayCutout != null) {
        int notchHeight = displayCutout.getSafeInsetTop() +  displayCutout.getSafeInsetBottom();
        height -= notchHeight;
      }
    }

    ViewGroup.LayoutParams viewParams = viewToRotate.getLayoutParams();
    // No swap here: a 1080 by 2400 display with insets of 80 and 0 gives a view 1080 wide and 2320
    // tall.
    viewParams.height = height;
    viewParams.width = width;

    viewToRotate.requestLayout();

    // The three animators start together and bring the view back to its unshifted, unrotated
    // position, cancelling the offsets set when going to landscape.
    ObjectAnimator animationX = ObjectAnimator.ofFloat(viewToRotate, "translationX", 0);
    animationX.setDuration(150);
    animationX.start();
    ObjectAnimator animationY = ObjectAnimator.ofFloat(viewToRotate, "translationY", 0);
    animationY.setDuration(150);
    animationY.start();
    ObjectAnimator animation = ObjectAnimator.ofFloat(viewToRotate, "rotation", 0);
    animation.setDuration(150);
    animation.start();
  }
}
