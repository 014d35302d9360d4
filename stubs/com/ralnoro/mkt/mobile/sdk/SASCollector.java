// Replacement for the marketing SDK (not served): the collector that takes the app's push data. A message whose data has
// "iam" (the JSON that PushData reads, with an optional local image path in "iamImage") is shown as
// a small in-app message over the resumed activity; any other message ("title", "body", "link") is
// posted as a notification on the channel and with the icon that were set.
package com.ralnoro.mkt.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.ralnoro.mkt.mobile.sdk.iam.BaseRootView;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate2;
import com.ralnoro.mkt.mobile.sdk.iam.SmallMessageFragmentX;

import java.util.Map;

public class SASCollector {
    private static final SASCollector instance = new SASCollector();

    private Context context;
    private Activity resumedActivity;
    private int mobileMessagingIcon;
    private String pushNotificationChannelId;
    private SASMobileMessagingDelegate2 delegate;
    private String token;
    private int notificationId;

    public static SASCollector getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void setMobileMessagingIcon(int icon) {
        mobileMessagingIcon = icon;
    }

    public void setPushNotificationChannelId(String channelId) {
        pushNotificationChannelId = channelId;
    }

    public void setMobileMessagingDelegate2(SASMobileMessagingDelegate2 delegate) {
        this.delegate = delegate;
    }

    public void registerForMobileMessages(String token) {
        this.token = token;
    }

    public String getRegisteredToken() {
        return token;
    }

    public void handleMobileMessage(Map<String, String> data) {
        if (data.containsKey("iam")) {
            showInAppMessage(data.get("iam"), data.get("iamImage"));
        } else {
            postNotification(data.get("title"), data.get("body"), data.get("link"));
        }
    }

    private void showInAppMessage(String pushData, String imagePath) {
        if (!(resumedActivity instanceof FragmentActivity)) {
            return;
        }
        SmallMessageFragmentX fragment = new SmallMessageFragmentX();
        Bundle arguments = new Bundle();
        arguments.putString(SmallMessageFragmentX.ARG_PUSH_DATA, pushData);
        arguments.putString(SmallMessageFragmentX.ARG_BMP_PARCEL, imagePath);
        fragment.setArguments(arguments);
        fragment.setInAppActionListener(new BaseRootView.InAppActionListener() {
            @Override
            public void onInAppMessageAction(BaseRootView root, String event, String link) {
                if (delegate != null) {
                    delegate.action(link, SASMobileMessagingDelegate2.SASMobileMessageType.IN_APP_MESSAGE);
                }
            }

            @Override
            public void onInAppMessageDismiss() {
                if (delegate != null) {
                    delegate.dismissed();
                }
            }
        });
        fragment.showInAppFragment(((FragmentActivity) resumedActivity).getSupportFragmentManager());
    }

    private void postNotification(String title, String body, String link) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, pushNotificationChannelId)
                .setSmallIcon(mobileMessagingIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        int id = ++notificationId;
        if (delegate != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, delegate.getNotificationIntent(link),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
