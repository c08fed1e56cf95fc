/*
 * Shows the given TextView when its text is non-empty and hides it (gone) when the text is null or
 * empty, checking after every edit. The two other callbacks do nothing.
 */
package ak.im.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import app.util.gone
import app.util.visible

/**
 * @Function: 控制view的可见与不可见
 */
class VisibilityTextWatcher(val view:TextView):TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Reads the text of the view passed to the constructor, not the Editable passed in, so it
        // tracks that view's own content.
        if (view.text.isNullOrEmpty()) {
            view.gone()
        } else {
            view.visible()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
