/*
 * Builds the tip dialog in a bare activity, sets a title, content and two button titles, shows it,
 * and inspects the views under its window's decor view. The click listener records the id of the
 * tapped view, so the final check ties the second button title to CommonDialog.BUTTON2_ID.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    /** The app's tip dialog built from its layout: the title area shows once a title is set, one
     *  button shows per title given (the third stays hidden), and a tap reaches the listener with
     *  the button's id. */
    @Test
    public void showsTitleContentAndOneButtonPerTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = new CommonDialog(activity);
        List<Integer> tapped = new ArrayList<>();
        dialog.setTitle("Delete");
        dialog.setContent("Delete this chat?");
        // Only two titles are given, so only two button slots are used; the BUTTON3_ID view must
        // come out GONE.
        dialog.setButtons(new String[]{"Cancel", "OK"}, v -> tapped.add(v.getId()));
        dialog.show();

        // The views are looked up after show(), from the decor view of the dialog's window.
        View root = dialog.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.dialog_titles).getVisibility());
        assertEquals("Delete this chat?", ((TextView) root.findViewById(ViewIds.dialog_content)).getText().toString());
        assertEquals(View.GONE, root.findViewById(CommonDialog.BUTTON3_ID).getVisibility());
        root.findViewById(CommonDialog.BUTTON2_ID).performClick();
        // A one-element list shows that exactly one tap reached the listener, carrying the second
        // button's id.
        assertEquals(List.of(CommonDialog.BUTTON2_ID), tapped);
    }
}
