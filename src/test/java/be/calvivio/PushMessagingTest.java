/*
 * Drives the Firebase messaging service with remote messages and checks what reaches the user and
 * the JS side. A message with title, body and link becomes a notification on the push channel
 * whose tap reopens MainActivity carrying the link. An "iam" payload becomes an in-app message
 * fragment tagged "sas.mobile.message.tag", styled from its JSON, whose action tap and close paths
 * are reported as device events on the ReactBridge's mocked emitter. Each test launches a fresh
 * activity, service and bridge, and the bridge is closed afterwards to release its static
 * Arguments mock.
 */
package be.calvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import be.calvivio.sas.RNFirebaseMessagingService;

import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.messaging.RemoteMessage;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.iam.SmallIAMRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private static final String IN_APP_MESSAGE = "{\"actions\":[{\"link\":\"app://shop\",\"event\":\"open\"}],"
            + "\"content\":{\"body\":\"New shirts\",\"bodyFont\":{\"color\":\"#112233\",\"size\":14,\"style\":\"bold\"},"
            + "\"background\":{\"color\":\"#FFEEDD\",\"border\":true,\"borderColor\":\"#000000\"},"
            + "\"graphicBorder\":{\"border\":true,\"borderColor\":\"#FF0000\"}}}";

    private MainActivity activity;
    private RNFirebaseMessagingService service;
    private ReactBridge bridge;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.setupService(RNFirebaseMessagingService.class);
        bridge = new ReactBridge(activity);
        // Passing the app's own instance manager fires its React instance listeners with the
        // bridge's context, so code the app hooks on context creation emits through
        // bridge.deviceEvents.
        bridge.initialize(((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager());
    }

    @After
    public void close() {
        bridge.close();
    }

    private Fragment receiveInAppMessage() {
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("iam", IN_APP_MESSAGE).build());
        // The fragment transaction runs on the main looper; idling it lets findFragmentByTag see
        // the message.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("sas.mobile.message.tag");
    }

    @Test
    public void plainMessageIsPostedOnTheChannelAndNewTokensAreRegistered() {
        service.onMessageReceived(new RemoteMessage.Builder("sender")
                .addData("title", "Goal!").addData("body", "1-0").addData("link", "app://match/7").build());

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("RBFA Push Channel", notification.getChannelId());
        assertEquals(R.drawable.ic_rbfa_notification, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("app://match/7", tap.getStringExtra("notificationWithLink"));

        service.onNewToken("token-1");
        // A null token after a valid one must leave "token-1" as the registered token.
        service.onNewToken(null);
        assertEquals("token-1", SASCollector.getInstance().getRegisteredToken());
    }

    @Test
    public void inAppMessageIsStyledFromItsDataAndATapOpensItsLink() {
        Fragment message = receiveInAppMessage();
        SmallIAMRootView root = message.getView().findViewWithTag(SmallIAMRootView.TAG_ROOT_LAYOUT);
        TextView body = root.findViewWithTag(SmallIAMRootView.TAG_BODY);
        assertEquals("New shirts", body.getText().toString());
        assertEquals(Color.parseColor("#112233"), body.getCurrentTextColor());
        assertEquals(Typeface.BOLD, body.getTypeface().getStyle());
        // The size is in sp, so 14 becomes 14 × scaledDensity pixels; at a scaledDensity of 2 the
        // body text is 28 px.
        assertEquals(14 * activity.getResources().getDisplayMetrics().scaledDensity, body.getTextSize(), 0.01);
        assertEquals(Color.parseColor("#FFEEDD"),
                ((android.graphics.drawable.ColorDrawable) root.findViewWithTag(SmallIAMRootView.TAG_GRAPHIC).getBackground()).getColor());

        ((View) body.getParent().getParent()).performClick();
        // The click above lands on the body's grandparent container; idling lets the work it
        // triggers run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ArgumentCaptor<Object> opened = ArgumentCaptor.forClass(Object.class);
        verify(bridge.deviceEvents).emit(eq("onMessageOpened"), opened.capture());
        assertEquals("app://shop", ((ReadableMap) opened.getValue()).getString("link"));
        // Opening an action both emits onMessageOpened with the action's link and removes the
        // fragment, and it emits no dismissal.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sas.mobile.message.tag"));
        verify(bridge.deviceEvents, times(0)).emit(eq("onMessageDismissed"), any());
    }

    @Test
    public void closeButtonShadeAndBackEachReportOneDismissal() {
        receiveInAppMessage().getView().findViewWithTag(SmallIAMRootView.TAG_CLOSE_BTN).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // times counts every call so far, so the expected count climbs 1, 2, 3 as each of the
        // three paths adds exactly one dismissal.
        verify(bridge.deviceEvents, times(1)).emit("onMessageDismissed", null);

        View shade = receiveInAppMessage().getView();
        long now = SystemClock.uptimeMillis();
        // A press and release at pixel (1, 1) on the fragment's root view stands for a tap on the
        // shade around the message.
        shade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        verify(bridge.deviceEvents, times(2)).emit("onMessageDismissed", null);

        assertNotNull(receiveInAppMessage());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        verify(bridge.deviceEvents, times(3)).emit("onMessageDismissed", null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sas.mobile.message.tag"));
        // Back must dismiss the message and also leave no back stack entry, so no later Back pops
        // an empty step.
        assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
