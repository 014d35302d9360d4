// Stand-in for Google Places (served only in versions without these members; its backend is a server): the client is only marked as initialized.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
