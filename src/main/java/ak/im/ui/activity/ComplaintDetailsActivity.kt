/*
 * Shows the details of one complaint linked to a notification message and lets the user withdraw
 * it after entering a verification code. `onCreate` binds the adapter to `dataList` and calls
 * `initData`. On a background thread, `initData` resolves the message, the complaint id `iq` and
 * the phone. It then makes sure a complaint key is cached, fetches the record over XMPP, decrypts
 * each entry and replaces `dataList` on the UI thread. `cancelComplaint` opens a dialog that
 * records each code request's time in `AppConfigManager`'s per-complaint map, so a reopened dialog
 * resumes its countdown. A successful withdrawal calls `initData` again.
 */
package ak.im.ui.activity

import ak.im.module.ChatMessage
import ak.im.module.ComplaintBean
import ak.im.module.ComplaintCodeTime
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.adapter.ComplaintListAdapter
import im.ui.view.CustomTextView
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.TimeUtils
import app.smack.CanceledComplainIq
import app.smack.CanceledComplainReqIdIq
import app.smack.ComplainDetailsIq
import app.smack.ComplainKeyIq
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ak.im.doc.Base64Codec
import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat
import ak.crypto.AesCipher
import ak.im.event.ToastEvent
import io.reactivex.Observable
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.doAsync
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import java.util.concurrent.TimeUnit

class ComplaintDetailsActivity : SwipeBackActivity() {
    companion object {
        /**调试TAG*/
        val TAG = "ComplaintDetailsActivity"
    }

    /**消息详情适配器*/
    var complaintListAdapter:ComplaintListAdapter? = null
    /**当前要投诉的消息*/
    var currentMsg:ChatMessage? = null

    /**
     * Error label of the cancel dialog. It is null until `cancelComplaint` first runs, and each
     * new dialog reassigns it, so it always points at the most recently built dialog.
     */
    var codeErrorHint: TextView? = null
    /**
     * `initData` fills this with the user's own number, then replaces it with the notification's
     * `first_phone` when that is present; it stays empty when neither exists.
     */
    var phone:String = ""
    /**
     * Request id returned by the code request. The submit step sends it, falling back to `iq`
     * while it is still empty; reopening within the countdown window restores it from the map.
     */
    var req:String = ""
    /**
     * Kept so `resetVerifyButton` can stop the running countdown; each `startCountdown` overwrites
     * it.
     */
    private var countdownDisposable: io.reactivex.disposables.Disposable? = null

    /**消息列表*/
    val dataList = ArrayList<ComplaintBean>()

    /**投诉ID*/
    var iq:String = ""


    /**
     * 重置验证码按钮状态
     */
    private fun resetVerifyButton(view:TextView){
        // Disposing first stops a late tick from overwriting the restored label.
        countdownDisposable?.dispose()
        view.text =  LocalizedStringUtil.getString(view.context,StringIds.get_verify_code)
        view.isEnabled = true
    }
    /**
     * Shared between `startCountdown` and its `map` step; each start resets it.
     */
    private var countdownSeconds = 10

