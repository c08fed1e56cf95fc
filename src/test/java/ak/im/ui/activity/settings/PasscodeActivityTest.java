/*
 * Types a passcode on the passcode screen's keypad, whose digit labels are shuffled, so a key's id
 * does not tell which digit it enters. The type helper finds each digit's button by its label. The
 * test then checks that three digits are refused on confirm and that the sixth digit finishes the
 * screen with the code as its result.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ak.im.ui.activity.SignedIn;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {
    /**
     * The ids of all ten keys, used only to visit every key and never to map an id to a digit.
     */
    private static final int[] KEYS = {ViewIds.num0, ViewIds.num1, ViewIds.num2, ViewIds.num3, ViewIds.num4,
            ViewIds.num5, ViewIds.num6, ViewIds.num7, ViewIds.num8, ViewIds.num9};

    /** Digits are typed by their (shuffled) labels; under four is refused, the sixth returns the code. */
    @Test
    public void sixDigitsReturnTheCodeTypedByLabel() throws Exception {
        SignedIn.start();
        PasscodeActivity activity = Robolectric.buildActivity(PasscodeActivity.class).setup().get();

        // Three digits are fewer than the four the screen requires.
        type(activity, "135");
        activity.findViewById(ViewIds.confirm).performClick();
        assertEquals(activity.getString(StringIds.passcode_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // There is no confirm click: the sixth digit alone finishes the screen, and the three
        // digits typed before the refusal are kept, giving "135790".
        type(activity, "790");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("135790", shadowOf(activity).getResultIntent().getStringExtra("passcode"));
    }

    /**
     * For each character, scans the keys in order and clicks the first one whose label equals it;
     * a character with no matching label is skipped without error.
     */
    private static void type(Activity activity, String digits) {
        for (char d : digits.toCharArray()) {
            for (int key : KEYS) {
                Button button = activity.findViewById(key);
                if (button.getText().toString().equals(String.valueOf(d))) {
                    button.performClick();
                    break;
                }
            }
        }
    }
}
