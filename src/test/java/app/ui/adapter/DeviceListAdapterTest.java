/*
 * Lays out DeviceListAdapter with two devices and reads back its rows. Four children for two
 * devices mean each group gets a title row ahead of its device, so the first device sits at
 * position 1 and the second at 3. The test also checks that the version is cut to three
 * dot-separated parts and that a tap passes the device's list index as the tag.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import ak.im.module.DeviceBean;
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
public class DeviceListAdapterTest {

    /** The signed-in devices: the master device under its title, the others under a second title; a
     *  tap on a device hands its index, and the version shows its first three parts. */
    @Test
    public void devicesShowUnderTheirTitlesAndTapsCarryTheIndex() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceBean phone = new DeviceBean("Phone", 1000L, "10.0.0.1", true, "6.1.2.345", true, "d1");
        DeviceBean pad = new DeviceBean("Pad", 1000L, "10.0.0.2", false, "6.0", false, "d2");
        DeviceListAdapter adapter = new DeviceListAdapter(activity, new ArrayList<>(Arrays.asList(phone, pad)));
        List<Object> taps = new ArrayList<>();
        adapter.setOnItemClickListener(v -> taps.add(v.getTag()));
        RecyclerView list = laidOut(activity, adapter);

        assertEquals(4, list.getChildCount());
        assertEquals("6.1.2", text(list.getChildAt(1), ViewIds.version));
        assertEquals("Pad", text(list.getChildAt(3), ViewIds.name));
        list.getChildAt(3).performClick();
        // Row 3 holds the second device, so the tag is its index in the device list, 1, not its
        // adapter position 3.
        assertEquals(1, taps.get(0));
    }

    /**
     * Measures with exact 400 by 1600 px specs and then lays out, so LinearLayoutManager creates
     * every row that fits, here all four.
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
     * Reads the text of the view with the given id inside a row; the cast fails if that view is
     * not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
