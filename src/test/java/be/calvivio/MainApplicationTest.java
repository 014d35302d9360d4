package be.calvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;



import com.facebook.react.ReactRootView;
import com.facebook.react.modules.network.OkHttpClientProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsTheAppAndLaunchesTheReactActivity() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("RBFA Push Channel");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("screen", "home")).setup().get();
        assertTrue(activity.findViewById(android.R.id.content) != null);
        System.out.println(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        System.out.println(OkHttpClientProvider.createClient().networkInterceptors());
    }
}
