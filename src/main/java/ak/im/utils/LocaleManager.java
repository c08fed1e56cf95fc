/*
 * A process-wide singleton over a private SharedPreferences file. The setters store a language tag
 * under one key, and getCurrentLocale reads it back, falling back to the system's first locale
 * when the tag is empty. apply writes to disk later but updates the in-memory values at once, so a
 * getCurrentLocale right after a setter already sees the new choice.
 */
package ak.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import app.res.AppContextHolder;

import java.util.Locale;

/**
 * The language the user chose for the app, kept across starts; without a choice the system's
 * language is used. Screens apply it to their context as they attach.
 */
public class LocaleManager {
    private static final String PREFS = "app_locale";
    private static final String KEY_TAG = "language_tag";

    /** The languages of the language setting's rows: system, simplified and traditional Chinese, English, Vietnamese. */
    private static final String[] CHOICES = {"", "zh-CN", "zh-HK", "en", "vi"};

    /**
     * volatile lets the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile LocaleManager instance;
    private final SharedPreferences prefs;

    private LocaleManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The one manager; {@code context} may be null once the app has started. */
    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    Context c = AppContextHolder.get();
                    // The argument is used only when AppContextHolder has no context, and then
                    // through its application context.
                    if (c == null) c = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    instance = new LocaleManager(c);
                }
            }
        }
        return instance;
    }

    /** Chooses a language by its tag (zh-CN, en, ...); an empty tag follows the system. */
    public void setCurrentLanguage(String languageTag) {
        // Locale.forLanguageTag understands hyphens only, so "zh_CN" is stored as "zh-CN". Null is
        // stored as "", which follows the system.
        prefs.edit().putString(KEY_TAG, languageTag == null ? "" : languageTag.replace('_', '-')).apply();
    }

    /** Chooses a language by its row in the language setting (0 follows the system). */
    public void setCurrentLanguage(int choice) {
        // A row outside the array, such as 7 or -1, follows the system.
        setCurrentLanguage(choice >= 0 && choice < CHOICES.length ? CHOICES[choice] : "");
    }

    public Locale getCurrentLocale() {
        String tag = prefs.getString(KEY_TAG, "");
        if (TextUtils.isEmpty(tag)) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Locale.forLanguageTag(tag);
    }
}
