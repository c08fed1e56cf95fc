/*
 * Drives group votes against a StandInServer. launch fills LaunchVoteActivity's subject and option
 * fields and clicks publish. The full test follows the published vote into VoteInfoActivity
 * through the intent the form starts, votes, edits the feedback and closes the vote from the menu
 * dialog. It waits with OnStandIn.waitFor on toasts and view texts that follow the server's
 * replies.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.VoteOptionView;
import server.StandInServer;

/** A group vote, signed in against the stand-in server: launch it, vote, see the result, change the feedback, close it. */
@RunWith(RobolectricTestRunner.class)
public class VoteInfoActivityTest {

    /**
     * Option field i of the VoteOptionView gets options[i], so there must be no more options than
     * the view has children; otherwise getChildAt returns null and setText throws. The group JID
     * is "team@conference." plus the server domain, which is the group the tests create with
     * OnStandIn.group.
     */
    private static LaunchVoteActivity launch(StandInServer s, String subject, String... options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchVoteActivity.class)
                .putExtra("aim_group", "team@conference." + s.domain);
        LaunchVoteActivity form = Robolectric.buildActivity(LaunchVoteActivity.class, intent).setup().get();
        ((EditText) form.findViewById(ViewIds.et_vote_subject)).setText(subject);
        VoteOptionView fields = form.findViewById(ViewIds.vote_options_view);
        for (int i = 0; i < options.length; i++) ((EditText) fields.getChildAt(i)).setText(options[i]);
        form.findViewById(ViewIds.tv_launch_vote).performClick();
        return form;
    }

    /**
     * Measures and lays out the view at a fixed 400 by 800 pixels. A RecyclerView creates no child
     * rows until it is laid out, so without this getChildAt(1) would return null.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }

    @Test
    public void launchVoteSeeTheResultAndClose() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        OnStandIn.group(s, "team", "alice", "bob");

        LaunchVoteActivity form = launch(s, "Lunch today", "Noodles", "Rice");
        OnStandIn.waitFor(() -> form.getString(StringIds.vote_publish_success).equals(ShadowToast.getTextOfLatestToast()));
        // The next started intent is read only after the publish-success toast, and it is the one
        // used to build VoteInfoActivity.
        Intent next = shadowOf(form).getNextStartedActivity();
        VoteInfoActivity vote = Robolectric.buildActivity(VoteInfoActivity.class, next).setup().get();
        OnStandIn.waitFor(() -> "Lunch today".contentEquals(((TextView) vote.findViewById(ViewIds.tv_vote_subject)).getText()));

        RecyclerView options = vote.findViewById(ViewIds.rv_vote_op_list);
        layOut(options);
        options.getChildAt(1).performClick();
        vote.findViewById(ViewIds.btn_vote).performClick();
        OnStandIn.waitFor(() -> vote.getString(StringIds.vote_success).equals(ShadowToast.getTextOfLatestToast()));
        TextView total = vote.findViewById(ViewIds.tv_total_ticket);
        // vote_total_x is a format string. Filled with 1, it matches the total only once exactly
        // one ticket is counted.
        OnStandIn.waitFor(() -> String.format(vote.getString(StringIds.vote_total_x), 1).contentEquals(total.getText()));
        OnStandIn.waitFor(() -> ((RecyclerView) vote.findViewById(ViewIds.gv_voted_member)).getAdapter() != null);
        // the voter changes only the feedback of its vote: the server takes it and the app says so
        TextView button = vote.findViewById(ViewIds.btn_vote);
        // After the vote, the same button carries the modify_feedback text. Clicking it with new
        // feedback text must bring the modify_success toast.
        OnStandIn.waitFor(() -> vote.getString(StringIds.modify_feedback).contentEquals(button.getText()));
        ((TextView) vote.findViewById(ViewIds.ev_vote_feedback)).setText("Rice it is");
        button.performClick();
        OnStandIn.waitFor(() -> vote.getString(StringIds.modify_success).equals(ShadowToast.getTextOfLatestToast()));

        vote.findViewById(ViewIds.iv_other_op).performClick();
        // The close button is in the dialog that iv_other_op opens, so it is looked up through
        // ShadowDialog.getLatestDialog rather than the activity.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_close_vote).performClick();
        TextView status = vote.findViewById(ViewIds.iv_vote_running_status);
        OnStandIn.waitFor(() -> vote.getString(StringIds.lng_vote_review_status_closed).contentEquals(status.getText()));
        assertEquals(View.GONE, vote.findViewById(ViewIds.btn_vote).getVisibility());
    }

    /** An option left empty is named before anything is sent. */
    @Test
    public void aVoteWithAnEmptyOptionIsRefused() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        OnStandIn.group(s, "team", "alice", "bob");
        LaunchVoteActivity form = launch(s, "Lunch today", "Noodles", "");
        // The second option is the empty one and the hint is filled with 2, its position counted
        // from 1. The toast is read right after the click with no wait, because the form refuses
        // before anything is sent.
        assertEquals(String.format(form.getString(StringIds.vote_option_empty_hint), 2), ShadowToast.getTextOfLatestToast());
    }
}
