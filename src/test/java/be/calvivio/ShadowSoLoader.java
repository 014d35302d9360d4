package be.calvivio;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for React Native's native library loader, which cannot run on the JVM.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * Does nothing, so application startup can call init without native code.
     */
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }

    /**
     * Reports every library as loaded, so callers continue as if it were.
     */
    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return true;
    }
}
