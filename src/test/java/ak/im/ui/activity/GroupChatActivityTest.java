/*
 * After StartedApp registers a joined group g3, opening GroupChatActivity with that group's
 * address in the "aim_group" extra keeps the screen open and shows the group's name in the
 * group_name view.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    /** The chat of a joined group opens under the group's name. */
    @Test
    public void opensUnderGroupName() throws Exception {
        StartedApp.signedIn();
        StartedApp.joinedGroup("g3", "Team Three");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("aim_group", "g3@conference.example.com");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        // Not finishing shows the screen resolved the group from the extra.
        assertFalse(chat.isFinishing());
        assertEquals("Team Three", ((TextView) chat.findViewById(ViewIds.group_name)).getText().toString());
    }
}
