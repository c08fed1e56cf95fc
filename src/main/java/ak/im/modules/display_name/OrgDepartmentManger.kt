/*
 * Builds display strings for a user's organization, group and duty, and fills the name fields
 * across a list of organizations. All work sits in static companion functions, and a null user
 * argument is logged and yields "" or null. The lazily created singleton instance holds no state.
 */
package ak.im.modules.display_name

import ak.im.module.GroupUser
import ak.im.module.OrganizationBean
import ak.im.module.User
import ak.im.sdk.manager.UserManager
import ak.im.uitls.GsonUtil
import ak.im.utils.Log
import ak.im.utils.StringUtils2
import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.annotation.Nullable

class OrgDepartmentManger private constructor() {

    companion object {
        val instance: OrgDepartmentManger by lazy { SingletonHolder.INSTANCE }

        @JvmStatic
        @NonNull
        fun hideOrg() = false

        @JvmStatic
        @NonNull
        fun getUserSimpleOrgName(@Nullable user: User?): String {
            // The run block executes only when user is null, and its return leaves the whole
            // function with "".
            user ?: Log.e("OrgDepartmentManger", "getUserSimpleOrgNameWithGroupDuty user is null").run {
                return ""
            }
            return StringBuilder(user.getmOrgName()).toString()
        }

        /**
         * 群聊
         */
        @JvmStatic
        @NonNull
        fun getGroupUserSimpleOrgName(@Nullable groupUser: GroupUser?): String {
            groupUser ?: Log.e("OrgDepartmentManger", "getGroupUserSimpleOrgName groupUser is null").run {
                return ""
            }
            return StringBuilder(groupUser.user.getmOrgName()).toString()
        }

        /**
         * 获取原始部门职务名称
         */
        @JvmStatic
        @NonNull
        fun getDetailOrgNameWithGroupDuty(@Nullable user: User?): String {

            user ?: Log.e("OrgDepartmentManger", "user is null").run {
                return ""
            }

            // Joins detail org name, group and duty. Each later part is appended bare while the
            // builder is still empty, and otherwise through getStringWithSymbolPrefix. For
            // example, an empty detail name with group "G" gives "G" before the duty is added.
            val name = StringBuilder(user.detailOrgName)
            if (TextUtils.isEmpty(name)) {
                name.append(user.getmGroup())
            } else {
                name.append(StringUtils2.getStringWithSymbolPrefix(user.getmGroup()))
            }
            if (TextUtils.isEmpty(name)) {
                name.append(user.duty)
            } else {
                name.append(StringUtils2.getStringWithSymbolPrefix(user.duty))
            }
            return name.toString()
        }
        /**
         * 获取当前用户新分组数据（JSON）
         */
        @JvmStatic
        @NonNull
        fun getNewGroupData(@Nullable user: User?): String? {
            user ?: Log.e("OrgDepartmentManger", "user is null").run {
                return null
            }
            // Serializes the newGroup of the logged-in user rather than of the passed user, which
            // serves only the null check.
            return GsonUtil.akGson().toJson(UserManager.getInstance().userMe.newGroup)
        }


        /**
         * 设置部门可读名称列表
         */
        @JvmStatic
        @NonNull
        fun setDetailOrgNameInList(@NonNull orgBeanList: ArrayList<OrganizationBean>): ArrayList<OrganizationBean> {
            // Levels are visited in ascending order, so a parent on a lower level has its
            // detailOrgName set before its children read it. For example, parent "A" and child "B"
            // give "A-B". Parents are looked up in the whole list by mId.
            val orgBeanMap = orgBeanList.groupBy { it.level }.toSortedMap(compareBy { it })
            val displayOrgBeanList = arrayListOf<OrganizationBean>()
            for (orgBeans in orgBeanMap) {
                orgBeans.value.forEach { it ->
                    val parentId = it.getmParentId()
                    val r = orgBeanList.find { it.mId == parentId }
                    val parentDetailName = r?.detailOrgName
                    val parentDisplayName = r?.getmDepartmentDisplayName()
                    // A missing parent, or one with an empty detail name, makes the node a root,
                    // and both names become its own displayName.
                    if (parentDetailName != null && parentDetailName.isNotEmpty()) {
                        val orgName = parentDetailName + "-" + it.displayName
                        it.setDetailOrgName(orgName)
                        var orgDisplayName = parentDisplayName + "-" + it.displayName
                        it.setOrgDisplayName(orgDisplayName)
                    } else
                    {
                        val orgName = it.displayName
                        it.setDetailOrgName(orgName)
                        val orgDisplayName = it.displayName
                        it.setOrgDisplayName(orgDisplayName)
                    }
                    val orgSimpleDisplayName = it.displayName
                    it.setSimpleOrgDisplayName(orgSimpleDisplayName)
                }
                // The result holds the same objects, changed in place and regrouped by level.
                displayOrgBeanList.addAll(orgBeans.value)
            }
            return displayOrgBeanList
        }

    }

    private object SingletonHolder {
        val INSTANCE = OrgDepartmentManger()
    }

}
