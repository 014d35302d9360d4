/*
 * Hosts a SmallIAMRootView on a full-screen clickable ShadeView, built from push-data JSON and an
 * image reference read from the fragment arguments. `showInAppFragment` adds the fragment to
 * `android.R.id.content` under a fixed tag and records the back-stack commit id. The action,
 * dismiss and shade-release paths each notify the outer listener and then call `removeFragment`,
 * which removes the fragment by tag and pops the back stack inclusively to that id. While that
 * removal runs, `removeInProgress` stops `onDetach` from reporting a second dismiss. Any other
 * detach, such as a back-stack pop from outside, is reported as a dismiss.
 */
package com.ralnoro.mkt.mobile.sdk.iam;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralnoro.mkt.mobile.sdk.JsonHandler;
import com.ralnoro.mkt.mobile.sdk.domain.PushData;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

/**
 * This UI component is an AndroidX Fragment that draws the Small variant of an In-App Message
 * over a shade, and adds itself to the FragmentManager's back stack.
 */
public class SmallMessageFragmentX extends Fragment implements BaseRootView.InAppActionListener, InAppFragmentInterface {
    private static final String TAG = SmallMessageFragmentX.class.getSimpleName();
    public static final Object TAG_SHADE = SmallMessageFragmentX.class.getName() + ".TAG_SHADE";
    /**
     * Argument keys that must be set before the view is created; `onCreateView` reads both of
     * them.
     */
    public static final String ARG_BMP_PARCEL = "bmp_parcel";
    public static final String ARG_PUSH_DATA = "push_data";

    private SmallIAMRootView root;
    private PushData pushData;
    private BaseRootView.InAppActionListener inAppActionListener;
    /**
     * Holds the id returned by `commit()`, used for the inclusive pop in `removeFragment`.
     */
    private int commitId;
    private boolean removeInProgress = false;

    public SmallMessageFragmentX() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JsonHandler jsonHandler = new JsonHandler();

        ShadeView shade = new ShadeView(getContext());
        shade.setTag(TAG_SHADE);
        shade.setClickable(true);
        shade.setFocusable(true);
        shade.setFocusableInTouchMode(true);
        shade.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        pushData = (PushData) jsonHandler.fromJson(getArguments().getString(ARG_PUSH_DATA), PushData.class);
        String bmpParcel = getArguments().getString(ARG_BMP_PARCEL);

        // The message is built only on API 23 and above. On older versions only the empty shade is
        // shown, and any released touch dismisses it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            root = new SmallIAMRootView(getContext(), pushData, bmpParcel);
            root.setInAppActionListener(this);
        }
        else{
            Log.w(TAG, "Unable to create IAM, unexpected platform version " + Build.VERSION.SDK_INT);
        }

        if(root != null) {
            shade.addView(root);
        }

        // Catch Shade touches
        shade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SLog.d(TAG, "Shade touch!");
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dismissInAppFragment();
                }
                return false;
            }
        });

        return shade;
    }

    /**
     * Must be set before any event arrives; with no listener, events still remove the fragment but
     * are reported to no one.
     */
    public void setInAppActionListener(BaseRootView.InAppActionListener listener){
        this.inAppActionListener = listener;
    }

    @Override
    public void onInAppMessageAction(BaseRootView root, String event, String link) {
        if(inAppActionListener != null){
            inAppActionListener.onInAppMessageAction(root, event, link);
        }

        removeFragment();
    }

    @Override
    public void onInAppMessageDismiss() {
        if(inAppActionListener != null){
            inAppActionListener.onInAppMessageDismiss();
        }

        removeFragment();
    }

    @Override
    public void showInAppFragment(FragmentManager fragmentManager) {
        // The fixed tag is the same one `removeFragment` looks up.
        commitId = fragmentManager.beginTransaction()
                .add(android.R.id.content, this, "sas.mobile.message.tag")
                .addToBackStack("In-App Message")
                .commit();
    }

    @Override
    public void dismissInAppFragment() {
        if(inAppActionListener != null){
            inAppActionListener.onInAppMessageDismiss();
        }

        removeFragment();
    }

    @Override
    public void onDetach() {
        // Skipped while `removeFragment` is running: `popBackStackImmediate` executes
        // synchronously, so the detach happens while the flag is still true, and the dismiss
        // already sent is not repeated.
        if(!removeInProgress) {
            if (inAppActionListener != null) {
                inAppActionListener.onInAppMessageDismiss();
            }
        }

        super.onDetach();
    }

    private void removeFragment(){
        removeInProgress = true;
        // Looking the fragment up by tag finds the most recently added message. If none is found,
        // only a warning is logged and the back stack is left untouched.
        Fragment fragToRemove = getFragmentManager().findFragmentByTag("sas.mobile.message.tag");
        if(fragToRemove != null){
            SLog.d(TAG, "Removing fragment.");
            getFragmentManager().beginTransaction().remove(fragToRemove).commit();
            getFragmentManager().popBackStackImmediate(commitId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else{
            SLog.w(TAG, "Fragment not found.");
        }

        removeInProgress = false;
    }
}
