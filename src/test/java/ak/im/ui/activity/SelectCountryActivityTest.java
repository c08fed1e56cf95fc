/*
 * Checks SelectCountryActivity in two set-ups after StartedApp.start. In the first it is reached
 * from InputPhoneActivity with the locale forced to US and no saved country code. In the second it
 * is built alone with the login config's server cleared. Both poll the main looper for at most 5
 * seconds until the country list has an adapter. The pick's result travels back by hand: the
 * picker's result intent is handed to the phone screen with receiveResult, and the phone screen's
 * display and the saved region are then checked.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ak.im.module.CountryModel;
import ak.im.sdk.manager.AppConfigManager;
import app.res.ViewIds;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    /**
     * In a fresh app (no country table downloaded, none chosen) the phone screen's country list
     * opens on the device region's country; picking China hands it back and the phone screen keeps it.
     */
    @Test
    public void pickedCountryGoesBackToPhoneScreen() throws Exception {
        StartedApp.start();
        // With US as the default locale and the saved code cleared next, the +1 asserted below can
        // only come from the device region.
        Locale.setDefault(Locale.US);
        AppConfigManager.getInstance().getmLoginCfg().setCountryCode(null);
        InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class).setup().get();
        phone.findViewById(ViewIds.countryCodeTV).performClick();
        // The country code view starts the picker for a result; its intent both builds the picker
        // and is matched in receiveResult below.
        ShadowActivity.IntentForResult started = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(SelectCountryActivity.class.getName(), started.intent.getComponent().getClassName());

        SelectCountryActivity screen = Robolectric.buildActivity(SelectCountryActivity.class, started.intent).setup().get();
        assertEquals("+1", ((TextView) screen.findViewById(ViewIds.selectedCountryCode)).getText().toString());
        ListView list = screen.findViewById(ViewIds.countryList);
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        int china = 0;
        while (!"China".equals(((CountryModel) list.getAdapter().getItem(china)).getCountryName())) china++;
        // Clicks by position, passing no row view and an id of 0.
        list.performItemClick(null, china, 0);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(phone).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("+86", ((TextView) phone.findViewById(ViewIds.countryCodeTV)).getText().toString());
        // The pick is also saved: the region code CN, alongside the +86 shown.
        assertEquals("CN", AppConfigManager.getInstance().getCountryRegion());
    }

    /** With no server config loaded (as before a server is chosen) the list still opens, every country in it. */
    @Test
    public void opensWithoutAServerConfig() throws Exception {
        StartedApp.start();
        // The login config lives on in the AppConfigManager singleton after this test, so the
        // server is saved here and put back in the finally block even when an assert fails.
        ak.im.module.Server server = AppConfigManager.getInstance().getServer();
        AppConfigManager.getInstance().getmLoginCfg().setServer(null);
        try {
            SelectCountryActivity screen = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
            ListView list = screen.findViewById(ViewIds.countryList);
            for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(list.getAdapter().getCount() > 0);
        } finally {
            AppConfigManager.getInstance().getmLoginCfg().setServer(server);
        }
    }
}
