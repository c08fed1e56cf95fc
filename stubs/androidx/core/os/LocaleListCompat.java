// Stands in for AndroidX LocaleListCompat (androidx.core:core, not served as a plain jar): a
// configuration's locale list, first the preferred one.
package androidx.core.os;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    private final LocaleList list;

    private LocaleListCompat(LocaleList list) {
        this.list = list;
    }

    public static LocaleListCompat wrap(LocaleList list) {
        return new LocaleListCompat(list);
    }

    /** The locale at index, or null past the end. */
    public Locale get(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public int size() {
        return list.size();
    }
}
