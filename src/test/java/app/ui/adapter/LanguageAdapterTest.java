/*
 * Shows two LanItemData rows through LanguageAdapter, which gets both its context and its click
 * callback from the LanItemClick passed in. The first row has an empty third argument and false in
 * the fourth; the second has both names and true. The test expects the first row to hide its local
 * line and icon, and the second to show the icon with its current-language text in the main green
 * colour. A tap must report the row's position.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import ak.im.module.LanItemClick;
import ak.im.module.LanItemData;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageAdapterTest {

    /** The language list: the chosen language is marked and green, a language without a name of
     *  its own hides that line, and a tap reports the row's position. */
    @Test
    public void chosenLanguageIsMarkedAndTapsReportTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> taps = new ArrayList<>();
        // The anonymous callback supplies the activity as the context and records each tapped
        // position in order.
        LanItemClick click = new LanItemClick() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public void onItemClick(int pos) {
                taps.add(pos);
            }
        };
        ArrayList<LanItemData> items = new ArrayList<>();
        items.add(new LanItemData(0, "System", "", false, "und"));
        items.add(new LanItemData(1, "English", "English", true, "en"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new LanguageAdapter(click, items));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800); // items are made at the layout pass

        View system = list.getChildAt(0);
        View english = list.getChildAt(1);
        assertEquals(View.GONE, system.findViewById(ViewIds.lan_local).getVisibility());
        assertEquals(View.GONE, system.findViewById(ViewIds.lan_system_icon).getVisibility());
        assertEquals(View.VISIBLE, english.findViewById(ViewIds.lan_system_icon).getVisibility());
        // The colour resource is resolved to an ARGB int and compared with the colour the TextView
        // actually draws.
        assertEquals(activity.getResources().getColor(ColorRes2.main_green),
                ((TextView) english.findViewById(ViewIds.lan_current)).getCurrentTextColor());
        english.performClick();
        // Exactly one tap was reported, and it carried position 1, the second row.
        assertEquals(List.of(1), taps);
    }
}
