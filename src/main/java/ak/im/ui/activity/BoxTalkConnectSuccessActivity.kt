/*
 * Landing screen after a box connection. Back closes it, and the go button opens the master-code
 * check and closes this screen so back from there skips it.
 */
package ak.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Window
import kotlinx.android.synthetic.main.activity_box_talk_connect_success.*
import app.res.LayoutRes2

class BoxTalkConnectSuccessActivity: SwipeBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_talk_connect_success)
        back.setOnClickListener {
            finish()
        }
        go.setOnClickListener {
            startActivity(Intent(this, BoxTalkCheckMasterActivity::class.java))
            finish()
        }
    }
}
