/*
 * Presents and edits the user names granted access, kept in DLPManger's dlpInfo, with mode and
 * dlpInfo read once at construction. prepareData and picker results both resolve names to users,
 * hand them to the view and end in updateModeView, which picks one of four states from mode and
 * emptiness. saveData writes the view's final list back only in config mode.
 */
package ak.im.modules.dlp

import ak.im.module.User
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.IBaseActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import android.content.Intent

class DLPLimitPresenterImpl private constructor(private val view: DlpModeListener) : DLPLimitPresenterApi {
    private val dlpManager = DLPManger.getInstance()
    private val mode = dlpManager.mCurrentMode
    private var dlpInfo = dlpManager.mDLPConfigExtraInfo?.dlpInfo
    private var selectedUserNames : MutableList<String>?= dlpInfo?.accessUserNameList
    val mView: DlpModeListener
        get() = view

    /**
     * Config mode is uncapped; view mode caps at the current number of selected names, 0 when
     * none.
     */
    override val maxCount: Int
        get() = if (mode == DLPModeEnum.CONFIG_MODE) {
            Int.MAX_VALUE
        } else {//view mode
           selectedUserNames?.size ?:0
        }

    private fun onUsersPicked(data: Intent?) {
        data?.apply {
            val users = getStringArrayListExtra("aim_user_list")
            resolveUsers(users)
        }
    }

    /**
     * Each entry is cut at its first '@' and the leading part looked up, so "u1@host" becomes
     * "u1"; unknown users are dropped. Found names are appended to selectedUserNames, which is
     * first replaced by a new list when null or empty, and only the newly picked users go to the
     * view.
     */
    private fun resolveUsers(users: java.util.ArrayList<String>?) {
        val userList = mutableListOf<User>()
        if (users == null) {
            return
        }
        users.forEach {
            UserManager.getInstance().getUserInfoByName(it.split("@".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[0],false,false)?.apply {
                userList.add(this)
            }
        }
        if(selectedUserNames.isNullOrEmpty()){
            selectedUserNames = mutableListOf()
        }
        selectedUserNames?.let { names ->
            userList.forEach {
                names.add(it.name)
            }
        }
        showSelectedUsers(userList)
    }

    private fun showSelectedUsers(userList: List<User>) {
        view.refreshSelectedUser(userList)
        updateModeView()
    }

    private fun updateModeView() {
        if (mode == DLPModeEnum.VIEW_MODE && (selectedUserNames.isNullOrEmpty())) {
            //show view full access
            view.handleShowModeFullAccess()
            return
        }
        if (mode == DLPModeEnum.VIEW_MODE && !(selectedUserNames.isNullOrEmpty())) {
            //show view limit user
            view.handleShowModeLimitUser()
            return
        }

        if (mode == DLPModeEnum.CONFIG_MODE && selectedUserNames.isNullOrEmpty()) {
            //config show full access
            view.handleConfigModeFullAccess()
            return
        }

        if (mode == DLPModeEnum.CONFIG_MODE && !(selectedUserNames.isNullOrEmpty())) {
            //config show limit access
            view.handleConfigModeLimitUser()
            return
        }
    }

    /**
     * Only the user-picker request is handled; resultCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            -1 -> {
            }
            AkeyChatUtils.REQUEST_SELECT_USERS -> onUsersPicked(data)
            else -> {
            }
        }
    }

    /**
     * Stored names are looked up whole, without '@' splitting, and unknown ones are skipped. With
     * no known users only the mode view refreshes.
     */
    override fun prepareData() {
        val userList: MutableList<User>? = selectedUserNames?.run {
            val userLists = mutableListOf<User>()
            forEach {
                UserManager.getInstance().getUserInfoByName(it,false,false)?.apply {
                    userLists.add(this)
                }
            }
            userLists
        }

        if (userList.isNullOrEmpty()) {
            updateModeView()
        } else {
            showSelectedUsers(userList)
        }
    }

    /**
     * Saves the list passed in, not selectedUserNames; an empty list is stored as null, which
     * updateModeView treats as full access.
     */
    override fun saveData(needSavedNameList: List<String>) {
        if (mode != DLPModeEnum.CONFIG_MODE) {
            Log.i("DLPLimitPresenterImpl","VIEW_MODE do not save data")
            return
        }
        dlpInfo ?: run {
            Log.e("DLPLimitPresenterImpl","dlp info should not be null")
            return
        }
        dlpInfo?.accessUserNameList = if (needSavedNameList.isEmpty()) null else needSavedNameList
    }

    /**
     * Uses the group-member picker when the group named in DLPManger is known locally, otherwise
     * the general user picker.
     */
    override fun startSelectUser(activity: IBaseActivity, forbiddenNameList: ArrayList<String>) {
        if(GroupManager.getInstance().getGroupBySimpleName(DLPManger.getInstance().mGroupSimpleName) != null) {
            AkeyChatUtils.startSelectGroupMembers4DLP(activity,DLPManger.getInstance().mGroupSimpleName, forbiddenNameList, Int.MAX_VALUE)
        }else{
            AkeyChatUtils.startSelectUserActivity(activity, forbiddenNameList,false,Int.MAX_VALUE,null)
        }
    }

    companion object {
        /**
         * The only way to build one, as the constructor is private.
         */
        fun newInstance(view: DlpModeListener):DLPLimitPresenterImpl = DLPLimitPresenterImpl(view)
    }

}
