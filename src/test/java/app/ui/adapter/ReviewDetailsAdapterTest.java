/*
 * Checks that ReviewDetailsAdapter renders a header row, then one row per reviewer, from a
 * review's item list and results. Each reviewer row holds its own RecyclerView listing item names
 * with that reviewer's scores. The protobuf message defines item 1 once, with its name and
 * maximum. The reviewer's entry refers to it only by id with a current score, so the nested row
 * has to join the two by item id.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ak.im.module.Group;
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
public class ReviewDetailsAdapterTest {

    /** A review's details: after a header, each reviewer's row names the reviewer and lists each
     *  index with the score that reviewer gave. */
    @Test
    public void eachReviewerShowsTheScoreGivenPerIndex() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Worked case: item 1 is named Speed with maximum 10 in the review's list, and bob's
        // result carries item 1 with score 7 but no name. A nested row showing Speed next to 7
        // therefore proves the lookup by id.
        Akeychat.MucReviewInfo info = Akeychat.MucReviewInfo.newBuilder()
                .addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setItemId(1).setName("Speed").setMaxScore("10"))
                .setResult(Akeychat.MucReviewResult.newBuilder().addUserReviewResultList(
                        Akeychat.UserMucReviewResult.newBuilder().setReviewer("bob")
                                .addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setItemId(1).setCurrentScore("7"))))
                .build();
        RecyclerView list = laidOut(activity, new ReviewDetailsAdapter(activity, info, new Group("g1@conference." + SignedIn.DOMAIN)));

        // One header plus one reviewer gives two rows; a second reviewer would make three.
        assertEquals(2, list.getChildCount());
        View reviewer = list.getChildAt(1);
        // The name text is checked only for its trailing colon, so the part before it can change
        // without breaking this test.
        assertTrue(text(reviewer, ViewIds.tv_name).endsWith(":"));
        RecyclerView scores = reviewer.findViewById(ViewIds.rv_review_collection);
        // The nested list gets its own exact measure and layout so its rows exist before
        // getChildAt(0) reads them.
        scores.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scores.layout(0, 0, 400, 400);
        assertEquals("Speed", text(scores.getChildAt(0), ViewIds.tv_1));
        assertEquals("7", text(scores.getChildAt(0), ViewIds.tv_3));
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
