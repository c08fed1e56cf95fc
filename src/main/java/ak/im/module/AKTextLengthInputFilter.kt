package ak.im.module

import ak.im.rx.ToastHelper
import android.text.InputFilter
import android.text.Spanned

/**
 * Caps the text at max characters; when typing would pass it, the part that fits is kept and the
 * hint is shown.
 */
class AKTextLengthInputFilter(private val max: Int, private val hint: String) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val room = max - (dest.length - (dend - dstart))
        if (room >= end - start) return null
        ToastHelper.showToast(message = hint)
        return if (room <= 0) "" else source.subSequence(start, start + room)
    }
}
