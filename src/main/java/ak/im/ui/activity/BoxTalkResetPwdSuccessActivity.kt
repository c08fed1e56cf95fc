/*
 * Confirms that a forgotten password was reset and offers one action, bound to both the back and
 * go views. The action's behavior depends on whether the app already has a logged-in session.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import im.ui.view.CustomTextView
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.event.ResetPwdFinishEvent
import app.handler.SecurityExitThread
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import android.os.Bundle
import android.view.View
import android.view.Window

/**
 * 忘记密码修改后的成功页面。
 */
class BoxTalkResetPwdSuccessActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_reset_pwd_success)
        val listener = View.OnClickListener { v ->
            if (AKApplication.isAppHadLogin()) {
                iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, StringIds.waiting))
                SecurityExitThread(this, 6, false, true).start()
            } else {
                finish()
                EventBusUtils.sendEvent(ResetPwdFinishEvent())
            }
        }
        findViewById<CustomTextView>(ViewIds.back).setOnClickListener(listener)
        findViewById<CustomTextView>(ViewIds.go).setOnClickListener(listener)
    }
}
