/*
 * Checks that a group member list adapter tags each row's name view with the user at that row's
 * position. Two users are built with names, nicknames and JIDs under SignedIn.DOMAIN. Rows 0 and 1
 * are then requested in order, with no view to reuse, and the second row's contact_name_txt tag
 * must be the second user.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.User;
import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberListAdapterTest {

    /** In the selectable list each row's name carries that row's own user. */
    @Test
    public void selectableRowNameCarriesItsOwnUser() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> users = new ArrayList<>();
        for (String name : new String[]{"bob", "carol"}) {
            User user = new User();
            user.setName(name);
            user.setNickName(name);
            user.setJID(name + "@" + SignedIn.DOMAIN);
            users.add(user);
        }
        GroupMemberListAdapter adapter = new GroupMemberListAdapter(activity, users, 2, null, null, null);
        FrameLayout parent = new FrameLayout(activity);
        // Row 0 is bound first, so anything the adapter keeps from one getView call to the next
        // would show up as bob on carol's row.
        adapter.getView(0, null, parent);
        View row = adapter.getView(1, null, parent);
        assertEquals(users.get(1), row.findViewById(ViewIds.contact_name_txt).getTag());
    }
}
