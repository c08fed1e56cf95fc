/*
 * Shows the blocked users in a list and lets the user unblock one or block more, inside a host
 * that must be a PrivacySettingActivity. refreshData takes a copy of the block data from
 * UserManager and turns each stored name into a User, from local data or, for names not found, a
 * stranger query. The list is then handed to a new adapter. moreFun opens a dialog for one row,
 * unblocks that user on the server and, when version numbers line up, removes the row and saves
 * the updated block data. The add button starts UserListActivity through resultLauncher, which is
 * assigned later in the same setup method, so it exists before any click can reach it.
 */
package app.fragment

import app.ui.adapter.MemberListAdapter

import ak.im.module.BlockData
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.UserListActivity
import ak.im.ui.activity.settings.PrivacySettingActivity
import ak.im.uitls.AKTools
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.event.ToastEvent
import ak.view.AKeyDialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds

import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat

import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import observer.ResultObserver

import org.jetbrains.anko.dip

class BlockMemberListFragment : LazyBaseFragment() {

    /**
     * Assigned in onCreateViewAfterViewStubInflated; until then it is null and setupAdapter
     * attaches nothing.
     */
    var recyclerView:RecyclerView?=null
    /**
     * The fragment's own copy of the block data, filled by refreshData; moreFun changes its
     * versions and names and then saves a copy back to UserManager.
     */
    var blockData:BlockData?=null

    companion object{

    }

    /**
     * Replaced on every setupAdapter call; moreFun removes rows from its userList by position.
     */
    private var adapter: MemberListAdapter?=null

