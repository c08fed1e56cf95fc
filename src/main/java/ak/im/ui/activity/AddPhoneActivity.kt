/*
 * Shows users handed over through UserManager's selected users and lets the user send a friend
 * request to any of them. Tapping a row stores the user in selectedUser and calls
 * AkeyChatUtils.addFriend. When an activity returns RESULT_OK with request code 50 or 51,
 * onActivityResult reads that same field to finish the request. Events on EventBus add or remove
 * adapter rows as friendships change, and refresh switches between the list and the empty layout.
 * The companion's filledUsers turns name strings into User objects.
 */
package ak.im.ui.activity

import ak.im.module.Notice
import ak.im.module.User
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.NoticeManager
import ak.im.sdk.manager.UserManager
import im.ui.view.ContactListAdapter
import ak.im.utils.AkeyChatUtils
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.StringUtils2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import ak.im.event.IndexFlag
import ak.im.event.UserCount
import ak.im.event.UserRef

import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

import app.util.gone
import app.util.visible

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddPhoneActivity : SwipeBackActivity() {
    private var titleBackView: TextView? = null
    private var shareButton: ImageView? = null
    private var alphabeticView: TextView? = null
    private var noContactsLayout: LinearLayout? = null
    private var contactsList: ListView? = null
    private var adapter: ContactListAdapter? = null
    private var selectedUser: User? = null
    private var selectedNotice: Notice? = null
    private var searchLayout: View? = null
    var mUnAddCount: Int = 0
    /**
     * Starts empty. init replaces it with UserManager's selected users, and refresh passes it to
     * the adapter.
     */
    private var userList: List<User> = ArrayList()

    private val itemClickListener = View.OnClickListener { v ->
        val user = v.tag as User
        // Kept so onActivityResult knows which user the returned request code refers to.
        selectedUser = user
        AkeyChatUtils.addFriend(user, this@AddPhoneActivity)
    }

    /**
     * Does nothing unless resultCode is RESULT_OK. An empty or missing "ver_tips_key" is passed to
     * addUser as null in both branches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var verKey: String? = null
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Code 50 is a first request. A notice row is written first, and addUser is called
                // with true only if that insert did not return -1.
                50 -> {
                    verKey = data?.getStringExtra("ver_tips_key")
                    val aimUser = data?.getStringExtra("aim_user")
                    Log.i("AddPhoneActivity", "modify user key,jid:$aimUser")
                    val user = selectedUser
                    adapter?.notifyDataSetChanged()
                    refresh()
                    val result = NoticeManager.getInstance().newAddFriendRequestNotice(user)
                    if (result != -1L) {
                        AkeyChatUtils.addUser(user, if (verKey == null || verKey.isEmpty()) null else verKey, true)
                    } else {
                        Log.d("AddPhoneActivity", "The database did not write data")
                    }
                }
                // Code 51 is a repeated request. addUser runs with false and no new notice row is
                // written.
                51 -> {
                    verKey = data?.getStringExtra("ver_tips_key")
                    val aimUser = data?.getStringExtra("aim_user")
                    Log.i("AddPhoneActivity", "again-modify user key,jid:$aimUser")
                    val user = selectedUser
                    AkeyChatUtils.addUser(user, if (verKey == null || verKey.isEmpty()) null else verKey, false)
                    // selectedUser must already be set by a row click, or this throws.
                    val userNotice = NoticeManager.getInstance().getNoticeByWith(user!!.jid)
                    // Only when exactly one notice exists for the jid: its time is refreshed, and
                    // a "hide" notice is switched to "display". With zero or several notices,
                    // nothing is updated.
                    if (userNotice != null && userNotice.size == 1) {
                        selectedNotice = userNotice[0]
                        NoticeManager.getInstance().updateTimeById(selectedNotice!!.id, DateUtils.getCurDateStr())
                        if (selectedNotice!!.dispStatus == "hide") {
                            NoticeManager.getInstance().updateDispStatusById(selectedNotice!!.id, "display")
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_add_phone)
        // Matches the unregister in onDestroy, so the @Subscribe handlers work only while the
        // activity exists.
        EventBusUtils.register(this)
        init()
    }

    @SuppressLint("CheckResult")
    private fun init() {
        titleBackView = findViewById<View>(ViewIds.tv_title_back) as TextView
        titleBackView?.setOnClickListener { v -> onTitleBackClick(v) }
        // On a security change, the share button's background selector is swapped.
        getIBaseActivity().registerSecurityChangedListener( {onSecurityChanged()})
        shareButton = findViewById<View>(ViewIds.iv_title_share) as ImageView
        shareButton?.gone()
        noContactsLayout = findViewById<View>(ViewIds.no_contacts_layout) as LinearLayout
        searchLayout = findViewById(ViewIds.ll_search)
        val searchHint = LocalizedStringUtil.getString(context, StringIds.search_hint)
        searchLayout?.setOnClickListener { v ->
            onSearchClick(searchHint, v)
        }

        alphabeticView = findViewById<View>(ViewIds.alphabetic_txt) as TextView
        contactsList = findViewById<View>(ViewIds.contacts_list) as ListView
        // The adapter is built over the still-empty list. The real list is given to it later by
        // refresh.
        adapter = ContactListAdapter(context, userList, itemClickListener)
        contactsList!!.adapter = adapter
        // Selected users are read only here, at creation. If they are null, refresh is not called
        // and the list stays empty.
        if (UserManager.getInstance().selectedUsers != null) {
            EventBus.getDefault().post(IndexFlag(0, false))
            AppConfigManager.getInstance().setSignUp(false)
            userList = UserManager.getInstance().selectedUsers
            refresh()
        }
    }

    private fun onSearchClick(searchHint: String?, v: View) {
        AkeyChatUtils.startSearchActivity(this@AddPhoneActivity, "user_search", true, searchHint)
    }

    private fun onTitleBackClick(v: View) {
        finish()
    }

    private fun onSecurityChanged() {
        updateTitleBackground()
    }


    /**
     * The selector is chosen from AKeyManager.isSecurity() at the moment of the call.
     */
    private fun updateTitleBackground() {
        if (AKeyManager.isSecurity()) {
            shareButton?.setBackgroundResource(DrawableRes2.sec_title_selector)
        } else {
            shareButton?.setBackgroundResource(DrawableRes2.unsec_title_selector)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(user: UserCount) {
        val newUser = user.user
        if (UserManager.getInstance().isMyFriend(newUser.jid)) {
            adapter?.addOneFriend(newUser)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userRef: UserRef) {
        val user = userRef.user
        adapter?.deleteOneFriend(user)
    }


    /**
     * Selected users are cleared on every pause. init does not read them again, so the rows
     * already loaded stay in place.
     */
    override fun onPause() {
        super.onPause()
        UserManager.getInstance().clearSelectedUsers()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A non-empty list shows the list view and pushes the list to the adapter. An empty list shows
     * the no-contacts layout and leaves the adapter as it is.
     */
    fun refresh() {
        if (userList.size > 0) {
            noContactsLayout.gone()
            contactsList.visible()
            adapter?.setUserList(userList)
            adapter?.notifyDataSetChanged()
        } else {
            noContactsLayout.visible()
            contactsList.gone()
        }
    }

    companion object {

        /* 生成数据 */
        fun filledUsers(userNames: List<String>): List<User> {
            // Makes one User per input name, in the same order; an empty input gives an empty
            // list.
            val list = ArrayList<User>()
            for (userName in userNames) {
                val user = User()
                StringUtils2.getCellphoneByName(userName).let {  userPhone->
                    var name: String? = UserManager.getInstance().phoneContacters[userPhone]
                    // With no entry or an empty name, the phone number itself is used. For
                    // example, a number missing from the map ends up as phoneNumber, phoneName and
                    // nickName alike.
                    if (name == null || name.isEmpty()) {
                        name = userPhone
                    }
                    user.phoneNumber = userPhone
                    user.phoneName = name
                    user.nickName = name
                }

                list.add(user)
            }
            return list
        }
    }

}
