// Replacement for the marketing SDK (not served): the SDK's log, written to Android's log.
package com.ralnoro.mkt.mobile.sdk.util;

import android.util.Log;

public final class SLog {
    private SLog() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
