/*
 * Checks the password field's filter chain. PasswordInputFilter strips spaces and tabs, then the
 * LengthFilter keeps the first 15 characters.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordInputFilterTest {

    /** The password field of the account form: no white space gets in, and at most 15 characters. */
    @Test
    public void passwordFieldDropsWhiteSpaceThenCutsAtFifteen() {
        EditText password = new EditText(RuntimeEnvironment.getApplication());
        // Filters run in array order, so white space is dropped before the length is counted. The
        // second input loses its four spaces, leaving 20 digits, of which 15 are kept.
        password.setFilters(new InputFilter[]{new PasswordInputFilter(), new InputFilter.LengthFilter(15)});

        password.setText("pa ss\tword");
        assertEquals("password", password.getText().toString());

        password.setText("0123 4567 8901 2345 6789");
        assertEquals("012345678901234", password.getText().toString());
    }
}
