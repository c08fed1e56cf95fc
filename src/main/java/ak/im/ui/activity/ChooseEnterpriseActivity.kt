/*
 * Lets the user look up a server by a typed key or scanned data, shows the match, and makes it the
 * login server. onCreate runs refreshView, which builds the presenter and either loads the server
 * from the "ak-data" extra or shows the current enterprise. Searches go to the presenter, which
 * calls back into the view methods here (showQueryDialog, queryEnterpriseSuccess,
 * queryEnterpriseFail) to swap the search and server-info layouts. Confirming copies the temporary
 * server into the login config, resets session, database and XMPP connection, then closes.
 * EventBus IdHolder events trigger update checks, and ServerIdChosenEvent closes the screen.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.db.DataBaseHelper
import ak.im.module.EnterpriseInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.UpdateManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.sdk.manager.OrganizationManager
import im.ui.view.UpdateDialog
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.StringUtils2
import ak.im.utils.LocalizedStringUtil
import ak.presenter.impl.ChooseEnterprisePresenterImpl

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import ak.im.event.IdHolder
import ak.im.event.InputHolder
import ak.im.event.ServerIdChosenEvent

import ak.im.adapter.EnterpriseSearchView

import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds

import ak.im.presenter.ChooseEnterprisePresenter

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.choose_enterprise_layout.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 选择企业的activity
 */
class ChooseEnterpriseActivity : SlideBaseActivity(), EnterpriseSearchView {
    /**
     * Created in refreshView; since it is lateinit, initView and every click handler throw if they
     * run before that.
     */
    private lateinit var presenter: ChooseEnterprisePresenter
    /**
     * Read from the "purpose" intent extra in refreshView and passed on by clickScan.
     */
    private var purpose: String? = null

