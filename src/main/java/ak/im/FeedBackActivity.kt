/*
 * Runs a feedback screen whose submit button either performs a hidden debug command typed into the
 * text box or starts a background upload of log files. A submit click is routed through a chain of
 * string checks, with setTestNode handling the node, configuration and certificate commands. Text
 * that matches no command puts up a waiting dialog and uploads logs on a worker thread. From then
 * on the screen waits for EventBus events: a UrlHolder with a non-empty url passes the feedback
 * text and that url to FeedBackSubmitter, while an empty url or an UploadFailedEvent closes the
 * dialog. The activity registers with the bus in onCreate and unregisters in onDestroy.
 */
package ak.im

import app.db.GlobalKvDatabase
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverNode
import ak.im.module.AKTextLengthInputFilter
import ak.im.module.AkeyChatX509PrivateCA
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.NewChooseEnterpriseActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.event.UploadFailedEvent
import ak.im.event.UrlHolder
import ak.im.uitls.AKCAppConfiguration
import ak.im.uitls.initConfig
import ak.im.utils.EventBusUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.handler.FileReceiveListener
import app.net2.DownloadClient
import app.net2.FeedBackSubmitter
import app.res.LayoutRes2
import app.res.StringIds
import com.jakewharton.rxbinding2.view.RxView
import observer.ResultObserver

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.Window

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_feed_back.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The activity is subscribed to EventBus from onCreate to onDestroy, and the progress dialog
 * opened on submit is closed only by the event handlers near the end of the class or by the node
 * download callbacks.
 */
