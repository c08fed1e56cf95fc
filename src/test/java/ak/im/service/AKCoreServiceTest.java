/*
 * Checks AKCoreService and how it is launched under Robolectric. The manifest declares the
 * services and receivers the app starts by class name. Creating the service registers its
 * receivers, and the kill broadcast makes it stop itself. The boot broadcast starts the service
 * when the app is in the foreground; when the app is in the background, it posts a token event
 * instead. The instance subscribes to EventBus only in the last test, which restores the shared
 * background flag when done.
 */
package ak.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ak.application.AKApplication;
import ak.im.event.TokenHolder;
import app.res.AppConstants;

/**
 * The services and receivers the app starts by class are in the manifest; the core service
 * registers its own receivers and stops on the kill broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AKCoreServiceTest {

    @Test
    public void manifestDeclaresServicesAndReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        for (String s : new String[]{"ak.im.service.AKCoreService", "ak.im.service.AKJobService",
                "ak.im.service.VoipFgService", "ak.push.MyFirebaseMessagingService"}) {
            // getServiceInfo throws NameNotFoundException for a component the manifest lacks, so
            // the name passed to assertNotNull mainly identifies which class was checked.
            assertNotNull(s, pm.getServiceInfo(new ComponentName(app, s), 0));
        }
        for (String r : new String[]{"ak.im.receiver.AKBootReceiver", "ak.im.receiver.KeepLiveReceiver",
                "ak.im.modules.akey.SimStateReceiver"}) {
            assertNotNull(r, pm.getReceiverInfo(new ComponentName(app, r), 0));
        }
    }

    @Test
    public void registersItsReceiversAndStopsOnKillBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AKCoreService> controller = Robolectric.buildService(AKCoreService.class).create();
        // serviceCreated is static and set during create; the destroy step below shows it is
        // cleared again.
        assertTrue(AKCoreService.serviceCreated);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(AppConstants.unstableChatCallStateAction)));

        // The broadcast is queued on the main looper; idling it delivers the broadcast to the
        // service's receiver before the stop is checked.
        app.sendBroadcast(new Intent(AKCoreService.killSelfAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Destroying the service clears the flag and unregisters the kill receiver.
        controller.destroy();
        assertFalse(AKCoreService.serviceCreated);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(AKCoreService.killSelfAction)));
    }

    /**
     * Holds the tokens posted as TokenHolder events; a thread-safe list, since a post may come
     * from another thread.
     */
    private final List<String> tokens = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onToken(TokenHolder holder) {
        tokens.add(holder.token);
    }

    @Test
    public void bootStartsCoreServiceInForegroundAndAsksForLoginCheckInBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // isAppInBackground is static and shared, so its value is saved here and put back in
        // finally.
        boolean wasInBackground = AKApplication.isAppInBackground;
        EventBus.getDefault().register(this);
        try {
            AKApplication.isAppInBackground = false;
            // With the app in the foreground, the boot receiver starts AKCoreService directly.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AKCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

            AKApplication.isAppInBackground = true;
            // Clearing earlier starts ensures the next check sees only what the second broadcast
            // did.
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            // In the background no service is started; instead a TokenHolder with the token
            // boot-receiver is posted, which onToken collects.
            assertNull(shadowOf(app).getNextStartedService());
            assertTrue(tokens.toString(), tokens.contains("boot-receiver"));
        } finally {
            EventBus.getDefault().unregister(this);
            AKApplication.isAppInBackground = wasInBackground;
        }
    }
}
