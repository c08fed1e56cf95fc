/*
 * Lays out GroupVoteAdapter with one protobuf vote for one group, then checks the row's subject
 * text and what a tap starts. Robolectric's shadow of the activity records the started intent. Its
 * extras must carry the vote id as a long and the group name without its conference domain.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import ak.im.module.Group;
import ak.im.ui.activity.VoteInfoActivity;
import android.content.Intent;
import com.asim.protobuf.Akeychat;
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
public class GroupVoteAdapterTest {

    /** A group's votes: each row shows the vote's subject, and a tap opens that vote's details. */
    @Test
    public void tapOpensTheVote() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Akeychat.MucVoteInfo vote = Akeychat.MucVoteInfo.newBuilder().setMucVoteId(5).setOriginator("bob").setSubject("Lunch?").build();
        // The group JID is "g1@conference." followed by the SignedIn domain; only the part before
        // @ is expected in the intent.
        RecyclerView list = laidOut(activity, new GroupVoteAdapter(activity, new Group("g1@conference." + SignedIn.DOMAIN), Arrays.asList(vote)));

        assertEquals("Lunch?", text(list.getChildAt(0), ViewIds.tv_vote_subject));
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoteInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The id 5 set on the protobuf arrives as a long extra, 5L; the default of 0 would show
        // the extra was missing.
        assertEquals(5L, opened.getLongExtra("vote_id", 0));
        // The extra holds just g1, the local part of the group JID.
        assertEquals("g1", opened.getStringExtra("aim_group"));
    }

    /**
     * Measures with exact specs and lays out so the rows exist without attaching the list to a
     * window.
     */
    private static RecyclerView laidOut(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        return list;
    }

    /**
     * Returns the text of the TextView with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
