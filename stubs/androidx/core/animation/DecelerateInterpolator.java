// Replacement for androidx.core:core-animation (not served at any version), handing the work to android.animation.
package androidx.core.animation;

public class DecelerateInterpolator implements Interpolator {
    private final android.view.animation.DecelerateInterpolator interpolator;

    public DecelerateInterpolator(float factor) {
        interpolator = new android.view.animation.DecelerateInterpolator(factor);
    }

    @Override
    public float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
