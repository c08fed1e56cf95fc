/*
 * Checks that the item decoration, built through its builder with a color resource and a height of
 * 3, spaces the rows of a real RecyclerView. The test builds an activity, a linear layout manager,
 * the decoration and an inline three-row adapter. It then measures and lays out the list by hand
 * at 300 by 600, so children exist without a frame pass. Finally it reads child positions and
 * fires a click on the last row.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewItemDecorationTest {

    /** A list with the app's divider: each row is bound, rows are laid out one under another with a
     *  divider's height between them, and a tap on a row reaches the row's listener. */
    @Test
    public void rowsAreBoundSpacedByTheDividerAndClickable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The height given to the builder, 3, is the same number the gap assertion below adds to
        // the first row's bottom; change one and the other must follow.
        list.addItemDecoration(new RecyclerViewItemDecoration(activity,
                RecyclerViewItemDecoration.Builder.newBuilder().setColor(android.R.color.darker_gray).setHeight(3).build()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            final String[] rows = {"a", "b", "c"};

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                // A fixed 40-pixel row height keeps all three rows and both gaps, 126 pixels in
                // all, well inside the 600-pixel list, so all three rows are laid out as children.
                tv.setHeight(40);
                return new RecyclerView.ViewHolder(tv) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows[position]);
                // The listener looks up the row through the holder's adapter position at click
                // time instead of capturing the bound position, so it reports the row the view
                // holds when tapped.
                holder.itemView.setOnClickListener(v -> clicked.add(rows[holder.getAdapterPosition()]));
            }

            @Override
            public int getItemCount() {
                return rows.length;
            }
        });
        activity.setContentView(list);
        // Measuring and laying out explicitly makes the RecyclerView create and place its children
        // at once; without this, getChildCount would be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);

        assertEquals(3, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        // The gap must be exactly the divider's height, for example a bottom of 40 and a next top
        // of 43, so any extra margin or padding on the row would break it.
        assertEquals(list.getChildAt(0).getBottom() + 3, list.getChildAt(1).getTop());
        list.getChildAt(2).performClick();
        // Only the third row is recorded, which shows the click reached row 2's own listener and
        // no other.
        assertEquals(List.of("c"), clicked);
    }
}
