/*
 * Trims an InputField's text to its maxLen after each change and shows an over-flow hint in the
 * row's tv_hint; a maxLen of 0 or less means no limit.
 */
package ak.im.ui.activity

import ak.im.module.BaseField
import ak.im.module.InputField
import ak.im.utils.LocalizedStringUtil

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.TextView

import app.res.StringIds
import app.res.ViewIds
import app.util.visible

internal class InputLengthWatcher(private val field: BaseField, private val group: ViewGroup) : TextWatcher {
	override fun afterTextChanged(s: Editable?) {
		s?.run {
			val maxLen = (field as InputField).maxLen
			if (this.length > maxLen && maxLen > 0) {
				// Deleting from maxLen to the end fires this watcher again, which then finds the
				// length equal to maxLen and stops; with maxLen 10, a 14-character paste loses its
				// last 4.
				this.replace(maxLen, this.length, "")
				val hintTv = group.findViewById<TextView>(ViewIds.tv_hint)
				hintTv.text = LocalizedStringUtil.getString(hintTv.context, StringIds.text_over_flow)
				hintTv.visible()
			}
		}
	}

	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
	}

	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
	}
}
