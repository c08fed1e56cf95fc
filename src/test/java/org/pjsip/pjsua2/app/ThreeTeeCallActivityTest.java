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
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import ak.im.module.Server;
import ak.im.module.ThreeTeeCall;
import ak.im.sdk.manager.AppConfigManager;
import ak.view.AKeyDialog;
import app.res.AppContextHolder;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ThreeTeeCallActivityTest {

    /** A video call placed on a tee3 server opens the video screen, books a room and joins it. */
    @Test
    public void videoCallJoinsItsRoom() {
        VoIpManager voip = VoIpManager.getInstance();
        try {
            ThreeTeeCallActivity activity = startVideoCall().setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ThreeTeeCall call = voip.getCurrentThreeTeeCall();
            assertFalse(TextUtils.isEmpty(call.getRoomId()));
            assertEquals(ThreeTeeCall.CONNECTED, call.getStatus());
            assertFalse(activity.isFinishing());
        } finally {
            voip.setThreeTeeCall(null);
        }
    }

    /** The camera control, not the avatar, shows whether the local camera is on. */
    @Test
    public void cameraControlShowsTheCameraState() {
        try {
            ThreeTeeCallActivity activity = startVideoCall().setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View camera = activity.findViewById(ViewIds.voip_camera_view);
            assertTrue(camera.isSelected());
            camera.performClick();
            assertFalse(camera.isSelected());
            assertFalse(activity.findViewById(ViewIds.caller_avatar).isSelected());
        } finally {
            VoIpManager.getInstance().setThreeTeeCall(null);
        }
    }

    /** Microphone and camera control that arrives before the room is joined is passed over. */
    @Test
    public void controlBeforeJoiningIsPassedOver() {
        try {
            ThreeTeeCallActivity activity = startVideoCall().create().get();
            String roomId = VoIpManager.getInstance().getCurrentThreeTeeCall().getRoomId();
            activity.onEventMainThread(new AKSipCallEvent(1, roomId, "audio-ctrl"));
            activity.onEventMainThread(new AKSipCallEvent(2, roomId, "video-ctrl"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ThreeTeeCall.CONNECTED, VoIpManager.getInstance().getCurrentThreeTeeCall().getStatus());
        } finally {
            VoIpManager.getInstance().setThreeTeeCall(null);
        }
    }

    /** Back during the call minimizes the screen, like its minimize button, and leaves the microphone alone. */
    @Test
    public void backMinimizesAndKeepsTheMicrophone() {
        try {
            ThreeTeeCallActivity activity = startVideoCall().setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSettings.setCanDrawOverlays(true);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(VoIpManager.getInstance().getCurrentThreeTeeCall().getAudio().ismuteMicrophone());
            assertTrue(activity.isFinishing());
        } finally {
            VoIpManager.getInstance().setThreeTeeCall(null);
        }
    }

    /** A failed rejoin keeps the rejoin dialog open; a joined one closes it. */
    @Test
    public void rejoinListenerClosesItsDialogOnlyWhenJoined() {
        try {
            ThreeTeeCallActivity activity = startVideoCall().setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            AKeyDialog dialog = new AKeyDialog(activity).show();
            new JoinDialogListener(activity, dialog).onJoinResult(1);
            assertTrue(dialog.isShowing());
            new JoinDialogListener(activity, dialog).onJoinResult(0);
            assertFalse(dialog.isShowing());
        } finally {
            VoIpManager.getInstance().setThreeTeeCall(null);
        }
    }

    /** A joined room after accepting an incoming call connects it. */
    @Test
    public void acceptListenerConnectsTheCall() {
        try {
            ThreeTeeCallActivity activity = startVideoCall().setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
            call.setStatus(ThreeTeeCall.INCOMING);
            new ActivityJoinListener(activity).onJoinResult(0);
            assertEquals(ThreeTeeCall.CONNECTED, call.getStatus());
        } finally {
            VoIpManager.getInstance().setThreeTeeCall(null);
        }
    }

    /** u1001 calls u1002 on a tee3 server; returns the video screen that opens, not yet created. */
    private ActivityController<ThreeTeeCallActivity> startVideoCall() {
        // The app on an x86 ABI does not load its native key library (AKeyManager).
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        Application app = RuntimeEnvironment.getApplication();
        // Each test's screens start from its own app, not from the first test's.
        ReflectionHelpers.setField(AppContextHolder.getInstance(), "context", app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Server server = new Server();
        server.setVideoProvider(Server.VIDEO_PROVIDER_THREE_TEE);
        server.setXmppDomain("example.com");
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);
        AppConfigManager.getInstance().setUsername("u1001");
        VoIpManager.getInstance().launchAVConference(new ArrayList<>(Arrays.asList("u1001", "u1002")), "", true, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreeTeeCallActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ThreeTeeCallActivity.class, started);
    }
}
