/*
 * Enters the signed-in state and gives MiYunClassifyListAdapter a single default
 * AsimMiYunClassifyItem. It lays out a ListView so the row exists, then clicks the row's item
 * view. The view passed to the click listener must contain a title view whose tag is that same
 * item; the listener records each tag in a list.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MiYunClassifyListAdapterTest {

    /** Cloud file categories: tapping a category's row hands the screen a view holding the title,
     *  whose tag is that category (the screens look the item up this way). */
    @Test
    public void tapOnACategoryCarriesIt() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsimMiYunClassifyItem defaults = new AsimMiYunClassifyItem();
        MiYunClassifyListAdapter adapter = new MiYunClassifyListAdapter(activity);
        List<Object> taps = new ArrayList<>();
        // The listener searches the view it is given for the title view, so that view must be the
        // title's ancestor, not the title itself.
        adapter.setClickListener(v -> taps.add(v.findViewById(ViewIds.miyun_classify_item_title).getTag()));
        // The one-item list is copied into an ArrayList, so the adapter gets a list that can
        // change size.
        adapter.setData(new ArrayList<>(Arrays.asList(defaults)));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        // The click goes to miyun_classify_item_view inside the row, not to the row root.
        list.getChildAt(0).findViewById(ViewIds.miyun_classify_item_view).performClick();
        assertEquals(defaults, taps.get(0));
    }
}
