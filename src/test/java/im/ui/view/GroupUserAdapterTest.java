/*
 * Wraps a user that has a name, nickname and address in a GroupUser and gives it to the adapter.
 * The list is laid out at 400 by 800 pixels and the first row is checked. The listener stores the
 * clicked view's tag, so the checks show that the row text comes from the nickname and that the
 * tag holds the GroupUser instance. SignedIn.start() runs first.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GroupUserAdapterTest {

    /** A vote's details list the members who have not voted: a member without a remark name shows
     *  by nickname, and a tap hands that member to the screen. */
    @Test
    public void membersWhoHaveNotVotedShowByNicknameAndTapsCarryThem() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User bob = new User();
        // The name "bob" and nickname "Bob" differ, so the text check tells which one the row
        // shows.
        bob.setName("bob");
        // No remark name is set, so the row is expected to fall back to this nickname.
        bob.setNickName("Bob");
        bob.setJID("bob@" + SignedIn.DOMAIN);
        GroupUser member = new GroupUser(bob);
        GroupUserAdapter adapter = new GroupUserAdapter(activity, new ArrayList<>(Collections.singletonList(member)), null);
        List<Object> taps = new ArrayList<>();
        // v.getTag() is stored, so the assertion compares the adapter's tag on the row with the
        // member instance.
        adapter.setClickListener(v -> taps.add(v.getTag()));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(ViewIds.tv_nick)).getText().toString());
        // The click goes on the whole row, so the member is expected as the row view's own tag.
        row.performClick();
        assertEquals(member, taps.get(0));
    }
}
