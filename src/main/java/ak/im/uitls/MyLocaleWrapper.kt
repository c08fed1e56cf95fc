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
            var baseContext1 = cxt
            val res = baseContext1.resources
            val overrideConfiguration = res.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                overrideConfiguration.setLocale(newLocale)

                val localeList = LocaleList(newLocale)
                // This changes the process-wide default locale list, not only the returned
                // context.
                LocaleList.setDefault(localeList)
                overrideConfiguration.setLocales(localeList)

                baseContext1 = baseContext1.createConfigurationContext(overrideConfiguration)

            } else {
                overrideConfiguration.setLocale(newLocale)

                baseContext1 = baseContext1.createConfigurationContext(overrideConfiguration)
            }

            // Returns a plain ContextWrapper around the configured context, not a MyLocaleWrapper.
            return ContextWrapper(baseContext1)
        }
    }
}
