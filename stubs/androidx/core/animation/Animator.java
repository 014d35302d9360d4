// Replacement for androidx.core:core-animation (not served at any version), handing the work to android.animation.
package androidx.core.animation;

public abstract class Animator {
    /**
     * This stub's listener has only the one-argument callbacks; androidx also declares
     * onAnimationStart and onAnimationEnd with an isReverse flag, which default to these.
     */
    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(Animator animation);
    }

    final android.animation.ValueAnimator animator;

    Animator(android.animation.ValueAnimator animator) {
        this.animator = animator;
    }

    public void addListener(AnimatorListener listener) {
        animator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(Animator.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(Animator.this);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                listener.onAnimationCancel(Animator.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                listener.onAnimationRepeat(Animator.this);
            }
        });
    }

    public void addUpdateListener(AnimatorUpdateListener listener) {
        animator.addUpdateListener(animation -> listener.onAnimationUpdate(this));
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator::getInterpolation);
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
