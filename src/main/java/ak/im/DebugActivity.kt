/*
 * Shows, read-only, the text passed in the "text" extra, such as server network info from the
 * settings screen.
 */
package ak.im

import ak.im.ui.activity.SwipeBackActivity
import android.os.Bundle
import android.view.Window
import kotlinx.android.synthetic.main.activity_cert_debug.*
import app.res.LayoutRes2

class DebugActivity : SwipeBackActivity() {

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_cert_debug)
        // A missing extra yields null, which leaves the text view empty.
        val text = intent.getStringExtra("text")
        debug_text.text = text
        debug_back.setOnClickListener{
            finish()
        }
    }
}
