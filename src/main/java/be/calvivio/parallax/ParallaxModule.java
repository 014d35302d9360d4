/*
 * Keeps groups of scroll views, keyed by a parallax id, scrolled together around a header height,
 * and snaps a released drag to either 0 or that height. For each id, JS registers a height in dp,
 * a parallax view and any number of scroll views. Views are resolved in UI blocks. Each scroll
 * view gets its private scroll dispatch helper swapped by reflection for a
 * ParallaxOnScrollDispatchHelper. It also gets a touch listener that marks it active and, on
 * release, predicts where the scroll will end, snaps it, and moves the others in its group. The
 * parallax view must be stored before a scroll view's block runs, and the height must be set
 * before the first release.
 */
package be.calvivio.parallax;

import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.scroll.VelocityHelper;
import com.facebook.react.views.view.ReactViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"JavaReflectionMemberAccess", "unchecked"})
public class ParallaxModule extends ReactContextBaseJavaModule {

  // Header heights in pixels, converted from dp when stored.
  private final Map<String, Integer> parallaxHeights;
  // Maps a parallax id to a map from view tag string to scroll view.
  private final Map<String, Map<String, ReactScrollView>> syncedScrollViews;
  private final Map<String, ReactViewGroup> parallaxViews;
  // Tags are split with the regex "\\|" because "|" is a regex metacharacter.
  private final String tagIdSeparator = "|";
  private final ReactApplicationContext reactContext;

