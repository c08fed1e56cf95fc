/*
 * Runs the push service's message callback twice: first with no core service running, then with
 * the activity manager reporting it as running. The test object registers itself on the default
 * EventBus to collect TokenHolder events, which is how the running-app case is observed. The
 * static reconnect flag that the first push sets is reset after the test.
 */
package ak.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ak.application.AKApplication;
import ak.im.event.TokenHolder;
import ak.im.service.AKCoreService;
import app.res.AppContextHolder;

/** A push arriving starts the core service when it is not running, else tells the running app. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * A thread-safe list, so tokens posted from any thread can be read by the assertions.
     */
    private final List<String> tokens = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onToken(TokenHolder holder) {
        tokens.add(holder.token);
    }

    @Before
    public void setUp() {
        // Points the app context holder at the test application before the service is built.
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Resets the static flag that the first push sets, so it does not carry into other tests.
        AKApplication.isReconnecting = false;
    }

    /**
     * A minimal data message whose bundle entries become the RemoteMessage's fields.
     */
    private static RemoteMessage push() {
        Bundle data = new Bundle();
        data.putString("from", "fcm");
        data.putString("type", "message");
        return new RemoteMessage(data);
    }

    @Test
    public void pushStartsCoreServiceOnlyWhenItIsNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(push());
        assertEquals(AKCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Starting the service also marks the app as reconnecting.
        assertTrue(AKApplication.isReconnecting);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AKCoreService.class);
        // Makes the running-services check report AKCoreService as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Cleared so that the assertion below sees only what the second push starts.
        shadowOf(app).clearStartedServices();
        service.onMessageReceived(push());
        assertNull(shadowOf(app).getNextStartedService());
        // The list is used as the failure message, so a failure shows which tokens did arrive.
        assertTrue(tokens.toString(), tokens.contains("onNotificationMessageArrived"));
    }
}
