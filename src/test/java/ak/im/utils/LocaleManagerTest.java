package ak.im.utils;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    /** The language picker's choice (by index or by tag) is what screens get back as their locale;
     *  index 0 and an empty tag follow the system. */
    @Test
    public void pickedLanguageIsTheLocaleScreensApply() {
        LocaleManager lm = LocaleManager.getInstance(RuntimeEnvironment.getApplication());
        lm.setCurrentLanguage(3);
        assertEquals("en", LocaleManager.getInstance(null).getCurrentLocale().toLanguageTag());
        lm.setCurrentLanguage("zh-HK");
        assertEquals(Locale.forLanguageTag("zh-HK"), lm.getCurrentLocale());
        lm.setCurrentLanguage(0);
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), lm.getCurrentLocale());
    }
}
