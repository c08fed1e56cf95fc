/*
 * Inflates the box management list layout and fills its LoadMoreListView with three rows. It calls
 * onScrollStateChanged directly with SCROLL_STATE_IDLE and counts the load requests the list makes
 * through its interface callback. The count lives in a one-element array because the lambda may
 * only capture effectively final locals.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

    /** The box member list asks for the next page once its last row is in view and scrolling
     *  stops; it asks again only after the screen says the page has loaded. */
    @Test
    public void asksForMoreOncePerPageAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.activity_boxtalk_manage_list);
        LoadMoreListView list = activity.findViewById(ViewIds.list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        int[] loads = {0};
        list.setInterface(() -> loads[0]++);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Three short rows fit in 800 px, so after this layout the last row is in view.
        list.layout(0, 0, 300, 800);

        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second idle event while a load is still pending asks for nothing, so the count stays
        // at 1.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        // loadComplete ends the pending state, so the next idle event at the end counts again and
        // the total becomes 2.
        list.loadComplete();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
    }
}
