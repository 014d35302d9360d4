// Replacement for the marketing SDK (not served): what the app is told of its messages.
package com.ralnoro.mkt.mobile.sdk.iam;

import android.content.Intent;

public interface SASMobileMessagingDelegate2 {
    enum SASMobileMessageType {
        IN_APP_MESSAGE, PUSH_NOTIFICATION
    }

    void dismissed();

    void action(String link, SASMobileMessageType type);

    Intent getNotificationIntent(String link);
}
