/*
 * Runs the SIP calling path under Robolectric. The VoIP manager is initialised against a saved
 * server and user, an incoming call is fed into its account, and the call screen is built from the
 * intent that the call started. The screen's accept and hang-up buttons then drive the call
 * through its states, with the main looper drained after each tap. The second test sets a current
 * call on the shared VoIpManager singleton, checks that a second incoming call leaves it in place,
 * and resets it in a finally block so later tests start with no call.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.SipRxData;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import app.res.AppContextHolder;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /**
     * A SIP call comes in: the call screen opens ringing; accepting confirms the call and hides
     * the accept button; hanging up ends the call and closes the screen.
     */
    @Test
    public void incomingCallIsAcceptedThenHungUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app on an x86 ABI does not load its native key library (AKeyManager).
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        // The context holder is initialised before the config and VoIP managers, which are used
        // afterwards.
        AppContextHolder.getInstance().init(app);
        // Recording permission is granted in advance, so the call path runs with it already
        // present.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Server server = new Server();
        server.setSipHost("sip.example.com");
        server.setSipPort(5060);
        // The server and the username are saved before voip.init, so they are in place when the
        // manager starts.
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);
        AppConfigManager.getInstance().setUsername("u1002");
        VoIpManager voip = VoIpManager.getInstance();
        voip.init(app);

        SipRxData invite = new SipRxData();
        invite.setWholeMsg("INVITE sip:1002@sip.example.com SIP/2.0\r\nFrom: \"bob\" <sip:1001@sip.example.com>;tag=1\r\n");
        // Call id 7 with the raw INVITE goes into the account's callback, which must make it the
        // manager's current call in the early, ringing state.
        voip.getmAccount().onIncomingCall(new OnIncomingCallParam(7, invite));
        SipCall call = voip.getmCurrentCall();
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_EARLY, call.getInfo().getState());

        // The intent the call started is reused to build the screen, so the activity gets the same
        // extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, started).setup().get();
        View accept = activity.findViewById(ViewIds.buttonAccept);
        accept.performClick();
        // Idling runs the work the accept tap posted to the main thread before the call state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, call.getInfo().getState());
        assertTrue(call.isAcked());
        // Accept is hidden with GONE, so it no longer takes layout space.
        assertEquals(View.GONE, accept.getVisibility());

        Thread.sleep(1100); // the screen ignores a second tap within a second
        activity.findViewById(ViewIds.buttonHangup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hanging up clears the manager's current call and also finishes the screen.
        assertNull(voip.getmCurrentCall());
        assertTrue(activity.isFinishing());
    }

    /** A call coming in during another call is refused as busy (486); the current call stays. */
    @Test
    public void callDuringACallIsRefusedBusy() throws Exception {
        // Null and 1 are passed as the call's constructor arguments; this call only serves as the
        // current call.
        SipCall current = new SipCall(null, 1);
        VoIpManager voip = VoIpManager.getInstance();
        voip.setCurrentCall(current);
        try {
            SipAccount account = new SipAccount(null);
            // Call id 2 arrives with an empty request while the call above is current.
            account.onIncomingCall(new OnIncomingCallParam(2, new SipRxData()));
            assertSame(current, voip.getmCurrentCall());
            // The refusal starts no activity, so the shadow's queue of started intents stays
            // empty.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Clears the singleton's call so the busy state does not carry over into other tests.
            voip.setCurrentCall(null);
        }
    }
}
