// Replacement for androidx.core:core-animation (not served at any version), handing the work to android.animation.
package androidx.core.animation;

public interface Interpolator {
    float getInterpolation(float input);
}
