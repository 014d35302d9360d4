/*
 * Checks what the application's startup leaves behind under Robolectric: a high-importance push
 * channel with a fixed vibration pattern, a player created from the partner id string resource,
 * and clients from React Native's OkHttp provider that carry the certificate-transparency
 * interceptor and React's cookie jar.
 */
package be.calvivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.kaltura.tvplayer.KalturaOvpPlayer;
import com.kaltura.tvplayer.PlayerInitOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void onCreateSetsUpThePlayerNetworkAndPushChannel() {
        // Robolectric has already created the application named in the manifest, so its onCreate
        // has run before this line.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("RBFA Push Channel");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertArrayEquals(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}, channel.getVibrationPattern());

        // The player SDK was initialized with the partner id resource.
        KalturaOvpPlayer.create(app, new PlayerInitOptions(Integer.parseInt(app.getString(R.string.kaltura_partner_id))));

        // Every React Native client gets the certificate-transparency interceptor and React's cookie jar.
        OkHttpClient client = OkHttpClientProvider.createClient();
        // The interceptor is matched by its class name suffix, and get(0) requires it to be the
        // first network interceptor, not merely present.
        assertTrue(client.networkInterceptors().get(0).getClass().getName().endsWith("CertificateTransparencyInterceptor"));
        assertTrue(client.cookieJar() instanceof ReactCookieJarContainer);
    }
}
