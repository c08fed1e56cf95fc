/*
 * Shows the feedback sessions held in SessionManager's feedbackSessionMap, lets the user filter
 * them, and switches AI auto-reply on or off for all feedback sessions. The activity copies the
 * map's values into feedbackSession, which FeedbackSessionAdapter displays. The search watcher,
 * pull-to-refresh and EventBus events all rebuild that list in place and then notify the adapter.
 * Toggling AI reply goes from a popup to setFeedbackAi, whose background call waits on the shared
 * wait flag until the RefreshFeedbackAiReplyEvent handler clears it. Feedback-master or support
 * change events close the screen once canDealFeedback turns false.
 */
package ak.im.ui.activity

import app.ui.adapter.FeedbackSessionAdapter
import ak.im.R

import ak.im.event.ChatMessageFlags
import ak.im.event.AiAutoReplyVisibilityEvent
import ak.im.event.EventMessage
import ak.im.event.RefreshFeedbackAiReplyEvent
import ak.im.event.TitledText
import event.ChangeFeedbackMasterEvent
import event.ChangeSupportFeedbackEvent
import ak.im.module.AKSessionBean
import ak.im.module.IMMessage
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.SessionManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_feedback_list.*
import kotlinx.android.synthetic.main.item_feedback_ai.view.*

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

/**
 * 功能描述： 专属客服列表
 *
 */
class FeedSessionListActivity : SlideBaseActivity() {
    companion object {
        private const val TAG = "FeedSessionListActivity"
    }

