package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class InputPasswordActivityTest {

    /** A password without a digit is refused with the app's rule text, before any request. */
    @Test
    public void passwordWithoutDigitShowsRule() throws Exception {
        StartedApp.start();
        InputPasswordActivity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        ((TextView) activity.findViewById(ViewIds.codeInput)).setText("abcdefghij");
        activity.findViewById(ViewIds.nextStep).performClick();
        assertEquals(activity.getString(StringIds.pwd_must_include_number_and_letter),
                ((TextView) activity.findViewById(ViewIds.hintTV)).getText().toString());
    }
}
