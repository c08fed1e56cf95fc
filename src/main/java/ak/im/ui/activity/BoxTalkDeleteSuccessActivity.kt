/*
 * Shows a confirmation screen after a box member is deleted, filling the name line with a
 * formatted string built from the "name" extra; both the back and go views simply finish the
 * screen.
 */
package ak.im.ui.activity

import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import ak.im.utils.LocalizedStringUtil
import im.ui.view.CustomTextView

import android.os.Bundle
import android.view.Window

class BoxTalkDeleteSuccessActivity : BoxTalkManagerBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature has to be requested before the content view is set, so it comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_delete_success)

        findViewById<CustomTextView>(ViewIds.name).text = LocalizedStringUtil.getString(context, StringIds
                .boxtalk_manage_18, intent.getStringExtra("name"))
        findViewById<CustomTextView>(ViewIds.back).setOnClickListener { finish() }
        findViewById<CustomTextView>(ViewIds.go).setOnClickListener { finish() }
    }
}
