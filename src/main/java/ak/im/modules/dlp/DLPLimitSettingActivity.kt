/*
 * Screen where the user picks between full access and access limited to chosen users, with a
 * presenter doing the loading, user picking and saving. onCreate inflates the layout and init
 * wires two radio-style rows and a 5-column avatar grid, then calls presenter.prepareData. After
 * that the screen only reacts to DlpModeListener callbacks: config-mode handlers keep the rows
 * editable, and show-mode handlers hide the other card and remove click listeners. Picker results
 * reach the presenter through onActivityResult. The adapter's current name list goes to
 * presenter.saveData on every onPause.
 */
package ak.im.modules.dlp

import app.ui.adapter.UserAvatarAdapter2
import ak.im.module.User
import ak.im.ui.activity.SwipeBackActivity
import im.ui.view.CustomTextView
import ak.im.utils.ResourceUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.activity_dlp_limit_setting.*
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

class DLPLimitSettingActivity : SwipeBackActivity(), DlpModeListener {
    companion object{
        fun start(activity: Activity){
            activity.startActivity(Intent(activity,DLPLimitSettingActivity::class.java))
        }
    }
    private var maxCount = Int.MAX_VALUE
    private val selectedUsers =  mutableListOf<User>()
    /**
     * Lazy, so the adapter reads maxCount only on first access and shares the selectedUsers list.
     */
    private val adapter by lazy { UserAvatarAdapter2(this,selectedUsers,maxCount,true) }

    private val presenter by lazy { DLPLimitPresenterImpl.newInstance(this) }

    private fun init() {
        initView()

        mLayoutNoLimit.findViewById<CustomTextView>(ViewIds.tVTitle).text = ResourceUtils.getString(context,StringIds.dlp_full_access)
        // Starts with full access checked until a presenter callback sets the real mode.
        mLayoutNoLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(true)

        mLayoutLimit.findViewById<CustomTextView>(ViewIds.tVTitle).text = ResourceUtils.getString(context,StringIds.dlp_access_user)
        mLayoutLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(false)

        // Must run before the first adapter access at the apply block below, or the lazy adapter
        // would capture Int.MAX_VALUE as its limit.
        maxCount = presenter.maxCount

        mLayoutLimit.setOnClickListener { onLimitLayoutClick(it) }
        mLayoutNoLimit.setOnClickListener { onNoLimitLayoutClick(it) }

        adapter.apply {
            val layoutManager = GridLayoutManager(this@DLPLimitSettingActivity, 5)
            mRVRadio.layoutManager = layoutManager
            mRVRadio.adapter = adapter

            setAddClick { onAddUserClick(it) }
            setDeleteClick { onDeleteUserClick(it) }
        }

        presenter.prepareData()


    }



    private fun initView(){

        tv_title_back.text = ResourceUtils.getString(context, StringIds.security_people)
        tv_title_back.setOnClickListener { onBackClick(it) }
    }

    private fun updateRecyclerVisibility() {
        if (adapter.currentUserNameList.size > 0) mRVRadio.visible() else mRVRadio.gone()
    }

    private fun onLimitLayoutClick(view: View) {
        // Tapping the limit row opens the picker only when nothing is selected yet; with users
        // present the tap does nothing and more are added through the grid's add cell.
        if (adapter.currentUserNameList.size == 0) presenter.startSelectUser(iBaseActivity, adapter.currentUserNameList)

    }

    private fun onNoLimitLayoutClick(view: View) {
        // Emptying the list also means the next onPause saves an empty selection.
        adapter.clearAllData()
        handleConfigModeFullAccess()
    }


    private fun onAddUserClick(view: View) {
        presenter.startSelectUser(iBaseActivity, adapter.currentUserNameList)
    }

    private fun onDeleteUserClick(view: View) {
        // Expects the tapped view's tag to hold the User it removes.
        val user = view.tag as User
        adapter.deleteItemByPosition(user)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Both drawables are loaded on every call, and only the one matching checked is shown.
     */
    private fun ImageView.setRadioChecked(checked: Boolean) {
        val checkedRes = ContextCompat.getDrawable(this@DLPLimitSettingActivity, DrawableRes2.ic_user_selected)
        val uncheckRes = ContextCompat.getDrawable(this@DLPLimitSettingActivity, DrawableRes2.ic_user_unselect)
        this.setImageDrawable(if (checked) checkedRes else uncheckRes)
    }


    override fun handleConfigModeFullAccess() {
        mLayoutNoLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(true)
        mLayoutLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(false)

        // The grid is hidden even though it may still need to show users once the limit row is
        // picked again.
        mRVRadio.gone()
    }

    override fun handleConfigModeLimitUser() {
        mLayoutNoLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(false)
        mLayoutLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(true)

        // Turns on editing so the grid shows its add and delete cells, then redraws the whole
        // grid.
        adapter.apply {
            isEditingMode = true
            forbiddenFirstBeDeleted = true
            notifyDataSetChanged()
        }

        updateRecyclerVisibility()
    }

    override fun handleShowModeFullAccess() {
        mLayoutNoLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(true)
        mCardViewLimit.gone()

        // Removing the listener makes the row read-only in show mode.
        mLayoutNoLimit.setOnClickListener(null)
    }

    override fun handleShowModeLimitUser() {
        mCardViewNoLimit.gone()

        mLayoutLimit.findViewById<ImageView>(ViewIds.iVRadio).setRadioChecked(true)
        mLayoutLimit.setOnClickListener(null)

        // Unlike the config path, no notifyDataSetChanged follows, so cells already drawn keep
        // their old mode until the next refresh.
        adapter.isEditingMode = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards picker results to the presenter after the base class has handled them.
        presenter.onActivityResult(requestCode,resultCode,data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_dlp_limit_setting)
        init()
    }

    override fun onPause() {
        super.onPause()
        // Runs every time the screen leaves the foreground, in show mode too, passing whatever
        // names the adapter holds.
        presenter.saveData(adapter.currentUserNameList)
    }

    override fun refreshSelectedUser(users: List<User>) {
        // Adds the users to the existing selection rather than replacing it, then shows the grid
        // only if names remain.
        adapter.addSomeUsers(users)
        adapter.notifyDataSetChanged()

        updateRecyclerVisibility()
    }
}
