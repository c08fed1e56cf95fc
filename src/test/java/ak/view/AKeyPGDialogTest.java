/*
 * Checks the progress dialog a screen shows while it waits, reaching it through a real settings
 * screen's IBaseActivity helper instead of building it directly. The shown dialog is fetched as
 * the latest dialog and inspected by view id.
 */
package ak.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.ui.activity.SignedIn;
import ak.im.ui.activity.settings.AboutAPPActivity;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AKeyPGDialogTest {

    /** A screen's wait: showPGDialog puts up the progress dialog with its hint and no cancel
     *  button, and dismissPGDialog takes it down. */
    @Test
    public void screenShowsItsWaitAndTakesItDown() throws Exception {
        SignedIn.start();
        AboutAPPActivity activity = Robolectric.buildActivity(AboutAPPActivity.class).setup().get();
        activity.getIBaseActivity().showPGDialog("Loading...");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be an AKeyPGDialog and already showing right after the call, with no
        // looper idling.
        assertTrue(dialog instanceof AKeyPGDialog && dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertEquals("Loading...", ((TextView) root.findViewById(ViewIds.progress_diloag_hint_txt)).getText().toString());
        // The cancel button is GONE for this call.
        assertEquals(View.GONE, root.findViewById(ViewIds.cancel_btn).getVisibility());
        activity.getIBaseActivity().dismissPGDialog();
        // The same dialog instance that was fetched is the one taken down.
        assertFalse(dialog.isShowing());
    }
}
