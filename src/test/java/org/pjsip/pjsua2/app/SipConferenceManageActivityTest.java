/*
 * Builds a conference SipCall by hand with one caller and two callees: one in the room and one
 * only invited, all with outgoing audio on. It becomes VoIpManager's current call, so
 * SipConferenceManageActivity has a call to show. After the mute-all click, only the in-room party
 * that is not the caller has outAudio turned off. The finally block clears the current call so it
 * does not carry over into other tests sharing the VoIpManager instance.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import ak.im.sdk.manager.AppConfigManager;
import app.res.AppContextHolder;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SipConferenceManageActivityTest {

    /**
     * Every party starts with outAudio true, so any false after the click comes from mute-all;
     * name and nick are set to the same value.
     */
    private static CallParty party(String name, boolean caller, boolean inRoom) {
        CallParty p = new CallParty();
        p.name = name;
        p.nick = name;
        p.isCaller = caller;
        p.outAudio = true;
        p.setInRoom(inRoom);
        return p;
    }

    /** "Mute all" in a conference's member list mutes the members in the room, not the caller. */
    @Test
    public void muteAllMutesMembersInRoomButTheCaller() {
        // The app on an x86 ABI does not load its native key library (AKeyManager).
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setUsername("u1001");
        SipCall call = new SipCall(null, 1);
        call.isConference = true;
        call.akeyCallId = "conf-1";
        call.callees = new ArrayList<>();
        CallParty caller = party("u1001", true, true);
        CallParty inRoom = party("u1002", false, true);
        CallParty invited = party("u1003", false, false);
        call.callees.add(caller);
        call.callees.add(inRoom);
        call.callees.add(invited);
        VoIpManager.getInstance().setCurrentCall(call);
        try {
            SipConferenceManageActivity activity = Robolectric.buildActivity(SipConferenceManageActivity.class).setup().get();
            // The screen must still be open before the click, so the click acts on a live member
            // list.
            assertFalse(activity.isFinishing());
            activity.findViewById(ViewIds.tv_mute_all).performClick();
            assertTrue(caller.outAudio);
            assertFalse(inRoom.outAudio);
            assertTrue(invited.outAudio);
        } finally {
            VoIpManager.getInstance().setCurrentCall(null);
        }
    }
}