class FeedBackActivity : SwipeBackActivity() {


    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * The it argument is the click emission from RxView and is not read; every decision depends on
     * the current text in contentInput.
     */
    private fun onSubmitClicked(it: Any?) {
        val content = contentInput.text
        // Empty input skips command parsing and still starts the same log upload as the final else
        // branch.
        if (content.isNullOrEmpty()) {
            Log.d("FeedBackActivity", "check content")
            iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, StringIds.waiting))
            // The upload runs off the main thread, and any exception is only logged, so a failure
            // here never reaches the dialog.
            doAsync {
                try {
                    FileUtil.uploadLogFile("beep_manual")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("FeedBackActivity", "upload failed is ${e.message}")
                }
            }
        } else {
            val contentString = contentInput.text.toString()
            // The prefix is 10 characters long, which is why substring(10) takes everything after
            // it; for example "m5m#debug#abc" stores "abc" as m5MBase. The cancel form restores a
            // fixed default base instead.
            if (contentString.startsWith("m5m#debug#")) {
                if (contentString.startsWith("m5m#debug#cancel")) {
                    AppConfigManager.getInstance().m5MBase = "m5m.example"
                    iBaseActivity.showToast("取消成功")
                } else {
                    val base = contentString.substring(10)
                    Log.d("lkxc", "m5 url is $base")
                    AppConfigManager.getInstance().m5MBase = base
                    iBaseActivity.showToast("设置测试M5M成功")
                }
            } else if (contentString.indexOf("osscenter:") == 0) {
                // The text after the "osscenter:" prefix is stored as ossCenterHost even when it
                // is "cancel"; that value only changes which toast is shown.
                val host = contentString.substring("osscenter:".length)
                AppConfigManager.getInstance().ossCenterHost = host
                if ("cancel" == host) {
                    iBaseActivity.showToast("取消测试运维中心")
                } else {
                    iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.set_test_oss_center_success))
                }
            } else if (setTestNode(contentString)) {
            } else if ("#serverdebug#" == contentString) {
                startActivity(Intent(this, NewChooseEnterpriseActivity::class.java))
                finish()
            } else if ("#blacklist#" == contentString) {
                // This builds a plain-text report: blacklist entries one per line between marker
                // lines, then the pending upload list as JSON, shown by DebugActivity through the
                // "text" extra.
                val buffer = StringBuffer()
                buffer.append("黑名单*-\n")
                AppConfigManager.getInstance().blacklist.forEach {
                    buffer.append(it + "\n")
                }
                buffer.append("-*\n")
                Log.i("blacklist", "blacklist is $buffer")
                buffer.append("异常上报*-\n")
                val needUploadBlacklistJsonArray = AppConfigManager.getInstance().needUploadBlacklist
                val needUploadBlacklist = needUploadBlacklistJsonArray.toJSONString()
                // An empty JSON string is skipped, so the second section then holds only its
                // markers.
                if (needUploadBlacklist.isNotEmpty()) {
                    buffer.append(needUploadBlacklist)
                }
                buffer.append("\n-*")
                val intent = Intent(this, DebugActivity::class.java)
                intent.putExtra("text", buffer.toString())
                startActivity(intent)
            } else if ("blacklist#debug#cancel" == contentString) {
                // The input is cleared only for this command, so the same text cannot be submitted
                // twice by accident.
                contentInput?.setText("")
                AppConfigManager.getInstance().blacklist.clear()
                AppConfigManager.getInstance().saveBlackList()
                iBaseActivity.showToast("已删除本地黑名单，使用内置黑名单")
            } else if ("#destroylist#" == contentString) {
                var reportString = AppConfigManager.getInstance().needUploadBlacklist.toJSONString()
                // Only the first 10 characters of the report JSON are kept; a 25-character string
                // becomes its first 10 characters before it is written to mmkv, and then the
                // pending list is cleared.
                if (reportString.length > 10) {
                    reportString = reportString.substring(0, 10)
                }
                AppConfigManager.getInstance().mmkv.putString("black_list_report", reportString)
                AppConfigManager.getInstance().needUploadBlacklist.clear()
            } else {
                // Any text that matches no command counts as feedback; the text itself is read
                // later in uploadFeedback once a UrlHolder event arrives.
                Log.d("FeedBackActivity", "check content")
                iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, StringIds.waiting))
                doAsync {
                    try {
                        FileUtil.uploadLogFile("beep_manual")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("FeedBackActivity", "upload failed is ${e.message}")
                    }
                }
            }
        }


    }

    /**
     * 处理调试命令
     * return 是否已经处理完
     */
    private fun setTestNode(command: String): Boolean {
        if (command.startsWith("nodes#debug#")) {
            iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, StringIds.waiting))
            // replace removes every occurrence of the prefix, so what remains is either "cancel"
            // or a download URL for the node list file.
            val url = command.replace("nodes#debug#", "")
            // Cancel works synchronously: it clears the node cache, closes the dialog and switches
            // the test flag off.
            if ("cancel" == url) {
                AKCDiscoverNode.clearNodesCache()
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showAlertDialog("已退出测试节点") { iBaseActivity.dismissAlertDialog() }
                AppConfigManager.getInstance().setTestId(false)
            } else {
                // The download goes to the fixed test-node file path, so each new download
                // replaces what an earlier one wrote.
                val file = File(FileUtil.getTestNodeFilePath())
                val downloadClient = DownloadClient(url, DownloadListener())
                downloadClient.startDownloadFile(file, object : ResultObserver<Any>() {
                    override fun onError(e: Throwable) {
                        iBaseActivity.dismissPGDialog()
                        iBaseActivity.showAlertDialog("请检查配置文件链接是否正确") {
                            iBaseActivity.dismissAlertDialog()
                        }
                    }

                    override fun onNext(result: Any) {
                        var reason = ""
                        // Parsing runs on a worker thread; reason is set there and only read
                        // inside uiThread, so the alert shows the result of this attempt.
                        if (file.exists()) {
                            doAsync {
                                try {
                                    val content = FileUtil.readFile(file)
                                    val typeToken = object : TypeToken<List<AKCDiscoverNode>?>() {}.type
                                    val nodes = Gson().fromJson<List<AKCDiscoverNode>>(content, typeToken)
                                    // An empty list is sent to the catch block by throwing, so
                                    // both empty and unparsable files give the same error alert.
                                    if (nodes.size > 0) {
                                        nodes.forEach {
                                            it.save()
                                        }
                                        AKCDiscoverNode.clearNodesCache()
                                        // Each node is saved, the cache is cleared, and the list
                                        // of node ids is written under the global cache key, so
                                        // readers of that key get exactly the downloaded set.
                                        GlobalKvDatabase.KV().putString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, Gson().toJson(nodes.map { it.id }))
                                        reason = "已使用测试节点"
                                        AppConfigManager.getInstance().setTestId(true)
                                    } else {
                                        throw Exception()
                                    }
                                } catch (e: Exception) {
                                    reason = "请检查配置文件链接是否正确"
                                }
                                uiThread {
                                    iBaseActivity.dismissPGDialog()
                                    iBaseActivity.showAlertDialog(reason) { iBaseActivity.dismissAlertDialog() }
                                }
                            }
                        }
                    }
                })
            }
            // True is returned at once, while the download is still running, so the caller's chain
            // stops straight away.
            return true
        } else if (command.startsWith("config#debug#")) {
            // Only the text after the last '#' is checked; "config#debug#cancel" gives "cancel"
            // and disables test config, while "config#debug#on" gives "on" and enables it.
            val semicolon = command.split("#").last()
            // The flag is written and the configuration is reloaded only when the user dismisses
            // the alert, not when the command is entered.
            if ("cancel" == semicolon) {
                iBaseActivity.showAlertDialog("已取消使用测试配置") {
                    iBaseActivity.dismissAlertDialog()
                    GlobalKvDatabase.KV().putBoolean("configdebug", false)
                    AKCAppConfiguration.initConfig()
                }
            } else {
                iBaseActivity.showAlertDialog("已使用测试配置") {
                    iBaseActivity.dismissAlertDialog()
                    GlobalKvDatabase.KV().putBoolean("configdebug", true)
                    AKCAppConfiguration.initConfig()
                }
            }
            return true
        } else if ("#certdebug#" == command) {
            // The local certificate info is shown as text in DebugActivity, reusing the same
            // "text" extra as the blacklist report.
            iBaseActivity.getContext().startActivity(Intent(iBaseActivity.getContext(), DebugActivity::class.java).apply {
                putExtra("text", AkeyChatX509PrivateCA.localCertInfo())
            })
            return true
        }
        // False tells onSubmitClicked to keep testing its remaining commands.
        return false
    }

    private fun uploadFeedback(url: String) {
        // The feedback text is sent together with the url from the UrlHolder event, appended to a
        // fixed logs base address.
        FeedBackSubmitter(this).queryApplyInfo(if (contentInput.text.toString().isEmpty()) "" else contentInput.text.toString(), "https://logs.example/$url")
    }


    /**
     * 清楚消息
     */
    fun clear(describe: String) {
        // Only the text box is emptied; any open dialog and the activity itself are left as they
        // are.
        contentInput.text.clear()
        iBaseActivity.showToast(describe)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_feed_back)
        // Input is capped at 200 characters, and the same number is passed into the localized
        // message shown when the cap is hit.
        contentInput.filters = arrayOf<InputFilter>(AKTextLengthInputFilter(200, LocalizedStringUtil.getString(context, StringIds.code_login_11, 200)))
        EventBusUtils.register(this)
        back.setOnClickListener { onBackClicked(it) }
        // throttleFirst drops every click that comes within one second of an accepted click, so
        // one burst of taps starts only one upload or command. The subscription is bound through
        // bindAutoDispose.
        RxView.clicks(btn).throttleFirst(1, TimeUnit.SECONDS).`as`(this.bindAutoDispose())
                .subscribe { onSubmitClicked(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the register call in onCreate, so the bus stops delivering
        // events to this activity once it is destroyed.
        EventBusUtils.unregister(this)
    }

    /**
     * Delivered on the main thread. An empty url means there is nothing more to send, so the
     * screen reports success and closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UrlHolder) {
        if (event.url.isEmpty()) {
            Log.d("FeedBackActivity", "empty")
            iBaseActivity.dismissPGDialog()
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.submit_success))
            finish()
        } else {
            Log.d("FeedBackActivity", "success")
            // A throw from the submitter only closes the dialog; no failure toast is shown on this
            // path.
            try {
                uploadFeedback(event.url)
            } catch (e: Throwable) {
                iBaseActivity.dismissPGDialog()
            }
        }
    }

    /**
     * Any upload failure event closes the waiting dialog and shows a failure toast but leaves the
     * screen open so the user can try again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(c: UploadFailedEvent) {
        Log.d("FeedBackActivity", "failed")
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.submit_failed))
    }

    /**
     * Passed to DownloadClient for the node file download. It only logs the received file name and
     * ignores progress and result calls, because the outcome is handled by the ResultObserver in
     * setTestNode.
     */
    class DownloadListener : FileReceiveListener {
        override fun receiveFileName(fileName: String?) {
            Log.i("FeedBackActivity", "name is $fileName")
        }

        override fun onRecvProgress(cur: Long, total: Long, url: String?): Boolean {
            return false
        }

        override fun onRecvResult(success: Boolean, info: String?, extra: String?) {

        }
    }
}