    /**
     * The adapter holds this same list object, so every refresh clears and refills it in place
     * rather than assigning a new list; otherwise the adapter would keep showing stale rows.
     */
    var feedbackSession = ArrayList<AKSessionBean>()
    var itemListAdapter: FeedbackSessionAdapter? = null
    var popupWindow: PopupWindow? = null
    /**
     * Kept so onDestroy can dispose the pending setFeedbackAi call.
     */
    var setAiSubscribe : Disposable? = null
    private var popupView: View? = null
    /**
     * Set on the main thread, read by the io-thread loop in setFeedbackAi, and cleared by the
     * RefreshFeedbackAiReplyEvent handler.
     */
    var wait = false
    /**
     * Kept so refreshData can rerun the current filter after reloading.
     */
    private var searchWatcher: TextWatcher? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature only takes effect before the content view is set, so it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Registered before init and unregistered in onDestroy; the handlers below touch views, so
        // they must not run after the activity is gone.
        EventBusUtils.register(this)
        setContentView(R.layout.activity_feedback_list)
        init()
    }

    fun init() {
        // When true, the adapter runs in choose mode, and chooseFinish hands the picked ids back
        // to the caller.
        val isFromShareCard : Boolean = intent.getBooleanExtra("com.cipherchat.bonchat.ak_share_action", false)
        feedbackSession.addAll(SessionManager.getInstance().feedbackSessionMap.values)
        // The count in the title is taken once here; later refreshes and searches do not update
        // it.
        title_view.text = LocalizedStringUtil.getString(context, R.string.feedback_list_title, feedbackSession.size)

        back.setOnClickListener(::onBackClick)
        // The first load orders by feedbackSession.timestamp, newest first, while search and
        // refresh order by premierTime.
        if(feedbackSession.size > 1){
            feedbackSession.sortWith(FeedbackTimestampComparator())
        }

        itemListAdapter = FeedbackSessionAdapter(this,feedbackSession)
        if (isFromShareCard) {
            itemListAdapter!!.isChoose = true
        }
        list.adapter = itemListAdapter
        list.layoutManager = LinearLayoutManager(this)

        beepSearch.hint = LocalizedStringUtil.getString(context, R.string.feedback_list_search_hint) + LocalizedStringUtil.getString(context, R.string.asimid)
        searchWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each keystroke rebuilds from the full map, not from the already filtered list,
                // so deleting characters widens the results again.
                feedbackSession.clear()
                val key : String = beepSearch.text.toString().trim()
                var filter = key
                //手机号／阿卡索号／昵称
                if(key.contains("*")){
                    // A key containing * is passed through AkeyChatUtils.replaceAll with the
                    // escaped pattern; if the result is empty, every session is shown.
                    filter = AkeyChatUtils.replaceAll(key,"\\*")
                }
                if (filter.isEmpty()) {
                    feedbackSession.addAll(SessionManager.getInstance().feedbackSessionMap.values)
                } else {
                    for (session in SessionManager.getInstance().feedbackSessionMap.values) {
                        val s = session.feedbackSession
                        // If reading or matching one session throws, it is logged and skipped and
                        // the remaining sessions are still checked.
                        try {
                            // Matching ignores case, so filter "ab" matches a nickName of "xABy".
                            if(s.phone.contains(filter,true)
                                    || s.akeyId.contains(filter,true)
                                    || s.nickName.contains(filter,true)){
                                feedbackSession.add(session)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            Log.e(TAG,"session:$s")
                        }
                    }
                }
                if(feedbackSession.size >1){
                    feedbackSession.sortWith(PremierTimeComparator())
                }
                itemListAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        beepSearch.addTextChangedListener(searchWatcher)

        mPullRefreshLayout.setRefreshStyle(4)
        mPullRefreshLayout.setOnRefreshListener(::onPullRefresh)

        ai_button.setOnClickListener(::onAiButtonClick)
        ai_img.isSelected = AppConfigManager.getInstance().isAppSessionListAutoReply()
        ai_img.setOnClickListener(::onAiImageClick)


        val hide = !AppConfigManager.getInstance().showAiAutoReply()

        ai_img.visibility = if (hide) View.GONE else View.VISIBLE
        ai_button.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * refreshData works asynchronously, so the spinner stops at once, before the new data arrive.
     */
    private fun onPullRefresh() {
        refreshData()
        mPullRefreshLayout.setRefreshing(false)
    }

    private fun onBackClick(v : View){
        finish()
    }
    private fun onAiButtonClick(v : View){
        showFeedbackPopup()
    }
    private fun onAiImageClick(v : View){
        //点击设置专属客服是否自动回复
        showFeedbackPopup()
    }


    /**
     * Sends the choice for "all" sessions. A returnCode of 0 makes the io thread wait for the
     * confirming event. Any other code skips the wait, and its description is shown as a toast.
     */
    fun setFeedbackAi(on : Boolean){
        // Set before subscribing so the loop below sees it; the RefreshFeedbackAiReplyEvent handler clears it.
        wait = true
        setAiSubscribe = AppConfigManager.getInstance().setFeedbackAi("all",on).map{
            Log.i(TAG,"setFeedbackAi:$it")
            if(it.result.returnCode == 0){
                val beginTime : Long = System.currentTimeMillis()
                // After the server accepts the change, this holds the io thread until the
                // RefreshFeedbackAiReplyEvent of "all" clears wait or 30000 ms pass, so the toast and dismiss
                // below follow that event.
                while (wait  && System.currentTimeMillis() - beginTime < 30000){

                }
                // Reset here as well, because the loop can also end on the 30000 ms timeout while
                // wait is still true.
                wait = false
            }
            it.result
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
            popupWindow?.dismiss()
            if(it.returnCode == 0){
                iBaseActivity.showToast(if(on) R.string.feedback_hint_5 else R.string.feedback_hint_6)
            } else {
                iBaseActivity.showToast(it.description)
            }
        },{
            popupWindow?.dismiss()
            it.printStackTrace()
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, R.string.add_new_user_failure))
        })
    }

    /**
     * The popup view is inflated once and reused, but its check icons are set again on every show
     * so they match the current auto-reply setting.
     */
    private fun showFeedbackPopup(){
        if(popupView == null) {
            popupView = layoutInflater.inflate(R.layout.item_feedback_ai, null, false)
            popupView!!.ai_layout.setOnClickListener(::onAiLayoutClick)
            popupView!!.normal_layout.setOnClickListener(::onNormalLayoutClick)
        }

        popupView!!.ai_choose_icon.visibility = if (AppConfigManager.getInstance().isAppSessionListAutoReply())  View.VISIBLE else View.GONE
        popupView!!.normal_choose_icon.visibility = if (AppConfigManager.getInstance().isAppSessionListAutoReply()) View.GONE else View.VISIBLE
        if (popupWindow == null)
            popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupWindow!!.elevation = 8f
        // Anchored to the window's top end, offset by 16 dp and 76 dp, which dip converts to
        // pixels.
        popupWindow!!.showAtLocation(window.decorView, Gravity.END or Gravity.TOP,dip(16),dip(76))
        popupWindow!!.animationStyle = 0
    }

    private fun onNormalLayoutClick(v: View)  {
        setFeedbackAi(false)
    }

    private fun onAiLayoutClick(v: View) {
        setFeedbackAi(true)
    }

    /**
     * Returns the given ids under "aim_user_list" with RESULT_OK and closes the screen.
     */
    fun chooseFinish(jidList : ArrayList<String>){
        val intent = Intent()
        intent.putExtra("aim_user_list", jidList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        // Disposing stops the subscription, so its main-thread callbacks cannot dismiss popups or
        // show toasts after the activity is destroyed.
        setAiSubscribe?.dispose()
    }


    /**
     * Waits in the background while the list is scrolling, up to 100 checks of 100 ms (about 10
     * s), before rebuilding. Otherwise the rows would change under a moving scroll. A state of 0
     * is RecyclerView's idle state.
     */
    fun refreshData() {
        doAsync {
            var i=0
            try {
                while (list.scrollState!=0&&i<100){
                    Thread.sleep(100)
                    i++
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The new list is built off the main thread; the backing list is swapped and the
            // adapter told on the UI thread.
            val sessions = ArrayList<AKSessionBean>(SessionManager.getInstance().feedbackSessionMap.values)
            if(sessions.size > 1){
                sessions.sortWith(RefreshPremierTimeComparator())
            }

            runOnUiThread{
                // With a search active, the filter is rerun instead; it reads the map again
                // itself, so the sorted sessions built above are not used.
                if (beepSearch.text.toString().trim().isNotEmpty()) {
                    searchWatcher?.afterTextChanged(beepSearch.text)
                } else {
                    feedbackSession.clear()
                    feedbackSession.addAll(sessions)
                    itemListAdapter?.notifyDataSetChanged()
                }
            }

        }
    }

    /**
     * Any EventMessage triggers a full refresh, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventMessage) {
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatMessageFlags?) {
        Log.debug(TAG,"RefreshMessageEvent")
        val message : IMMessage? = event?.message
        val chatType : String?= message?.chatType
        // Only messages whose chatType is "feedback" refresh this list.
        if(chatType.isNullOrEmpty()) return
        if("feedback" != chatType) return
        try {
            refreshData()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TitledText) {
        Log.debug(TAG,"RefreshMessageEvent")
        val chatType : String?= event.text
        if(chatType.isNullOrEmpty()) return
        // The event's text is treated as a chat type; only "feedback" causes a refresh.
        if("feedback" != event.text) return
        try {
            refreshData()
        } catch (e: Throwable) {
            e.printStackTrace()
        }



    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChangeFeedbackMasterEvent) {
        Log.i(TAG,"ChangeFeedbackMasterEvent")
        // Closes the screen once the user may no longer handle feedback after a master change.
        if(!AppConfigManager.getInstance().canDealFeedback()){
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChangeSupportFeedbackEvent) {
        Log.i(TAG,"ChangeSupportFeedbackEvent")
        // Same check as for ChangeFeedbackMasterEvent, run after a support-feedback change.
        if(!AppConfigManager.getInstance().canDealFeedback()){
            finish()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshFeedbackAiReplyEvent) {
        Log.i(TAG,"RefreshFeedbackAiReplyEvent ${event.id}")
        // Only "all" matches the target that setFeedbackAi sends; events for single sessions are
        // ignored here.
        if(event.id != "all") return
        // Clearing wait ends the io-thread loop in setFeedbackAi, which then posts its toast.
        wait = false
        ai_img.isSelected = AppConfigManager.getInstance().isAppSessionListAutoReply()
        popupWindow?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AiAutoReplyVisibilityEvent) {
        // Same visibility rule as in init, applied again when the setting changes.
        val hide = !AppConfigManager.getInstance().showAiAutoReply()
            ai_img.visibility = if (hide) View.GONE else View.VISIBLE
            ai_button.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Orders by premierTime, highest first: times 5 and 9 sort as 9, then 5. If premierTime is
     * null, compareValues places that session after those with a value.
     */
    private class PremierTimeComparator : Comparator<AKSessionBean> {
        override fun compare(o1: AKSessionBean, o2: AKSessionBean): Int {
            return compareValues(o2.premierTime,o1.premierTime)
        }
    }
    /**
     * Same ordering as PremierTimeComparator; refreshData uses it.
     */
    private class RefreshPremierTimeComparator : Comparator<AKSessionBean> {
        override fun compare(o1: AKSessionBean, o2: AKSessionBean): Int {
            return compareValues(o2.premierTime,o1.premierTime)
        }
    }

    /**
     * Orders by the inner session's timestamp, newest first; it is used only for the first load in
     * init.
     */
    private class FeedbackTimestampComparator : Comparator<AKSessionBean> {
        override fun compare(o1: AKSessionBean, o2: AKSessionBean): Int {
            return compareValues(o2.feedbackSession.timestamp,o1.feedbackSession.timestamp)

        }
    }

}
