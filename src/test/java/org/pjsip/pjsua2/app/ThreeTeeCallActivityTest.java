/*
 * Sets up a server whose video provider is three-tee, saves it through AppConfigManager, and
 * launches an audio-video conference for u1001 and u1002 through VoIpManager. The started activity
 * must be ThreeTeeCallActivity. Once it is built and the main looper idled, VoIpManager's current
 * ThreeTeeCall must have a room id and be CONNECTED, while the screen stays open. The finally
 * block clears that call from the shared VoIpManager.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import ak.im.module.Server;
import ak.im.module.ThreeTeeCall;
import ak.im.sdk.manager.AppConfigManager;
import app.res.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ThreeTeeCallActivityTest {

    /** A video call placed on a tee3 server opens the video screen, books a room and joins it. */
    @Test
    public void videoCallJoinsItsRoom() {
        Application app = RuntimeEnvironment.getApplication();
        // The app on an x86 ABI does not load its native key library (AKeyManager).
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        AppContextHolder.getInstance().init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Server server = new Server();
        server.setVideoProvider(Server.VIDEO_PROVIDER_THREE_TEE);
        server.setXmppDomain("example.com");
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);
        AppConfigManager.getInstance().setUsername("u1001");
        VoIpManager voip = VoIpManager.getInstance();
        try {
            // The member list holds the signed-in user u1001 as well as the peer.
            voip.launchAVConference(new ArrayList<>(Arrays.asList("u1001", "u1002")), "", true, true);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ThreeTeeCallActivity.class.getName(), started.getComponent().getClassName());
            ThreeTeeCallActivity activity = Robolectric.buildActivity(ThreeTeeCallActivity.class, started).setup().get();
            // Idling runs whatever the activity posted during setup before the call's room id and
            // status are read.
            shadowOf(Looper.getMainLooper()).idle();

            ThreeTeeCall call = voip.getCurrentThreeTeeCall();
            assertFalse(TextUtils.isEmpty(call.getRoomId()));
            assertEquals(ThreeTeeCall.CONNECTED, call.getStatus());
            assertFalse(activity.isFinishing());
        } finally {
            voip.setThreeTeeCall(null);
        }
    }
}
