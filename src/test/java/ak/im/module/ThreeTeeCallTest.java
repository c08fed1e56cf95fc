/*
 * Checks ThreeTeeCall.handleUserLeaveEvent. With alice and bob in the party list, bob leaving
 * removes only the CallParty with that name and leaves alice.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.CallParty;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreeTeeCallTest {

    /** A party that leaves the room is taken off the call by its name; the others stay. */
    @Test
    public void leavingPartyIsRemovedByName() {
        ArrayList<CallParty> parties = new ArrayList<>();
        for (String name : new String[]{"alice", "bob"}) {
            CallParty party = new CallParty();
            // The name field is set directly, and the assertion reads it back through getName.
            party.name = name;
            parties.add(party);
        }
        ThreeTeeCall call = new ThreeTeeCall();
        call.setList(parties);

        call.handleUserLeaveEvent("bob");

        assertEquals(1, call.getList().size());
        assertEquals("alice", call.getList().get(0).getName());
    }
}
