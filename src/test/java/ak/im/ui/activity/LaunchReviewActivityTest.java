package ak.im.ui.activity;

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

import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** A group review, signed in against the stand-in server: create it, review it (closing it is not in yet). */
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
        View index = ((ViewGroup) form.findViewById(ViewIds.rl_index)).getChildAt(0);
        ((EditText) index.findViewById(ViewIds.tv_index)).setText("Clarity");
        ((EditText) index.findViewById(ViewIds.tv_min)).setText("1");
        ((EditText) index.findViewById(ViewIds.tv_max)).setText("5");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        form.findViewById(ViewIds.tv_launch_review).performClick();
        OnStandIn.waitFor(() -> form.getString(StringIds.review_publish_success).equals(ShadowToast.getTextOfLatestToast()));

        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        OnStandIn.waitFor(() -> "Quarter plan".contentEquals(((TextView) review.findViewById(ViewIds.tv_review_subject)).getText()));
        RecyclerView items = review.findViewById(ViewIds.rv_index);
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 400, 800);
        TextView score = items.getChildAt(0).findViewById(ViewIds.tv_3);
        long now = SystemClock.uptimeMillis();
        score.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        score.setText("4");
        ((EditText) review.findViewById(ViewIds.ev_review_feedback)).setText("Clear enough");
        review.findViewById(ViewIds.btn_review).performClick();
        java.util.ArrayList<View> ensure = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ensure, review.getString(StringIds.ensure), View.FIND_VIEWS_WITH_TEXT);
        ensure.get(0).performClick();
        OnStandIn.waitFor(() -> review.getString(StringIds.review_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
