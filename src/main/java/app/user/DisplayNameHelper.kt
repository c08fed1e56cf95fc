/*
 * Builds the names shown for users and group members: plain strings chosen by a fixed priority of
 * remark name, group nickname and user nickname; SpannableStrings that add a smaller gray
 * organization suffix; and watermark text made of the organization short name plus a nickname. The
 * WithOrg methods first get a plain name from the WithoutOrg or group-prohibit methods and then
 * append the organization. The String-keyed overloads look up a User through UserManager or a
 * member through GroupManager and hand the result to the object-based methods. The object keeps no
 * state, and a null user or member is logged and gives an empty result.
 */
package app.user

import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.module.User
import ak.im.modules.display_name.OrgDepartmentManger
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.utils.StringUtils2

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import androidx.annotation.NonNull
import androidx.annotation.Nullable

/**
 * 用户名称显示辅助类
 *
 * 一: 显示名称的方法
 * 1) getUserDisplayNameWithOrg  获取用户的显示名称,带组织
 * 2) getUserDisplayNameWithoutOrgGroup 获取用户的显示名称,不带组织
 * 3) getGroupUserDisplayNameWithOrg 获取群成员用户的显示名称,带组织
 * 4) getGroupUserDisplayNameWithoutOrgGroup 获取群成员用户的显示名称,不带组织
 *
 * 二:  获取水印名称
 * 采用getWatermarkName,由组织简称+昵称拼接而成,群和单聊统一使用
 *
 * 三: 群禁止昵称的处理
 * 群禁止修改昵称且用户不是群主或管理员时:备注名>用户昵称;否则:备注名>群昵称>用户昵称
 */
object DisplayNameHelper {

