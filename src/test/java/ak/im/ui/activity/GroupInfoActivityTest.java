package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        intent.putExtra("aim_group", "nobody@conference.example.com");
        assertTrue(Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get().isFinishing());
    }
}
