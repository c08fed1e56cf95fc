/*
 * Types an ID that starts with a digit and one that starts with a letter into the modify-ID screen
 * and checks that the first gets the rule as a toast with no dialog while the second opens a
 * confirmation dialog. The expected toast text is built from the app configuration's minimum and
 * maximum lengths.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ModifyAsimIdActivityTest {

    /** An ID not starting with a letter is refused with the rule; a valid one is asked to be confirmed. */
    @Test
    public void idMustStartWithALetterBeforeConfirming() throws Exception {
        SignedIn.start();
        ModifyAsimIdActivity activity = Robolectric.buildActivity(ModifyAsimIdActivity.class).setup().get();
        TextView id = activity.findViewById(ViewIds.modify_asim_id_txt);

        // "1alice" breaks only the first-character rule; its length and letters are otherwise
        // ordinary.
        id.setText("1alice");
        activity.findViewById(ViewIds.modify_asim_cfm_btn).performClick();
        AKCAppConfiguration cfg = AKCAppConfiguration.instance;
        // The hint takes the range as one argument, min and max joined by "-"; a minimum of 6 and
        // a maximum of 20 would give "6-20".
        assertEquals(LocalizedStringUtil.getString(activity, StringIds.modify_asim_id_hint, cfg.akeyidMin() + "-" + cfg.akeyidMax()),
                ShadowToast.getTextOfLatestToast());
        // No dialog exists yet, so the refusal happened before any confirmation step.
        assertNull(ShadowDialog.getLatestDialog());

        // "alice_01" starts with a letter and also carries an underscore and digits, which the
        // check must allow.
        id.setText("alice_01");
        activity.findViewById(ViewIds.modify_asim_cfm_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
