/*
 * Builds a context whose resources use a given locale. wrap sets the locale on the current
 * resources' configuration and, on Android N and later, also sets a one-entry LocaleList on it. It
 * then wraps a configuration context built from that configuration.
 */
package ak.im.uitls

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class MyLocaleWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        @JvmStatic
        fun wrap(cxt: Context, newLocale: Locale): ContextWrapper {
            var localizedContext = cxt
            val res = localizedContext.resources
            val overrideConfiguration = res.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                overrideConfiguration.setLocale(newLocale)

                val localeList = LocaleList(newLocale)
                // setDefault changes the default LocaleList for the whole process, not only for
                // the returned context.
                LocaleList.setDefault(localeList)
                overrideConfiguration.setLocales(localeList)

                localizedContext = localizedContext.createConfigurationContext(overrideConfiguration)

            } else {
                overrideConfiguration.setLocale(newLocale)

                localizedContext = localizedContext.createConfigurationContext(overrideConfiguration)
            }

            // wrap returns a plain ContextWrapper, not an instance of this class.
            return ContextWrapper(localizedContext)
        }
    }
}
