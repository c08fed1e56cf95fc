/*
 * Shows, for one group chat message, which members have and have not read it (or burned or
 * destroyed it), in two grids capped at eight members each, with "more" links that open the full
 * list. init loads the message from MessageManager's temporary store using an intent key, resolves
 * the group, and renders the lists, which start empty. Each onResume then queries the server on an
 * IO thread, splits the returned JSON into undo and do member lists plus per-member timestamps,
 * and re-renders on the main thread. The full lists are published on GroupManager and the
 * timestamps on MessageManager, which are cleared in onDestroy.
 */
package ak.im.ui.activity

import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import im.ui.view.CustomTextView
import im.ui.view.GroupElementAdapter
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import app.res.AppConstants
import app.res.ViewIds
import app.res.LayoutRes2
import app.res.StringIds
import ak.im.event.ChatMessageFlags
import app.util.gone
import app.util.visible
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.GridView
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 群已读未读详情
 */
class GroupReceiptDetailsActivity : SwipeBackActivity()
{
    /**
     * Stores the new intent in both the private field and the activity, so later getIntent() calls
     * in the receiver and the click handlers see it. init is not re-run, so message and group
     * still come from the first intent.
     */
    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        this.intent = intent
        setIntent(intent)
    }

    /**
     * Set in init: "on_destroy" when the message status is on_destroy, otherwise the message's
     * destroy value. It selects labels, the purpose extras and whether events trigger a refresh.
     */
    private var destroyType: String? = null

    private var unreadMoreView: TextView? = null
    private var readMoreView: TextView? = null
    private var intent: Intent? = null
    /**
     * Members still pending (unread, undestroyed). It starts empty so the !! in updateReadCounts
     * holds on the first render, before any server result arrives.
     */
    private var undoList: ArrayList<Any>? = ArrayList()
    /**
     * Members who have read or destroyed the message. It is filled by queryReadStatus in the same
     * way as undoList.
     */
    private var doList: ArrayList<Any>? = ArrayList()
    private var unreadCountView: TextView? = null
    private var readCountView: TextView? = null
    private var unreadGrid: GridView? = null
    private var readGrid: GridView? = null
    private var message: ChatMessage? = null
    private var group: Group? = null
    /**
     * Maps username to a positive server timestamp. It is not cleared between queries, so entries
     * accumulate across refreshes.
     */
    private var timestamps = hashMapOf<String, Long>()
    private var hasUndoMembers = false
    private var hasDoMembers = false

    /**
     * On a group-info refresh broadcast, re-resolves the group from the intent's aim_group and
     * finishes with a toast if the group is gone. Otherwise it only logs and does not re-query.
     */
    private val receiver = object : BroadcastReceiver()
    {

        override fun onReceive(context: Context, intent: Intent)
        {
            val action = intent.action
            Log.i(TAG, "receive action:$action")
            if (AppConstants.refreshGroupInfoAction == action)
            {
                group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(this@GroupReceiptDetailsActivity.getIntent().getStringExtra("aim_group")))
                if (group == null)
                {
                    Log.w(TAG, "group is null,return.")
                    iBaseActivity.showToast(ResourceUtils.getString(context, StringIds.group_expired))
                    finish()
                    return
                } else
                {
                    Log.i(TAG, "refresh read list after receive action:$action")
                }
            }

        }
    }

    private fun init()
    {
        intent = getIntent()
        unreadCountView = findViewById(ViewIds.unread_msg_count_tv)
        unreadMoreView = findViewById(ViewIds.unread_more_tv)
        readMoreView = findViewById(ViewIds.read_more_tv)
        readCountView = findViewById(ViewIds.read_msg_count_tv)

        findViewById<CustomTextView>(ViewIds.tv_title_back).apply {
            text = ResourceUtils.getString(context, StringIds.group_msg_detail)
            setOnClickListener {
                finish()
            }
        }

        unreadGrid = findViewById(ViewIds.unread_msg_grid)
        readGrid = findViewById(ViewIds.read_msg_grid)
        // A transparent selector, so grid cells show no press highlight.
        unreadGrid?.setSelector(ColorDrawable(0))
        readGrid?.setSelector(ColorDrawable(0))
        if (intent != null)
        {
            // The message is looked up in MessageManager's temporary store, not loaded from the
            // intent itself.
            val messageId = getIntent().getStringExtra("message.im.key")
            message =
                    MessageManager.getTmpMsg(messageId)
        } else
        {
            Log.w(TAG, "intent is null")
        }
        message?.let {
            // Example: status "on_destroy" gives "on_destroy" whatever the destroy value is. Any
            // other status takes destroy as it is, such as "burn_after_read".
            destroyType = if ("on_destroy" != it.status) it.destroy else "on_destroy"
            if ("burn_after_read" == destroyType)
            {
                // Shows zero counts until the server result is rendered.
                unreadCountView!!.text = ResourceUtils.getString(context, StringIds.unburn_preson_counts, 0)
                readCountView!!.text = ResourceUtils.getString(context, StringIds.burn_preson_counts, 0)
            }
        }
        // Does nothing while the list is empty. Otherwise it opens UserListActivity with a purpose
        // chosen by destroyType.
        unreadMoreView?.setOnClickListener {
            if (!hasUndoMembers)
                return@setOnClickListener
            val memberListIntent = Intent(this, UserListActivity::class.java)
            if ("burn_after_read" == destroyType)
            {
                memberListIntent.putExtra("purpose", "display_unburn_member")
            } else
            {
                memberListIntent.putExtra("purpose", "display_read_member")
            }
            memberListIntent.putExtra("aim_group", group!!.simpleName)
            startActivity(memberListIntent)
        }

        // Like the unread handler, but it also passes the message id as msg_key.
        readMoreView!!.setOnClickListener {
            if (!hasDoMembers)
                return@setOnClickListener
            val memberListIntent = Intent(this, UserListActivity::class.java)
            if ("burn_after_read" == destroyType)
            {
                memberListIntent.putExtra("purpose", "display_burn_member")
            } else
            {
                memberListIntent.putExtra("purpose", "display_unread_member")
            }
            memberListIntent.putExtra("msg_key", message!!.uniqueId)
            memberListIntent.putExtra("aim_group", group!!.simpleName)
            startActivity(memberListIntent)
        }
        // The group is resolved after the listeners are attached and before the first render. If
        // it cannot be found, the activity finishes without rendering.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")))
        if (group == null)
        {
            Log.w(TAG, "group is null finish activity.")
            finish()
            return
        }
        // This first render uses the initially empty lists, so the sections start hidden. Real
        // data comes from the query in onResume.
        updateReadCounts()
    }


    private fun queryReadStatus()
    {
        // The map runs on the IO thread and passes its input through unchanged. The lists and
        // timestamps are filled as side effects.
        Observable.just("query").map {
            if (message?.uniqueId == null || group?.simpleName == null)
            {
                Log.w(TAG, "some var is null give up do refresh")
                return@map it
            }
            var mJsonArray: JSONArray? = null
            //刷新
            val state = if ("on_destroy" == message!!.status) "remotedestroyed" else if ("burn_after_read" == message!!.destroy) "destroyed" else "read"
            mJsonArray =
                    MessageManager.getInstance().queryMsgStatusFromServer(group!!.simpleName, message!!.uniqueId, state)
            // A null result leaves both lists as they were. A non-null one clears them first, so
            // each query replaces the previous split.
            if (mJsonArray != null)
            {
                doList?.clear()
                undoList?.clear()
                try
                {
                    for (i in 0..(mJsonArray.size - 1))
                    {
                        val obj = mJsonArray.get(i) as JSONObject
                        val name = obj.getString("username")
                        val status = obj.getString("status")
                        if (obj.containsKey("timestamp"))
                        {
                            val timestamp = obj.getLongValue("timestamp")
                            // Timestamps of zero or less are not recorded.
                            if (timestamp > 0)
                                timestamps.put(name, timestamp)
                        }
                        // Entries whose status matches neither group of values are skipped.
                        if (status == "unread" || status == "undestroyed" || status == "unremotedetroyed")
                        {
                            //未读
                            if (undoList == null)
                            {
                                undoList = ArrayList()
                            }
                            // Names that are not found as group members, or that have no user, are
                            // logged and skipped. The count can therefore be lower than the array
                            // size.
                            val user = group!!.getMemberByName(name)
                            if (user != null && user.user != null)
                            {
                                undoList?.add(user)
                            } else
                            {
                                Log.w(TAG, "group user is null,name:$name")
                            }

                        } else if (status == "read" || status == "destroyed" || status == "remotedestroyed")
                        {
                            //已读
                            if (doList == null)
                            {
                                doList = ArrayList()
                            }
                            val user = group!!.getMemberByName(name)
                            if (user != null && user.user != null)
                            {
                                doList?.add(user)
                            } else
                            {
                                Log.w(TAG, "group user is null,name:$name")
                            }
                        }

                    }
                } catch (e: Exception)
                {
                    // A bad entry stops the loop, and whatever was collected up to that point is
                    // still rendered.
                    e.printStackTrace()
                }
            }
            it
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({mResult ->
                    MessageManager.getInstance().putMsgTimestampData(message!!.uniqueId, timestamps)
                    // This runs on the main thread after the timestamps are stored under the
                    // message id. The empty error handler leaves the view unchanged when the query
                    // fails.
                    updateReadCounts()
                },{ mThrowable ->

                })
    }

    /**
     * Renders both sections from the current lists. It also publishes the full lists on
     * GroupManager's shared fields, replacing their earlier values.
     */
    private fun updateReadCounts()
    {
        hasUndoMembers = undoList!!.size > 0
        hasDoMembers = doList!!.size > 0
        GroupManager.getInstance().tmepList1 = undoList
        GroupManager.getInstance().tmepList2 = doList
        // Example: 11 pending members give subList(0, 8). The grid shows 8 while the count text
        // shows 11.
        val undoSubList = undoList!!.subList(0, Math.min(undoList!!.size, 8));
        val doSubList = doList!!.subList(0, Math.min(doList!!.size, 8))
        // The sublists are views backed by the live lists, which the next query clears. Copying
        // them gives the adapters lists of their own.
        val unreadUsers = ArrayList<Any>(undoSubList.size)
        val readUsers = ArrayList<Any>(doSubList.size)
        for (`object` in undoSubList)
        {
            unreadUsers.add(`object`)
        }
        for (`object` in doSubList)
        {
            readUsers.add(`object`)
        }

        unreadGrid!!.adapter = GroupElementAdapter(unreadUsers, group)
        readGrid!!.adapter = GroupElementAdapter(readUsers, group)
        // Closes any progress dialog, whether or not the later label code returns early.
        iBaseActivity.dismissPGDialog()
        val lableUno: String
        val lableDo: String
        val moreUno: String
        val moreDo: String
        // An unrecognized destroyType returns here after the grids are filled. The labels and
        // section visibility are left untouched.
        when (destroyType)
        {
            "never_burn" ->
            {
                lableUno = ResourceUtils.getString(context, StringIds.unread_preson_counts)
                lableDo = ResourceUtils.getString(context, StringIds.read_preson_counts)
                moreUno = ResourceUtils.getString(context, StringIds.unread_more)
                moreDo = ResourceUtils.getString(context, StringIds.read_more)
            }
            "burn_after_read" ->
            {
                lableUno = ResourceUtils.getString(context, StringIds.unburn_preson_counts)
                lableDo = ResourceUtils.getString(context, StringIds.burn_preson_counts)
                moreUno = ResourceUtils.getString(context, StringIds.unburn_more)
                moreDo = ResourceUtils.getString(context, StringIds.burn_more)
            }
            "on_destroy" ->
            {
                lableUno = ResourceUtils.getString(context, StringIds.undestroy_person_counts)
                lableDo = ResourceUtils.getString(context, StringIds.destroy_person_counts)
                moreUno = ResourceUtils.getString(context, StringIds.unread_more)
                moreDo = ResourceUtils.getString(context, StringIds.read_more)
            }
            else ->
            {
                Log.w(TAG, "other unknown,message type:$destroyType")
                return
            }
        }
        unreadMoreView?.text = moreUno
        readMoreView?.text = moreDo
        // An empty list hides its section but still formats a count of 0 into the label.
        if (undoList == null || undoList!!.size == 0)
        {
            findViewById<View>(ViewIds.undo_layout).gone()
            unreadCountView?.text = String.format(lableUno, 0)
        } else
        {
            findViewById<View>(ViewIds.undo_layout).visible()
            unreadCountView?.text = String.format(lableUno, undoList?.size)
        }
        if (doList == null || doList!!.size == 0)
        {
            findViewById<View>(ViewIds.do_layout).gone()
            readCountView?.text = String.format(lableDo, 0)
        } else
        {
            findViewById<View>(ViewIds.do_layout).visible()
            readCountView?.text = String.format(lableDo, doList?.size)
        }
    }

    /**
     * Event-driven refreshes only re-query for never_burn messages. onResume queries regardless of
     * destroyType.
     */
    private fun refreshView()
    {
        //聊天消息界面 不支持阅后即焚的刷新
        if ("never_burn" != destroyType)
        {
            return
        }
        queryReadStatus()
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        try
        {
            // The window feature must be requested before the content view is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(LayoutRes2.group_msg_details_layout)
            init()
        } catch (e: Exception)
        {
            // Setup failures are only printed, so the activity stays open in whatever state init
            // reached.
            e.printStackTrace()
        }

    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Drops the timestamps that queryReadStatus stored on MessageManager.
        MessageManager.getInstance().clearMsgTimestampData()
    }

    override fun onPause()
    {
        super.onPause()
    }

    override fun onResume()
    {
        super.onResume()
        // Re-queries every time the screen comes back into view, for example on return from the
        // member list.
        queryReadStatus()
    }

    override fun onStart()
    {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(AppConstants.refreshGroupInfoAction)
        // The receiver and the EventBus subscription are active only between onStart and onStop,
        // which undoes both.
        AkeyChatUtils.registerNewReceiver(this, receiver, filter)
        EventBusUtils.register(this)
    }

    override fun onStop()
    {
        unregisterReceiver(receiver)
        EventBusUtils.unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatMessageFlags)
    {
        val currentMessage = event.message
        // Refreshes when the event concerns this message or carries no message at all. Events for
        // other messages are ignored.
        if (currentMessage != null && message != null && currentMessage.uniqueId == message!!.uniqueId)
        {
            refreshView()
        } else if (currentMessage == null)
        {
            refreshView()
        }
    }

    companion object
    {
        private const val TAG = "GroupReceiptDetailsActivity"
    }
}
