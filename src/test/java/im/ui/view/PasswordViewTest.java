/*
 * Inflates the set-password layout, takes its PasswordView and records every listener callback as
 * a string in one list, so both content and order are checked. It appends "12345", then "67", and
 * then sends Enter through onKeyDown.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest {

    /** The payment password box keeps six digits: typing a seventh changes nothing, the sixth
     *  tells the listener the password is complete, and Enter hands it over. */
    @Test
    public void keepsSixDigitsAndReportsCompletion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutRes2.activity_set_pwd);
        PasswordView password = activity.findViewById(ViewIds.mETDealPWD);
        List<String> heard = new ArrayList<>();
        password.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String p) {
                heard.add(p);
            }

            @Override
            public void passwordComplete() {
                heard.add("complete");
            }

            @Override
            public void keyEnterPress(String p, boolean isComplete) {
                heard.add("enter " + p + " " + isComplete);
            }
        });

        // Appending five digits at once produces a single change event with the whole text
        // "12345".
        password.append("12345");
        // The "6" brings the length to six, giving a change to "123456" and then "complete"; the
        // "7" is dropped and no callback is heard for it.
        password.append("67");
        // Enter reports the current password together with true, because all six digits are
        // present.
        password.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertEquals("123456", password.getPassword());
        // The whole list is compared in order, so an extra or reordered callback fails the test.
        assertEquals(List.of("12345", "123456", "complete", "enter 123456 true"), heard);
    }
}
