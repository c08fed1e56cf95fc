/*
 * Shows the members of one group, either the whole membership or only its special-attention users,
 * in a list where owners and managers come first. onCreate resolves the group from the intent,
 * then sortData fills listData, moves owners and managers to the front, copies the result into
 * allListData and then calls init to build the views and adapter. The search box filters listData
 * in place, starting again from allListData each time. Group events re-run sortData, and showMore
 * opens a dialog of per-member operations.
 */
package ak.im.ui.activity

import app.ui.adapter.MemberListAdapter

import event.NameEvent
import ak.im.event.ValueBox
import ak.im.module.AKeyMenuOperation
import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.ContactComparator
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

class NewGroupMemberListActivity : SwipeBackActivity() {
    /**
     * Resolved in onCreate; the activity finishes before any other use if no group matches, so
     * later code dereferences it with !!.
     */
    var mGroup: Group? = null
    var memberAdapter: MemberListAdapter? = null

    //判断是否是全体列表还是仅仅显示特别关注好友列表
    var isMember = true
    /**
     * The list the adapter shows; it is refilled and filtered in place, so the adapter always sees
     * the same object.
     */
    var listData = ArrayList<GroupUser>()
    /**
     * Unfiltered copy of listData taken after sorting; each search starts again from it.
     */
    var allListData = ArrayList<GroupUser>()


