/*
 * Checks that UserAvatarAdapter2 shows each chosen User by nickname with a minus icon, followed by
 * an extra slot whose minus icon is hidden. It also checks that tapping a minus icon hands the
 * User object itself to the delete callback. The callback is a Kotlin function and is set before
 * laidOut binds the rows.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import ak.im.module.User;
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
import java.util.Arrays;
import java.util.List;

import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class UserAvatarAdapter2Test {

    /** Choosing users for a workflow: each chosen user shows with a remove icon that hands that user
     *  to the screen, followed by the add slot while below the limit. */
    @Test
    public void chosenUsersShowWithRemoveIconsAndAnAddSlot() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User bob = new User();
        bob.setName("bob");
        bob.setNickName("Bob");
        // A growable copy of the list is passed rather than the fixed-size Arrays.asList view.
        UserAvatarAdapter2 adapter = new UserAvatarAdapter2(activity, new ArrayList<>(Arrays.asList(bob)), 3, true, true);
        List<Object> removed = new ArrayList<>();
        // setDeleteClick takes a Kotlin function returning Unit, so the Java lambda has to return
        // Unit.INSTANCE explicitly.
        adapter.setDeleteClick(v -> { removed.add(v.getTag()); return kotlin.Unit.INSTANCE; });
        RecyclerView list = laidOut(activity, adapter);

        // One user plus the trailing slot gives two rows.
        assertEquals(2, list.getChildCount());
        // The row shows the nickname Bob, not the account name bob.
        assertEquals("Bob", text(list.getChildAt(0), ViewIds.tv_name));
        // The trailing slot keeps its iv_minus GONE, so nothing can be removed through it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(ViewIds.iv_minus).getVisibility());
        list.getChildAt(0).findViewById(ViewIds.iv_minus).performClick();
        assertEquals(bob, removed.get(0));
    }

    private static RecyclerView laidOut(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
