/*
 * Turns a portrait-sized LinearLayout inside a DialogFragment into a landscape player. It swaps
 * the layout's width and height, then rotates and recentres the view over 150 ms. The height comes
 * from the real display size, minus the top and bottom cutout insets on Android 10 and later.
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

public class ToLandscapeAnimation{

  private final DialogFragment fragment;
  private final View viewToRotate;

  public ToLandscapeAnimation(DialogFragment fragment, LinearLayout viewToRotate){
    this.viewToRotate = viewToRotate;
    this.fragment = fragment;
  }

  public void start(int screenOrientation) {
    Point size = new Point();
    fragment.getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);

    int width = size.x;
    int height = size.y;
    if (AndroidVersioningUtil.is10OrHigher()) {
      DisplayCutout displayCutout = fragment.getActivity().getWindowManager().getDefaultDisplay().getCutout();
      if(displayCutout != null) {
        // Both the top and the bottom inset are removed, e.g. insets of 80 and 0 shrink a 2400
        // height to 2320.
        int notchHeight = displayCutout.getSafeInsetTop() + displayCutout.getSafeInsetBottom();
        height -= notchHeight;
      }
    }

    ViewGroup.LayoutParams viewParams = viewToRotate.getLayoutParams();
    // Width and height are swapped so the view fills the screen once rotated. A 1080 by 2320 area
    // gives a view 2320 wide and 1080 tall.
    viewParams.height = width;
    viewParams.width = height;

    viewToRotate.requestLayout();

    // Rotation turns the view about its centre, so shifting by half the size difference recentres
    // it on the screen. With 1080 by 2320, translationX is -620 and translationY is 620.
    ObjectAnimator animationX = ObjectAnimator.ofFloat(viewToRotate, "translationX", (width - height) / 2f);
    animationX.setDuration(150);
    animationX.start();
    ObjectAnimator animationY = ObjectAnimator.ofFloat(viewToRotate, "translationY", (height - width) / 2f);
    animationY.setDuration(150);
    animationY.start();
    // screenOrientation is used directly as the target rotation angle in degrees.
    ObjectAnimator animation = ObjectAnimator.ofFloat(viewToRotate, "rotation", screenOrientation);
    animation.setDuration(150);
    animation.start();
  }
}
