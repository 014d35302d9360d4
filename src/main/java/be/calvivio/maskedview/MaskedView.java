/*
 * Draws a colored overlay with a rounded-rectangle hole around a focus rectangle given in dp, and
 * consumes every touch on it. The color is painted by an inner child view that fills the layout,
 * and the hole comes from the clip that onDraw sets before the child is drawn. setFocusPoint
 * stores the rectangle and invalidates; each draw pass converts it to pixels again. After every
 * layout, a posted runnable measures and lays out the view again at its current size.
 */
package be.calvivio.maskedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;

public class MaskedView extends FrameLayout {
  /**
   * Carries the background color, so it is drawn inside the clip that onDraw sets.
   */
  private final View childView;
  private final Path spotlight;
  private final Path fullScreenPath;
  /**
   * Holds x, y, width and height in dp. While it is null, no clip is set and the whole overlay is
   * colored.
   */
  private ReadableMap focusPoint;

  public MaskedView(@NonNull Context context) {
    super(context);
    childView = new View(context);
    childView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(childView);
    spotlight = new Path();
    fullScreenPath = new Path();
    setClipChildren(true);
    // FrameLayout skips onDraw by default. Without this line the clip would never be applied.
    setWillNotDraw(false);
  }

  @Override
  public void setBackgroundColor(int color) {
    // The color goes to the child rather than this layout, so the hole cut in onDraw shows through
    // it.
    childView.setBackgroundColor(color);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (focusPoint != null) {
      // Clip everything except a rounded rectangle around the focus point (given in dp).
      fullScreenPath.reset();
      fullScreenPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
      spotlight.reset();
      DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
      float scale = displayMetrics.density;
      double x = focusPoint.getDouble("x") * scale;
      double y = focusPoint.getDouble("y") * scale;
      double width = focusPoint.getDouble("width") * scale;
      double height = focusPoint.getDouble("height") * scale;
      // The corner radius is a quarter of the height. For example, 40 dp tall at density 2 gives
      // 80 px tall with a 20 px radius.
      spotlight.addRoundRect((float) x, (float) y, (float) (x + width), (float) (y + height), (float) height/4, (float) height/4, Path.Direction.CW);
      // DIFFERENCE keeps the full rectangle minus the spotlight, so drawing is allowed everywhere
      // except the hole.
      fullScreenPath.op(spotlight, Path.Op.DIFFERENCE);
      canvas.clipPath(fullScreenPath);
    }
    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // This re-runs measure and layout after the current pass, at the exact current size.
    post(measureAndLayout);
    invalidate();
  }

  private final Runnable measureAndLayout = () -> {
    measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    layout(getLeft(), getTop(), getRight(), getBottom());
  };

  public void setFocusPoint(ReadableMap focusPoint) {
    this.focusPoint = focusPoint;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every touch is consumed, including touches inside the hole, so views underneath receive
    // none.
    return true;
  }
}
