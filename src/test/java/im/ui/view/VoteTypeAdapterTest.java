/*
 * Checks the vote type adapter built for three options, with 1 as its last argument. The adapter
 * is bound in a list laid out by hand, and its click hook records each tapped view's tag. The test
 * compares row 1's description with the adapter's own static description for type 2 of 3. A tap on
 * row 1 must then hand over a VoteTypeItem whose vote type is 2.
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
import java.util.Arrays;
import java.util.List;

import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class VoteTypeAdapterTest {

    /** Setting a vote's type: with three options the rows offer single, two and unlimited choice,
     *  and a tap hands the chosen type to the screen. */
    @Test
    public void tapHandsTheChosenType() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoteTypeAdapter adapter = new VoteTypeAdapter(activity, 3, 1);
        List<Object> taps = new ArrayList<>();
        adapter.setmClick(v -> taps.add(v.getTag()));
        RecyclerView list = laidOut(activity, adapter);

        // Three options give three rows, and row index 1 corresponds to vote type 2.
        assertEquals(3, list.getChildCount());
        // The expected text comes from getDescriptionByVoteType itself, so a change of wording
        // does not break the test.
        assertEquals(VoteTypeAdapter.getDescriptionByVoteType(2, 3), text(list.getChildAt(1), ViewIds.tv_vote_type_des));
        list.getChildAt(1).performClick();
        // The row's tag carries its VoteTypeItem; if the tag is missing or of another type, the
        // cast or the field read fails.
        assertEquals(2, ((VoteTypeAdapter.VoteTypeItem) taps.get(0)).voteType);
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
