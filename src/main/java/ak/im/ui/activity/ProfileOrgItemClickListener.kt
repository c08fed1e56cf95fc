/*
 * Gives the profile's OrgDepAdapter a listener whose item and delete clicks do nothing.
 */
package ak.im.ui.activity

import android.view.View
import app.ui.adapter.OrgDepAdapter

class ProfileOrgItemClickListener : OrgDepAdapter.OnViewClickListener {
    override fun deleteClick(v: View) {}

    override fun itemClick(v: View) {}
}
