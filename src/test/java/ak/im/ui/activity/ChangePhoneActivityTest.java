/*
 * Checks that ChangePhoneActivity refuses to request a code for the two-digit number "12" and
 * shows the illegal-number toast. The country list is given a single entry before the screen is
 * built. find walks the view tree to locate the get-code control by its text.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.AppConfigManager;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {

    /** Asking for a verification code for a too short number is refused before any request. */
    @Test
    public void codeForShortNumberIsRefused() throws Exception {
        StartedApp.signedIn();
        // A one-country list in the shape the config takes: a language key mapped to rows of name,
        // dialling code and region.
        AppConfigManager.getInstance().setCountryBean(JSON.parseObject("{\"en\":[[\"United States\",\"1\",\"US\"]]}"));
        ChangePhoneActivity screen = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        ((TextView) screen.findViewById(ViewIds.et_phone)).setText("12");
        find(screen.getWindow().getDecorView(), screen.getString(StringIds.get_verify_code)).performClick();
        assertEquals(screen.getString(StringIds.illegal_phone_number), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
