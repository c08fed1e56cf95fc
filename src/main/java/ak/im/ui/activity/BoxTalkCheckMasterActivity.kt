/*
 * Checks an entered box master code against the box's own server and, on success, switches the
 * app's login configuration to that box. checkMaster shows a progress dialog, resolves the best
 * access server for the last search key, and calls checkBoxMaster on an IO thread with results
 * delivered on the main thread. Every outcome ends in queryEnterpriseFailed or
 * queryEnterpriseSuccess, and both dismiss that dialog. On success the database and session are
 * torn down, the new server and enterprise are stored, the XMPP connection is reset, and the
 * success screen replaces this one.
 */
package ak.im.ui.activity

import app.db.DataBaseHelper
import ak.im.module.AKCDiscoverInstance
import ak.im.module.BoxInfoBean
import ak.im.module.EnterpriseInfo
import ak.im.module.Server
import ak.im.sdk.manager.AKCDiscoverManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.sdk.manager.SessionManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocalizedStringUtil
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Window
import app.net2.BoxApi
import io.reactivex.schedulers.Schedulers
import ak.im.flavor.impl
import kotlinx.android.synthetic.main.activity_box_talk_check_master.*
import observer.ResultObserver
import app.res.LayoutRes2
import app.res.StringIds
import io.reactivex.android.schedulers.AndroidSchedulers

class BoxTalkCheckMasterActivity: SwipeBackActivity() {

    companion object

    var currentServer:Server?=null

    fun checkMaster(){
        getIBaseActivity().showPGDialog(StringIds.please_wait)
        try {
            val server_id = AKCDiscoverManager.instance.lastServerSearchKey
            val discoverInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(server_id)
            val serverBean = discoverInstance!!.bestAccessServer()
            val server = serverBean.server!!
            val baseUrl = "${server.getSvrUrltype()}" +
                    "${server.getAppSrvHost()}:${server.getAppSrvPort()}/"
            AkeyChatUtils.boxtalkBaseApi(baseUrl).create(BoxApi::class.java)
                    .checkBoxMaster(codeInput.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResultObserver<BoxInfoBean>() {
                        override fun onNext(t: BoxInfoBean) {
                            // A return_code of 0 accepts the code. The enterprise info is then
                            // parsed from the server object already in hand, not from the
                            // response. Any other code shows the server's own description.
                            if (t.return_code == 0) {
                                val info = OrganizationManager.getInstance().parseEnterpriseInfo(server)
                                queryEnterpriseSuccess(info)
                            } else {
                                queryEnterpriseFailed(t.description)
                            }
                        }

                        // Network or parsing errors show a generic network message instead of a
                        // server description.
                        override fun onError(e: Throwable) {
                            queryEnterpriseFailed(LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure))
                            e.printStackTrace()
                        }
                    })
        }catch (e:Throwable){
            queryEnterpriseFailed(LocalizedStringUtil.getString(context, StringIds.please_check_your_network_configure))
            e.printStackTrace()
        }
    }

    fun initView(){
        val builder = SpannableString(LocalizedStringUtil.getString(context,StringIds.boxtalk_check_master_hint))
        val colorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
        // Colors a fixed part of the hint only when it has the expected length
        if(builder.length == 31){
            builder.setSpan(colorSpan, 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        box_off_line.text = builder
        back.setOnClickListener {
            finish()
        }

        // Ties the switch to the code field so the user can toggle whether the typed code is
        // visible.
        AKTools.addClickListenerForPasswordSwitch(codeInput, passwordSwitch)

        check.setOnClickListener{
            checkMaster()
        }
        // The button starts disabled and is enabled only while the field holds text, so the button
        // never sends an empty code.
        check.isEnabled = false
        codeInput.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                check.isEnabled = codeInput.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_box_talk_check_master)
        initView()
    }

    fun queryEnterpriseFailed(errorInfo: String) {
        getIBaseActivity().dismissPGDialog()
        getIBaseActivity().showAlertDialog(errorInfo) {
            getIBaseActivity().dismissAlertDialog()
        }
    }

    fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        getIBaseActivity().dismissPGDialog()
        // The old database and session are dropped before the login config points at the new
        // server. The connection is reset last, once the new server and enterprise are in place.
        DataBaseHelper.destroy()
        SessionManager.getInstance().destroy()
        // The stored server is OrganizationManager's tmpServer, not the server used for the check.
        // When it is null, the login config keeps its previous server.
        val server = OrganizationManager.getInstance().tmpServer
        if (server != null) {
            AppConfigManager.getInstance().getmLoginCfg().setServer(server)
            // The scan flag forwarded from the activation screen is recorded only in the boxtalk
            // flavor.
            if (impl.isFlavor("boxtalk")) {
                AppConfigManager.getInstance().getmLoginCfg().server.setScan(intent.getBooleanExtra("isScan", false))
            }
        }
        AppConfigManager.getInstance().setTempServerInfo(AKCDiscoverManager.instance.lastServerSearchKey,server.enterpriseId)
        OrganizationManager.getInstance().chooseEnterprise(info)
        XMPPConnectionManager.getInstance().resetConnection()
        startActivity(Intent(this,BoxTalkMasterSuccessActivity::class.java))
        // Finishing here means back from the success screen skips the code entry.
        finish()
    }

}
