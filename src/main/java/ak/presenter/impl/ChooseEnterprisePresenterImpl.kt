/*
 * Drives the enterprise-selection screen. It resets the view, resolves the user's input to a
 * server through AKCDiscoverManager, and turns the result into a success call on the view, an
 * inline failure or a modal dialog. A successful lookup or a preloaded server string both fill the
 * shared enterpriseInfo field, which chooseEnterprise later passes to OrganizationManager, so
 * chooseEnterprise is only meaningful after one of them has succeeded. Inputs with a debug prefix
 * are caught before any lookup. They either switch discovery nodes through a download handled by
 * NodeFileListener and TestNodeObserver, or open a certificate debug screen.
 */
package ak.presenter.impl

import ak.im.DebugActivity
import ak.im.adapter.EnterpriseSearchView
import ak.im.event.EnterpriseSearchFailedEvent
import ak.im.module.AKCDiscoverInstance
import ak.im.module.AKCDiscoverNode
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.module.EnterpriseInfo
import ak.im.module.Server
import ak.im.module.ServerErr
import ak.im.module.ServerInvalid
import ak.im.presenter.ChooseEnterprisePresenter
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils
import ak.view.AKeyDialog
import app.net2.DownloadClient
import app.res.AppContextHolder
import app.res.ColorRes2
import app.res.StringIds
import ak.application.AKApplication
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import ak.im.utils.FileUtil
import java.io.File

class ChooseEnterprisePresenterImpl(val mView: EnterpriseSearchView) : ChooseEnterprisePresenter {

    /**
     * Holds the last enterprise resolved by queryEnterprise or loadServer; it stays null until one
     * of them succeeds and each later success overwrites it.
     */
    private var enterpriseInfo: EnterpriseInfo? = null

    /**
     * Leaves the screen in its selection state: server info hidden and the selection view shown,
     * with the trial-server hint check run last.
     */
    override fun init() {
        mView.initView()
        mView.hideServerInfoView()
        mView.displaySelectView()
        showTrialServerHint()
    }

    private fun showTrialServerHint() {
        // no trial server is configured, so the hint stays hidden
        val trialServer = ""
        if (trialServer.isEmpty()) return
        mView.showTrialServer()
    }

