/*
 * Checks MainActivity's start-up and messaging on Robolectric: how intent extras become the React
 * root's launch props, the warning dialog shown when the build tags are test-keys, and how message
 * events and new intents reach JS through the device event emitter. A Mockito static mock replaces
 * the SASCollector singleton, so the delegate the activity registers can be captured and called
 * directly.
 */
package be.calvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate2;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate2.SASMobileMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Bundle launchProps(Intent intent) {
        // Builds a fresh activity on each call and returns the props its React root was started
        // with.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return ((ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getAppProperties();
    }

    @Test
    public void intentExtrasBecomeInitialPropsWithTheLinkRenamedAndPrivateKeysDropped() {
        // Four extras: a link under the SAS key, a profile value, a browser metadata token and an
        // ordinary screen key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("SASCollectorIntentServicenotificationActionLink", "app://news/1")
                .putExtra("profile", "secret")
                .putExtra("org.chromium.chrome.browser.request_metadata_token", "token")
                .putExtra("screen", "home");
        Bundle props = launchProps(intent);
        // The SAS link key is renamed to notificationWithLink.
        assertEquals("app://news/1", props.getString("notificationWithLink"));
        assertEquals("home", props.getString("screen"));
        // Only two keys remain, so the profile and token extras are dropped.
        assertEquals(2, props.size());

        // With no extras, or only dropped ones, the props are null rather than an empty bundle.
        assertNull(launchProps(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        assertNull(launchProps(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("profile", "secret")));
    }

    @Test
    public void rootedDeviceGetsAWarningThatOnlyClosesTheApp() {
        MainActivity unrooted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the default build tags, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        ShadowBuild.setTags("test-keys");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.security_alert_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be cancelled, so Back or an outside tap does not close it.
        assertFalse(shadowOf(dialog).isCancelable());

        // Pressing the positive button closes the dialog and finishes this activity, while the
        // earlier activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(unrooted.isFinishing());
    }

    @Test
    public void messagingDelegateAndNewIntentsReachJsOnceTheReactContextIsUp() throws Exception {
        SASCollector collector = mock(SASCollector.class);
        try (MockedStatic<SASCollector> sas = mockStatic(SASCollector.class)) {
            // getInstance is stubbed before setup so the activity registers its delegate on the
            // mock during start-up.
            sas.when(SASCollector::getInstance).thenReturn(collector);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            ArgumentCaptor<SASMobileMessagingDelegate2> delegateCaptor = ArgumentCaptor.forClass(SASMobileMessagingDelegate2.class);
            verify(collector).setMobileMessagingDelegate2(delegateCaptor.capture());
            SASMobileMessagingDelegate2 delegate = delegateCaptor.getValue();

            try (ReactBridge bridge = new ReactBridge(controller.get())) {
                // Before the React context is up, events are dropped.
                delegate.dismissed();
                // Before any React context exists, dismissed emits nothing.
                verify(bridge.deviceEvents, never()).emit(anyString(), any());

                // Initialising the bridge with the app's instance manager gives the activity a
                // React context to emit through.
                bridge.initialize(((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager());
                delegate.action("app://shop", SASMobileMessageType.IN_APP_MESSAGE);
                delegate.action("app://ignored", SASMobileMessageType.PUSH_NOTIFICATION);
                ArgumentCaptor<Object> opened = ArgumentCaptor.forClass(Object.class);
                // The push-notification action is not forwarded, so only the in-app one emits,
                // with the type InAppMsg.
                verify(bridge.deviceEvents, times(1)).emit(eq("onMessageOpened"), opened.capture());
                assertEquals("app://shop", ((ReadableMap) opened.getValue()).getString("link"));
                assertEquals("InAppMsg", ((ReadableMap) opened.getValue()).getString("type"));

                delegate.dismissed();
                // A dismissal emits onMessageDismissed with a null payload.
                verify(bridge.deviceEvents).emit("onMessageDismissed", null);

                Intent tap = delegate.getNotificationIntent("app://match/7");
                assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
                // The delegate's notification intent opens MainActivity and carries the link in
                // the extra that launch props read.
                assertEquals("app://match/7", tap.getStringExtra("notificationWithLink"));

                controller.newIntent(new Intent().putExtra("notificationWithLink", "app://match/7"));
                // A new intent with a link emits that link and also replaces the activity's
                // intent.
                verify(bridge.deviceEvents).emit("onNotificationLinkReceived", "app://match/7");
                assertEquals("app://match/7", controller.get().getIntent().getStringExtra("notificationWithLink"));
                controller.newIntent(new Intent().putExtra("notificationWithLink", ""));
                // An empty link emits nothing, so the count stays at one.
                verify(bridge.deviceEvents, times(1)).emit(eq("onNotificationLinkReceived"), any());
            }
        }
    }

    @Test
    public void aDestroyedActivityLetsGoOfTheReactInstanceAndOneOpenedLaterReachesJs() throws Exception {
        ReactInstanceManager manager = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        try (ReactBridge bridge = new ReactBridge(first.get())) {
            // Counts the instance manager's listeners first; destroying the activity must remove
            // exactly one.
            int listeners = ReactBridge.listeners(manager).size();
            first.pause().stop().destroy();
            assertEquals(listeners - 1, ReactBridge.listeners(manager).size());

            // The app is opened again while its React context is up.
            Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
            current.setAccessible(true);
            // Sets the current context by reflection so the next activity finds a live React
            // context when it is created.
            current.set(manager, bridge.context);

            SASCollector collector = mock(SASCollector.class);
            try (MockedStatic<SASCollector> sas = mockStatic(SASCollector.class)) {
                sas.when(SASCollector::getInstance).thenReturn(collector);
                // create() alone is enough, because the delegate is registered during onCreate.
                Robolectric.buildActivity(MainActivity.class).create();
            }
            ArgumentCaptor<SASMobileMessagingDelegate2> delegate = ArgumentCaptor.forClass(SASMobileMessagingDelegate2.class);
            verify(collector).setMobileMessagingDelegate2(delegate.capture());
            delegate.getValue().dismissed();
            // The new activity's delegate reaches JS straight away, because the context was
            // already up when the activity was created.
            verify(bridge.deviceEvents).emit("onMessageDismissed", null);
        }
    }
}
