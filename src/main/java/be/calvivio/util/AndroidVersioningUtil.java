package be.calvivio.util;

import android.os.Build;

/**
 * Answers which Android release the device runs, for features that only exist from a given API
 * level on.
 */
public final class AndroidVersioningUtil {

    /**
     * Private, so this holder of static checks cannot be instantiated.
     */
    private AndroidVersioningUtil() {
    }

    /**
     * N is API 24, O is API 26 and Q is API 29, Android 10.
     */
    public static boolean isNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean is10OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
