/*
 * Draws a row of equal-width text buttons with a rounded slider behind the selected one and thin
 * dividers between the others, and reports selections to JavaScript. Layout sets buttonWidth from
 * the width and child count, and drawing, hit tests, dragging and animation all place the slider
 * from sliderPosition, in pixels from the left edge. Touches are read in onInterceptTouchEvent: a
 * press on the slider starts a drag, and any release selects the segment under the finger through
 * setSelectedIndex. That method animates or jumps the slider, emits an index event and updates
 * label weights. The view manager's props drive setValues, setAppearance and setSelectedIndex.
 */
package be.calvivio.segmentedcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.animation.Animator;
import androidx.core.animation.DecelerateInterpolator;
import androidx.core.animation.ValueAnimator;
import androidx.core.content.ContextCompat;

import be.calvivio.R;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Generic class for displaying dark/light segmented controls with a highlighted draggable slider
 */
public class SegmentedControl extends LinearLayout {
    /**
     * Width of one segment in pixels; it stays 0 until a layout runs with children, so until then
     * every slider position works out to 0.
     */
    private float buttonWidth = 0.0f;

    /**
     * A single LayoutParams object that every button shares; onDraw sets its width to the segment
     * width on each frame.
     */
    private final LayoutParams childrenLayoutParams;

    private final Paint sliderPaint = new Paint();
    /**
     * The same color is also given to the divider paint, so setAppearance changes both together.
     */
    private int sliderColor = Color.parseColor("#1AFFFFFF");

    private final Paint dividerPaint = new Paint();

    private final RectF sliderRect;
    /**
     * Left edge of the slider in pixels; when the slider rests, segment i sits at i * buttonWidth.
     */
    private float sliderPosition;
    /**
     * X of the press that began the gesture; dragSlider uses it to keep the finger's offset inside
     * the slider.
     */
    private float lastTouchX;
    private boolean isSliderTouched;

    private Animator animator;

    private final int padding;
    private final float dividerMargin;
    private final float inset;
    private final float sliderRadius;

    private final Typeface regularText;
    private final Typeface boldText;

    private int selectedButtonIndex;

    private int buttonTextColor = Color.WHITE;

    public SegmentedControl(Context context) {
        super(context);

        // Density comes from the system display metrics; at density 2 the inset is 4px, the
        // padding 8px, the divider margin 12px and the corner radius 10px.
        final float density = Resources.getSystem().getDisplayMetrics().density;
        inset = 2.0f * density;
        padding = (int) (4.0f * density);
        dividerMargin = 6.0f * density;  // 6dp converted to pixels

        setOrientation(HORIZONTAL);
        setBackground(ContextCompat.getDrawable(context, R.drawable.segmented_control_background_rounded_empty_dark));
        setPadding(0, padding, 0, padding);

        sliderRadius = 5.0f * density;  // 5dp converted to pixels

        sliderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setColor(sliderColor);
        sliderPaint.setStyle(Paint.Style.FILL);

        dividerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(sliderColor);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(1 * Resources.getSystem().getDisplayMetrics().density);

        sliderRect = new RectF();

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        regularText = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        boldText = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        // Layout parameters
        childrenLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);

        invalidate();  // Call onDraw
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // The child check avoids a division by zero; for example, a width of 300 with 3 buttons
        // gives 100px segments.
        if (getChildCount() > 0) {
            buttonWidth = (float) getWidth() / (float) getChildCount();
            // A new size, such as the first layout or a rotation, puts the slider back on the
            // selected segment.
            if (changed) {
                sliderPosition = selectedButtonIndex * buttonWidth;
            }
        }

