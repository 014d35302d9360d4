// Stand-in for Expo's expo-modules-core: a pass-through wrapper that forwards everything to the
// React Native host it wraps.
package expo.modules;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.lang.reflect.Method;
import java.util.List;

public class ReactNativeHostWrapper extends ReactNativeHost {
    private final ReactNativeHost host;

    public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
        super(application);
        this.host = host;
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return host.getReactInstanceManager();
    }

    @Override
    public boolean hasInstance() {
        return host.hasInstance();
    }

    @Override
    public void clear() {
        host.clear();
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return host.getUseDeveloperSupport();
    }

    /**
     * Returns only the wrapped host's packages; Expo's wrapper also adds the packages of the
     * registered Expo modules.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected List<ReactPackage> getPackages() {
        try {
            Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
            getPackages.setAccessible(true);
            return (List<ReactPackage>) getPackages.invoke(host);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
