/*
 * A RecyclerView whose measured height is capped at two thirds of the full display height, so a
 * long list scrolls instead of growing past that.
 */
package be.calvivio.picker;

import android.content.Context;
import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with max-height property
 */
public class MaxHeightRecyclerView extends RecyclerView {
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    /**
     * The parent's height spec is discarded; on a 1920-pixel-high display the cap is 1280 pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setup max-height properties
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (int) (Resources.getSystem().getDisplayMetrics().heightPixels / 1.5),
                MeasureSpec.AT_MOST));
    }
}
