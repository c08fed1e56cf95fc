/*
 * Checks the vote operation adapter inside a real vote info activity, because tapping an option
 * must change that screen's vote button. A running vote with two options, at most one choice and
 * an empty result is bound in a RecyclerView laid out by hand. The test taps the second option,
 * then reads back the adapter's selected indices and the button's state.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ak.im.module.Group;
import ak.im.ui.activity.SignedIn;
import ak.im.ui.activity.VoteInfoActivity;
import app.res.ViewIds;
import com.asim.protobuf.Akeychat;

@RunWith(RobolectricTestRunner.class)
public class VoteOperationAdapterTest {

    /** Voting: the vote screen lists the options of a running single-choice vote; tapping one
     *  picks it and enables the vote button. */
    @Test
    public void tappingAnOptionPicksItAndEnablesVoting() throws Exception {
        SignedIn.start();
        VoteInfoActivity screen = Robolectric.buildActivity(VoteInfoActivity.class).setup().get();
        // setResult gets an empty builder, so the vote carries a result message with no counts in
        // it.
        Akeychat.MucVoteInfo vote = Akeychat.MucVoteInfo.newBuilder().setMucVoteId(5).setOriginator("bob")
                .setStatus(Akeychat.TaskStatus.Running).addOptionList("Pizza").addOptionList("Sushi")
                .setMaxUserOptionCount(1).setResult(Akeychat.MucVoteResult.newBuilder()).build();
        // The maximum choice count is also passed on its own, read from the same vote, so both
        // agree at 1.
        VoteOperationAdapter adapter = new VoteOperationAdapter(screen, vote, vote.getMaxUserOptionCount(),
                "alice", new Group("g1@conference." + SignedIn.DOMAIN));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        // Child 1 is the second option, so the option rows start at child 0 with no header row.
        View sushi = list.getChildAt(1);
        assertEquals("Sushi", ((TextView) sushi.findViewById(ViewIds.tv_vote_type_des)).getText().toString());
        sushi.performClick();

        // Indices are zero-based: Sushi, the second option, is index 1.
        assertEquals(Collections.singletonList(1), adapter.getSelectedOptionsIndex());
        // The button is looked up on the activity, not in the list, because the tap changes a view
        // of the screen itself.
        assertTrue(screen.findViewById(ViewIds.btn_vote).isEnabled());
    }
}
