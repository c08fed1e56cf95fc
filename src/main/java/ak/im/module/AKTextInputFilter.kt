/*
 * Filters each edit character by character against a one-character regex and keeps the accepted
 * ones in order; the factories supply the common sets.
 */
package ak.im.module

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps only the typed characters that match the pattern; the rest are dropped.
 */
class AKTextInputFilter(private val allowed: Regex) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Only the inserted range start..end is checked; dest, the text already there, is never
        // looked at.
        val sub = source.subSequence(start, end)
        // matches needs the whole one-character string to match, e.g. pasting "12a3" into a number
        // field keeps "123".
        val kept = sub.filter { allowed.matches(it.toString()) }
        // null keeps the source as typed
        return if (kept.length == sub.length) null else kept
    }

    companion object {
        @JvmStatic
        fun numberFilter(): InputFilter = AKTextInputFilter(Regex("[0-9]"))

        /** Chinese characters only (CJK unified ideographs). */
        @JvmStatic
        fun chineseWordFilter(): InputFilter = AKTextInputFilter(Regex("[\\u4e00-\\u9fa5]"))

        /** ID card numbers: digits and the check letter X. */
        @JvmStatic
        fun idNumberFilter(): InputFilter = AKTextInputFilter(Regex("[0-9xX]"))

        @JvmStatic
        fun numberAlphaBetFilter(): InputFilter = AKTextInputFilter(Regex("[0-9a-zA-Z]"))
    }
}
