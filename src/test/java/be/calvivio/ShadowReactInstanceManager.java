package be.calvivio;

import com.facebook.react.ReactInstanceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for React Native's JS bridge, whose native side (Hermes, the bundle) cannot run on the
 * JVM: no React context is created in the background; tests hand one in through ReactBridge.
 */
@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {

    /**
     * Left empty, so no background thread starts and the manager never creates a context by
     * itself.
     */
    @Implementation
    protected void createReactContextInBackground() {
    }
}
