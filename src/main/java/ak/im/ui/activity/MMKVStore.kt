/*
 * Extension functions that let the screens save a string setting in an MMKV store under a key and
 * read it back, with null standing for a value that is absent.
 */
package ak.im.ui.activity

import com.tencent.mmkv.MMKV

/**
 * The screens keep small string settings in MMKV under a key. The mode is SharedPreferences'
 * (callers pass Context.MODE_PRIVATE); MMKV keeps one private store, so it only names the intent.
 */
fun MMKV.put(key: String, value: String?, mode: Int) {
    putString(key, value)
}

/** The string stored under key, or null when there is none. */
fun MMKV.get(key: String): String? = getString(key, null)
