// Stand-in for Expo's expo-modules-core (needs Gradle-generated code and JNI): the app registers
// no Expo modules, so there are no application lifecycle listeners to dispatch to.
package expo.modules;

import android.app.Application;
import android.content.res.Configuration;

public final class ApplicationLifecycleDispatcher {

    private ApplicationLifecycleDispatcher() {
    }

    /**
     * This does nothing here. Expo's dispatcher passes this call to each package's application
     * lifecycle listeners.
     */
    public static void onApplicationCreate(Application application) {
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
    }
}
