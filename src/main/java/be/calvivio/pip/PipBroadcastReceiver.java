/*
 * Turns a broadcast's "action" extra into play or pause on the controls of the active Kaltura
 * view, and does nothing when KalturaModule reports no active view.
 */
package be.calvivio.pip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import be.calvivio.kaltura.KalturaControls;
import be.calvivio.kaltura.KalturaModule;

public class PipBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must be exactly a constant name such as "play"; Enum.valueOf throws for any
        // other string or for null, before the active-view check runs.
        CustomPipActions action = CustomPipActions.valueOf(intent.getStringExtra("action"));
        if (KalturaModule.hasActiveKalturaView()) {
            KalturaControls controls = KalturaModule.instance.getActiveKalturaView().getKalturaControls();
            switch (action) {
                case play:
                    controls.togglePlaying(true, true);
                    break;
                case pause:
                    controls.togglePlaying(false, true);
                    break;
            }
        }
    }

}