    companion object {
        // Request code passed to startActivityForResult when opening the member picker.
        const val ADD_MEMBER_REQ = 20
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature is requested before super.onCreate and setContentView, because
        // Android rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_member_list)
        EventBusUtils.register(this)
        doNotRefreshTitle = true

        //根据simple name获取group
        val groupName = intent.getStringExtra("aim_group")
        // The "aim_group" extra is a group name that is first mapped to a simple name, and the
        // group is then looked up by that simple name.
        mGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupName))
        if (mGroup == null) {
            Log.w("NewGroupMemberListActivity", "group is null")
            finish()
            return
        }
        // Defaults to false, so without this extra the special-attention list is shown.
        isMember = intent.getBooleanExtra("display_whole_group_member", false)

        // sortData calls init, so the views are set up only after the data is loaded.
        sortData()
    }

    private fun init() {
        // The add button depends on whether the current user, identified by jid, is an owner or
        // manager of the group.
        val isOwnerOrHigher = mGroup!!.isOwnerOrManager(UserManager.getInstance().userMe.jid)
        findViewById<ImageView>(ViewIds.back).setOnClickListener { this.onBackClicked(it) }

        //根据条件设置title内容
        findViewById<CustomTextView>(ViewIds.title_txt).text =
                ResourceUtils.getString(context, if (isMember) StringIds.group_member else StringIds.specail_attention)

        //根据条件是否显示搜索框
        findViewById<RelativeLayout>(ViewIds.ll_search).visibility = if (isMember) View.VISIBLE else View.GONE

        //全体成员列表并且是特殊成员(群主，管理员可以添加)可以添加成员
        findViewById<LinearLayout>(ViewIds.add_member).visibility = if (isMember && isOwnerOrHigher) View.VISIBLE else View.GONE

        //底部layout只在特别关注列表显示
        findViewById<LinearLayout>(ViewIds.bottom_layout).visibility = if (isMember) View.GONE else View.VISIBLE


        // The adapter holds listData itself, so searchMembers only has to mutate the list and
        // notify.
        memberAdapter = MemberListAdapter(this, listData, mGroup!!, isMember)


        findViewById<RecyclerView>(ViewIds.recycle_view).apply {
            adapter = memberAdapter
            layoutManager = LinearLayoutManager(this@NewGroupMemberListActivity)
        }

        findViewById<RelativeLayout>(ViewIds.ll_search).setOnClickListener { this.showSearchInput(it) }

        findViewById<ClearEditText>(ViewIds.search_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The search runs again on every edit; an empty text restores the full list.
            override fun afterTextChanged(s: Editable?) {
                val txt = findViewById<ClearEditText>(ViewIds.search_text).text.toString()
                searchMembers(txt)
            }

        })
        findViewById<LinearLayout>(ViewIds.add_member).setOnClickListener { this.onAddMemberClicked(it) }

        findViewById<CustomTextView>(ViewIds.to_message).setOnClickListener { this.onToMessageClicked(it) }
    }

    private fun addMember() {
        // In off-server mode a dialog is shown instead and no picker opens.
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }

        if (mGroup == null || !mGroup!!.isOwnerOrManager(UserManager.getInstance().userMe.jid)) {
            return
        }
        // The activity's own intent is retargeted to UserListActivity and gets extras for adding
        // members to this group in multi-select mode.
        intent.setClass(context, UserListActivity::class.java)
        intent.putExtra("purpose", "add_group_member")
        intent.putExtra("aim_group", mGroup!!.simpleName)
        intent.putExtra("radioMode", false)
        startActivityForResult(intent, ADD_MEMBER_REQ)
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun showSearchInput(v: View) {
        val et_search = findViewById<ClearEditText>(ViewIds.search_text)
        // Focus is taken from touch before the soft keyboard is requested for the field.
        et_search.requestFocusFromTouch()
        et_search.performClick()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_search, 0)
    }

    private fun onAddMemberClicked(v: View) {
        addMember()
    }

    private fun onToMessageClicked(v: View) {
        AkeyChatUtils.watchSpecialAttentionMsg(this, mGroup!!.name)
    }


    private fun loadAttentionMembers() {
        // The attention list holds user names; a null list leaves listData unchanged.
        val list = mGroup!!.getmAttentionList()
        if (list != null) {
            listData.clear()
            for (i in 0 until list.size) {
                val userName = list.getString(i)
                val groupUser: GroupUser? = mGroup!!.getMemberByName(userName)
                // Names with no matching group member are skipped, e.g. attention [a, b, c] with b
                // not a member gives [a, c].
                if (groupUser != null) {
                    listData.add(groupUser)
                }
            }
        }
    }


    private fun searchMembers(name: String) {
        runOnUiThread {
            //重置listData
            listData.clear()
            // The list is reset from the sorted snapshot, so filters do not build on each other.
            listData.addAll(allListData)
            //遍历listData，移除不符合query的成员
            if (!TextUtils.isEmpty(name)) {
                val iterator = listData.iterator()
                var user: Any?
                while (iterator.hasNext()) {
                    user = iterator.next()

                    if (user is GroupUser) {
                        // Case-insensitive substring match on the display name, e.g. query "Li"
                        // keeps "Alice" because "alice" contains "li".
                        if (!user.getDisplayName().lowercase(Locale.getDefault())
                                        .contains(name.lowercase(Locale.getDefault()))) {
                            iterator.remove()
                        }
                    }

                }
            }

            // The list was changed in place, so the adapter only needs a full refresh.
            runOnUiThread { memberAdapter?.notifyDataSetChanged() }

        }
    }

    private fun onOperationClicked(operation: AKeyMenuOperation, dialog: Dialog, v: View) {
        operation.doOperation()
        dialog.dismiss()
    }

    /**
     * The cancel button and the outside area both only dismiss the dialog without running an
     * operation.
     */
    private fun onCancelClicked(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    private fun onOutClicked(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    fun initData() {
        // Whole-group mode takes every value of the group's memberMap; otherwise only attention
        // users are loaded.
        if (isMember) {
            listData.clear()
            listData.addAll(mGroup!!.memberMap.values)
        } else {
            loadAttentionMembers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ValueBox) {
        // Events without text cannot be matched to a group and are dropped.
        if (null == event.text) {
            Log.w("NewGroupMemberListActivity", "simple is null,ignore this event")
            return
        }
        // Only events naming this group's simple name rebuild the list.
        if (mGroup != null && mGroup!!.simpleName == event.text) {
            sortData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NameEvent) {
        // NameEvent is matched on the full group name, not on the simple name.
        if (mGroup != null && mGroup!!.name == event.name) {
            sortData()
        }
    }

    /**
     *
     * @param member 群成员
     * @description 弹出成员操作对话框
     */
    fun showMore(member: GroupUser) {
        val dialog = Dialog(this)
        var holder: View = layoutInflater.inflate(LayoutRes2.new_user_info_dialog, null)

        val itemlayout = holder.findViewById<LinearLayout>(ViewIds.root_view)
        var defult: View
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(44))
        // Each operation returned for this member becomes one 44dp row, centered, with 16sp black
        // text.
        val options = AkeyChatUtils.getGroupMemberHandleItem(member, mGroup!!, iBaseActivity, isMember)
        for (operation in options) {
            defult = TextView(this)
            defult.setText(operation.getmName())
            defult.layoutParams = layoutParams
            defult.gravity = Gravity.CENTER

            defult.setTextColor(ContextCompat.getColor(this, ColorRes2.bonchat_text_black))
            defult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // The row runs its operation and then closes the dialog.
            defult.setOnClickListener { this.onOperationClicked(operation, dialog, it) }

            itemlayout.addView(defult)
        }
        defult = holder.findViewById(ViewIds.cancel_btn)
        defult.setOnClickListener { this.onCancelClicked(dialog, it) }

        defult = holder.findViewById(ViewIds.outBtn)
        defult.setOnClickListener { this.onOutClicked(dialog, it) }

        dialog.setContentView(holder)
        dialog.show()
        val window = dialog.window
        // Background and layout are set after show(), and the window fills the screen with a
        // transparent background.
        window!!.setBackgroundDrawableResource(ColorRes2.transparent_absolute)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    /**
     * 群内排序
     * 第一位是群主(在数据列表的最前面)
     * 其后是管理员
     */
    fun sort() {
        val contactComparator = ContactComparator(true)

        listData.toSortedSet(contactComparator)
        var tmpAdminList: ArrayList<GroupUser>? = null
        // Only the whole-member list is reordered; the attention list keeps its load order.
        if (mGroup != null && isMember) {
            for (user in listData) {
                // The owner check comes first, so an owner is never also tagged as a manager. The
                // owner is inserted at index 0 and managers are appended in list order, e.g. [m1,
                // x, owner, m2] gives [owner, m1, m2].
                if (mGroup!!.isOwner(user.name)) {
                    if (tmpAdminList == null) {
                        tmpAdminList = ArrayList()
                    }
                    user.groupRole = "group_owner"
                    tmpAdminList.add(0, user)
                } else if (mGroup!!.isOwnerOrManager(user.name)) {
                    if (tmpAdminList == null) {
                        tmpAdminList = ArrayList()
                    }
                    user.groupRole = "group_manager"
                    tmpAdminList.add(user)
                }
            }
        }

        if (tmpAdminList != null) {
            // The collected users are removed and then reinserted at the head, e.g. [owner, m1,
            // m2, x].
            listData!!.removeAll(tmpAdminList)
            listData!!.addAll(0, tmpAdminList)
        }

    }

    fun sortData() {
        runOnUiThread {
            initData()

            try {
                // A failed sort is ignored, and the list is then shown in load order.
                sort()
            } catch (e: Throwable) {
                //排序失败时忽略
            }
            // The snapshot is taken after sorting, so a search result keeps the owner-first order.
            allListData.clear()
            allListData.addAll(listData)
            runOnUiThread {
                // The progress dialog is dismissed before init rebuilds the adapter and listeners
                // on every refresh.
                iBaseActivity.dismissPGDialog()
                init()
            }
        }
    }
}
