/*
 * Checks the React host's package list and the native modules and view managers that RbfaPackage
 * contributes. The first test reads the packages from the application's instance manager. The
 * second builds an activity and a ReactBridge, whose context RbfaPackage uses to create its
 * modules and view managers. Their names are collected into sets, so a duplicate name would shrink
 * a set and fail the comparison with the seven expected names.
 */
package be.calvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.microsoft.codepush.react.CodePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RbfaPackageTest {

    @Test
    public void reactHostBuildsFromTheAutolinkedPackagesAndRbfaPackage() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        List<ReactPackage> packages = app.getReactNativeHost().getReactInstanceManager().getPackages();

        // React Native puts its core package first, then the host's own.
        packages = packages.subList(packages.size() - 3, packages.size());
        // Only the last three entries are checked, in order; a list shorter than three makes
        // subList throw.
        assertTrue(packages.get(0) instanceof MainReactPackage);
        assertTrue(packages.get(1) instanceof CodePush);
        assertTrue(packages.get(2) instanceof RbfaPackage);
        // The bundle path comes from CodePush, which the host created with its packages.
        assertEquals("assets://index.android.bundle", CodePush.getJSBundleFile());
    }

    @Test
    public void registersSevenModulesAndSevenViewManagersUnderDistinctNames() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // try-with-resources closes the bridge, releasing its static Arguments mock even when an
        // assertion fails.
        try (ReactBridge bridge = new ReactBridge(activity)) {
            Set<String> modules = new HashSet<>();
            for (NativeModule module : new RbfaPackage().createNativeModules(bridge.context)) {
                modules.add(module.getName());
            }
            Set<String> viewManagers = new HashSet<>();
            for (ViewManager<?, ?> viewManager : new RbfaPackage().createViewManagers(bridge.context)) {
                viewManagers.add(viewManager.getName());
            }
            // Set equality checks the names but not the order in which the package returns them.
            assertEquals(new HashSet<>(Arrays.asList("KalturaModule", "AppIconModule", "ParallaxModule", "SystemSettingsModule",
                    "MaskedViewModule", "MapModule", "SasModule")), modules);
            assertEquals(new HashSet<>(Arrays.asList("KalturaViewManager", "BanneringViewManager", "PickerViewManager",
                    "SegmentedControlViewManager", "AnchoredViewManager", "MaskedViewManager", "MapViewManager")), viewManagers);
        }
    }
}
