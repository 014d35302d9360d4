// Stand-in for Expo's expo-modules-core: a pass-through wrapper that forwards the activity's calls
// to the React activity delegate it wraps, so that delegate's props and root view are the ones used.
package expo.modules;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.PermissionListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    private final ReactActivityDelegate delegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, ReactActivityDelegate delegate) {
        super(activity, delegate.getMainComponentName());
        this.delegate = delegate;
    }

    /** Calls one of the delegate's protected lifecycle methods. */
    private void invokeDelegate(String name, Class<?>[] types, Object... args) {
        try {
            Method method = ReactActivityDelegate.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only forwards to the wrapped delegate; Expo's wrapper also calls the activity lifecycle
     * listeners of the registered modules.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        invokeDelegate("onCreate", new Class<?>[]{Bundle.class}, savedInstanceState);
    }

    @Override
    protected void onResume() {
        invokeDelegate("onResume", new Class<?>[0]);
    }

    @Override
    protected void onPause() {
        invokeDelegate("onPause", new Class<?>[0]);
    }

    @Override
    protected void onDestroy() {
        invokeDelegate("onDestroy", new Class<?>[0]);
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return delegate.getReactInstanceManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return delegate.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return delegate.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onBackPressed() {
        return delegate.onBackPressed();
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return delegate.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        delegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
