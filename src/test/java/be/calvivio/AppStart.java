/*
 * Prints how the app is wired: the Application class, the push notification channel, and the React
 * root the activity mounts with its module name and launch props. It also lists every native
 * module and view manager that RbfaPackage creates. Nothing is asserted, so the test fails only if
 * a step throws.
 */
package be.calvivio;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -q test -Dtest=AppStart): starts the app on Robolectric, launches
 * MainActivity with an intent extra and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // getNotificationChannel returns null when no channel has that id, so a missing channel
        // prints as null instead of failing.
        System.out.println("Notification channel: " + app.getSystemService(NotificationManager.class).getNotificationChannel("RBFA Push Channel"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("notificationWithLink", "app://news/1")).setup().get();
        // The React root is taken as the first child of the content view; the cast throws if
        // something else sits there.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Activity: " + activity.getClass().getName() + " showing " + root);
        System.out.println("React app: " + root.getJSModuleName() + " with props " + root.getAppProperties());

        // try-with-resources closes the bridge after listing, even when a factory throws.
        try (ReactBridge bridge = new ReactBridge(activity)) {
            for (NativeModule module : new RbfaPackage().createNativeModules(bridge.context)) {
                System.out.println("Native module: " + module.getName());
            }
            for (ViewManager<?, ?> manager : new RbfaPackage().createViewManagers(bridge.context)) {
                System.out.println("View manager: " + manager.getName());
            }
        }
    }
}