    /**
     * Builds the text "click here" plus "trial server", where only the leading click-here part
     * (indices 0 until key.length) is green and clickable, and tapping it runs queryEnterprise
     * with an empty id; for a 10-character key, characters 0 to 9 get both spans while the space
     * and the trial text stay plain.
     */
    override fun getTrailServerSpannableString(): SpannableString {
        val key = LocalizedStringUtil.getString(mView.getIBase().activity, StringIds.tv_click_here)
        val value = key + " " + LocalizedStringUtil.getString(mView.getIBase().activity, StringIds.tv_trial_server)
        val ss = SpannableString(value)
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(mView.getIBase().context, ColorRes2.green_68))
        TextPaint().isUnderlineText = false
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                queryEnterprise("", false)
            }
        }
        ss.setSpan(clickableSpan, 0, key.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ss.setSpan(colorSpan, 0, key.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        return ss
    }

    override fun queryEnterprise(id: String, isFromLoad: Boolean) {
        // Debug inputs are consumed here, so no query dialog is shown and no lookup runs for them.
        if (handleDebugCommand(id)) {
            return
        }
        mView.showQueryDialog()
        // The input is normalized by StringUtils.toSemiangle, and every later step (cache reset,
        // pendingTag, logging, getServer) uses this normalized value instead of id.
        val userInput = StringUtils.toSemiangle(id)

        // If discovery data is already stored for this input, each of its server_net_info entries
        // is reset with the input and the instance is saved before the new lookup starts.
        val discover = AKCDiscoverInstance.queryDiscoverInstanceBy(userInput)
        discover?.apply {
            for (i in 0 until server_net_info.size) {
                server_net_info[i].reSet(userInput)
            }
            save()
        }
        // Starts a timing checkpoint that the callback ends; the measured total is logged only
        // when the lookup succeeded (code -1), otherwise only the error code is logged.
        AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP")
        AKApplication.pendingTag = userInput
        AKCDiscoverManager.instance.getServer(userInput, 1, {
            val checkPoint = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP")
            if (checkPoint != null) {
                if (it.error.code == -1) {
                    AKCCheckPoint.aliyunLog(mapOf(Pair("id", userInput.lowercase()), Pair("tt", checkPoint.total1().toString()), Pair("t", "0")),
                            AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.value)
                } else {
                    AKCCheckPoint.aliyunLog(mapOf(Pair("id", userInput.lowercase()), Pair("t", it.error.code.toString())),
                            AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.value)
                }
            }
            var type = it.error.code
            // sendEvent starts true and each branch that handles the failure itself clears it, so
            // EnterpriseSearchFailedEvent is posted only for branches that leave it set.
            var sendEvent = true
            when {
                // On success the server is tagged with the normalized input and persisted through
                // AppConfigManager, then parsed into enterpriseInfo before the view is notified.
                type == -1 -> {
                    it.server?.userInput = userInput
                    AppConfigManager.getInstance().setAndSaveServerInfo(it.server)
                    enterpriseInfo = OrganizationManager.getInstance().parseEnterpriseInfo(it.server)
                    mView.queryEnterpriseSuccess(enterpriseInfo!!)
                    sendEvent = false
                }
                // Code 600000 shows the returned description inline, with no dialog and no failure
                // event.
                type == 600000 -> {
                    mView.queryEnterpriseFail(it.error.description)
                    sendEvent = false
                }
                // For codes accepted by ServerInvalid() or ServerErr(), three specific codes get a
                // blocking dialog the user must confirm (tapping outside does nothing), and any
                // other such code falls back to an inline failure.
                it.error.code.ServerInvalid() || it.error.code.ServerErr() -> {
                    when (type) {
                        65545 -> {
                            val cd = AKeyDialog(mView.getIBase().context)
                            val txt = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.know)
                            cd.setPositiveButton(txt) {
                                cd.dismiss()
                                mView.clearSearchInput()
                                mView.dismissQueryDialog()
                            }
                            cd.setCanceledOnTouchOutside(false)
                            cd.setTip(it.error.description)
                            cd.show()
                        }
                        // Same as 65545, except that confirming also calls checkUpdate after the
                        // input is cleared and the query dialog is closed.
                        65400 -> {
                            val cd = AKeyDialog(mView.getIBase().context)
                            val txt = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.know)
                            cd.setPositiveButton(txt) {
                                cd.dismiss()
                                mView.clearSearchInput()
                                mView.dismissQueryDialog()
                                mView.checkUpdate()
                            }
                            cd.setCanceledOnTouchOutside(false)
                            cd.setTip(it.error.description)
                            cd.show()
                        }
                        // Differs from 65545 only in its button label, which is search_again.
                        65538 -> {
                            val cd = AKeyDialog(mView.getIBase().context)
                            val txt = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.search_again)
                            cd.setPositiveButton(txt) {
                                cd.dismiss()
                                mView.clearSearchInput()
                                mView.dismissQueryDialog()
                            }
                            cd.setCanceledOnTouchOutside(false)
                            cd.setTip(it.error.description)
                            cd.show()
                        }
                        else -> mView.queryEnterpriseFail(it.error.description)
                    }
                    sendEvent = false
                }
                // Offers retry or cancel. Retry calls queryEnterprise again with the original id
                // and isFromLoad, so the whole flow reruns, including the debug check and the
                // checkpoint.
                LocalizedStringUtil.getString(mView.getIBase().context, StringIds.login_failed_hint_19).equals(it.error) -> {
                    val cd = AKeyDialog(mView.getIBase().context)
                    val txt = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.retry)
                    cd.setPositiveButton(txt) {
                        cd.dismiss()
                        queryEnterprise(id, isFromLoad)
                    }
                    val cancel = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.cancel)
                    cd.setNegativeButton(cancel) {
                        cd.dismiss()
                        mView.dismissQueryDialog()
                    }
                    cd.setCanceledOnTouchOutside(false)
                    cd.setTip(it.error.description)
                    cd.show()
                    sendEvent = false
                }
                LocalizedStringUtil.getString(mView.getIBase().context, StringIds.certificate_failed).equals(it.error)
                        || LocalizedStringUtil.getString(mView.getIBase().context, StringIds.certificate_failed_search)
                        .equals(it.error) -> {
                    // Both certificate texts share one dialog. When the error matches
                    // certificate_failed_search, the button reads search_again and also clears the
                    // input; otherwise it reads confirm and only closes the query dialog.
                    val tipJustForTrialExpire = LocalizedStringUtil.getString(
                            mView.getIBase().context, StringIds.certificate_failed_search)
                            .equals(it.error)
                    val cd = AKeyDialog(mView.getIBase().context)
                    val txt = LocalizedStringUtil.getString(mView.getIBase().context, if (tipJustForTrialExpire)
                        StringIds.search_again else StringIds.confirm)
                    cd.setPositiveButton(txt) {
                        cd.dismiss()
                        if (tipJustForTrialExpire) mView.clearSearchInput()
                        mView.dismissQueryDialog()
                    }
                    cd.setCanceledOnTouchOutside(false)
                    cd.setTip(it.error.description)
                    cd.show()
                }
                else -> mView.queryEnterpriseFail(it.error.description)
            }
            if (sendEvent) {
                EventBusUtils.sendEvent(EnterpriseSearchFailedEvent("search_failed"))
            }
        }, true)

    }

    /**
     * Returns the view to the selection state without clearing enterpriseInfo, so a later
     * chooseEnterprise still uses the previous result.
     */
    override fun chooseEnterpriseAgain() {
        mView.hideServerInfoView()
        mView.displaySelectView()
    }

    /**
     * Passes whatever enterpriseInfo currently holds, which is null if no query or loadServer has
     * succeeded yet.
     */
    override fun chooseEnterprise(isExists: Boolean) {
        OrganizationManager.getInstance().chooseEnterprise(enterpriseInfo, isExists)
    }

    /**
     * Restores an enterprise from serialized server data. Empty input, or data that Server.loads
     * cannot turn into a Server, only logs a warning and leaves enterpriseInfo unchanged.
     * Otherwise the result is shown like a successful query, but the server config is not saved.
     */
    override fun loadServer(serverData: String) {
        if (TextUtils.isEmpty(serverData)) {
            Log.w(TAG, "server data is null")
            return
        }
        val server = Server.loads(serverData) ?: run {
            Log.w(TAG, "server is null")
            return
        }
        enterpriseInfo = OrganizationManager.getInstance().parseEnterpriseInfo(server)
        mView.queryEnterpriseSuccess(enterpriseInfo!!)
    }

    /**
     * Returns true when the input was a debug command and has been handled. "nodes#debug#cancel"
     * clears cached discovery nodes. Any other suffix is used as a download URL for a node file
     * written to FileUtil.getTestNodeFilePath(), and TestNodeObserver closes the progress dialog
     * when done. The exact text "#certdebug#" opens DebugActivity with the local certificate info.
     */
    private fun handleDebugCommand(input: String): Boolean {
        if (input.startsWith("nodes#debug#")) {
            mView.getIBase().showPGDialog(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.waiting))
            // replace removes every occurrence of the prefix, not only the leading one; for
            // "nodes#debug#cancel" the remainder is "cancel".
            val baseUrl = input.replace("nodes#debug#", "")
            if ("cancel".equals(baseUrl)) {
                AKCDiscoverNode.clearNodesCache()
                mView.getIBase().dismissPGDialog()
                mView.getIBase().showAlertDialog("已退出测试节点") {
                    mView.getIBase().dismissAlertDialog()
                }

            } else {
                val testFile = File(FileUtil.getTestNodeFilePath())
                DownloadClient(baseUrl, NodeFileListener()).startDownloadFile(testFile, TestNodeObserver(testFile, this))
            }
            return true
        } else if ("#certdebug#" == input) {
            val intent = Intent(mView.getIBase().context, DebugActivity::class.java)
            intent.putExtra("text", AkeyChatX509PrivateCA.localCertInfo())
            mView.getIBase().context.startActivity(intent)
            return true
        }
        return false
    }

    companion object {
        /**
         * Shared with NodeFileListener, which logs under the same tag.
         */
        internal const val TAG = "ChooseEnterprisePresenterImpl"
    }
}
