/*
 * Sets the locale and the country table the phone screen reads when it is created, then checks the
 * calling code it shows and its guard against an empty number.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InputPhoneActivityTest {

    /**
     * With the country table the app downloads at start, the phone screen shows the calling code
     * of the device's region, and refuses to go on without a number.
     */
    @Test
    public void showsRegionCodeAndRefusesEmptyPhone() throws Exception {
        StartedApp.start();
        // The stored country code is cleared on the next line, so the region comes from the
        // default locale. With US, the row with calling code "1" is picked and the label reads
        // "+1".
        Locale.setDefault(Locale.US);
        AppConfigManager.getInstance().getmLoginCfg().setCountryCode(null);
        // The table is keyed by language, and each row holds a name, a calling code and a region.
        // The CN row comes first, so "+1" shows the row was chosen by region and not by position.
        AppConfigManager.getInstance().setCountryBean(JSON.parseObject(
                "{\"en\":[[\"China\",\"86\",\"CN\"],[\"United States\",\"1\",\"US\"]]}"));
        InputPhoneActivity screen = Robolectric.buildActivity(InputPhoneActivity.class).setup().get();
        assertEquals("+1", ((TextView) screen.findViewById(ViewIds.countryCodeTV)).getText().toString());

        // No number was typed, so nextStep writes the empty-phone hint into hintTV.
        screen.findViewById(ViewIds.nextStep).performClick();
        assertEquals(screen.getString(StringIds.phone_should_not_be_null),
                ((TextView) screen.findViewById(ViewIds.hintTV)).getText().toString());
    }
}
