/*
 * Calls ucarol, who has no client connected, through VoIpManager.startCallActivity and builds the
 * started call screen. The screen must finish on its own. The latest toast must hold the server's
 * refusal text, and VoIpManager must have no current call left.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.AppConfigManager;

/** A call to carol, who is not signed in: the server refuses the invite, the screen shows why and ends. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCallTest {
    @Test
    public void aCallToAnOfflineAccountEndsWithTheServersReason() throws Exception {
        CallServer s = new CallServer();
        s.signInApp("ualice");
        VoIpManager.getInstance().startCallActivity(AppConfigManager.getInstance().getUsername(), "ucarol", SipCall.VOIP_P2P_CALL, SipCall.TYPE_P2P_AUDIO);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started).setup().get();

        CallServer.waitFor(screen::isFinishing);
        // The expected text is the server's reason as shown in the toast, not an app string
        // resource.
        assertEquals("ucarol is offline", ShadowToast.getTextOfLatestToast());
        assertNull(VoIpManager.getInstance().getmCurrentCall());
        s.server.stop();
    }
}
