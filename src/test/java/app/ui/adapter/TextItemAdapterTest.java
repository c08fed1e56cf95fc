/*
 * Checks that TextItemAdapter shows each string as its own row and passes the tapped row's value
 * to the callback given at construction. The callback is passed to the constructor, so it is in
 * place before laidOut binds the rows.
 */
package app.ui.adapter;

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
public class TextItemAdapterTest {

    /** A workflow's select field: each value is a row, and a tap hands the row's value to the screen. */
    @Test
    public void tapHandsTheChosenValue() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> picked = new ArrayList<>();
        RecyclerView list = laidOut(activity, new TextItemAdapter(activity, Arrays.asList("Annual", "Sick"), v -> picked.add(v.getTag())));

        // Row index follows list order: Annual is row 0 and Sick is row 1.
        assertEquals("Sick", text(list.getChildAt(1), ViewIds.tv_title));
        list.getChildAt(1).performClick();
        // Unlike the position-tagged adapters beside it, this adapter's tag holds the string
        // itself, so the picked value is Sick and not 1.
        assertEquals("Sick", picked.get(0));
    }

    /**
     * An exact measure and layout bind the detached list's rows, and 1600 pixels of height leaves
     * room for both of them.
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