    override fun initView() {
        tv_title_back.setOnClickListener { v -> onBackClick(this, v) }
        with(input) {
            // Only the key-down of Enter starts a search and is consumed; the key-up and other
            // keys pass through.
            setOnKeyListener { _, keyCode, event ->
                when {
                    event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER -> {
                        searchEnterprise()
                        true
                    }
                    else -> false
                }
            }
            addTextChangedListener(object : TextWatcher {
                // Snapshot of the text before each edit, used to roll the edit back.
                var oldContent: String = ""
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    oldContent = s.toString()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Any character in U+4E00–U+9FA5 makes the edit revert, e.g. adding such a
                    // character to "abc" restores "abc" with the cursor at the end; the restored
                    // text no longer matches, so the re-triggered watcher stops there.
                    val p = Pattern.compile("[\u4e00-\u9fa5]")
                    val m = p.matcher(s.toString())
                    if (m.find()) {
                        setText(oldContent)
                        setSelection(text.length)
                    }
                }

            })
        }
        // Reads the presenter, so refreshView must have run first.
        tvTrialServer.text = presenter.getTrailServerSpannableString()
        selectServerTV.setOnClickListener { v -> onSelectServerClick(this, v) }
        ensureSearch.setOnClickListener { v -> onEnsureSearchClick(this, v) }
        // Logged-in users cannot reselect a server here.
        if (AKApplication.isAppHadLogin()) {
            gone(reselectServer)
        }
        reselectServer.setOnClickListener { v -> onReselectServerClick(this, v) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.choose_enterprise_layout)
        refreshView()
        // Paired with the unregister in onDestroy so events stop reaching a finished activity.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        destroy()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    private fun refreshView() {
        purpose = intent.getStringExtra("purpose")
        presenter = ChooseEnterprisePresenterImpl(this)
        presenter.init()
        // Scanned data in "ak-data" wins; otherwise the current enterprise is shown only if it has
        // a non-empty discoverServerIP, after the configured server is copied into mTmpServer for
        // the confirm step.
        val ak = intent.getStringExtra("ak-data")
        if (ak != null) {
            presenter.loadServer(ak)
        } else {
            val info = OrganizationManager.getInstance().currentEnterpriseInfo
            if (info != null && !info.discoverServerIP.isNullOrEmpty()) {
                OrganizationManager.getInstance().mTmpServer = AppConfigManager.getInstance().server
                queryEnterpriseSuccess(info)
            }
        }
    }

    private fun searchEnterprise() {
        val keyServer = input.text.toString()
        // Input starting with this prefix is a command, not a search: the rest becomes the
        // ops-center host, e.g. "osscenter:cancel" stores "cancel" and shows the cancel toast, and
        // no query is sent.
        val perfix = "osscenter:"
        if (keyServer.indexOf(perfix) == 0) {
            val newAddress = keyServer.substring(perfix.length)
            AppConfigManager.getInstance().setOssCenterHost(newAddress)
            if ("cancel" == newAddress) {
                iBaseActivity.showToast("取消测试运维中心")
            } else {
                iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.set_test_oss_center_success))
            }
            return
        }
        // Clears any hint left from the previous search.
        hintTV.text = ""
        if (!StringUtils2.isEmptyString(keyServer)) {
            // Trimming drops all chars up to space, so "   " sends nothing and " abc " queries
            // "abc"; an IllegalArgumentException from the query hides the progress dialog and
            // shows the network hint.
            if (keyServer.trim { it <= ' ' }.isNotEmpty())
                try {
                    presenter.queryEnterprise(keyServer.trim { it <= ' ' }, false)
                } catch (e: IllegalArgumentException) {
                    dismissQueryDialog()
                    hintTV.text = LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure)
                }
        }
    }

    /**
     * An update dialog appears only when the observed bean has a non-null, non-zero upgrade value,
     * and that is then recorded as auto-shown.
     */
    override fun checkUpdate() {
        val mUpdateDialog = UpdateDialog(iBaseActivity)
        mUpdateDialog.startCheckVersion(true)
        UpdateManager.instance.updateBeanLiveData.observe(this, Observer {
            if (it?.upgrade != null && it.upgrade != 0) {
                mUpdateDialog.init()
                UpdateManager.instance.setHasShownAuto(true)
            }
        })
    }

    /**
     * Last server id checked; empty ids and repeats of this id start no new check.
     */
    var tempServerId = ""
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: IdHolder) {
        if (event.id.isNotEmpty() && event.id != tempServerId) {
            tempServerId = event.id
            checkUpdateForId(tempServerId)
        }
    }

    fun checkUpdateForId(id: String) {
        val mUpdateDialog = UpdateDialog(iBaseActivity)
        mUpdateDialog.startCheckVersion(true, id)
        // Drops earlier observers from this activity, including the one from checkUpdate, so only
        // the newest dialog reacts to the shared LiveData.
        UpdateManager.instance.updateBeanLiveData.removeObservers(this)
        UpdateManager.instance.updateBeanLiveData.observe(this, Observer {
            if (it?.upgrade != null && it.upgrade != 0) {
                mUpdateDialog.init()
                UpdateManager.instance.setHasShownAuto(true)
            }
        })
    }

    override fun clearSearchInput() {
        input.setText("")
    }

    /**
     * Any ServerIdChosenEvent closes this screen, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ServerIdChosenEvent) {
        finish()
    }

    /**
     * No-op; onDestroy calls it before unregistering.
     */
    override fun destroy() {}

    fun clickScan(v: View) {
        // an empty purpose falls back to "scan_server", a missing one stays null
        AkeyChatUtils.startQRCodeScanActivity(iBaseActivity, purpose?.let { if (it.isEmpty()) "scan_server" else it })
    }

    override fun dismissQueryDialog() {
        iBaseActivity.dismissPGDialog()
    }

    override fun displaySelectView() {
        visible(searchLayout)
    }

    override fun displayServerInfoView(info: EnterpriseInfo) {
        // Hides the keyboard, then replaces the search layout with the server card; the default
        // drawable stands in when the logo is not loaded.
        iBaseActivity.closeInput()
        visible(serverInfoLayout)
        gone(searchLayout)
        GlideImageManager.getInstance().displayImage(info.enterpriseLogoUrl, DrawableRes2.ic_default_server, serverLogo)
        OrganizationManager.getInstance().mTmpServer?.apply {
            if (!userInput.isNullOrEmpty())
                OrganizationManager.getInstance().mTmpServer.userInput
        }
        serverNameTV.text = info.enterpriseName
    }

    override fun getIBase(): IBaseActivity {
        return iBaseActivity
    }

    override fun hideSelectView() {
        gone(searchLayout)
    }

    override fun hideServerInfoView() {
        gone(serverInfoLayout)
    }

    override fun hint(hint: String) {
        hintTV.text = hint
    }

    /**
     * Hides the progress dialog and keyboard and shows the reason in the hint view.
     */
    override fun queryEnterpriseFail(des: String) {
        dismissQueryDialog()
        hintTV.text = des
        visible(hintTV)
        iBaseActivity.closeInput()
    }

    override fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        dismissQueryDialog()
        displayServerInfoView(info)
    }

    override fun showQueryDialog() {
        iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.querying_pls_wait))
    }

    override fun showTrialServer() {
        visible(tvTrialServer)
        // LinkMovementMethod makes clickable spans in the trial text respond to taps; the
        // transparent highlight hides the tap color.
        tvTrialServer.movementMethod = LinkMovementMethod.getInstance()
        tvTrialServer.highlightColor = ContextCompat.getColor(this, android.R.color.transparent)
    }

    companion object {
        private const val TAG = "ChooseEnterpriseActivity"

        private fun onBackClick(activity: ChooseEnterpriseActivity, view: View) {
            activity.finish()
        }

        /**
         * Logged-in users just leave; otherwise the old database and session are torn down before
         * the temporary server becomes the login server.
         */
        private fun onSelectServerClick(activity: ChooseEnterpriseActivity, view: View) {
            if (AKApplication.isAppHadLogin()) {
                activity.finish()
            } else {
                DataBaseHelper.destroy()
                SessionManager.getInstance().destroy()
                val server = OrganizationManager.getInstance().tmpServer
                val inputServer = activity.input.text.toString()

                // Typed text replaces the stored userInput; a null userInput becomes "" so
                // InputHolder always carries a string.
                if (inputServer.isNotEmpty()) {
                    server.userInput = inputServer
                } else if (server.userInput.isNullOrEmpty()) {
                    server.userInput = ""
                }
                AppConfigManager.getInstance().getmLoginCfg().setServer(server)
                EventBusUtils.sendEvent(InputHolder(server.userInput))
                activity.presenter.chooseEnterprise(true)
                // Reset after the new server is in the login config, so the next connection uses
                // it.
                XMPPConnectionManager.getInstance().resetConnection()
                // In the sign-up flow, phone entry opens only when user registration is supported;
                // otherwise a toast says to log in directly.
                if ("for_sign_up" == activity.intent.getStringExtra("purpose")) {
                    if (!AppConfigManager.isSupportRegisterUser()) {
                        activity.getIBase().showToast(StringIds.signup_is_forbidden_login_derectly)
                    } else {
                        AkeyChatUtils.startInputPhoneActivity(activity.iBaseActivity, "for_sign_up")
                    }
                }
                UpdateManager.instance.checkUpdate(false, null)
                activity.finish()
            }
        }

        private fun onEnsureSearchClick(activity: ChooseEnterpriseActivity, v: View) {
            activity.searchEnterprise()
        }

        private fun onReselectServerClick(activity: ChooseEnterpriseActivity, v: View) {
            // Hands back to the presenter, which shows the search view again through the view
            // callbacks.
            activity.presenter.chooseEnterpriseAgain()
        }
    }
}
