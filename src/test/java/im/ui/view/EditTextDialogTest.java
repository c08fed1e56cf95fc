/*
 * Sets up the rename dialog the way its settings screen does, types a twelve-character name into
 * its edit field, and taps OK. The button listener dismisses the dialog first and then, only for
 * BUTTON2_ID, records getInputText(). The list therefore holds exactly what the dialog returns
 * once its length cap has applied.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EditTextDialogTest {

    /** The key's rename dialog as its settings screen builds it: titled, Cancel and OK, at most 8
     *  characters; OK closes it and hands the typed name on. */
    @Test
    public void okHandsTheCappedInputToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextDialog dialog = new EditTextDialog(activity);
        List<String> names = new ArrayList<>();
        dialog.setTitle(StringIds.abkey_modifydevicename);
        // Button ids follow array order: Cancel takes BUTTON1_ID, as checked below, and OK takes
        // BUTTON2_ID, which the listener tests for.
        dialog.setButtons(new int[]{StringIds.cancel, StringIds.ok}, v -> {
            dialog.dismiss();
            if (v.getId() == CommonDialog.BUTTON2_ID) names.add(dialog.getInputText());
        });
        // A cap of 8 cuts "office-key-2", 12 characters long, down to its first eight, "office-k",
        // as the assertion below expects.
        dialog.setMaxInputLength(8);
        dialog.setMaxInputLines(1);
        dialog.show();

        View root = dialog.getWindow().getDecorView();
        // The title resource id is shown as its string, so it is compared with the activity's
        // string for that id.
        assertEquals(activity.getString(StringIds.abkey_modifydevicename), ((TextView) root.findViewById(ViewIds.dialog_title)).getText().toString());
        assertEquals(activity.getString(StringIds.cancel), ((TextView) root.findViewById(CommonDialog.BUTTON1_ID)).getText().toString());
        ((EditText) root.findViewById(ViewIds.dialog_edit)).setText("office-key-2");
        // Tapping OK runs the listener, which dismisses before reading the input; the dialog must
        // be closed afterwards, and the name recorded once.
        root.findViewById(CommonDialog.BUTTON2_ID).performClick();
        assertEquals(List.of("office-k"), names);
        assertFalse(dialog.isShowing());
    }
}
