/*
 * A clickable text span that posts a fixed analytics event when tapped. It draws in the colour
 * given to the constructor, with no underline. It matches SecondSendEventClickSpan except for the
 * event ID.
 */
package ak.im.ui.activity

import ak.im.event.AnalyticsEvent
import ak.im.utils.EventBusUtils
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class SendEventClickSpan(private val color: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
        EventBusUtils.sendEvent(AnalyticsEvent("62c151646774c20e"))
    }

    override fun updateDrawState(ds: TextPaint) {
        // The default link styling is applied first, so the custom colour and the removed
        // underline take effect over it.
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }
}
