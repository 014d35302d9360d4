/*
 * Replaces a synced scroll view's scroll dispatch helper. On each scroll change of the scroll view
 * marked active, it sets the parallax view's z-index to 1 while the vertical delta is non-zero and
 * to 0 otherwise, then asks the parent to redo its drawing order. The allowDispatch flag lets
 * ParallaxModule move views while this helper reports no change.
 */
package be.calvivio.parallax;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ReactZIndexedViewGroup;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.scroll.OnScrollDispatchHelper;
import com.facebook.react.views.view.ReactViewGroup;

public class ParallaxOnScrollDispatchHelper extends OnScrollDispatchHelper {
  private final ReactViewGroup parallaxView;
  private final String scrollViewId;
  private boolean allowDispatch = true;
  /**
   * This is static and shared by every helper in every group. While it is empty, no helper's id
   * matches.
   */
  public static String activeScrollViewId = "";

  public ParallaxOnScrollDispatchHelper(ReactViewGroup parallaxView, String scrollViewId) {
    super();
    this.parallaxView = parallaxView;
    this.scrollViewId = scrollViewId;
  }

  @Override
  public boolean onScrollChanged(int deltaX, int deltaY) {
    if (activeScrollViewId.equals(scrollViewId)) {
      if (parallaxView != null) {
        int zIndex = deltaY == 0 ? 0 : 1;
        updateZIndex(parallaxView, zIndex);
      }
    }
    // When dispatch is off, the super call is skipped entirely and false is returned.
    return allowDispatch && super.onScrollChanged(deltaX, deltaY);
  }

  private void updateZIndex(@NonNull View view, int zIndex) {
    ViewGroupManager.setViewZIndex(view, zIndex);
    ViewParent parent = view.getParent();
    // Only a z-indexed parent can reorder its children, so for other parents the new z-index does
    // not change the drawing order.
    if (parent instanceof ReactZIndexedViewGroup) {
      ((ReactZIndexedViewGroup) parent).updateDrawingOrder();
    }
  }

  public void setAllowDispatch(boolean allowDispatch) {
    this.allowDispatch = allowDispatch;
  }
}
