package ak.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the user chose for the app, kept across starts. Activities apply getCurrentLocale()
 * to their configuration in attachBaseContext. The choice is either a language tag (from the
 * language list) or a picker index: 0 follows the system, 1 simplified Chinese, 2 traditional
 * Chinese, 3 English, 4 Vietnamese.
 */
public class LocaleManager {
    private static final String PREFS = "locale_manager";
    private static final String KEY_TAG = "language_tag";
    private static final String[] PICKER_TAGS = {"", "zh-CN", "zh-HK", "en", "vi"};

    private static volatile LocaleManager instance;

    private final SharedPreferences preferences;

    private LocaleManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The first call needs a context; later calls may pass null.
     */
    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    if (context == null) {
                        throw new IllegalStateException("LocaleManager is first asked for without a context");
                    }
                    Context app = context.getApplicationContext();
                    instance = new LocaleManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** Stores a language tag such as "en" or "zh-CN"; an empty tag follows the system. */
    public void setCurrentLanguage(String languageTag) {
        preferences.edit().putString(KEY_TAG, languageTag == null ? "" : languageTag).apply();
    }

    /** Stores the language picked by its index in the language picker. */
    public void setCurrentLanguage(int pickerIndex) {
        setCurrentLanguage(pickerIndex >= 0 && pickerIndex < PICKER_TAGS.length ? PICKER_TAGS[pickerIndex] : "");
    }

    public Locale getCurrentLocale() {
        String tag = preferences.getString(KEY_TAG, "");
        if (TextUtils.isEmpty(tag)) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Locale.forLanguageTag(tag);
    }
}
