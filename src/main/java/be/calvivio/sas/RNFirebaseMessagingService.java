/*
 * Passes every incoming Firebase message's data map, and each new non-null registration token, to
 * the SASCollector singleton.
 */
package be.calvivio.sas;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

public class RNFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "RNFBMessageService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SASCollector.getInstance().handleMobileMessage(remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        // The superclass runs first; only a non-null token is registered with the collector.
        super.onNewToken(token);
        if (token != null) {
            SASCollector.getInstance().registerForMobileMessages(token);
        }
    }
}
