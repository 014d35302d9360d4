// Replacement for the marketing SDK (not served): the base of the in-app message views.
package com.ralnoro.mkt.mobile.sdk.iam;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;

public class BaseRootView extends RelativeLayout {
    public interface InAppActionListener {
        void onInAppMessageAction(BaseRootView root, String event, String link);

        void onInAppMessageDismiss();
    }

    protected InAppActionListener inAppActionListener;

    public BaseRootView(Context context, PushData pushData, String bmpParcel) {
        super(context);
    }

    public void setInAppActionListener(InAppActionListener listener) {
        inAppActionListener = listener;
    }
}