  public ParallaxModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
    // Bridge methods and UI blocks or touches reach these maps from different threads.
    syncedScrollViews = new ConcurrentHashMap<>();
    parallaxHeights = new ConcurrentHashMap<>();
    parallaxViews = new ConcurrentHashMap<>();
  }

  @NonNull
  @Override
  public String getName() {
    return "ParallaxModule";
  }

  @ReactMethod
  public void setScrollHeight(Integer scrollHeight, String parallaxId) {
    float scale = reactContext.getResources().getDisplayMetrics().density;
    // The cast truncates. For example, 120 dp at density 2.5 gives 300 px.
    parallaxHeights.put(parallaxId, (int) (scrollHeight * scale));
  }

  @ReactMethod
  public void setParallaxView(Integer viewTag, String parallaxId) {
    UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
    if (uiManager != null) {
      uiManager.addUIBlock(nativeViewHierarchyManager -> {
        try {
          // If the view is not a ReactViewGroup, the cast throws, the error is logged and nothing
          // is stored.
          ReactViewGroup reactViewGroup = (ReactViewGroup) nativeViewHierarchyManager.resolveView(viewTag);
          parallaxViews.put(parallaxId, reactViewGroup);
        } catch (Exception e) {
          Log.d(ParallaxModule.class.getName(), e.getMessage());
        }
      });
    }
  }

  @ReactMethod
  public void addSyncedScrollView(Integer viewTag, String parallaxId) {
    // The group map is created here, before the UI block runs, so the put at the end of the block
    // finds it. If the group is removed in between, get returns null and the resulting exception
    // is only logged.
    if (!syncedScrollViews.containsKey(parallaxId)) {
      syncedScrollViews.put(parallaxId, new ConcurrentHashMap<>());
    }
    UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
    if (uiManager != null) {
      uiManager.addUIBlock(nativeViewHierarchyManager -> {
        try {
          ReactScrollView reactScrollView = (ReactScrollView) nativeViewHierarchyManager.resolveView(viewTag);
          // Tag format: "<parallaxId>|<viewTag>"
          reactScrollView.setTag(parallaxId + tagIdSeparator + viewTag);
          // Replace the scroll view's private dispatch helper with one that also updates the parallax view.
          Field helper = ReactScrollView.class.getDeclaredField("mOnScrollDispatchHelper");
          helper.setAccessible(true);
          ReactViewGroup parallaxView = null;
          try {
            // The view is read when the block runs. If it is not yet set, this is null and the
            // helper never changes any z-index for this scroll view.
            parallaxView = parallaxViews.get(parallaxId);
          } catch (Exception ignored) {
          }
          // The helper's id equals the tag string, which the touch listener compares against
          // activeScrollViewId.
          ParallaxOnScrollDispatchHelper onScrollDispatchHelper = new ParallaxOnScrollDispatchHelper(parallaxView, reactScrollView.getTag().toString());
          helper.set(reactScrollView, onScrollDispatchHelper);
          Field velocity = ReactScrollView.class.getDeclaredField("mVelocityHelper");
          velocity.setAccessible(true);
          // The scroll view's own velocity helper is read once here and then reused on every
          // release.
          VelocityHelper velocityHelper = (VelocityHelper) velocity.get(reactScrollView);
          reactScrollView.setOnTouchListener((v, event) -> {
            // Each touch event marks this scroll view as active, so only its helper changes the
            // parallax view's z-index.
            ParallaxOnScrollDispatchHelper.activeScrollViewId = v.getTag().toString();
            if (event.getAction() == MotionEvent.ACTION_UP) {
              // Returning true keeps the scroll view from handling the release itself, which
              // leaves the snap scroll in place. Returning false lets its normal release handling
              // run.
              return snapScrollView((ReactScrollView) v, velocityHelper, event, onScrollDispatchHelper);
            }
            return false;
          });
          syncedScrollViews.get(parallaxId).put(viewTag.toString(), reactScrollView);
        } catch (Exception e) {
          Log.d(ParallaxModule.class.getName(), e.getMessage());
        }
      });
    }
  }

  private boolean snapScrollView(@NonNull ReactScrollView reactScrollView, @NonNull VelocityHelper velocityHelper, MotionEvent motionEvent, @NonNull ParallaxOnScrollDispatchHelper helper) {
    float correctedVelocity = getCorrectedVelocity(velocityHelper, helper, motionEvent);
    int finalPosition = predictFinalScrollPosition(reactScrollView, correctedVelocity);
    String parallaxId = reactScrollView.getTag().toString().split("\\|")[0];
    // If no height was set for this id, unboxing the null throws.
    int stopPosition = parallaxHeights.get(parallaxId);
    // When the predicted end lies past either end, the scroll view's own release handling finishes
    // the scroll, and only the other views are moved.
    if (finalPosition >= stopPosition) {
      syncScrollViews(reactScrollView, stopPosition);
      return false;
    } else if (finalPosition <= 0) {
      syncScrollViews(reactScrollView, 0);
      return false;
    }
    // Snap to whichever end (collapsed or expanded) is closer.
    stopPosition = stopPosition - finalPosition < finalPosition ? stopPosition : 0;
    reactScrollView.reactSmoothScrollTo(0, stopPosition);
    syncScrollViews(reactScrollView, stopPosition);
    return true;
  }

  // Moves every other view in the group without dispatching. All go to 0 on expand. On collapse,
  // only views scrolled above the height move to the height, so views already further down keep
  // their position. Any other stop position moves nothing.
  private void syncScrollViews(@NonNull ReactScrollView v, int stopPosition) {
    String parallaxId = v.getTag().toString().split("\\|")[0];
    int parallaxHeight = parallaxHeights.get(parallaxId);
    Collection<ReactScrollView> reactScrollViews = syncedScrollViews.get(parallaxId).values();
    for (ReactScrollView reactScrollView : reactScrollViews) {
      if (reactScrollView != v) {
        if (stopPosition == 0) {
          scrollToPositionWithoutDispatch(reactScrollView, 0);
        }
        else if (stopPosition == parallaxHeight) {
          if (reactScrollView.getScrollY() < parallaxHeight) {
            scrollToPositionWithoutDispatch(reactScrollView, parallaxHeight);
          }
        }
      }
    }
  }

  // Dispatch is turned off around the jump so the helper reports no scroll change for it. A helper
  // of another type makes the cast throw, and the error is only logged.
  private void scrollToPositionWithoutDispatch(@NonNull ReactScrollView reactScrollView, int y) {
    try {
      Field field = ReactScrollView.class.getDeclaredField("mOnScrollDispatchHelper");
      field.setAccessible(true);
      ParallaxOnScrollDispatchHelper helper = (ParallaxOnScrollDispatchHelper) field.get(reactScrollView);
      if (helper != null) {
        helper.setAllowDispatch(false);
        reactScrollView.setScrollY(y);
        helper.setAllowDispatch(true);
      }
    } catch (Exception e) {
      Log.d(ParallaxModule.class.getName(), e.getMessage());
    }
  }

  // The direction comes from the helper's fling velocity and the magnitude from the touch
  // velocity. For example, touch -2.0 with fling 0.5 gives 2.0. When the fling is 0, the touch
  // sign is kept.
  private float getCorrectedVelocity(@NonNull VelocityHelper velocityHelper, @NonNull ParallaxOnScrollDispatchHelper onScrollDispatchHelper, MotionEvent motionEvent) {
    velocityHelper.calculateVelocity(motionEvent);
    float velocity = velocityHelper.getYVelocity();
    float flingVelocity = Math.signum(onScrollDispatchHelper.getYFlingVelocity());
    if (flingVelocity == 0) {
      flingVelocity = Math.signum(velocity);
    }
    return flingVelocity * Math.abs(velocity);
  }

  private int predictFinalScrollPosition(ReactScrollView reactScrollView, float velocity) {
    try {
      Method predictFinalScrollPosition = ReactScrollView.class.getDeclaredMethod("predictFinalScrollPosition", int.class);
      predictFinalScrollPosition.setAccessible(true);
      // The velocity is scaled by 1000 and rounded, so 1.5 becomes 1500. If reflection fails, the
      // current scroll offset is returned instead.
      return (int) predictFinalScrollPosition.invoke(reactScrollView, Math.round(velocity * 1000));
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      Log.d(ParallaxModule.class.getName(), e.getMessage());
      return reactScrollView.getScrollY();
    }
  }

  @ReactMethod
  public void removeAllSyncedScrollViews(String parallaxId) {
    // Only the group is dropped. Its scroll views keep their replaced helpers and touch listeners,
    // and the height and parallax view stay stored.
    syncedScrollViews.remove(parallaxId);
  }
}
