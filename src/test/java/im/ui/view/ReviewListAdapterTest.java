/*
 * Checks the group review list adapter. One review with id 9 and subject Q3 is bound into a
 * RecyclerView that is laid out by hand, and its subject text is read. Tapping the row's check
 * control must start the review info screen with the review id, which Robolectric's shadow of the
 * activity yields as the next started intent. SignedIn.start runs before the activity, adapter and
 * group are created.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import ak.im.module.Group;
import ak.im.ui.activity.ReviewInfoActivity;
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
public class ReviewListAdapterTest {

    /** A group's reviews: each row shows its subject, and its check button opens that review. */
    @Test
    public void checkOpensTheReview() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Akeychat.MucReviewInfo review = Akeychat.MucReviewInfo.newBuilder().setMucReviewId(9).setOriginator("alice").setSubject("Q3").build();
        // The group's address is built from SignedIn.DOMAIN, the domain that was set up just
        // above.
        RecyclerView list = laidOut(activity, new ReviewListAdapter(Arrays.asList(review), activity, new Group("g1@conference." + SignedIn.DOMAIN)));

        assertEquals("Q3", text(list.getChildAt(0), ViewIds.tv_review_subject));
        list.getChildAt(0).findViewById(ViewIds.tv_check_review_status).performClick();
        // getNextStartedActivity takes the intent the tap started off the queue; if the tap
        // started nothing it is null and the next line throws.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The id travels as a long extra named review_id; the default of 0 makes a missing extra
        // fail against 9.
        assertEquals(9L, opened.getLongExtra("review_id", 0));
    }

    /**
     * Measures and lays out a new list at 400 by 1600 so the adapter's rows are created at once;
     * the height is ample for the single row used here.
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
     * Reads the text of a TextView inside a row by id; it throws if the row has no view with that
     * id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