        invalidate();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        // After each request, a measure and layout pass at the current size is queued, so buttons
        // added or resized later are sized without waiting for an outside layout pass.
        post(measureAndLayout);
    }

    /**
     * Measures with EXACTLY specs at the current width and height, then lays the view out again at
     * its current bounds.
     */
    private final Runnable measureAndLayout = () -> {
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    /**
     * The context must be a ReactContext, or the cast fails; getId() is the view id the event is
     * sent to.
     */
    private void sendEvent(CustomSegmentedControlEvents callbackEvent, WritableMap event) {
        ((ReactContext) getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), callbackEvent.getEventName(), event);
    }

    /**
     * Replaces all buttons with one per string. Labels start bold for the current selection and
     * take the stored text color; their widths are set later in onDraw.
     */
    public void setValues(ReadableArray values) {
        removeAllViews();

        for (int i = 0; i < values.size(); i++) {
            SegmentedControlButton button = new SegmentedControlButton(this.getContext());
            button.setText(values.getString(i));
            button.setTypeface(selectedButtonIndex == i ? boldText : regularText);
            button.setColor(buttonTextColor);

            addView(button);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Divider
        drawDivider(canvas, buttonWidth);

        // Slider drawing
        sliderRect.left = Math.max(0, sliderPosition + inset);
        // The slider is inset on every side and held within 0 and the view width horizontally, so
        // a slider dragged past an edge is drawn clipped at that edge.
        sliderRect.top = inset;
        sliderRect.right = Math.min((sliderPosition + buttonWidth - inset), getWidth());
        sliderRect.bottom = getHeight() - inset;
        canvas.drawRoundRect(sliderRect, sliderRadius, sliderRadius, sliderPaint);

        // Layout parameters
        childrenLayoutParams.width = (int) buttonWidth;

        // The width is truncated to whole pixels; for example, 301px over 3 buttons gives each
        // button 100px.
        for (int i = 0; i < getChildCount(); i++) {
            SegmentedControlButton elem = (SegmentedControlButton) getChildAt(i);
            elem.setLayoutParams(childrenLayoutParams);
        }
    }

    /**
     * Draws a line at the left edge of each segment except where the slider covers it. With 100px
     * segments and the slider at 100, the line at 0 is drawn, and the lines at 100 and 200 are
     * skipped.
     */
    private void drawDivider(Canvas canvas, float segmentWidth) {
        float currentX;

        for (int i = 0; i < getChildCount(); i++) {
            currentX = segmentWidth * i;

            // Both ends of the range are inclusive, so the lines under both slider edges are
            // hidden.
            if (currentX < sliderPosition || currentX > sliderPosition + segmentWidth) {
                canvas.drawLine(currentX, dividerMargin, currentX, getHeight() - dividerMargin, dividerPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Handle the action of the touch event intercepting the child views.
        float touchX = event.getX(event.getActionIndex());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = touchX;

                // A press counts as grabbing the slider only inside its inset rectangle; a press
                // elsewhere still selects a segment on release.
                if (touchX >= sliderPosition + inset && touchX <= sliderPosition + buttonWidth - inset) {
                    isSliderTouched = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (isSliderTouched) {
                    // Stops ancestor views from taking over the gesture while the slider is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // Drag the slider
                    dragSlider(touchX);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            // When an extra finger lifts, the drag ends without a selection; only ACTION_UP
            // selects.
            case MotionEvent.ACTION_POINTER_UP:
                isSliderTouched = false;

                break;

            case MotionEvent.ACTION_UP:
                // Release picks the segment under the finger, or the nearest one outside the control,
                // for example touchX 250 with 100px segments gives index 2; a zero width falls back to 0.
                setSelectedIndex(buttonWidth > 0.0f ? Math.max(0, Math.min(getChildCount() - 1, (int) (touchX / buttonWidth))) : 0, true);
                isSliderTouched = false;

                break;
        }

        // Always false, so the buttons still receive the events. Because the buttons consume them,
        // the rest of the gesture keeps passing through this method.
        return false;
    }

    /**
     * Moves the slider with the finger while keeping the offset of the first press inside its
     * segment; the slider snaps to a segment only later, on release.
     */
    private void dragSlider(float touchX) {
        if (getChildCount() < 1) {
            return;
        }

        int touchIndex = 0;

        for (int i = getChildCount(); i > 0; i--) {
            if (i > touchIndex && (i * buttonWidth < touchX)) {
                touchIndex = i;
            }
        }

        // For example, with 100px segments and a press at 130 the offset is 30, so a finger at 180
        // puts the slider at 150.
        final float newSliderX = (touchX - (lastTouchX % buttonWidth));

        // A position at or beyond either edge is ignored, and the slider stays where it was.
        if (newSliderX < getWidth() && newSliderX > 0) {
            sliderPosition = newSliderX;
        }

        invalidate();
    }

    /**
     * Slides sliderPosition from its current value to the target segment's left edge with a
     * decelerating curve, redrawing on each frame.
     */
    private void animateButtonMovement(int newPositionIndex) {
        if (animator != null) {
            // Any running slide is stopped first, so only one animator drives sliderPosition at a
            // time.
            animator.cancel();
        }

        final float posX = newPositionIndex * buttonWidth;

        animator = ValueAnimator.ofFloat(sliderPosition, posX);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The index is committed only at the end, through a call without animation;
                // selectedButtonIndex is still the old value, so that call takes the direct
                // branch.
                setSelectedIndex(newPositionIndex, false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.addUpdateListener(animation -> {
            sliderPosition = (float) ((ValueAnimator) animation).getAnimatedValue();

            invalidate();
        });

        animator.setInterpolator(new DecelerateInterpolator(1.0f));
        animator.start();
    }

    /**
     * Changes the selection, sends onSelectedIndexChange with the new index to JavaScript, and
     * restyles the labels; with animate true the slider slides and the index is stored only once
     * the slide ends.
     */
    public void setSelectedIndex(int index, boolean animate) {
        // Repeated selection of the current index sends no event and starts no animation; the
        // slider, which a drag may have moved, is put back on the segment.
        if (index == selectedButtonIndex) {
            sliderPosition = index * buttonWidth;
            invalidate();
            return;
        }

        // On the animated path selectedButtonIndex is not yet updated, so the label loop below
        // still works from the previous index.
        if (animate) {
            animateButtonMovement(index);
        } else {
            selectedButtonIndex = index;
            sliderPosition = index * buttonWidth;

            invalidate();
        }

        WritableMap event = Arguments.createMap();
        event.putInt("index", index);

        // The event is sent on both paths, as soon as the index differs from the stored one.
        sendEvent(CustomSegmentedControlEvents.onSelectedIndexChange, event);

        // The label matching selectedButtonIndex gets the bold typeface, and every other label
        // gets the regular one.
        for (int i = 0; i < getChildCount(); i++) {
            SegmentedControlButton elem = (SegmentedControlButton) getChildAt(i);
            elem.setTypeface(selectedButtonIndex == i ? boldText : regularText);
        }
    }

    public void setAppearance(String appearance) {
        // Only the exact string "light" selects the light look; any other string gives the dark
        // look, and a null string throws.
        boolean isLight = appearance.equals("light");
        // Kept for buttons that values adds later.
        buttonTextColor = isLight ? Color.BLACK : Color.WHITE;

        for (int i = 0; i < getChildCount(); i++) {
            SegmentedControlButton elem = (SegmentedControlButton) getChildAt(i);
            elem.setColor(buttonTextColor);
        }

        setBackground(ContextCompat.getDrawable(getContext(), isLight ? R.drawable.segmented_control_background_rounded_empty_light : R.drawable.segmented_control_background_rounded_empty_dark));

        // Both colors are white with partial alpha, light using the larger alpha. The slider and
        // the dividers always share the color.
        sliderColor = Color.parseColor(isLight ? "#3AFFFFFF" : "#1AFFFFFF");
        dividerPaint.setColor(sliderColor);
        sliderPaint.setColor(sliderColor);
    }

    /**
     * An inner class, so it can read the outer view's padding for its horizontal padding.
     */
    public class SegmentedControlButton extends AppCompatTextView {
        private int textColor = Color.WHITE;

        public SegmentedControlButton(Context context) {
            super(context);

            setTextAlignment(TEXT_ALIGNMENT_CENTER);
            setTextColor(textColor);
            // setTextSize(float) takes scaled pixels, so this is 12sp.
            setTextSize(12.0f);
            setGravity(Gravity.CENTER);
            setPadding(padding, 0, padding, 0);
        }

        /**
         * Only stores the color; it reaches the text in the next onDraw.
         */
        public void setColor(int color) {
            textColor = color;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            setTextColor(textColor);
        }

        /**
         * Consumes every touch and handles none itself, so the parent keeps receiving the gesture
         * through onInterceptTouchEvent.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