    /**
     * 重新倒计时
     */
    private fun startCountdown(view: TextView, i: Int = 60) {
        countdownSeconds = i
        view.isEnabled = false
        view.text = LocalizedStringUtil.getString(context, StringIds.get_sms_again, countdownSeconds)
        // The interval fires at once, so the label first shows `i`; each tick then waits one
        // second on an io thread before decrementing. For example, `i` = 60 shows 60, then 59, and
        // so on down to 0.
        countdownDisposable = Observable.interval(0,1,TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map {
                    Thread.sleep(1000L)
                    --countdownSeconds
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Nonzero values only update the label; at zero the button is re-enabled and
                    // `resetVerifyButton` disposes the subscription, so no further ticks arrive.
                    if (it == null || it != 0) {
                        view.text = LocalizedStringUtil.getString(context, StringIds.get_sms_again, it)
                    } else {
                        view.text =  LocalizedStringUtil.getString(view.context, StringIds.get_verify_code)
                        view.isEnabled = true
                        resetVerifyButton(view)
                    }
                }

    }

    /**
     * 投诉撤销
     */
    @SuppressLint("CheckResult")
    fun cancelComplaint(){
        val builder = AKeyDialog(this)
        val view = layoutInflater.inflate(LayoutRes2.complaint_submit_layout,null)
        val btn = view.findViewById<TextView>(ViewIds.btn)
        val code = view.findViewById<EditText>(ViewIds.code)
        // Country data looked up from the number decides how `newShowPhone` formats the number
        // shown in the dialog.
        val groupCodeBean = AppConfigManager.getInstance().getCountryBeanByPhone(phone)
        val realPhone = AkeyChatUtils.newShowPhone(phone ,groupCodeBean)
        val phoneView = view.findViewById<TextView>(ViewIds.phone)
        @SuppressLint("SetTextI18n") val hint = LocalizedStringUtil.getString(context,StringIds.ca_phone) + realPhone
        phoneView.text = hint
        // Each tap restarts a full 60-second countdown and records the send time under `iq` before
        // the request goes out, so closing and reopening the dialog resumes rather than resets it.
        btn.setOnClickListener {
            startCountdown(it as TextView)
            // The entry starts with an empty req; a successful response fills it in below.
            AppConfigManager.getInstance().getComplaintCodeTimeHashMap()[iq] = ComplaintCodeTime(System.currentTimeMillis(), "", iq)
            XMPPConnectionManager.getInstance()
                    .sendIQWithRx(CanceledComplainReqIdIq(iq))
                    .map { (it as CanceledComplainReqIdIq).getmResponse() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.i(TAG,"result is $it")
                        // Only a zero return code that also carries a reqid updates both the map
                        // entry and the field; otherwise `req` keeps its earlier value.
                        if (it.result.returnCode == 0 && it.hasReqid()){
                            (AppConfigManager.getInstance().complaintCodeTimeHashMap[iq])?.req = it.reqid
                            req = it.reqid
                        }
                    },{
                        Log.i(TAG, "CancelComplaintIQ failed,${it.message}")
                        it.printStackTrace()
                        // A failed request only raises a toast event; the countdown keeps running.
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context,StringIds.add_new_user_failure)))
                    })
        }

        //倒计时控制
        if (AppConfigManager.getInstance().complaintCodeTimeHashMap.containsKey(iq)) {
            //获取当前验证码发送时间
            val time = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]!!.time
            //获取当前时间与验证码发送时间的差值
            val diff = System.currentTimeMillis() - time
            //如果差值不超过59秒
            if (diff <= 59000) {
                // Within 59 seconds the stored req is reused and the countdown resumes from the
                // remaining time. For example, a code sent 20.5 s ago gives `diff` = 20500, 20500
                // / 1000 = 20, so it resumes at 40.
                req = AppConfigManager.getInstance().complaintCodeTimeHashMap[iq]!!.req
                startCountdown(btn,60 - (diff/1000).toInt())
            } else {
                // Stale entries are removed, so the button starts enabled.
                AppConfigManager.getInstance().complaintCodeTimeHashMap.remove(iq)
            }
        }

        // Dismissing stops the countdown but leaves the map entry, which lets the next dialog pick
        // the countdown up again.
        builder.setOnDismissListener {
            //关闭对话框时重置验证码按钮状态
            resetVerifyButton(btn)
        }
        view.findViewById<Button>(ViewIds.submit).setOnClickListener { v->
            val text = code.text
            // An empty code sends nothing.
            if (text == null || text.isEmpty())return@setOnClickListener
            // Sends the req from the code request when one exists, otherwise the complaint id
            // itself.
            XMPPConnectionManager.getInstance().sendIQWithRx(CanceledComplainIq(req.ifEmpty { iq }, text.toString()))
                    .map { (it as CanceledComplainIq).getmResponse() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val response = it.result
                        // Codes 0 and 20113 close the dialog and reload the details. Code 20112
                        // closes it and shows an alert that reloads once acknowledged. Any other
                        // code keeps the dialog open with the server's description in the error
                        // label.
                        if (response.returnCode == 0 || response.returnCode == 20113){
                            codeErrorHint.gone()
                            builder.dismiss()
                            initData()
                        }else if (response.returnCode == 20112){
                            builder.dismiss()
                            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context,StringIds.comlaint_list_13),LocalizedStringUtil.getString(context,StringIds.know),{
                                getIBaseActivity().dismissAlertDialog()
                                initData()
                            },true)
                        }else{
                            codeErrorHint?.apply {
                                visible()
                                this.text = response.description
                            }
                        }
                    },{
                        // A transport error closes the dialog and raises a toast.
                        builder.dismiss()
                        Log.e(TAG, "CancelComplaintSubmitIQ failed error is ${it.message}")
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context,StringIds.add_new_user_failure)))
                    })
        }
        view.findViewById<TextView>(ViewIds.cancel).setOnClickListener {
            builder.dismiss()
        }
        // The submit callback reads this field only when a response arrives, so assigning it after
        // the listeners are set still lets them reach this dialog's label.
        codeErrorHint = view.findViewById(ViewIds.error_hint)
        codeErrorHint.gone()
        builder.setContentView(view)
        builder.setViewWidth(270)
        builder.show()
    }

    /**
     * 获取数据
     */
    fun initData(){
        // The message's unique id arrives as an intent extra; without it the screen closes.
        val id = intent.getStringExtra("message.prop.id")
        if (id.isNullOrEmpty()){
            finish()
            return
        }
        // Set on the main thread before the background work, which may replace it.
        phone = UserManager.getInstance().userMe.phone ?: ""
        doAsync {
            try {
                // Reloads reuse the message already held in the field; `MessageManager` is queried
                // only on the first load.
                var currentMsg = currentMsg
                if (currentMsg == null){
                    //根据消息ID查询消息
                    currentMsg = MessageManager.getInstance().getOneMessageByUniqueId(id)
                }
                // The notification's id becomes the complaint id used by every request on this
                // screen; an empty id closes the screen.
                iq = currentMsg!!.notificationBean.id
                if (iq.isEmpty()) {
                    finish()
                    return@doAsync
                }
                this@ComplaintDetailsActivity.currentMsg = currentMsg
                //通知中带有号码时使用该号码
                if (!currentMsg!!.notificationBean.first_phone.isNullOrEmpty()){
                    phone = currentMsg!!.notificationBean.first_phone
                }
                //------------------------
                //密钥处理
                //------------------------
                var key = AppConfigManager.getInstance().complaintKey
                // The key is requested only when none is cached; once stored, later loads reuse
                // it.
                if (key.isEmpty()){
                    val response = (XMPPConnectionManager.getInstance()
                            .sendIQDirectly(ComplainKeyIq(iq)) as ComplainKeyIq).getmResponse()
                    if (response.result.returnCode == 0){
                        //更新key
                        AppConfigManager.getInstance().complaintKey = response.key
                    }else{
                        Log.e(TAG, "QueryComplaintKeyIQ failed ,$response")
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context,StringIds.add_new_user_failure)))
                        finish()
                    }
                }
                // Read again so `key` holds any value just stored above.
                key = AppConfigManager.getInstance().complaintKey
                //------------------------
                //获取投诉记录详情
                //------------------------
                val response = (XMPPConnectionManager.getInstance()
                        .sendIQDirectly(ComplainDetailsIq(iq)) as ComplainDetailsIq).getmResponse()
                Log.i(TAG,"response is $response")
                if (response.result.returnCode == 0){
                    //只有未处理且未撤销时才显示撤销按钮
                    val res = (response.status.name != Akeychat.ComplainStatus.handled.name) && (response.status.name != Akeychat.ComplainStatus.canceled.name)
                    val newList = ArrayList<ComplaintBean>()
                    // The regulator reply is the first handled-content item, or a localized
                    // placeholder when there is none.
                    val regulatorContent = if (response.handledContentCount > 0){
                        //拿监管者回复
                        response.handledContentList[0]
                    } else {
                        LocalizedStringUtil.getString(context,StringIds.comlaint_list_12)
                    }
                    // Closed complaints get a header item with index 0 that carries the reply and
                    // status.
                    if (!res){
                        newList.add(ComplaintBean(0,currentMsg.notificationBean.receiver,"","","", arrayListOf(),"",regulatorContent,response.status.name
                                ,"user" == currentMsg.notificationBean.target_type))
                    }
                    Log.i(TAG,"response is ${response.infoCount}")
                    // Entries are numbered from 1, after the optional header.
                    var index = 0
                    response.infoList.forEach {
                        index++
                        val uris = ArrayList<String>()
                        it.imageFileList.forEach { uri ->
                            val baseUrl = AppConfigManager.getInstance().getBaseURL(AppConfigManager.getInstance().server)
                            // Image URL = base URL + `downloadPrefix` + file path; the substring
                            // covers the whole base URL, so nothing is trimmed.
                            uris.add(baseUrl.substring(0,baseUrl.length)+response.downloadPrefix+uri)
                        }
                        var content = ""
                        try {
                            Log.i(TAG,"${it.content}")
                            // Content is Base64 of AES-ECB ciphertext and the key is Base64 as
                            // well; any failure falls back to the raw content.
                            val b = Base64Codec.decode(it.content, 0)
                            val k = Base64Codec.decode(key, 0)
                            content = String(AesCipher.ecbModeDecryption(b,k))
                        }catch (e:Throwable){
                            e.printStackTrace()
                            Log.e(TAG,"ecbModeDecryption failed ,e is ${e.message}")
                            content = it.content
                        }
                        Log.i(TAG,"content is $content")
                        Log.i(TAG,"jid is ${currentMsg.notificationBean.receiver}")
                        Log.i(TAG,"uri is ${JSON.toJSONString(uris)}")
                        newList.add(ComplaintBean(index,currentMsg.notificationBean.receiver,
                                AKTools.getStrForComplaint(it.complainType,context),
                                TimeUtils.getDate(it.submittime,"yyyy-MM-dd HH:mm:ss"),
                                content,
                                uris,"",regulatorContent,response.status.name
                                ,"user" == currentMsg.notificationBean.target_type))
                        // A copy is posted after each entry, so the UI thread never reads
                        // `newList` while the loop keeps appending; the last post holds the full
                        // list. With no entries, nothing is posted and `dataList` is left
                        // unchanged.
                        val snapshot = ArrayList(newList)
                        runOnUiThread {
                            dataList.clear()
                            dataList.addAll(snapshot)
                            // The cancel button is hidden for handled or canceled complaints and
                            // shown otherwise.
                            if (!res){
                                findViewById<CustomTextView>(ViewIds.cancel).gone()
                            }else{
                                findViewById<CustomTextView>(ViewIds.cancel).visible()
                            }
                            complaintListAdapter?.notifyDataSetChanged()
                        }
                    }
                }else{
                    // A nonzero return code shows the server's description as a toast and closes
                    // the screen.
                    Log.e(TAG,"error is ${response.result.description},code is ${response.result.returnCode}")
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(response.result.description))
                    finish()
                }
            }catch (e:Throwable){
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context,StringIds.add_new_user_failure)))
                finish()
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes ahead of
        // `setContentView`.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_complaint_detail)
        findViewById<View>(ViewIds.back).setOnClickListener {
            finish()
        }
        // The adapter shares the `dataList` instance, so in-place `clear`/`addAll` followed by
        // `notifyDataSetChanged` refreshes it.
        complaintListAdapter = ComplaintListAdapter(this@ComplaintDetailsActivity,dataList)
        findViewById<RecyclerView>(ViewIds.content_list).adapter = complaintListAdapter
        findViewById<RecyclerView>(ViewIds.content_list).layoutManager = LinearLayoutManager(this@ComplaintDetailsActivity)
        findViewById<CustomTextView>(ViewIds.cancel).setOnClickListener {
            cancelComplaint()
        }
        // First load; later reloads come only from the cancel flow.
        initData()
    }
}
