/*
 * Exercises a group review against a StandInServer with alice signed in and bob in group "team".
 * The first test fills in LaunchReviewActivity, waits for the publish toast and opens the
 * ReviewInfoActivity it started. It then scores the first item, sends feedback, confirms in the
 * dialog, and closes the review from the options menu, checking that the review button is hidden.
 * The second test has bob create a review directly over XMPP, then shows that alice's options
 * dialog hides the close button. Each step that needs the server's reply is followed by
 * OnStandIn.waitFor.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import app.res.StringIds;
import app.res.ViewIds;
import app.smack.MucReviewCreateIq;
import server.StandInServer;

/** A group review, signed in against the stand-in server: create it, review it, close it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchReviewActivityTest {

    @Test
    public void createAndReview() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        OnStandIn.group(s, "team", "alice", "bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchReviewActivity.class)
                .putExtra("aim_group", "team@conference." + s.domain);
        LaunchReviewActivity form = Robolectric.buildActivity(LaunchReviewActivity.class, intent).setup().get();
        ((EditText) form.findViewById(ViewIds.et_review_subject)).setText("Quarter plan");
        // Fills the first index row in rl_index with the name Clarity and a score range of 1 to 5.
        View index = ((ViewGroup) form.findViewById(ViewIds.rl_index)).getChildAt(0);
        ((EditText) index.findViewById(ViewIds.tv_index)).setText("Clarity");
        ((EditText) index.findViewById(ViewIds.tv_min)).setText("1");
        ((EditText) index.findViewById(ViewIds.tv_max)).setText("5");
        // Clears earlier started intents, so getNextStartedActivity below returns the one the
        // launch click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        form.findViewById(ViewIds.tv_launch_review).performClick();
        OnStandIn.waitFor(() -> form.getString(StringIds.review_publish_success).equals(ShadowToast.getTextOfLatestToast()));

        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        OnStandIn.waitFor(() -> "Quarter plan".contentEquals(((TextView) review.findViewById(ViewIds.tv_review_subject)).getText()));
        RecyclerView items = review.findViewById(ViewIds.rv_index);
        // The RecyclerView is measured and laid out by hand at 400 by 800, so its first item view
        // exists for getChildAt(0).
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 400, 800);
        TextView score = items.getChildAt(0).findViewById(ViewIds.tv_3);
        long now = SystemClock.uptimeMillis();
        // A down event on tv_3 comes before setText, so the field has been touched when the score
        // 4 is entered. The score lies within the 1 to 5 range set on the form.
        score.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        score.setText("4");
        ((EditText) review.findViewById(ViewIds.ev_review_feedback)).setText("Clear enough");
        review.findViewById(ViewIds.btn_review).performClick();
        java.util.ArrayList<View> ensure = new java.util.ArrayList<>();
        // The confirm button is found by its text, the ensure string, through the latest dialog's
        // decor view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ensure, review.getString(StringIds.ensure), View.FIND_VIEWS_WITH_TEXT);
        ensure.get(0).performClick();
        OnStandIn.waitFor(() -> review.getString(StringIds.review_success).equals(ShadowToast.getTextOfLatestToast()));

        review.findViewById(ViewIds.iv_other_op).performClick();
        // The close button belongs to the options dialog that iv_other_op opens, not to the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_close_vote).performClick();
        TextView status = review.findViewById(ViewIds.tv_review_running_status);
        OnStandIn.waitFor(() -> review.getString(StringIds.lng_vote_review_status_closed).contentEquals(status.getText()));
        assertEquals(View.GONE, review.findViewById(ViewIds.btn_review).getVisibility());
    }

    /** A review another member launched (feedback only, no scored items) offers no close. */
    @Test
    public void onlyItsLauncherClosesAReview() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        OnStandIn.group(s, "team", "alice", "bob");
        XMPPTCPConnection bob = s.client("bob", "bobpw");
        // Bob's connection sends the create request with visibility ALL and no scored items.
        // nextResultOrThrow waits for the reply, whose response carries the new review id.
        MucReviewCreateIq made = (MucReviewCreateIq) bob.createStanzaCollectorAndSend(
                new MucReviewCreateIq("team", "Bob's plan", null, Akeychat.VisiblePersonnel.ALL, null)).nextResultOrThrow();
        bob.disconnect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewInfoActivity.class)
                .putExtra("review_id", made.getmResponse().getMucReviewId()).putExtra("aim_group", "team");
        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, intent).setup().get();
        OnStandIn.waitFor(() -> "Bob's plan".contentEquals(((TextView) review.findViewById(ViewIds.tv_review_subject)).getText()));
        review.findViewById(ViewIds.iv_other_op).performClick();
        // Bob launched this review, so the close button in alice's options dialog is GONE.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_close_vote).getVisibility());
    }
}
