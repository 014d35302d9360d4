// Replacement for the marketing SDK (not served): a fragment that shows an in-app message.
package com.ralnoro.mkt.mobile.sdk.iam;

import androidx.fragment.app.FragmentManager;

public interface InAppFragmentInterface {
    void showInAppFragment(FragmentManager fragmentManager);

    void dismissInAppFragment();
}
