/*
 * Parses the ServerInfo given as JSON and fits the screen to its status: which fields show, which
 * buttons appear with which labels, and which BoxApi call each button makes. Every call goes
 * through call, which shows a progress dialog and runs the request on an IO thread. The reply is
 * handed to onResponse or onError on the main thread, and both dismiss the dialog.
 */
package ak.im.ui.activity

import ak.im.R
import ak.im.module.ServerInfo
import ak.im.module.ServerInfoReturn
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.view.AKSwitchBtn
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import app.net2.BoxApi
import app.res.StringIds
import app.res.ViewIds
import app.ui.adapter.AddBoxAdapter
import com.google.gson.Gson
import event.RefreshBoxEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One box interconnection, opened from the box list with the row's ServerInfo as JSON under
 * "server_info". What can be done depends on its status: a new request (REQUEST) is applied for
 * with a description; a request from another box (PENDING) is agreed or rejected; an own request
 * still open (APPLYING) is cancelled; a refused one (REFUSE) is applied for again; a connected box
 * (DONE) gets its two add-friend permissions saved, or is removed. A successful call posts
 * RefreshBoxEvent, so the list reloads, and closes this screen.
 */
class DealAddBoxActivity : SwipeBackActivity() {

    private lateinit var serverInfo: ServerInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deal_add_box)
        // serverInfo is set here, before initView reads it, and is not reassigned afterwards.
        serverInfo = Gson().fromJson(intent.getStringExtra("server_info"), ServerInfo::class.java)
        initView()
    }

    private fun initView() {
        findViewById<View>(ViewIds.tv_title_back).setOnClickListener { finish() }
        val serverIdView = findViewById<TextView>(ViewIds.server_name_txt)
        val serverIdInput = findViewById<EditText>(ViewIds.input)
        val description = findViewById<EditText>(ViewIds.contentInput)
        val allowSelf = findViewById<AKSwitchBtn>(ViewIds.allow_self_btn)
        val allowOther = findViewById<AKSwitchBtn>(ViewIds.allow_other_btn)
        val agree = findViewById<TextView>(ViewIds.ac_agree)
        val refuse = findViewById<TextView>(ViewIds.ac_refuse)
        serverIdView.text = serverInfo.server_id
        description.setText(serverInfo.description)
        allowSelf.isChecked = serverInfo.allow_self_add_friend
        allowOther.isChecked = serverInfo.allow_other_add_friend
        // requesting decides whether the box id comes from the typed input or from serverInfo.
        val requesting = serverInfo.status == AddBoxAdapter.REQUEST
        // Only a new request names the box to connect to; the others show the row's box.
        serverIdInput.visibility = if (requesting) View.VISIBLE else View.GONE
        serverIdView.visibility = if (requesting) View.GONE else View.VISIBLE
        // The description can be edited only when it is sent, that is, for a new or a repeated
        // request.
        description.isEnabled = requesting || serverInfo.status == AddBoxAdapter.REFUSE
        // The API and the access token are read once per screen and passed unchanged to every
        // call.
        val api = AkeyChatUtils.boxtalkBaseApi().create(BoxApi::class.java)
        val token = AppConfigManager.getInstance().accessToken
        // These read the two switches when a button is tapped, not when the screen is built, so
        // the last toggles are sent as "true" or "false".
        fun self() = allowSelf.isChecked.toString()
        fun other() = allowOther.isChecked.toString()
        when (serverInfo.status) {
            AddBoxAdapter.REQUEST, AddBoxAdapter.REFUSE -> {
                agree.text = LocalizedStringUtil.getString(context, StringIds.agree)
                agree.setOnClickListener {
                    // A new request sends the trimmed typed id, while a repeated one reuses the
                    // row's id; an empty id sends nothing and shows no message.
                    val serverId = if (requesting) serverIdInput.text.toString().trim() else serverInfo.server_id
                    if (serverId.isEmpty()) return@setOnClickListener
                    call(api.applyOtherBox(token, serverId, description.text.toString().trim(), self(), other()))
                }
                // New and repeated requests have no second action, so the refuse button is hidden.
                refuse.visibility = View.GONE
            }
            AddBoxAdapter.PENDING -> {
                agree.text = LocalizedStringUtil.getString(context, StringIds.operate_agree)
                refuse.text = LocalizedStringUtil.getString(context, StringIds.operate_reject)
                // Agreeing and rejecting share one call, told apart by "agree" or "refuse", and
                // both carry the current permission switches.
                agree.setOnClickListener { call(api.operateOtherBox(token, serverInfo.server_id, "agree", self(), other())) }
                refuse.setOnClickListener { call(api.operateOtherBox(token, serverInfo.server_id, "refuse", self(), other())) }
            }
            AddBoxAdapter.APPLYING -> {
                // An open own request can only be cancelled, so only the refuse button stays,
                // relabelled.
                agree.visibility = View.GONE
                refuse.text = LocalizedStringUtil.getString(context, StringIds.cancel)
                refuse.setOnClickListener { call(api.cancelOtherBox(token, serverInfo.server_id)) }
            }
            else -> {
                // Any other status, DONE included, either saves the two permissions or removes the
                // connection.
                agree.text = LocalizedStringUtil.getString(context, StringIds.save)
                refuse.text = LocalizedStringUtil.getString(context, StringIds.relieve)
                agree.setOnClickListener { call(api.changeOtherBox(token, serverInfo.server_id, self(), other())) }
                refuse.setOnClickListener { call(api.deleteOtherBox(token, serverInfo.server_id)) }
            }
        }
    }

    private fun call(request: Observable<ServerInfoReturn>) {
        iBaseActivity.showPGDialog(LocalizedStringUtil.getString(context, StringIds.waiting))
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose<ServerInfoReturn>())
            .subscribe({ t -> onResponse(t) }, { e -> onError(e) })
    }

    private fun onResponse(t: ServerInfoReturn) {
        iBaseActivity.dismissPGDialog()
        // A return code of 0 is success: the list is told to reload and the screen closes. Any
        // other code keeps the screen open and shows the server's description as a toast.
        if (t.returnCode == 0) {
            EventBusUtils.sendEvent(RefreshBoxEvent())
            finish()
        } else {
            iBaseActivity.showToast(t.description)
            Log.i(TAG, "deal box failed,reason is " + t.description + ",code is " + t.returnCode)
        }
    }

    private fun onError(e: Throwable) {
        iBaseActivity.dismissPGDialog()
        // A failed request gives a generic toast and leaves the screen open for another try.
        iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.net_err_op_failed))
        Log.i(TAG, "deal box failed ,reason is " + e.message)
    }

    companion object {
        const val TAG = "DealAddBoxActivity"
    }
}
