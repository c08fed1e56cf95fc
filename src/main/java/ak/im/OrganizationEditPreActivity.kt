/*
 * Shows an entry list on a pre-edit screen, built from the logged-in user's result from
 * getDetailOrgNameWithGroupDuty. init runs once from onCreate after the layout is set. It reads
 * userMe and attaches an OrgDepAdapter to the RecyclerView only when that result is non-null and
 * non-empty, so otherwise the list has no adapter.
 */
package ak.im

import app.res.LayoutRes2
import app.res.ViewIds
import app.ui.adapter.OrgDepAdapter
import ak.im.module.User
import ak.im.modules.display_name.OrgDepartmentManger
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.SwipeBackActivity

import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.RecyclerView

class OrganizationEditPreActivity : SwipeBackActivity(){
    /**
     * This is assigned in init from UserManager's userMe and stays null until init runs.
     */
    private var user: User?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_organization_edit_pre)
        init()
    }

    private fun init() {
        user = UserManager.getInstance().userMe
        val detailOrgNameWithGroupDuty = OrgDepartmentManger.getDetailOrgNameWithGroupDuty(user)
        if(detailOrgNameWithGroupDuty!=null&&detailOrgNameWithGroupDuty.isNotEmpty()) {
            val orgDepAdapter = OrgDepAdapter(this, true)
            orgDepAdapter.onViewClickListener = object : OrgDepAdapter.OnViewClickListener {
                override fun deleteClick(view: View) {
                    TODO("not implemented")
                }

                override fun itemClick(view: View) {
                    TODO("not implemented")
                }
            }
            findViewById<RecyclerView>(ViewIds.rv_pre_org_dep).adapter =orgDepAdapter
        }
    }

}
