/*
 * Builds an AKeyDialog the way the app's screens do, with chained setters, then checks the shown
 * dialog's texts, its check box and the positive button's listener. The find helper locates views
 * by their visible text in the dialog window.
 */
package ak.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AKeyDialogTest {

    /**
     * Depth-first search for the first visible TextView whose text equals the given string;
     * buttons and check boxes match too, since they extend TextView.
     */
    private static View find(View v, String text) {
        // Hidden views are skipped so that an unused view with the same text is never returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A confirm dialog as the screens build it: its texts show, the check box reads back, and a
     *  tap on OK reaches the caller's listener, which dismisses it. */
    @Test
    public void confirmDialogShowsTextsAndPassesTheTapOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> taps = new ArrayList<>();
        AKeyDialog dialog = new AKeyDialog(activity);
        // setCheck(true) pre-ticks the journal check box, and both button listeners dismiss the
        // dialog themselves.
        dialog.setTitle("Leave group").setMessage("Really leave?").setJournal("Tell the members").setCheck(true)
                .setNegativeButton("No", v -> dialog.dismiss())
                .setPositiveButton("OK", v -> { taps.add(v); dialog.dismiss(); })
                .setCanceledOnTouchOutside(true).show();

        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, find(root, "Really leave?").getVisibility());
        // The check state is read both from the view and through getChecked.
        assertTrue(((CheckBox) find(root, "Tell the members")).isChecked() && dialog.getChecked());
        View ok = find(root, "OK");
        ok.performClick();
        // The listener receives the very view that was tapped.
        assertEquals(List.of(ok), taps);
        // Only the listener dismisses the dialog; the test never closes it.
        assertFalse(dialog.isShowing());
    }
}
