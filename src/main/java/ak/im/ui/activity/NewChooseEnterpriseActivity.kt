/*
 * Lets the user pick the server (enterprise) to sign in to, by typed key, QR scan or a restored
 * account, and shows what happens next. Typed input goes through searchEnterprise to
 * ChooseEnterprisePresenter.queryEnterprise, and the presenter reports back through the
 * EnterpriseSearchView callbacks queryEnterpriseSuccess, queryEnterpriseFail, showQueryDialog and
 * hint. The mutable fields are shared across these paths: scan records whether the current query
 * came from the scanner, oldServerId decides whether a success needs a reset, and tempServerId
 * with needCheckUpdate carry an IdHolder event into the next failure. refreshView must create
 * mPresenter in onCreate before any search, and EventBus registration is paired with unregistering
 * in onDestroy. Every entry point first calls checkLoginStatusBeforeChoose, which blocks the
 * choice and offers a restart while a login is active or done.
 */
package ak.im.ui.activity

import com.tbruyelle.rxpermissions2.Permission
import ak.application.AKApplication
import app.db.DataBaseHelper
import ak.event.DiscoverTimeOutException
import ak.im.BeepSettingActivity
import ak.im.adapter.EnterpriseSearchView
import event.ChannelInfoView
import ak.im.event.EnterpriseChosenEvent
import ak.im.event.IdHolder
import ak.im.event.InputHolder
import ak.im.event.ServerIdChosenEvent
import ak.im.flavor.isFlavor
import ak.im.module.AccountInfo
import ak.im.module.EnterpriseInfo
import ak.im.module.Server
import ak.im.module.UpdateBean
import ak.im.presenter.ChooseEnterprisePresenter
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.BadgeManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UpdateManager
import ak.im.sdk.manager.XMPPConnectionManager
import im.ui.view.ContentEditText
import im.ui.view.CustomTextView
import im.ui.view.UpdateDialog
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.im.utils.StringUtils2
import ak.presenter.impl.ChooseEnterprisePresenterImpl
import ak.view.AKeyDialog
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.ui.adapter.RestoreAccountListAdapter
import app.util.gone
import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.regex.Pattern

class NewChooseEnterpriseActivity : OldActivity(),EnterpriseSearchView {
    /**
     * Intent extra "purpose" forwarded to the QR scanner; null and empty are handled differently
     * in clickScan.
     */
    private var purpose:String?=null
    /**
     * True only after clickScan and reset by onSureClick; the success and failure callbacks read
     * it, and the Enter key and auto search leave it unchanged.
     */
    private var scan =false
    private lateinit var mPresenter: ChooseEnterprisePresenter
    /**
     * Consumes only the ACTION_DOWN of Enter, so the matching ACTION_UP returns false and one key
     * press runs a single search.
     */
    private fun onEnterKey(v: View, keyCode: Int, event: KeyEvent):Boolean {
        return if (event.action == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_ENTER){
            hideKeyboard(v.windowToken)
            searchEnterprise()
            true
        } else false
    }
    private fun onSureClick(v: View){
        // Marks this query as typed, so a later success sends the typed text in InputHolder and a
        // "unUse" failure passes isScan=false.
        scan = false
        hideKeyboard(v.windowToken)
        val enterpriseKey = findViewById<ContentEditText>(ViewIds.edit_enterprise_name).text.toString()
        // Debug keys are handled here and never searched. The prefix is 10 characters long, so
        // "m5m#debug#host.test" stores "host.test" as the M5M base, while anything starting
        // "m5m#debug#cancel" stores the fixed base instead.
        if (enterpriseKey.startsWith("m5m#debug#")) {
            if (enterpriseKey.startsWith("m5m#debug#cancel")) {
                AppConfigManager.getInstance().setM5MBase("b.service.example")
                iBaseActivity.showToast("取消成功")
            } else {
                val finallyKey = enterpriseKey.substring(10)
                Log.d("DebugTag", "m5 url is $finallyKey")
                AppConfigManager.getInstance().setM5MBase(finallyKey)
                iBaseActivity.showToast("设置测试M5M成功")
            }
            return
        }
        searchEnterprise()
    }
    private fun onScanClick(v: View){
        clickScan(v)
    }

    private fun onSettingClick(v: View){
        val intent = Intent(this, BeepSettingActivity::class.java)
        startActivity(intent)
    }

