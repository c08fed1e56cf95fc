/*
 * Lets the user choose how long the saved login password stays valid: not saved (0), 7 days, 30
 * days or forever (-1). onCreate reads the stored value from AppConfigManager and marks the
 * matching row. When loginCategory is 3 or 4, it disables all four rows and shows a hint. Each
 * click handler records the choice and redraws the icons. It then starts an asynchronous server
 * update, re-saves the password on a background thread (except for "never"), and copies the config
 * values into the first AccountInfo. The success callback of the server update writes those
 * account values again once the server confirms the change.
 */
package ak.im.ui.activity

import org.jetbrains.anko.find
import ak.im.module.AccountInfo
import ak.im.sdk.manager.AppConfigManager
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.doAsync
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.ViewIds
import app.res.LayoutRes2
import app.res.StringIds
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers

class PwdValidDateActivity : SlideBaseActivity() {
    private var backView: TextView? = null
    /**
     * 密码保存期限， 单位(天）， -1， 永久有效，值 0， 登录不保存
     */
    private var selectedDays = 0
    /**
     * The four option rows. They are only used here to disable selection when
     * isPasswordSaveRequired is true.
     */
    private var neverView: View? = null
    private var sevenDayView: View? = null
    private var thirtyDayView: View? = null
    private var foreverView: View? = null


    /**
     * Copies the password set date and valid-date value from AppConfigManager into accountInfos[0]
     * and saves. This expects at least one account entry that is an AccountInfo. Click handlers
     * call it right after starting the server request, so it stores whatever the config holds at
     * that moment.
     */
    private fun persistPasswordValidity() {
        val instance = AppConfigManager.getInstance()
        (instance.accountInfos[0] as AccountInfo).savePwdData = instance.getmPwdSetDate()
        (instance.accountInfos[0] as AccountInfo).savePwdTag = instance.getPwdSaveValidDate()

        instance.saveAccountInfos()
    }

    /**
     * True only for loginCategory 3 or 4. In that case the options are disabled and no row is
     * drawn as selected.
     */
    private fun isPasswordSaveRequired():Boolean{
        return  (AppConfigManager.getInstance().loginCategory == 3 ||
                AppConfigManager.getInstance().loginCategory == 4)
    }

    /**
     * Reads the plain and encrypted password and saves both through doAsync, off the main thread.
     * clickNever does not call it.
     */
    private fun needSavePassword() {
         doAsync {
             val password = AppConfigManager.getInstance().getPassword()
             val encryptedPassword = AppConfigManager.getInstance().getEncryptedPassword()
             AppConfigManager.getInstance().savePassword(password, encryptedPassword)
        }
    }

    private fun handleBackClick(view: View) {
        finish()
    }

    /**
     * Exactly one of the four icons receives the selected drawable; the others receive a
     * transparent colour. Mapping: -1 gives iv_4, 0 gives iv_1, 7 gives iv_2 and 30 gives iv_3.
     * Any other stored value, such as 15, also marks iv_1. When isPasswordSaveRequired is true,
     * the "selected" drawable is ic_unselected_2, so no row looks chosen.
     */
    private fun updateOptionIcons(day: Int) {
        val justForTag=isPasswordSaveRequired()
        val icon = if(!justForTag)DrawableRes2.select_sv else DrawableRes2.ic_unselected_2
        val unIcon =  ColorRes2.transparent_absolute
        val iv_1 = find<ImageView>(ViewIds.iv_1)
        val iv_2 = find<ImageView>(ViewIds.iv_2)
        val iv_3 = find<ImageView>(ViewIds.iv_3)
        val iv_4 = find<ImageView>(ViewIds.iv_4)
        if (day == -1) {
            iv_1.setImageResource(unIcon)
            iv_2.setImageResource(unIcon)
            iv_3.setImageResource(unIcon)
            iv_4.setImageResource(icon)
        } else {
            when (day) {
                0 -> {
                    iv_1.setImageResource(icon)
                    iv_2.setImageResource(unIcon)
                    iv_3.setImageResource(unIcon)
                    iv_4.setImageResource(unIcon)
                }
                7 -> {
                    iv_1.setImageResource(unIcon)
                    iv_2.setImageResource(icon)
                    iv_3.setImageResource(unIcon)
                    iv_4.setImageResource(unIcon)
                }
                30 -> {
                    iv_1.setImageResource(unIcon)
                    iv_2.setImageResource(unIcon)
                    iv_3.setImageResource(icon)
                    iv_4.setImageResource(unIcon)
                }
                else -> {
                    iv_1.setImageResource(icon)
                    iv_2.setImageResource(unIcon)
                    iv_3.setImageResource(unIcon)
                    iv_4.setImageResource(unIcon)
                }
            }
        }


    }

    /**
     * Shows a progress dialog and runs updatePwdSaveValidDate on the io scheduler, handling the
     * result on the main thread. On success it refreshes accountInfos[0] and saves it. On error it
     * only closes the dialog and shows no message. The returned disposable is discarded, which is
     * why CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun syncValidDateToServer() {
        iBaseActivity.showPGDialog(StringIds.waiting_pls)
        val instance = AppConfigManager.getInstance()
        instance.updatePwdSaveValidDate(selectedDays).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    iBaseActivity.dismissPGDialog()
                    (instance.getAccountInfos()[0] as AccountInfo).savePwdData = instance.getmPwdSetDate()
                    (instance.getAccountInfos()[0] as AccountInfo).savePwdTag = instance.getPwdSaveValidDate()
                    instance.saveAccountInfos()
                },{_ ->
                    iBaseActivity.dismissPGDialog()
                })
    }

    fun clickForever(view: View) {
        selectedDays = -1
        updateOptionIcons(-1)
        syncValidDateToServer()
        needSavePassword()
        persistPasswordValidity()
    }

    /**
     * Unlike the other three options, this one does not re-save the password.
     */
    fun clickNever(view: View) {
        selectedDays = 0
        updateOptionIcons(0)
        syncValidDateToServer()
        persistPasswordValidity()
    }

    fun clickSeven(view: View) {
        selectedDays = 7
        updateOptionIcons(7)
        syncValidDateToServer()
        needSavePassword()
        persistPasswordValidity()
    }
    fun clickThirty(view: View) {
        selectedDays = 30
        updateOptionIcons(30)
        syncValidDateToServer()
        needSavePassword()
        persistPasswordValidity()
    }
    /**
     * The window feature and full-screen request are made before super.onCreate and
     * setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(false)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_pwd_valid_date)
        backView = find<TextView>(ViewIds.tv_title_back)
        neverView = find<View>(ViewIds.rl_never)
        sevenDayView = find<View>(ViewIds.rl_7)
        thirtyDayView = find<View>(ViewIds.rl_30)
        foreverView = find<View>(ViewIds.rl_forever)
        // The restriction is decided once, at creation. The click handlers do not check it again,
        // so they rely on the rows being disabled.
        val justForTag=isPasswordSaveRequired()
        val hintView = find<TextView>(ViewIds.code_hint)
        if(justForTag){
            neverView!!.isEnabled=false
            sevenDayView!!.isEnabled=false
            thirtyDayView!!.isEnabled=false
            foreverView!!.isEnabled=false
            hintView.visible()
        }else{
            hintView.gone()
        }

        backView?.setOnClickListener {(this@PwdValidDateActivity::handleBackClick)(it) }
        // The initial selection comes from config and is not reset to 0.
        selectedDays = AppConfigManager.getInstance().getPwdSaveValidDate();
        updateOptionIcons(selectedDays)
        doNotRefreshTitle=true
    }

}
