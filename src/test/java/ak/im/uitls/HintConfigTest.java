/*
 * Checks how the hint config resolves its values. A per-language map yields the entry for the
 * default locale's language and falls back to English. A plain value is returned exactly as
 * stored.
 */
package ak.im.uitls;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintConfigTest {

    /** The banner's title is shown in the app's language, else in English; plain values stay as they are. */
    @Test
    public void bannerTextFollowsLanguageWithEnglishFallback() {
        Map<String, String> title = new HashMap<>();
        title.put("zh", "通知");
        title.put("en", "Notice");
        AKCAppConfiguration config = AKCAppConfiguration.INSTANCE;
        // The title is a map from language code to text.
        config.hintConfig.put("title", title);
        config.hintConfig.put("type", 0.0);
        // The lookup uses the default locale's language, which is "zh" here.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("通知", config.getFromHint("title", true));
        // The map has no German entry, so the English text is returned.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Notice", config.getFromHint("title", true));
        // With false as the second argument, the stored Double comes back unchanged.
        assertEquals(0.0, config.getFromHint("type", false));
    }
}
