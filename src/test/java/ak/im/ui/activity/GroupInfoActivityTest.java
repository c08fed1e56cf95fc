/*
 * Robolectric tests of the group info screen, opened with a group address in the "aim_group"
 * extra. The first checks that a joined group's name is shown, and that an unknown address
 * finishes the screen during setup. The second posts an AllowHolder event carrying the vote
 * toggle's current state through EventBusUtils. It then clicks the push toggle and expects the
 * group's push status to flip.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.event.AllowHolder;
import ak.im.module.Group;
import ak.im.utils.EventBusUtils;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

    /** The info of a joined group shows its name; an unknown group closes the screen. */
    @Test
    public void showsJoinedGroupAndClosesForUnknownOne() throws Exception {
        StartedApp.signedIn();
        StartedApp.joinedGroup("g1", "Team One");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra("aim_group", "g1@conference.example.com");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        assertFalse(info.isFinishing());
        assertEquals("Team One", ((TextView) info.findViewById(ViewIds.group_nick_text)).getText().toString());

        // The same intent is reused with the extra replaced by an address no group was registered
        // under, and a second screen is built from it.
        intent.putExtra("aim_group", "nobody@conference.example.com");
        assertTrue(Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get().isFinishing());
    }

    /** A members-vote event with the value already shown changes nothing: the user's next toggle still takes effect. */
    @Test
    public void toggleAfterAnUnchangedVoteEventTakesEffect() throws Exception {
        StartedApp.signedIn();
        Group group = StartedApp.joinedGroup("g4", "Team Four");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra("aim_group", "g4@conference.example.com");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        // The push status is read first, so the assertion checks a flip rather than a fixed value.
        boolean push = group.getPushStatus();
        // The event carries exactly the state the vote toggle already shows, so handling it should
        // leave the screen as it is.
        EventBusUtils.sendEvent(new AllowHolder(((CompoundButton) info.findViewById(ViewIds.tb_allow_members_vote)).isChecked()));
        info.findViewById(ViewIds.groupchat_msg_push_toggle_btn).performClick();
        // The result is read back from the Group object that joinedGroup returned. One click must
        // flip its push status.
        assertEquals(!push, group.getPushStatus());
    }
}
