// Stands in for AndroidX ConfigurationCompat (androidx.core:core, not served as a plain jar): the
// locales of a configuration.
package androidx.core.os;

import android.content.res.Configuration;

public final class ConfigurationCompat {
    private ConfigurationCompat() {
    }

    public static LocaleListCompat getLocales(Configuration configuration) {
        // Needs API 24; AndroidX's handles older levels too.
        return LocaleListCompat.wrap(configuration.getLocales());
    }
}
