// Replacement for androidx.core:core-animation (not served at any version), handing the work to android.animation.
package androidx.core.animation;

public class ValueAnimator extends Animator {

    private ValueAnimator(android.animation.ValueAnimator animator) {
        super(animator);
    }

    public static ValueAnimator ofFloat(float... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofFloat(values));
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }
}
