/*
 * Checks, under Robolectric, that OrgDepAdapter puts a department bean's duty text into its row.
 * It also checks that a row tap reaches the screen's itemClick with the row position as the view
 * tag. The test builds a bare Activity, wires a listener that records tags and adds one bean.
 * laidOut then creates and binds the rows, and text reads them.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import ak.im.module.OrgDepBean;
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
public class OrgDepAdapterTest {

    /** A user's departments: each row shows the duty held there, and a tap reaches the screen's
     *  listener with the row's position. */
    @Test
    public void departmentsShowDutyAndTapsReachTheScreen() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrgDepAdapter adapter = new OrgDepAdapter(activity, true);
        List<Object> taps = new ArrayList<>();
        // Only itemClick records anything and deleteClick is left empty. A tap routed to the
        // delete path would leave taps empty, so taps.get(0) would throw.
        adapter.setOnViewClickListener(new OrgDepAdapter.OnViewClickListener() {
            @Override public void deleteClick(View view) { }
            @Override public void itemClick(View view) { taps.add(view.getTag()); }
        });
        adapter.addData(Arrays.asList(new OrgDepBean(1, "Manager")));
        RecyclerView list = laidOut(activity, adapter);

        assertEquals("Manager", text(list.getChildAt(0), ViewIds.tv_dep));
        list.getChildAt(0).performClick();
        // assertEquals compares objects here, so the tag must be a boxed Integer 0; a Long or
        // String tag would fail.
        assertEquals(0, taps.get(0));
    }

    /**
     * Measuring at exactly 400 by 1600 and then laying out makes the detached RecyclerView create
     * and bind its rows. Without both calls getChildAt(0) returns null.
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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
