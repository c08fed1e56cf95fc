/*
 * Creates the country picker view directly and checks what it reads from its shown text. With no
 * text it reports 86. After text of the form "Name(+code)", it returns the digits after the plus
 * as the code and the part before the parenthesis as the name.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryRelativeLayoutTest {

    /** The phone-number country picker shows "Name(+code)": the view gives the code and the name back,
     *  and falls back to China's 86 while no country is shown. */
    @Test
    public void readsCodeAndNameOfTheShownCountry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountryRelativeLayout country = new CountryRelativeLayout(activity);
        // No country text has been set yet, so this checks the fallback code.
        assertEquals("86", country.getCountryCode());

        country.setmCountryCurrentText("United Kingdom(+44)");

        // From "United Kingdom(+44)" the code comes back as "44", without the plus sign.
        assertEquals("44", country.getCountryCode());
        assertEquals("United Kingdom", country.getCountryName());
    }
}
