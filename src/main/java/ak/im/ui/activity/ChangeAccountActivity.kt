/*
 * Lists saved accounts and lets the user remove them or log out. Only accounts with a non-zero
 * savePwdTag and a non-empty pwd are listed. currentAccount is the list instance handed to
 * AccountListAdapter, so removals made here appear once the adapter is notified. The manager text
 * and icon swap visibility to toggle the adapter's delete mode through setDelete.
 * onDeleteConfirmed removes an account from AppConfigManager and from the list, then runs
 * securityExit if that account belongs to the signed-in user.
 */
package ak.im.ui.activity

import ak.im.module.AccountInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import app.res.AppContextHolder
import app.res.ColorRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.ui.adapter.AccountListAdapter
import android.content.ContentResolver
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.ui.view.CustomTextView
import im.ui.view.RecyclerViewItemDecoration
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find

class ChangeAccountActivity : SlideBaseActivity() {
    var accountListAdapter:AccountListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getIBaseActivity().requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_change_account)
        init()
        // Runs in the background to remove the MediaStore entry whose DATA column equals the
        // backup file path; the count removed is only logged.
        doAsync {
            val resolver: ContentResolver = AppContextHolder.get().contentResolver
            var numImagesRemoved = resolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + "=?",
                    arrayOf(FileUtil.getNewAppVersionBkFilePath()))
            Log.i("devdelet1", "numImagesRemoved is $numImagesRemoved")
        }
        // Set after init, once the layout and list are in place.
        skipTitleRefresh=true
    }

    fun init() {
        // Index 0 must exist, or this throws before the screen is built. The first stored account
        // gets the signed-in user's thumbnail.
        AppConfigManager.getInstance().accountInfos[0].headUrl = UserManager.getInstance().getUserMe().headImgThumb
        currentAccount.clear()
        val accountInfo = ArrayList<AccountInfo>()
        val accountInfos = AppConfigManager.getInstance().accountInfos
        accountInfos.forEach {
            Log.i("devcout", "" + it)
            // Collects the accounts to exclude: savePwdTag 0 or no pwd. For example, A(tag 1, pwd
            // "x"), B(tag 0, "y") and C(tag 1, null) leave only A listed.
            if (it.savePwdTag==0||it.pwd.isNullOrEmpty()){
                accountInfo.add(it)
            }
        }
        currentAccount.addAll(accountInfos)

        if (accountInfo.isNotEmpty()){
            // removeAll matches by equals, so any entry equal to an excluded one is dropped too.
            currentAccount.removeAll(accountInfo)
        }
        find<CustomTextView>(ViewIds.back).setOnClickListener { onBackClick(it) }
        find<CustomTextView>(ViewIds.manager).setOnClickListener { onManagerClick(it) }
        find<ImageView>(ViewIds.manager_i).setOnClickListener { onManagerIconClick(it) }
        find<CustomTextView>(ViewIds.log_out_btn).setOnClickListener { onLogOutClick(it) }
        accountListAdapter = AccountListAdapter(this,currentAccount)
        find<RecyclerView>(ViewIds.list).apply {
            adapter = accountListAdapter
            layoutManager = LinearLayoutManager(this@ChangeAccountActivity)
        }
        val mDividerItemDecoration = RecyclerViewItemDecoration(
                this, ColorRes2.border_line_gray, dip(1))
        // The divider is 1dp thick and inset 16dp from the left.
        mDividerItemDecoration.setMarginLeft(dip(16))
        find<RecyclerView>(ViewIds.list).addItemDecoration(mDividerItemDecoration)

    }
    private fun onBackClick(mView: View) {
        finish()
    }

    /**
     * The text and icon handlers mirror each other: each hides itself, shows the other and calls
     * setDelete.
     */
    private fun onManagerClick(mView: View) {
        gone(find<CustomTextView>(ViewIds.manager))
        visible(find<ImageView>(ViewIds.manager_i))
        accountListAdapter?.setDelete()
    }

    private fun onManagerIconClick(mView: View) {
        gone(find<ImageView>(ViewIds.manager_i))
        visible(find<CustomTextView>(ViewIds.manager))
        accountListAdapter?.setDelete()
        find<CustomTextView>(ViewIds.manager).isFocusable=true
        find<CustomTextView>(ViewIds.manager).isSelected=true
        // Posting defers requestFocus until after the visibility change above has been processed.
        find<CustomTextView>(ViewIds.manager).post {
            focusManager()
        }
    }
    private fun focusManager(){
        find<CustomTextView>(ViewIds.manager).requestFocus()
    }
    private fun onLogOutClick(mView: View) {
        AkeyChatUtils.handleRestartProgress(this, getIBaseActivity(), LocalizedStringUtil.getString(getContext(), StringIds.settings_exit_btn), false, null)
    }

    /**
     * Initialised at construction, so it already exists when onCreate calls init despite being
     * declared below it.
     */
    var currentAccount: ArrayList<AccountInfo> = java.util.ArrayList()
    /**
     * position must be the account's current index in currentAccount, since onDeleteConfirmed
     * removes by that index.
     */
    fun showDeleteDialog(position: Int, accountInfo: AccountInfo) {//展示删除对话框
        getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(getContext(), StringIds.account_delete_dialog), View.OnClickListener { mView -> onDeleteConfirmed(accountInfo, position, mView) }, View.OnClickListener { mView -> onDeleteCancelled(mView) })
    }

    //真正删除一个帐号
    private fun onDeleteConfirmed(accountInfo: AccountInfo, position: Int, mView: View) {
        AppConfigManager.getInstance().deleteAccount(accountInfo)
        // Persistent storage is updated first, then the shared list the adapter reads.
        currentAccount.removeAt(position)
        accountListAdapter?.notifyItemRemoved(position)
        // Rebinding from position to the end refreshes the rows that shifted up by one.
        accountListAdapter?.notifyItemRangeChanged(position, currentAccount.size);//refresh the listview
        getIBaseActivity().dismissAlertDialog()
        // Compares the signed-in user's name with the deleted account's unitId. On a match, the
        // dialog is already dismissed before securityExit runs.
        if (UserManager.getInstance().getUserMe().name == accountInfo.unitId) {
            AkeyChatUtils.securityExit(this, getIBaseActivity(), false)
        }
    }

    private fun onDeleteCancelled(mView: View) {
        getIBaseActivity().dismissAlertDialog()
    }
}