    /**
     * 获取用户的显示名称,包含所在的组织
     *
     * 注意:不处理群禁止昵称
     */
    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithOrg(user: User?): SpannableString {
        if (user == null) {
            Log.e("DisplayNameHelper", "user is null")
            return SpannableString("")
        }
        val userName = getUserDisplayNameWithoutOrgGroup(user)
        val orgName = OrgDepartmentManger.getUserSimpleOrgName(user)
        // A null or empty organization name leaves the plain name with no styling.
        if (TextUtils.isEmpty(orgName)) {
            return SpannableString(userName)
        }
        //注意:\u3000 为全角空格,用于分隔用户名与组织名
        val showName = userName + "\u3000" + orgName
        //组织名为10sp灰色
        val spnNameOrg = SpannableString(showName)
        // The true flag makes 10 a density-independent size, and #FF999999 draws the suffix in
        // opaque gray.
        val sizeSpanSp = AbsoluteSizeSpan(10, true)
        val orgColorSpan = ForegroundColorSpan(Color.parseColor("#FF999999"))

        // The spans start at the end of the user name, so they cover the full-width separator as
        // well as the organization: for "Tom" and "Dev" the text has 7 chars and both spans run
        // from 3 to 7.
        val orgStart = userName.length
        // With INCLUSIVE_INCLUSIVE, text inserted later at either edge of the suffix takes the
        // same size and color.
        spnNameOrg.setSpan(sizeSpanSp, orgStart, showName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spnNameOrg.setSpan(orgColorSpan, orgStart, showName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return spnNameOrg
    }

    /**
     * 获取用户的显示名称,不包含所在的组织
     *
     * 优先级:
     * 一: 备注名
     * 二: 昵称
     * 三: 字符拼接(只用于无昵称情况下)
     *
     */
    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithoutOrgGroup(user: User?): String {
        // 1. user为空,提示
        if (user == null) {
            Log.e("DisplayNameHelper", "getUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }

        var showName: String?
        // 2.备注名
        showName = user.remarkNickName
        // isNullOrEmpty treats an empty remark as missing, so "" never hides the nickname.
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //3.昵称
        showName = user.nickName
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //4.(最后兜底的)字符拼接(只用于无昵称情况下)
        showName = User.getModifiedNickname(user.name)
        return showName
    }

    /**
     * 获取group成员用户的显示名称,包含所在的组织
     *
     * 优先级:
     * 1) 当前群有群禁止修改昵称且用户不是群主或管理员时:
     *      备注名
     *      >用户昵称
     * 2) 其他情况:
     *      备注名
     *      >当前group用户昵称
     *      >用户昵称
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithOrg( groupUser: GroupUser?,group:Group): SpannableString {
        // 1. user为空,提示
        if (groupUser == null) {
            Log.e("DisplayNameHelper", "groupUser is null")
            return SpannableString("")
        }

        //2. 获取用户显示名称(包含群禁止修改昵称处理)
        val userName = getUserDisplayNameWithGroupProhibit(groupUser, group)

        //3. 获取用户组织信息
        val orgName = OrgDepartmentManger.getGroupUserSimpleOrgName(groupUser)
        // 3.1 如果组织信息为空,则不拼接组织信息,直接返回用户名称
        if (TextUtils.isEmpty(orgName)) {
            return SpannableString(userName)
        }

        //4. 拼接用户名称和组织名,组织名为10sp灰色
        //注意:\u3000 为全角空格,用于分隔用户名与组织名
        val showName = userName + "\u3000" + orgName
        val spnNameOrg = SpannableString(showName)
        val sizeSpanSp = AbsoluteSizeSpan(10, true)
        val orgColorSpan = ForegroundColorSpan(Color.parseColor("#FF999999"))
        val orgStart = userName.length
        spnNameOrg.setSpan(sizeSpanSp, orgStart, showName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spnNameOrg.setSpan(orgColorSpan, orgStart, showName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return spnNameOrg
    }

    /**
     * 获取group成员用户的显示名称,不包含所在的组织
     *
     * 优先级:
     *      备注名
     *      >当前group用户昵称
     *      >用户昵称
     *      >字符拼接
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroup(groupUser: GroupUser?): String {
        // The order is remark, then nickname in this group, then user nickname, then the
        // account-name fallback; the first one that is not empty wins.
        var showName: String?
        // 1. user为空,提示
        if (groupUser == null) {
            Log.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }

        // 2. 获取用户显示名称
        // 2.1 备注名
        showName = groupUser.user.remarkNickName
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //2.2 当前group中的群成员昵称
        showName = groupUser.getmNickname()
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //2.3. 用户昵称
        showName = groupUser.user.nickName
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //2.4. 字符拼接(只用于无昵称情况下)
        showName = User.getModifiedNickname(groupUser.user.name)
        return showName
    }

    /**
     * 获取group成员用户的显示名称,不包含所在的组织,忽略备注
     *
     * 优先级:
     *      当前group用户昵称
     *      >用户昵称
     *      >字符拼接
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupUser: GroupUser?): String {
        // This is the same chain as the method above without the remark step, so a remark set by
        // the viewer never shows here.
        var showName: String?
        // 1. user为空,提示
        if (groupUser == null) {
            Log.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }

        // 2. 获取用户显示名称

        //2.2 当前group中的群成员昵称
        showName = groupUser.getmNickname()
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //2.3. 用户昵称
        showName = groupUser.user.nickName
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //2.4. 字符拼接(只用于无昵称情况下)
        showName = User.getModifiedNickname(groupUser.user.name)
        return showName
    }

    /**
     * 按优先级依次取第一个非空的名称
     * @param groupUser 在群中的用户
     * @param resultOfPLevel1 第一优先级名称的key
     * @param resultOfPLevel2 第二优先级名称的key
     * @param resultOfPLevel3 第三优先级名称的key,没有对应名称时抛出异常
     * @return 显示名称
     */
    private fun pickDisplayName( resultOfPLevel1: String?, resultOfPLevel2: String?, resultOfPLevel3: String?, groupUser: GroupUser):String{

        // Each value is normalized to a non-null string so that missing and empty names look the
        // same. Only these three keys exist, so any other level key reads as null.
        val resultMap = HashMap<String, String>()
        resultMap["GROUP_NICK_NAME"] = if (groupUser.getmNickname().isNullOrEmpty()) "" else groupUser.getmNickname()
        resultMap["REMARK_NICK_NAME"] = if (groupUser.user.remarkNickName.isNullOrEmpty()) "" else groupUser.user.remarkNickName
        resultMap["USER_NICK_NAME"] = if (groupUser.user.nickName.isNullOrEmpty()) "" else groupUser.user.nickName
        if (!resultMap[resultOfPLevel1].isNullOrEmpty()) {
            return resultMap[resultOfPLevel1]!!
        }

        // The first two levels are skipped when their name is empty, so the search falls through
        // to the next level.
        if (!resultMap[resultOfPLevel2].isNullOrEmpty()) {
            return resultMap[resultOfPLevel2]!!
        }

        // The third level is returned without an emptiness check. A known key with an empty name
        // gives "", while an unknown key such as "" makes !! throw a NullPointerException.
        return resultMap[resultOfPLevel3]!!

    }

    /**
     * 根据群禁止群昵称改名策略获得该用户最终的显示名称
     */
    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithGroupProhibit(groupUser: GroupUser?,mGroup:Group):String{
        var name = ""
        //1. user为空,提示
        if (groupUser == null) {
            Log.e("DisplayNameHelper", "getGroupUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }

        /**
         * 展示名称的优先级如下:
         * p1: 群成员禁止修改昵称打开且用户不是群主或管理员时：备注名>用户昵称
         * p2: 其他情况：备注名>群昵称>用户昵称
         * 出错时返回空字符串
         * */
        try{
            // Owner and manager status is checked by the member's user name. In the prohibited
            // branch the third level is "", so a member with neither a remark nor a user nickname
            // throws inside pickDisplayName, and the catch below leaves name as "".
            name = if(mGroup.isProhibitedNickname && !mGroup.isOwnerOrManager(groupUser.user.name)){
                pickDisplayName("REMARK_NICK_NAME","USER_NICK_NAME","",groupUser)
            }else{
                // Example: remark empty, group nickname "A" and user nickname "B" give "A" here,
                // while the prohibited branch would give "B".
                pickDisplayName("REMARK_NICK_NAME","GROUP_NICK_NAME","USER_NICK_NAME",groupUser)
            }
        }catch (e:Throwable){
            Log.e("DisplayNameHelper", "getUserDisplayNameWithGroupProhibit error,e is ${e.message}")
        }
        return name
    }

    /**
     * 获取水印名称:组织简称+昵称,组织简称不为空时昵称带符号前缀
     */
    @JvmStatic
    @NonNull
    fun getWatermarkName(@Nullable groupUser: GroupUser?): String{
        if (groupUser == null){
            Log.e("OrgDepartmentManger", "getWatermarkName groupUser is null")
            return ""
        }

        // The builder starts from the organization short name, and whether that is empty decides
        // the format: with no organization the bare nickname is appended, otherwise the nickname
        // is first passed through StringUtils2's symbol-prefix helper.
        val watermarkName=StringBuilder(groupUser.user.simpleOrgName)
        watermarkName.append(if (TextUtils.isEmpty(watermarkName)) groupUser.userNickname else StringUtils2.getStringWithSymbolPrefix(groupUser.userNickname))
        return watermarkName.toString()
    }

    /**
     * This overload for a plain User takes user.nickName. Neither watermark overload uses the
     * remark name.
     */
    @JvmStatic
    @NonNull
    fun getWatermarkName(@Nullable user: User?): String {
        if (user == null){
            Log.e("OrgDepartmentManger", "getWatermarkName user is null")
            return ""
        }
        val watermarkName=StringBuilder(user.simpleOrgName)
        watermarkName.append(if (TextUtils.isEmpty(watermarkName)) user.nickName else StringUtils2.getStringWithSymbolPrefix(user.nickName))
        return watermarkName.toString()
    }

    /**
     * 根据用户名和群简称获取group成员用户的显示名称,不包含所在的组织,忽略备注
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(userName:String?,groupSimpleName:String?):String{
        if (userName.isNullOrEmpty()){
            Log.e("DisplayNameHelper", "userName  is null")
            return ""
        }
        // If the group or the member is not found, member stays null, and the delegate logs it and
        // returns "".
        val group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName)
        val member = group?.getMemberByName(userName)
        return getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(member)
    }

    /**
     * 根据用户名获取用户的显示名称,不包含所在的组织
     *
     */
    @JvmStatic
    @NonNull
    fun getUserDisplayNameWithoutOrgGroup(userName:String?):String{
        // The user is looked up by name through UserManager. The remark > nickname > account-name
        // chain that follows is the same as in the User overload.
        val user = UserManager.getInstance().getUserByName(userName, false)
        // 1. user为空,提示
        if (user == null) {
            Log.e("DisplayNameHelper", "getUserDisplayNameWithoutOrgGroup  user is null")
            return ""
        }

        var showName: String?
        // 2.备注名
        showName = user.remarkNickName
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //3.昵称
        showName = user.nickName
        if (!showName.isNullOrEmpty()) {
            return showName
        }

        //4 (最后兜底的)字符拼接(只用于无昵称情况下)
        showName = User.getModifiedNickname(user.name)
        return showName
    }

    /**
     * 根据用户名和群简称获取group成员用户的显示名称,不包含所在的组织
     */
    @JvmStatic
    @NonNull
    fun getGroupUserDisplayNameWithoutOrgGroup(userName:String?,groupSimpleName:String?):String{
        if (userName.isNullOrEmpty()){
            Log.e("DisplayNameHelper", "userName  is null")
            return ""
        }
        // The lookup works like the ignore-remark overload, but the delegate also gives the remark
        // name first priority.
        val group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName)
        val member = group?.getMemberByName(userName)
        return getGroupUserDisplayNameWithoutOrgGroup(member)
    }
}
