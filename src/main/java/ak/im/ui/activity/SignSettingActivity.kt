/*
 * Lets a user edit a group's sign-in settings: an on/off switch, public and automatic flags, and a
 * sign-in message of at most 20 characters. onCreate reads the current values from intent extras
 * into companion fields and fills the toggles from them. It then wires listeners that flip those
 * fields. On confirm, each value that differs from the cached Group is collected as a key/value
 * pair and sent through GroupManager. On success the cached group's switch is updated and the page
 * closes.
 */
package ak.im.ui.activity

import ak.im.module.Group
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.SignManager
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import kotlinx.android.synthetic.main.activity_sign_setting.*
import app.res.LayoutRes2
import app.res.StringIds

/**
 * 签到设置页面
 **/
class SignSettingActivity : SlideBaseActivity(){

    /**
     * These fields live in the companion, so every instance of the activity shares them and they
     * outlive it. initData overwrites the settings on each creation, but nothing here resets the
     * toast timestamps oldTime and newTime.
     */
    companion object {

        /*
         * 签到的状态
         */
        var switch: Boolean = false
        var `public`: Boolean = false
        var auto: Boolean = false
        /**
         * Set in initData before any view reads it; reading it earlier would throw.
         */
        lateinit var message: String
        var oldTime: Long = 0
        var newTime: Long = 0
        /**
         * Filled from the aim_group extra; used to find the group in GroupManager and to reset its
         * sign data.
         */
        var simpleName: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_sign_setting)
        // initData must run before initWithData, because the views are filled from the fields it
        // sets.
        initData()
        initWithData()
        initEvent()
    }

    /**
     * get the sign in info from intent
     */
    private fun initData() {
        // A missing extra gives false for the flags and an empty string for the texts.
        switch = intent.getBooleanExtra("sign_in_switch",false)
        `public` = intent.getBooleanExtra("sign_in_public", false)
        auto = intent.getBooleanExtra("sign_in_auto", false)
        message = intent.getStringExtra("sign_in_message")?:""
        simpleName = intent.getStringExtra("aim_group")?:""
    }
    /**
     * initial the view with data
     */
    private fun initWithData() {
        updateSignView(switch)
    }

    /**
     * update the sign in views depend the isopen value
     * @param isERR Boolean
     */
    private fun updateSignView(isERR: Boolean) {
        // When true, shows the option panel and pushes the stored flags and message into its
        // controls; when false, hides the whole panel and leaves the fields as they are.
        if (isERR) {
            isOpen.visible()
            sign_function_btn.setCheckedImmediately(switch)
            sign_auto_btn.setCheckedImmediately(auto)
            sign_public_btn.setCheckedImmediately(`public`)
            sign_password_edit.setText(message)
        } else {
            isOpen.gone()
        }
    }
    /**
     * watch the ui event
     */
    private fun initEvent() {
        tv_title_back.setOnClickListener {
            finish()
        }

        // Toggles the stored switch on every change rather than reading isChecked, while the panel
        // visibility follows the button's actual checked state.
        sign_function_btn.setOnCheckedChangeListener { buttonView, isChecked ->
            switch = !switch
            updateSignView(sign_function_btn.isChecked)
        }
        // Each click inverts the flag; the button's own checked state is not read.
        sign_public_btn.setOnClickListener {
            `public` = !`public`
        }
        sign_auto_btn.setOnClickListener {
            auto = !auto
        }
        sureBtn.setOnClickListener {
            //collect the changed values and check the edit text for sensitive words
            val list = mutableListOf<String>()
            val val_list = mutableListOf<String>()
            // _g is the locally cached group. When it is null every comparison below is unequal,
            // so all keys are collected, but nothing is sent.
            val _g = GroupManager.getInstance().getGroupBySimpleName(simpleName)
            // Example: the cached group has sign-in off, switch is true and the other flags match,
            // so list gets sign_in_switch and val_list gets "true" at the same index.
            if (_g?.isOpenOfSign != switch){
                list.add("sign_in_switch")
                val_list.add(switch.toString())
            }
            if (_g?.isPublicOfSign != `public`){
                list.add("sign_in_public")
                val_list.add(`public`.toString())
            }
            if (_g?.isAutoOfSign != auto){
                list.add("sign_in_auto")
                val_list.add(auto.toString())
            }
            val __s= sign_password_edit.text
            // An empty message is replaced with a localized default before the sensitive check and
            // the comparison, so the default is what gets compared and sent.
            if (__s.isNullOrEmpty()){
                sign_password_edit.setText(LocalizedStringUtil.getString(context,StringIds.setting_sign_three))
            }
            // A sensitive-word hit shows a toast and leaves the handler, so no request is made.
            if (AppConfigManager.getInstance().checkSensitive(sign_password_edit.text.toString())) {
                iBaseActivity.showToast(StringIds.lng_sensitive_signin_fobid_send_info)
                return@setOnClickListener
            }
            if (_g?.passwordOfSign != sign_password_edit.text.toString()) {
                list.add("sign_in_message")
                val_list.add(sign_password_edit.text.toString())
            }
            // The request goes out whenever the group exists, even if list is empty.
            if (_g != null) {
                updateGroupInfo(list.toTypedArray(),val_list.toTypedArray(),_g)
            }
        }
        sign_repeat_btn.setOnClickListener {
            // Passes this activity, a localized prompt and the group's simple name to
            // SignManager's reset handling.
            SignManager.getInstance().handleResetSignData(this@SignSettingActivity,LocalizedStringUtil.getString(context,StringIds.reset_sign_dialog),simpleName)
        }
        sign_password_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Toasts are spaced by comparing the last two overflow times. Example: the first
                // overflow ever toasts at once. Overflows at 1500 and then 2500 ms set oldTime to
                // 1500 and newTime to 2500. The gap is 1000, at least 800, so a toast shows; a 500
                // ms gap would show none.
                if (sign_password_edit.text.toString().length > 20) {
                    if (oldTime==0L) {
                        oldTime = System.currentTimeMillis()
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.sign_setting_message))
                    }else{
                        oldTime = newTime
                    }
                    newTime = System.currentTimeMillis()
                    if (newTime-oldTime >= 800L) {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.sign_setting_message))
                    }
                    // setText fires onTextChanged again, but the text is then exactly 20
                    // characters, so this branch is skipped; the cursor is then put after the last
                    // character.
                    sign_password_edit.setText(sign_password_edit.text.toString().substring(0, 20))
                    sign_password_edit.setSelection(sign_password_edit.text.length)
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }
    /**
     * update the group info
     * @param values Array<String>
     * @param properties Array<String>
     * @param mGroup Group
     */
    private fun updateGroupInfo(values: Array<String>, properties: Array<String>, mGroup: Group) {
        // show the progress dialog until the process is over
        iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.changeing_group), true)
        // The first array holds the setting keys and the second their new values, paired by index
        // as the confirm handler builds them. The work runs on the io scheduler and results arrive
        // on the main thread. The progress dialog is dismissed in onError and onComplete, not in
        // onNext.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(mGroup, values, properties)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
                    // Only the exact string "success" counts; any other string is shown as a
                    // toast. On success only isOpenOfSign is written back to the cached group
                    // before the page closes.
                    if (it=="success") {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.setting_sign_success))
                        val _g = GroupManager.getInstance().getGroupBySimpleName(simpleName)
                        _g?.isOpenOfSign = switch
                        finish()
                    }else{
                        iBaseActivity.showToast(it)
                    }
                }, {
                    iBaseActivity.dismissPGDialog()
                    it.printStackTrace()
                    Log.w("SignSettingActivity", "update group info error")
                }, {
                    iBaseActivity.dismissPGDialog()
                })

    }

}
