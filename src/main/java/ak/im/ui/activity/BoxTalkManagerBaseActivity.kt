/*
 * Common base for the box member screens; it only forwards onCreate to SwipeBackActivity.
 */
package ak.im.ui.activity

import android.os.Bundle

open class BoxTalkManagerBaseActivity : SwipeBackActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
