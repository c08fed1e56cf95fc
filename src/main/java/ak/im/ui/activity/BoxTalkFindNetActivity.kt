/*
 * Shows a static screen with no title bar using the activated-box layout, with no data or
 * listeners of its own.
 */
package ak.im.ui.activity

import app.res.LayoutRes2

import android.os.Bundle
import android.view.Window

class BoxTalkFindNetActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_talk_activited)
    }
}
