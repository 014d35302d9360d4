// Replacement for the marketing SDK (not served): the dimmed full-screen layer that an in-app message is shown on.
package com.ralnoro.mkt.mobile.sdk.iam;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class ShadeView extends RelativeLayout {
    public ShadeView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
    }
}
