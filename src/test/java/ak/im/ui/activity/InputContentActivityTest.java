/*
 * Drives InputContentActivity through its "purpose" extra, which decides what the confirm button
 * does with the text in input_txt: return it as a result, refuse it with a toast, or save it to
 * shared preferences. Each test builds a fresh activity with open, types into the field and clicks
 * input_cfm_btn, then checks the outcome that purpose calls for. Finishing is asserted only where
 * the input is accepted.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class InputContentActivityTest {

    /**
     * StartedApp.start runs before the intent is built, so the activity is created against an
     * application that has already been started. setup() then takes the activity through create,
     * start and resume before it is returned.
     */
    private InputContentActivity open(String purpose) throws Exception {
        StartedApp.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputContentActivity.class)
                .putExtra("purpose", purpose);
        return Robolectric.buildActivity(InputContentActivity.class, intent).setup().get();
    }

    /** A remark for an account application comes back to the caller. */
    @Test
    public void remarkIsReturned() throws Exception {
        InputContentActivity screen = open("input_remark");
        ((TextView) screen.findViewById(ViewIds.input_txt)).setText("please approve");
        screen.findViewById(ViewIds.input_cfm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("please approve", shadowOf(screen).getResultIntent().getStringExtra("input_content_key"));
        assertTrue(screen.isFinishing());
    }

    /** A remark over 100 characters is refused with its length. */
    @Test
    public void longRemarkIsRefused() throws Exception {
        InputContentActivity screen = open("input_remark");
        ((TextView) screen.findViewById(ViewIds.input_txt)).setText(new String(new char[120]).replace('\0', 'x'));
        screen.findViewById(ViewIds.input_cfm_btn).performClick();
        // The expected toast is the overflow hint formatted with the typed length, 120, so the
        // message tells the user how long the remark is.
        assertEquals(String.format(screen.getString(StringIds.apply_info_remark_overflow_hint), 120),
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** The enterprise server address typed in is kept for the next sign-in. */
    @Test
    public void enterpriseAddressIsStored() throws Exception {
        InputContentActivity screen = open("input_enterprise_ip");
        ((TextView) screen.findViewById(ViewIds.input_txt)).setText("10.0.0.5");
        screen.findViewById(ViewIds.input_cfm_btn).performClick();
        // The address is read back from the "enterprise_config" preferences file under the
        // "enterpriser_info_key" key, spelled as the code has it.
        assertEquals("10.0.0.5", screen.getSharedPreferences("enterprise_config", Context.MODE_PRIVATE)
                .getString("enterpriser_info_key", null));
        assertTrue(screen.isFinishing());
    }
}
