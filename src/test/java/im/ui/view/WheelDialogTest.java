/*
 * Checks the wheel inside the wheel dialog with six timer entries, five visible rows and cyclic
 * wrapping. A private adapter subclass supplies each row's text from a list, using the inherited
 * item layout and text id. With the current item at 0, the visible children show two entries from
 * the end, the chosen one in the middle and the two after it. Tapping the last visible child picks
 * the entry two steps on, and the listener makes it current.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import ak.im.ui.wheelview.WheelView;
import app.res.LayoutRes2;
import app.res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import wheel.PrivacySettingView;

@RunWith(RobolectricTestRunner.class)
public class WheelDialogTest {

    /** The rows of the timer wheel, as the unstable chat gives them. */
    private static class SecondsAdapter extends PrivacySettingView {
        private final List<String> items;

        SecondsAdapter(Context context, List<String> items) {
            super(context, LayoutRes2.secondsitem, 0);
            this.items = items;
            setItemTextResource(ViewIds.seconds_item);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }

    /** The burn timer's wheel: five rows around the chosen one, wrapping past the ends; a tap on
     *  a row makes it the chosen one. */
    @Test
    public void cyclicWheelWrapsAndTapSelectsTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelDialog dialog = new WheelDialog(activity, 0);
        WheelView wheel = dialog.getWheelView();
        List<String> options = List.of("off", "5 s", "10 s", "15 s", "30 s", "60 s");
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new SecondsAdapter(activity, options));
        wheel.setCurrentItem(0);
        // With wrapping on, positions before 0 wrap to the end of the list, which fills the two
        // rows above the chosen one.
        wheel.setCyclic(true);
        // The clicking listener only reports an index; this lambda is what changes the current
        // item.
        wheel.addClickingListener((w, index) -> w.setCurrentItem(index));

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            shown.add(((TextView) wheel.getChildAt(i).findViewById(ViewIds.seconds_item)).getText().toString());
        }
        // Index 0 sits in the middle of five rows, so positions -2 and -1 wrap to 4 and 5, that is
        // 30 s and 60 s.
        assertEquals(List.of("30 s", "60 s", "off", "5 s", "10 s"), shown);

        // Child 4 is two rows below the middle, so it stands for index 0 plus 2, which is 2.
        wheel.getChildAt(4).performClick();
        assertEquals(2, wheel.getCurrentItem());
        // After the wheel is rebuilt, the middle child shows the new current entry.
        assertEquals("10 s", ((TextView) wheel.getChildAt(2).findViewById(ViewIds.seconds_item)).getText().toString());
    }
}