    private fun onRestoreClick(v: View){
        // From API 33 (TIRAMISU) the audio media permission is requested in place of external
        // storage read, and the rationale text changes to match.
        val permission =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_AUDIO
        else
            Manifest.permission.READ_EXTERNAL_STORAGE
        val msg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
             ResourceUtils.getString(activityContext,StringIds.no_history_for_request_audio, AKApplication.getAppName())
        else
             ResourceUtils.getString(activityContext,StringIds.no_history_for_request, AKApplication.getAppName())
        // When handlePermissionDenied returns true, both permissions are requested and each result
        // arrives separately in onStoragePermissionResult. Otherwise the list opens only if
        // judgeThePermission reports the permission as held.
        if (AkeyChatUtils.handlePermissionDenied(iBaseActivity,msg,permission,true)){
            iBaseActivity.getRxPermissions()
                .requestEach(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    onStoragePermissionResult(it)
                }
            return
        }
        if(AkeyChatUtils.judgeThePermission(permission)){
            showPopWindowForRestore()
        }
    }
    private fun onErrorConfirmClick(view: View) = iBaseActivity.dismissAlertDialog()

    private fun dismissDialog(dialog: AKeyDialog,view: View)= dialog.dismiss()

    /**
     * Asks for POST_NOTIFICATIONS only on API 33 and above, and only when notifications are
     * currently disabled; 101 is the request code.
     */
    private fun requestNotificationPermission() {
        // 检查是否授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val nm = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val isEnableNotify = nm.areNotificationsEnabled()
            if (!isEnableNotify)
                requestPermissions(
                    arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS
                    ), 101
                )
        }
    }
    /**
     * A null window token means there is no window to close the keyboard for, so nothing happens.
     */
    private fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Runs at most once per stored report. It needs data present, hadAutoSearch false and no prior
     * app login. It fills the input with the report's serverId, copies the phone and country code
     * into AppConfigManager, marks the data as searched and saves it before searching, so the
     * search is not repeated on the next onCreate.
     */
    private fun autoSearchFromReport(){
        val openReportData = AppConfigManager.getInstance().openReportData
        Log.d(TAG, "openReportData:${JSON.toJSONString(openReportData)}")
        if (openReportData != null && !openReportData.hadAutoSearch && !AKApplication.isAppHadLogin()){
            val editText = this.findViewById<ContentEditText>(ViewIds.edit_enterprise_name)
            editText.setText(openReportData.serverId)
            AppConfigManager.getInstance().phone = openReportData.phone
            AppConfigManager.getInstance().countryCode = openReportData.ccc
            val countryDate = AKApplication.getCountryDate(openReportData.ccc)
            // getCountryDate's array is passed in the order [1], [0], [2], the same order used for
            // getCountryDateByRegion in queryEnterpriseSuccess.
            AppConfigManager.getInstance().setCountryDate(countryDate[1], countryDate[0], countryDate[2])
            openReportData.hadAutoSearch = true
            AppConfigManager.getInstance().setOpenReportData(openReportData,true)
            searchEnterprise()
            EventBusUtils.sendEvent(ChannelInfoView())
        }

    }

    @SuppressLint("CheckResult")
    private fun searchEnterprise() {
        // While logged in, the search is cancelled and the restart dialog is shown in its place.
        if (checkLoginStatusBeforeChoose())
            return
        val editText = findViewById<ContentEditText>(ViewIds.edit_enterprise_name)
        val input = editText.text.toString()
        // "osscenter:" 前缀用于设置测试运维中心
        if (input.indexOf("osscenter:") == 0) {
            val host = input.substring(10)
            AppConfigManager.getInstance().setOssCenterHost(host)
            if ("cancel" == host) {
                iBaseActivity.showToast("取消测试运维中心")
            } else {
                iBaseActivity.showToast(ResourceUtils.getString(activityContext, StringIds.set_test_oss_center_success))
            }
            return
        }
        // Clears the hint from a previous failure before the new query.
        findViewById<CustomTextView>(ViewIds.hintTV).text = ""
        if (!StringUtils2.isEmptyString(input)) {
            // Whitespace-only input never reaches the presenter, because trimming drops every
            // character up to and including a space.
            if (input.trim { it <= ' ' }.isNotEmpty()) {
                try {
                    // The trimmed input is passed through StringUtils2.toSemiangle before the
                    // colon checks below.
                    var key = StringUtils2.toSemiangle(input.trim { it <= ' ' })
                    if (!key.isNullOrEmpty()) {
                        // 只取冒号后面的部分作为企业号; a port after a host (127.0.0.1:30149) stays with it
                        if (key.contains(":")) {
                            val parts = key.split(":")
                            if (parts.size > 1 && parts[1].isNotEmpty() && !parts[1].all { it.isDigit() }) {
                                key = parts[1]
                                findViewById<ContentEditText>(ViewIds.edit_enterprise_name).setText(key)
                            }
                        } else if (key.contains("：")) {
                            val parts = key.split("：")
                            if (parts.size > 1 && parts[1].isNotEmpty()) {
                                key = parts[1]
                                findViewById<ContentEditText>(ViewIds.edit_enterprise_name).setText(key)
                            }
                        }
                    }
                    // The presenter drives the rest through showQueryDialog and then
                    // queryEnterpriseSuccess or queryEnterpriseFail.
                    mPresenter.queryEnterprise(key, false)
                } catch (e: IllegalArgumentException) {
                    val msg = ResourceUtils.getString(activityContext, StringIds.please_check_your_network_configure)
                    queryEnterpriseFail(msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_new_choose_enterprise)
        findViewById<CustomTextView>(ViewIds.title_view).text = ResourceUtils.getString(activityContext,StringIds.new_choose_enterprise_title,
            ResourceUtils.getString(activityContext,StringIds.app_name))
        findViewById<CustomTextView>(ViewIds.hint_view).text = ResourceUtils.getString(activityContext,StringIds.new_choose_enterprise_hint,
            ResourceUtils.getString(activityContext,StringIds.app_name))
        findViewById<ImageView>(ViewIds.setting_btn).setOnClickListener { v: View -> onSettingClick(v)}
        // The about entry is always hidden on this screen.
        findViewById<CustomTextView>(ViewIds.about_boxtalk).gone()
        // Must run before any search path so that the lateinit mPresenter exists.
        refreshView()
        EventBusUtils.register(this)
        findViewById<CustomTextView>(ViewIds.restoreBtn).setOnClickListener { v: View -> onRestoreClick(v) }
        FileUtil.currentLanguageIsChinese(this)
        // Captured before autoSearchFromReport so that queryEnterpriseSuccess compares against the
        // server saved before this screen changed it.
        oldServerId = AppConfigManager.getInstance().server?.enterpriseId?:""
        autoSearchFromReport()
    }

    var oldServerId =""
    var canBack = true
    private fun refreshView(){
        // Back is disabled only when the intent extra "must_search" carries exactly the value
        // "must_search"; a missing extra leaves back allowed.
        canBack = "must_search" != intent.getStringExtra("must_search")
        purpose = intent.getStringExtra("purpose")
        mPresenter = ChooseEnterprisePresenterImpl(this)
        mPresenter.init()
    }

    /**
     * Clears the saved password, the encrypted password and the feedback-login flag, and saves the
     * login config. It then relaunches the app's launch intent with CLEAR_TOP, clears the badge
     * and kills this process after the launch intent is sent.
     */
    private fun restartApp(view: View) {
        with(AppConfigManager.getInstance()) {
            password = null
            setEncryptedPassword(null)
            setLoginByFeedBack(false, true)
            saveLoginConfig(false)
        }
        iBaseActivity.dismissAlertDialog()
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else Log.e(TAG, "restart failed")
        BadgeManager.getSingleton().clearBadge(activityContext)
        Process.killProcess(Process.myPid())
    }
    private var updateDialog: UpdateDialog? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ServerIdChosenEvent) {
        mPresenter.loadServer(event.serverId)
        EventBusUtils.sendEvent(EnterpriseChosenEvent())
    }

    private fun onBackClick(v: View) {
        if (canBack)
            finish()
    }
    override fun onDestroy() {
        // Dismisses any update dialog before unregistering, so no EventBus or LiveData callback
        // can reach a torn-down screen.
        destroy()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back sets isFirstToShow, finishes the first other live activity in the app's list
        // (stopping after one), then finishes this one. Because false is returned, the default
        // back handling is not used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppConfigManager.getInstance().isFirstToShow = true
            AKApplication.getActivityList()?.let { activityList ->
                for (ref in activityList) {
                    val activity = ref.get()
                    if (activity != null && activity != this) {
                        activity.finish()
                        break
                    }
                }
            }
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private const val TAG = "ChooseEnterpriseActivity"
    }

    override fun checkUpdate() {
        val updateDialog = UpdateDialog(iBaseActivity)
        updateDialog.startCheckVersion(true)
        UpdateManager.instance.updateBeanLiveData.observe(this) {
            if (it != null && it.upgrade != 0)
                {
                updateDialog.init()
                UpdateManager.instance.setHasShownAuto(true)
            }
        }
    }

    /**
     * Unlike checkUpdate, this first removes every update observer owned by this activity, so an
     * earlier observer cannot also show a dialog. The version check is then run for the given
     * server id.
     */
    fun checkUpdateForId(id: String) {
        val updateDialog = UpdateDialog(iBaseActivity)
        updateDialog.startCheckVersion(true, id)
        UpdateManager.instance.updateBeanLiveData.removeObservers(this)
        UpdateManager.instance.updateBeanLiveData.observe(this) {
            // A dialog is shown only for a non-null bean whose upgrade is non-zero, and the
            // automatic prompt is then marked as shown.
            if (it != null && it.upgrade != 0){
                updateDialog.init()
                UpdateManager.instance.setHasShownAuto(true)
            }
        }
    }

    override fun clearSearchInput() {
        findViewById<ContentEditText>(ViewIds.edit_enterprise_name).setText("")
    }
    fun clickScan(v: View) {
        if (checkLoginStatusBeforeChoose())
            return
        scan = true
        // An empty purpose becomes "scan_server", but a null purpose is passed on as null because
        // the safe call yields null and null == true is false.
        AkeyChatUtils.startQRCodeScanActivity(iBaseActivity,if (purpose?.isEmpty() == true) "scan_server" else purpose)
    }
    override fun destroy() {
        // updateDialog is set only by observeUpdate, so dialogs created in checkUpdate or
        // checkUpdateForId are not dismissed here.
        updateDialog?.dismissAll()
    }

    override fun dismissQueryDialog() {
        iBaseActivity.dismissPGDialog()
    }

    override fun displaySelectView() {
    }

    override fun displayServerInfoView(info: EnterpriseInfo) {
    }

    override fun getIBase(): IBaseActivity = iBaseActivity

    override fun hint(hint: String) {
        findViewById<CustomTextView>(ViewIds.hintTV).text = hint
    }

    override fun hideSelectView() {
    }

    override fun hideServerInfoView() {
    }

    override fun initView() {
        // The update observer and the notification request run only when this screen was opened
        // with the transition extra set to true.
        if (intent.getBooleanExtra("enter_choose_enterprise_from_transition", false)) {
            observeUpdate()
            requestNotificationPermission()
        }
        findViewById<CustomTextView>(ViewIds.tv_title_back).setOnClickListener { v: View -> onBackClick(v) }
        findViewById<ContentEditText>(ViewIds.edit_enterprise_name).setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            onEnterKey(
                v,
                keyCode,
                event
            )
        }
        findViewById<CustomTextView>(ViewIds.sure).setOnClickListener { v: View -> onSureClick(v)}
        if (AKCAppConfiguration.hideScan()){
            findViewById<LinearLayout>(ViewIds.choose_enterprise_scan).gone()
        }

        findViewById<LinearLayout>(ViewIds.choose_enterprise_scan).setOnClickListener { v: View -> onScanClick(v) }
        // Confirm starts disabled; the TextWatcher below enables it whenever the field is
        // non-empty, and changeBtnColor keeps its colour in step.
        findViewById<CustomTextView>(ViewIds.sure).isEnabled = false
        changeBtnColor()
        findViewById<ContentEditText>(ViewIds.edit_enterprise_name).addTextChangedListener(object : TextWatcher {
            // Holds the text from before each edit, so an edit that adds a CJK ideograph (U+4E00
            // to U+9FA5) can be undone.
            var oldContent = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldContent = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val p = Pattern.compile("[\u4e00-\u9fa5]")
                val matcher = p.matcher(s.toString())

                // Restoring the old text runs this watcher again. In that pass the restored text
                // has no ideograph, so it does not loop, and the cursor is moved to the end.
                if (matcher.find()) {
                    //进行判断,包含汉字则进行处理
                    //设置内容
                    findViewById<ContentEditText>(ViewIds.edit_enterprise_name).setText(oldContent)//setText会使光标回到首位

                    //设置光标位置
                    findViewById<ContentEditText>(ViewIds.edit_enterprise_name).setSelection(findViewById<ContentEditText>(ViewIds.edit_enterprise_name).text.length)
                }

                findViewById<CustomTextView>(ViewIds.sure).isEnabled =findViewById<ContentEditText>(ViewIds.edit_enterprise_name).text.isNotEmpty()
                changeBtnColor()
            }
        })
        // The back button is always hidden here, so back works only through the hardware key in
        // onKeyDown.
        findViewById<CustomTextView>(ViewIds.tv_title_back).gone()
        // Pre-fills the saved enterprise id. This runs the TextWatcher, which enables confirm.
        if (AppConfigManager.getInstance().server != null)
            findViewById<ContentEditText>(ViewIds.edit_enterprise_name).setText(AppConfigManager.getInstance().server.enterpriseId)
    }

    override fun queryEnterpriseFail(des: String) {
        // "unUse" opens the activity below with the scan flag and returns early, skipping the
        // update check and leaving tempServerId and needCheckUpdate set.
        if ("unUse" == des) {
            val intent = Intent(this, BoxTalkActivitedActivity::class.java)
            intent.putExtra("isScan", scan)
            startActivity(intent)
            dismissQueryDialog()
            return
        } else{
            dismissQueryDialog()
            // One flavor always shows a plain alert. Other flavors add a settings button when the
            // text equals login_failed_hint_8, and otherwise show an AKeyDialog with a single
            // acknowledge button.
            val isBoxtalkFlavor = isFlavor("boxtalk")
            if (isBoxtalkFlavor) {
                iBaseActivity.showAlertDialog(des) { v: View ->onErrorConfirmClick(v) }
            } else {
                if (des.isNotEmpty() && des == ResourceUtils.getString(activityContext,StringIds.login_failed_hint_8)) {
                    iBaseActivity.showAlertDialog(des,ResourceUtils.getString(activityContext,StringIds.go_setting),  ResourceUtils.getString(activityContext,StringIds.cancel), {
                        iBaseActivity.dismissAlertDialog()
                        AkeyChatUtils.gotoPhoneSetting()
                    }) { v: View ->
                        iBaseActivity.dismissAlertDialog()
                    }
                } else {
                    val dialog = AKeyDialog(this)
                    dialog.setTip(des)
                    dialog.setPositiveButton(ResourceUtils.getString(activityContext,StringIds.know)) { view: View ->
                        dismissDialog(dialog, view)
                    }
                    dialog.show()
                }
            }
        }
        // Consumes the IdHolder state: if an id arrived before this failure, the update check runs
        // for that server, and both fields are then reset so the next failure does not repeat it.
        if (tempServerId.isNotEmpty() && needCheckUpdate)
            checkUpdateForId(tempServerId)
        tempServerId = ""
        needCheckUpdate = false
        iBaseActivity.closeInput()
    }

    override fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        // The server icon is downloaded off the main thread, and the rest runs on the UI thread
        // only after the download call returns.
        doAsync {
            AkeyChatUtils.downloadServerIcon(info.enterpriseLogoUrl, info.enterpriseID)
            runOnUiThread {
                // The database and the session are torn down before the new server is installed in
                // the login config.
                DataBaseHelper.destroy()
                SessionManager.getInstance().destroy()
                val server = OrganizationManager.getInstance().tmpServer
                var needReset = true
                if (server != null) {
                    AppConfigManager.getInstance().getmLoginCfg().server = server
                    if (isFlavor("boxtalk")) {
                        AppConfigManager.getInstance().getmLoginCfg().server.isScan = scan
                    }
                    // Selecting the same enterprise again skips the reset. For example,
                    // oldServerId "acme" and tmpServer id "acme" lead to chooseEnterprise(false).
                    // With no tmpServer, needReset stays true.
                    if (server.enterpriseId == oldServerId)
                        needReset = false
                }
                mPresenter.chooseEnterprise(needReset)
                AppConfigManager.getInstance().server.isEffective = false
                // When auto-recognize is on and the server has a default_cc, the country data from
                // getCountryDateByRegion replaces the current one; a null result leaves it
                // unchanged.
                if (AppConfigManager.getInstance().getmLoginCfg().isAutoRecognize && AppConfigManager.getInstance().server != null && !AppConfigManager.getInstance().server.default_cc.isNullOrEmpty()) {
                    val countryDate = AKApplication.getCountryDateByRegion(AppConfigManager.getInstance().server.default_cc)
                    if (countryDate != null) {
                        AppConfigManager.getInstance().setCountryDate(countryDate[1], countryDate[0], countryDate[2])
                        AppConfigManager.getInstance().getmLoginCfg().isAutoRecognize = true
                    }
                }
                XMPPConnectionManager.getInstance().resetConnection()
                AKApplication.removeAndCloseTransitionActivity()
                EventBusUtils.sendEvent(EnterpriseChosenEvent())
                // For a scanned server, InputHolder carries an empty string rather than the field
                // text.
                EventBusUtils.sendEvent(InputHolder(if (scan) "" else findViewById<ContentEditText>(ViewIds.edit_enterprise_name).text.toString()))
                UpdateManager.instance.checkUpdate(false, null)
                //未启动启动页则启动
                if (AKApplication.getLaucherActivity() == null) {
                    startActivity(Intent(this@NewChooseEnterpriseActivity, AKeyLauncherActivity::class.java))
                }
                finish()
            }
        }
    }

    /**
     * Cached restore entries: the file search runs only while the list is empty, so files added
     * later are not seen until a search returns nothing.
     */
    var restoreList = arrayListOf<JSONObject>()

    fun showPopWindowForRestore(){
        // map is rebuilt on every call so that it stays parallel to the accountList built below.
        map.clear()
        doAsync {
            try {
                if (restoreList.size == 0)
                restoreList = FileUtil.searchRestoreFile()
            }catch (e: Throwable){e.printStackTrace()}
            uiThread {
                if (restoreList.size == 0) {
                    iBaseActivity.showToast(
                        ResourceUtils.getString(
                            activityContext,
                            StringIds.no_history_for_choose
                        )
                    )
                    return@uiThread
                }
                val popLayout = layoutInflater.inflate(LayoutRes2.restore_layout,null)
                val dataList = popLayout.findViewById<RecyclerView>(ViewIds.list)
                val cancel = popLayout.findViewById<LinearLayout>(ViewIds.cancel)
                popLayout.findViewById<TextView>(ViewIds.title).gone()
                cancel.gone()
                val accountList = arrayListOf<AccountInfo>()
                // Entries that throw during parsing, or whose login type
                // needClearLoginTypeForCustomized rejects, are skipped. Only kept entries are
                // added to both accountList and map, so index i of one matches index i of the
                // other.
                restoreList.forEach {
                    try {
                        val info = AccountInfo()
                        info.phone = it.getString("25924daa3e3520b2d5fd84f72ff05fbb")
                        val server = Server.loads(it.getString("c3efa684ec28a6ccfc9ca0a1f855c479"))
                        info.serverId =server.enterpriseId
                        val loginType = it.getIntValue("4eef1db24e30556f9efc3673b4535ba8")
                        // Login types 3 and 1 set isUserPhone to true; every other value sets it
                        // to false.
                        val isPasswordLogin = (loginType == 3) || (loginType == 1)
                        info.isUserPhone = isPasswordLogin
                        if (AkeyChatUtils.needClearLoginTypeForCustomized(loginType))
                            return@forEach
                        accountList.add(info)
                        map.add(it)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // If every entry was skipped, the same "no history" toast is shown and no popup
                // appears.
                if (accountList.size == 0) {
                    iBaseActivity.showToast(
                        ResourceUtils.getString(
                            activityContext,
                            StringIds.no_history_for_choose
                        )
                    )
                    return@uiThread
                }
                val adapter = RestoreAccountListAdapter(this@NewChooseEnterpriseActivity,accountList)
                dataList.adapter = adapter
                dataList.layoutManager= LinearLayoutManager(this@NewChooseEnterpriseActivity)
                dataList.addItemDecoration(DividerItemDecoration(this@NewChooseEnterpriseActivity, DividerItemDecoration.VERTICAL))
                // The clicked view's tag is used as an index into map. The chosen record is saved
                // as the restore choice, the launcher is restarted and this screen finishes,
                // unless a login is active.
                adapter.listener = View.OnClickListener { view ->
                    if (!checkLoginStatusBeforeChoose())
                    {
                        AppConfigManager.getInstance().newRestoreChoosedDate(map[view?.tag as Int])
                        AKApplication.finishLaucherActivity()
                        startActivity(Intent(this@NewChooseEnterpriseActivity,AKeyLauncherActivity::class.java))
                        finish()
                    }
                }
                ViewCompat.setElevation(popLayout,20f)
                val popWindow  = PopupWindow(popLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT, if (accountList.size > 5)900 else  ViewGroup.LayoutParams.WRAP_CONTENT)
                popWindow.also {
                    it.isTouchable = true
                    it.isOutsideTouchable = true
                    it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    it.elevation = 20f
                    // The popup is the screen width less 48dp and is shown below the line view
                    // with a 24dp horizontal offset.
                    it.width=activityContext.resources.displayMetrics.widthPixels-dip(48)
                    val line = findViewById<View>(ViewIds.line)
                    it.showAsDropDown(line,dip(24),0, 1)
                    it.animationStyle = 0
                }
            }
        }
    }

    /**
     * Restore records in the same order as the adapter's accounts, read by the click listener
     * through the row tag.
     */
    val map = arrayListOf<JSONObject>()

    private fun observeUpdate() {
        Log.d("UpdateTag", "invoke handleUpdateDialog()")
        val updateDialog = UpdateDialog(iBaseActivity)
        // Kept in the field so destroy() can dismiss this dialog.
        this.updateDialog = updateDialog
        UpdateManager.instance.updateBeanLiveData.observe(this) {
            onUpdateBeanChanged(updateDialog, it)
        }
    }

    private fun onUpdateBeanChanged(updateDialog: UpdateDialog, bean: UpdateBean?) {
        // Observers are removed on the first delivery, even a null one, so this dialog is checked
        // at most once per observeUpdate.
        UpdateManager.instance.updateBeanLiveData.removeObservers(this)
        Log.d("UpdateTag", "UpdateBean changed")
        if (bean != null && bean.upgrade != 0){
            updateDialog.init()
            UpdateManager.instance.setHasShownAuto(true)
        }
    }

    override fun showQueryDialog() {
        iBaseActivity.showPGDialog(null, ResourceUtils.getString(activityContext,StringIds.querying_pls_wait))
    }

    fun changeBtnColor() {
        findViewById<CustomTextView>(ViewIds.sure).setTextColor(if (findViewById<CustomTextView>(ViewIds.sure).isEnabled) ContextCompat.getColor(this, ColorRes2.white) else ContextCompat.getColor(this, ColorRes2.bonchat_enable_gray))
    }

    /**
     * Returns true when the XMPP manager is logging in or the app has already logged in, and then
     * shows a confirm or cancel alert. Confirm runs restartApp; the text depends on whether the
     * login came from feedback. Callers stop their own action when this returns true.
     */
    fun checkLoginStatusBeforeChoose(): Boolean {
        val isLogin = XMPPConnectionManager.getInstance().isDoLogin || AKApplication.isAppHadLogin()
        if (isLogin) {
            val isLoginByFeedBack = AppConfigManager.getInstance().isLoginByFeedBack
            iBaseActivity.showAlertDialog(ResourceUtils.getString(activityContext,if (isLoginByFeedBack) StringIds.feedback_restart else StringIds.illegal_warning),
                ResourceUtils.getString(activityContext,StringIds.ensure),  ResourceUtils.getString(activityContext,StringIds.cancel), { onConfirmClick(it) } ) { v: View ->onCancelLogoutClick(v) }
        }
        return isLogin
    }
    private fun onConfirmClick(view: View) = restartApp(view)

    private fun onCancelLogoutClick(view: View) = iBaseActivity.dismissAlertDialog()

    override fun showTrialServer() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DiscoverTimeOutException) {
        // The error is force-unwrapped, so this event must carry a non-null error. An empty error
        // is ignored.
        if (event.error!!.isNotEmpty()){
            queryEnterpriseFail(event.error.toString())
        }
    }
    /**
     * Server id from the latest IdHolder event; it is read and cleared only by
     * queryEnterpriseFail.
     */
    var tempServerId =""

    var needCheckUpdate = false

    var isCanceledDiscover = false

    var needShow = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: IdHolder) {
        // An empty id is ignored, so a value set earlier is kept.
        if (event.id.isNotEmpty()){
            tempServerId = event.id
            needCheckUpdate = true
        }
    }
    private fun onStoragePermissionResult(result: Permission){
        // Runs for each permission result that is granted, so every granted permission opens the
        // restore list.
        if (result.granted){
            showPopWindowForRestore()
        }
    }
}
