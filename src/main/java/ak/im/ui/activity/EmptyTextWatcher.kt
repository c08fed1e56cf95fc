/*
 * A TextWatcher whose three callbacks do nothing, for places that need a watcher instance but no
 * reaction.
 */
package ak.im.ui.activity

import android.text.Editable
import android.text.TextWatcher

class EmptyTextWatcher: TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
