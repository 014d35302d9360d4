/*
 * Registers the app's own native modules and view managers with React Native; MainApplication adds
 * it to the autolinked package list. createNativeModules builds seven modules, one of them a video
 * player module, all given the application context. createViewManagers builds seven view managers,
 * and of these only the map manager takes the context. Each call makes new instances, so nothing
 * is shared between calls. JavaScript sees the names each module and manager exports, which are
 * set in those classes.
 */
package be.calvivio;

import androidx.annotation.NonNull;

import be.calvivio.anchoredview.AnchoredViewManager;
import be.calvivio.appicon.AppIconModule;
import be.calvivio.bannering.BanneringViewManager;
import be.calvivio.kaltura.KalturaModule;
import be.calvivio.kaltura.KalturaViewManager;
import be.calvivio.map.MapModule;
import be.calvivio.map.MapViewManager;
import be.calvivio.maskedview.MaskedViewManager;
import be.calvivio.maskedview.MaskedViewModule;
import be.calvivio.parallax.ParallaxModule;
import be.calvivio.picker.PickerViewManager;
import be.calvivio.sas.SasModule;
import be.calvivio.segmentedcontrol.SegmentedControlViewManager;
import be.calvivio.systemsettings.SystemSettingsModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class RbfaPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        // Created modules will be automatically added to React native context.
        modules.add(new KalturaModule(reactContext));
        modules.add(new AppIconModule(reactContext));
        modules.add(new ParallaxModule(reactContext));
        modules.add(new SystemSettingsModule(reactContext));
        modules.add(new MaskedViewModule(reactContext));
        modules.add(new MapModule(reactContext));
        modules.add(new SasModule(reactContext));

        return modules;
    }

    /**
     * Each manager here lets JavaScript render one kind of native view, such as the video player,
     * banners, pickers, segmented controls, anchored, masked or map views.
     */
    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();

        viewManagers.add(new KalturaViewManager());
        viewManagers.add(new BanneringViewManager());
        viewManagers.add(new PickerViewManager());
        viewManagers.add(new SegmentedControlViewManager());
        viewManagers.add(new AnchoredViewManager());
        viewManagers.add(new MaskedViewManager());
        viewManagers.add(new MapViewManager(reactContext));

        return viewManagers;
    }
}