    /**
     * Each call builds a new adapter and a new LinearLayoutManager, so calling it again replaces
     * the whole list rather than merging into it.
     */
    private fun setupAdapter(list:ArrayList<User>){
        adapter = MemberListAdapter(this,list)
        recyclerView?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(it.context)

        }
    }

    // Shows the message through a toast event on the event bus
    private fun sendToastEvent(message: String) {
        EventBusUtils.sendEvent(ToastEvent.newToastEvent(message))
    }

    /**
     * Assigned in onCreateViewAfterViewStubInflated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * Layout handed to LazyBaseFragment for this fragment's view stub.
     */
    override val viewStubLayoutResource: Int get() {
        return LayoutRes2.fragment_block_member_list
    }

    /**
     * i is the adapter position of u; it is used later to remove that exact row.
     */
    fun moreFun(u:User,i:Int){
        // Checked here before the dialog is built, and checked again in the click handler because
        // offline mode can change while the dialog is open.
        if (AppConfigManager.getInstance().isOffServerModel) {
            AkeyChatUtils.showServerOffDialog(context)
            return
        }
        val dialog = Dialog(context)
        val dialogView = layoutInflater.inflate(LayoutRes2.new_user_info_dialog, null)
        val root_view = dialogView.findViewById<LinearLayout>(ViewIds.root_view)
        val textView = TextView(context)
        textView.text = LocalizedStringUtil.getString(context, StringIds.lng_account_cancel_block_action)
        // The 44 dp row height is turned into pixels for this screen's density through the Anko
        // dip helper.
        val height = context.dip(44)
        textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ContextCompat.getColor(context, ColorRes2.bonchat_text_black))
        textView.setTextSize(Dimension.SP, 16f)
        textView.setOnClickListener {
            if (AppConfigManager.getInstance().isOffServerModel) {
                AkeyChatUtils.showServerOffDialog(context)
                return@setOnClickListener
            }
            // The cast throws ClassCastException if the host is any other activity.
            val baseCompatActivity = (activity as PrivacySettingActivity).iBaseActivity
            // The progress dialog has a blank message and is dismissed in both the success and the
            // error callback.
            baseCompatActivity.showPGDialog(" ")
            UserManager.getInstance().cancelBlockUser(u.name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe(Consumer<Akeychat.ChangeBlockUserResponse> { response ->
                        baseCompatActivity.dismissPGDialog()
                        dialog.dismiss()
                        // A returnCode of 0 means the server accepted the unblock; any other code
                        // shows the server's description text.
                        if (response.result.returnCode == 0) {
                            val versioncode = response.userVersionCode
                            Log.i(TAG, "userVersionCode:" + versioncode + ",local:" + blockData?.smallVersion)
                            blockData?.let {
                                // Changes are applied locally only when the server's user version
                                // is exactly one ahead. For example, local 7 and server 8 removes
                                // the row and stores 8. Local 7 and server 10 changes nothing, and
                                // the list stays as it is.
                                if (it.smallVersion == versioncode - 1) {
                                    Log.i(TAG, "$i,${u.nickName}")
                                    // Relies on i still being this user's position when the
                                    // response arrives.
                                    adapter?.userList?.removeAt(i)
                                    adapter?.notifyItemRemoved(i)
                                    it.smallVersion = versioncode
                                    it.bigVersion = response.versioncode
                                    blockData?.data?.remove(u.name)
                                    // The manager receives a copy, so later edits to blockData in
                                    // this fragment do not reach the saved object.
                                    UserManager.getInstance().saveBlockData(blockData?.copy())
                                }
                            }
                        } else {
                            showToast(response.result.description)
                        }
                    }, Consumer<Throwable>{ e ->
                        e.printStackTrace()
                        // Any error from the request ends in a generic failure toast after the
                        // progress dialog is closed.
                        baseCompatActivity.dismissPGDialog()
                        showToast(LocalizedStringUtil.getString(context, StringIds.add_new_user_failure))
                    })
        }
        root_view.addView(textView)


        // The cancel button and the outer area both just close the dialog.
        dialogView.findViewById<View>(ViewIds.cancel_btn).setOnClickListener { dialog.dismiss() }
        dialogView.findViewById<View>(ViewIds.outBtn).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(dialogView)
        dialog.show()
        // The window settings are applied after show(): a transparent background and a size that
        // fills the screen.
        val window = dialog.window
        window!!.let{
            it.setBackgroundDrawableResource(ColorRes2.transparent_absolute)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        // The back button asks the host activity to close this fragment.
        view?.findViewById<ImageView>(ViewIds.back)?.apply {
            setOnClickListener {
                (activity as PrivacySettingActivity).closeFragment(this@BlockMemberListFragment)
            }
        }
        view?.findViewById<View>(ViewIds.btn_add)?.apply {

            // Opens the user picker in block_users mode; the picked names come back through
            // resultLauncher.
            setOnClickListener {
                if (AppConfigManager.getInstance().isOffServerModel) {
                    AkeyChatUtils.showServerOffDialog(this@BlockMemberListFragment.context)
                    return@setOnClickListener
                }
                val i = Intent()
                i.setClass(this@BlockMemberListFragment.context, UserListActivity::class.java)
                i.putExtra("purpose", "block_users")
                i.putExtra("select_a_group_from_more", true)

                resultLauncher.launch(i)



            }
        }
        recyclerView = view?.findViewById(ViewIds.recycle_view)
        // Only RESULT_OK with a non-empty choose_data string array leads to the confirmation
        // dialog; a null or empty result is only logged.
        this.resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val chooseValue = result.data?.getStringArrayExtra("choose_data")
                if (chooseValue == null||chooseValue.isEmpty()) {
                    Log.i(TAG, "choose_data is null")
                } else {
                    if (AppConfigManager.getInstance().isOffServerModel) {
                        AkeyChatUtils.showServerOffDialog(context)
                        return@registerForActivityResult
                    }
                    val baseCompatActivity = (activity as PrivacySettingActivity).iBaseActivity
                    //弹出对话框
                    val dialog = AKeyDialog(context)
                    dialog.setTitle(LocalizedStringUtil.getString(context, StringIds.lng_account_block_ask_title))
                    dialog.setMessage(LocalizedStringUtil.getString(context, StringIds.lng_account_block_ask_subtitle))
                    // The journal checkbox state is read later as dialog.checked, after the block
                    // request succeeds.
                    dialog.setJournal(LocalizedStringUtil.getString(context, StringIds.lng_account_block_checkbox_title))
                    dialog.setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel)) { view ->
                        baseCompatActivity.dismissPGDialog()
                        dialog.dismiss()
                    }
                    dialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.lng_account_block_profile)) { view ->
                        dialog.dismiss()
                        (activity as PrivacySettingActivity).iBaseActivity.showPGDialog(" ")
                        Log.i(TAG,"choose_data is "+ JSON.toJSONString(chooseValue))
                        // The picked array is copied into an ArrayList, because blockUser takes a
                        // list and the loop below walks the same names.
                        val blockList = ArrayList<String>()
                        blockList.addAll(chooseValue)
                        UserManager.getInstance().blockUser(blockList)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .`as`(bindAutoDispose())
                                .subscribe(Consumer<Akeychat.ChangeBlockUserResponse> { response ->
                                    (activity as PrivacySettingActivity).iBaseActivity.dismissPGDialog()
                                    if (response.result.returnCode == 0) {
                                        Log.i(TAG,JSON.toJSONString(blockData))
                                        // When the checkbox is ticked, each newly blocked name
                                        // gets two AKTools calls with true; their responses are
                                        // ignored, since onNext is empty.
                                        if (dialog.checked) {
                                            blockList.forEach {
                                                AKTools.setIosScreen(it,true,bindAutoDispose(),object : ResultObserver<Akeychat.UserPublicSetResponse>(){
                                                    override fun onNext(t: Akeychat.UserPublicSetResponse) {

                                                    }

                                                })
                                                AKTools.setIosFileScreen(it,true,bindAutoDispose(),object : ResultObserver<Akeychat.UserPublicSetResponse>(){
                                                    override fun onNext(t: Akeychat.UserPublicSetResponse) {

                                                    }

                                                })
                                            }
                                        }
                                    } else {
                                        // On a server rejection the whole response is logged, and
                                        // the description is shown through the toast event bus
                                        // rather than showToast.
                                        Log.e(TAG, response.toString())
                                        sendToastEvent(response.result.description)
                                    }
                                }, Consumer<Throwable> { e ->
                                    (activity as PrivacySettingActivity).iBaseActivity.dismissPGDialog()
                                    AkeyChatUtils.logException(e)
                                    sendToastEvent(LocalizedStringUtil.getString(context, StringIds.add_new_user_failure))
                                })
                    }
                    dialog.show()


                }
            }
        }
        // Loads the list once the view and recyclerView exist.
        refreshData()
    }

    /**
     * For example, data [a, b, c] where only a and c are found locally queries b alone. The
     * adapter then gets [a, c, b]. If the query fails it gets [a, c], so found users always come
     * first in stored order.
     */
    fun refreshData(){
        // Works on a copy, so the manager's block data changes only when moreFun saves it back.
        blockData = UserManager.getInstance().blockData.copy()
        var missedUser:ArrayList<String> = ArrayList()
        var presentUser:ArrayList<User> = ArrayList()
        blockData?.let {
            // Null or empty data leaves both lists empty, and the adapter is built with no rows.
            if (!it.data.isNullOrEmpty()){
                it.data.forEach { name ->
                    UserManager.getInstance().getLocalUserMe(name)?.let { user->
                        presentUser.add(user)
                    }?: run {
                        missedUser.add(name)
                    }
                }
            }
        }
        // The adapter is built exactly once on each path: after the stranger query succeeds or
        // fails, or at once when every name was found locally.
        if (!missedUser.isEmpty()) {
            UserManager.getInstance().queryStrangerUser(missedUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(
                    Consumer<List<User>> { users ->
                        presentUser.addAll(users)
                        setupAdapter(presentUser)
                    },Consumer<Throwable> { t ->
                        Log.e(TAG, "queryStrangerUser failed:" + t.message)
                        setupAdapter(presentUser)
                    }
                )
        }else{
            setupAdapter(presentUser)
        }
    }

    /**
     * Does nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
