/*
 * A clickable text span that posts a fixed analytics event when tapped. It draws in the colour
 * given to the constructor, with no underline. It matches SendEventClickSpan except for the event
 * ID.
 */
package ak.im.ui.activity

import ak.im.event.AnalyticsEvent
import ak.im.utils.EventBusUtils
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class SecondSendEventClickSpan(private val color: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
        EventBusUtils.sendEvent(AnalyticsEvent("234fr56gce5gc5t5"))
    }

    override fun updateDrawState(ds: TextPaint) {
        // The superclass applies the default link styling first; the two lines after it override
        // colour and underline.
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }
}
