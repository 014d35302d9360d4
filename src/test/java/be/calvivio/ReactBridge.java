/*
 * Builds a ReactApplicationContext on a mocked CatalystInstance so native modules and views can
 * run on the JVM, with their calls toward JS captured by mocks. The constructor opens a static
 * mock of Arguments that maps createMap and createArray to Java-only collections. close must then
 * be called to release that static mock, which is bound to the thread, and to clear inline mocks.
 * initialize hands the context to an instance manager's listeners, and events reads back the
 * payloads sent through RCTEventEmitter.
 */
package be.calvivio;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;

import android.app.Activity;

import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for the native side of React Native's bridge in tests: a React context whose
 * CatalystInstance records the events sent to JS, and Arguments answered with Java-only maps.
 */
public final class ReactBridge implements AutoCloseable {
    /**
     * View events sent to JS land on this mock, and events(String) reads them back.
     */
    public final RCTEventEmitter events = mock(RCTEventEmitter.class);
    public final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEvents = mock(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    public final UIManagerModule uiManager = mock(UIManagerModule.class);
    public final ReactApplicationContext context;
    private final MockedStatic<Arguments> arguments;

    public ReactBridge(Activity activity) {
        // Every other Arguments method runs its real code, so only map and array creation is
        // redirected to types that need no native library.
        arguments = mockStatic(Arguments.class, invocation -> {
            switch (invocation.getMethod().getName()) {
                case "createMap":
                    return new JavaOnlyMap();
                case "createArray":
                    return new JavaOnlyArray();
                default:
                    return invocation.callRealMethod();
            }
        });
        CatalystInstance catalyst = mock(CatalystInstance.class);
        // RETURNS_MOCKS makes the queue threads the configuration hands out mocks too, so context
        // code that asks for a queue does not get null.
        doReturn(mock(ReactQueueConfiguration.class, RETURNS_MOCKS)).when(catalyst).getReactQueueConfiguration();
        doReturn(events).when(catalyst).getJSModule(RCTEventEmitter.class);
        doReturn(deviceEvents).when(catalyst).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        doReturn(uiManager).when(catalyst).getNativeModule(UIManagerModule.class);
        // The context receives the catalyst instance before it is resumed, so its getJSModule and
        // getNativeModule calls reach the stubs above; onHostResume makes the activity its current
        // activity.
        context = new ReactApplicationContext(activity);
        context.initializeWithInstance(catalyst);
        context.onHostResume(activity);
    }

    public ThemedReactContext themed(Activity activity) {
        return new ThemedReactContext(context, activity);
    }

    /** Tells the app's React instance listeners that this context is up, as the JS bridge would. */
    public void initialize(ReactInstanceManager manager) throws ReflectiveOperationException {
        // The listeners are copied first, so a listener that adds or removes listeners in its
        // callback does not disturb the loop.
        for (ReactInstanceEventListener listener : new ArrayList<>(listeners(manager))) {
            listener.onReactContextInitialized(context);
        }
    }

    /** The React instance listeners that the manager holds. */
    @SuppressWarnings("unchecked")
    public static Collection<ReactInstanceEventListener> listeners(ReactInstanceManager manager) throws ReflectiveOperationException {
        // Reads the manager's private listener collection by reflection; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field field = ReactInstanceManager.class.getDeclaredField("mReactInstanceEventListeners");
        field.setAccessible(true);
        return (Collection<ReactInstanceEventListener>) field.get(manager);
    }

    /** The payloads of every event of that name sent to the view with that id. */
    public List<WritableMap> events(String eventName) {
        ArgumentCaptor<WritableMap> captor = ArgumentCaptor.forClass(WritableMap.class);
        try {
            // anyInt matches every view id, and the captor gathers all matching calls in order;
            // when none happened, verify throws and the caller gets an empty list, so a size of 0
            // can be asserted.
            verify(events, atLeastOnce()).receiveEvent(anyInt(), eq(eventName), captor.capture());
        } catch (AssertionError none) {
            return new ArrayList<>();
        }
        return captor.getAllValues();
    }

    @Override
    public void close() {
        arguments.close();
        // clearInlineMocks drops the state the inline mock maker keeps for every mock, including
        // this bridge's, so later tests start without it.
        Mockito.framework().clearInlineMocks();
    }
}
