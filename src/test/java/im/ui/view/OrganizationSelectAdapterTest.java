/*
 * Builds two top-level OrganizationBeans with parent "0" and binds them through
 * OrganizationSelectAdapter into a RecyclerView laid out at 400×800. It checks that the row text
 * is right and that the rows stack in order. It then selects index 1, lays the list out again, and
 * compares each row's checkbox drawable by resource id along with getSelectedOrg. The checkbox
 * helper reads the resource id through Robolectric's drawable shadow.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ak.im.module.OrganizationBean;
import app.res.DrawableRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class OrganizationSelectAdapterTest {

    /** The organisation picker's list: each department is bound into a row, rows stack in order, and
     *  checking one rebinds the rows so only that one shows as checked. */
    @Test
    public void rowsAreBoundStackedAndRebound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<OrganizationBean> orgs = new ArrayList<>();
        for (String name : new String[]{"Sales", "Tech"}) {
            OrganizationBean o = new OrganizationBean();
            // The id and the department are both the name, so rows and the selected org can be
            // checked by name alone.
            o.mId = name;
            o.mParentId = "0";
            o.mDepartment = name;
            orgs.add(o);
        }
        OrganizationSelectAdapter adapter = new OrganizationSelectAdapter(orgs, activity, 0);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("Tech", ((TextView) list.getChildAt(1).findViewById(ViewIds.name)).getText().toString());
        // Row 1 starts exactly where row 0 ends, so the rows neither overlap nor leave a gap.
        assertEquals(list.getChildAt(0).getBottom(), list.getChildAt(1).getTop());

        // Selecting index 1 takes effect on screen only after the measure and layout below rebind
        // the rows.
        adapter.setSelected(1, true);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        // Row 0 stays on the default box and only row 1 shows the focused one.
        assertEquals(DrawableRes2.content_checkbox_default, checkbox(list, 0));
        assertEquals(DrawableRes2.content_checkbox_focused, checkbox(list, 1));
        assertEquals("Tech", adapter.getSelectedOrg().mDepartment);
    }

    /**
     * Returns the resource id the row's checkbox drawable was created from, for comparison with
     * DrawableRes2 ids.
     */
    private static int checkbox(RecyclerView list, int row) {
        ImageView box = list.getChildAt(row).findViewById(ViewIds.checkbox_img);
        return shadowOf(box.getDrawable()).getCreatedFromResId();
    }
}
