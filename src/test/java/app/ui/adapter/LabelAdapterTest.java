/*
 * Builds LabelAdapter with its boolean flag set to true, attaches it to a list, then adds two
 * label strings and lays the list out. The second row must show its label with a visible delete
 * icon. Its click tag must be a LabelInfoBean holding that label and its position.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import ak.im.module.LabelInfoBean;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LabelAdapterTest {

    /** The user's labels: each row shows its label with a delete icon, and a tap hands the row's
     *  label and position to the listener. */
    @Test
    public void labelsShowWithDeleteIconsAndTapsCarryTheLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelAdapter adapter = new LabelAdapter(activity, true);
        List<LabelInfoBean> taps = new ArrayList<>();
        adapter.setOnItemClickListener(v -> taps.add((LabelInfoBean) v.getTag()));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Data is added after setAdapter; the measure and layout that follow are what create the
        // rows for it.
        adapter.addData(new ArrayList<>(Arrays.asList("family", "work")));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800); // items are made at the layout pass

        assertEquals(2, list.getChildCount());
        View work = list.getChildAt(1);
        assertEquals("work", ((TextView) work.findViewById(ViewIds.tvLabel)).getText().toString());
        assertEquals(View.VISIBLE, work.findViewById(ViewIds.ivDeleteLabel).getVisibility());
        work.performClick();
        // Comparing with a fresh LabelInfoBean relies on its equals; here that means label work at
        // position 1, the second string added.
        assertEquals(new LabelInfoBean("work", 1), taps.get(0));
    }
}
