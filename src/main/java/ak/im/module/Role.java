/*
 * Describes a user role's permissions and limits as server-set fields, mostly boolean flags with
 * getters and setters. The three message-limit getters write a default into the field when it is
 * empty, so reading them changes the object. Lists of role ids can be turned into one string
 * joined by "@@" and back again through changeListToString and changeStringToList.
 * ReadOnlyInfo.isForceUse reads force_only_read from the current user's Role when its mode is 2.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Role implements Parcelable {
    protected String id;
    protected String name;
    protected String description;
    protected List<String> need_auth_roles_ids;//后台注册登陆或再次登陆的请求时必须带着的roles，当前需要请求的角色只要跟这个list中的其中的一个相同就可以
    protected List<String> allowed_roles_ids;//允许的角色,只有请求不包含在这个中的，其他前面的角色都在允许的范围
    protected List<String> forbidden_roles_ids;//禁止的角色，只有当需要请求的角色包含在这个里面出现一个就不能登陆了。
    protected String head_shot_name;//角色名称
    protected String head_shot_url;//角色图片的url路径
    protected boolean head_shot_switch;//是否支持角色切换
    protected boolean hasHeadSwitch;//true时使用该标志
    protected boolean allow_delete_friend;//是否可以删除好友 true代表可以，false代表不可以
    protected boolean allow_create_group;     //是否可以创建群  true代表可以，false代表不可以
    protected boolean allow_remote_destroy;//是否允许远程销毁
    protected boolean allow_delete_message;//是否允许删除聊天消息
    protected boolean share_invitation_code;//是否分享邀请码
    protected boolean allow_role_send_message_limit;//是否允许角色发送消息条数
    protected boolean allow_role_send_message_length;//是否允许角色发送消息长度
    protected boolean allow_role_send_message_rows;//是否允许角色发送消息行数
    protected String role_send_message_limit;//角色发送消息条数
    protected String role_send_message_length;//角色发送消息长度
    protected String role_send_message_rows;//角色发送消息行数
    protected boolean trustdevicelogin;//角色是否支持信任终端登陆 true支持 false 不支持 默认为false
    protected boolean allow_close_receipt;//角色是否支持关闭已读回执功能 true支持 false 不支持 默认为false
    protected boolean allow_group_send;//角色是否支持群发 true支持 false 不支持 默认为false
    protected int userVisibleDay=-1;//角色用户可见天数 -1不设置，0不限，其他天数
    protected boolean userVisibleDayUsedForMiyun= false;//角色用户可见天数为自毁天数 psPointTimeDestroyCycle
    /**
     * The field is a boxed Long that starts at 0, but the setter accepts null, which the getter
     * would then return.
     */
    protected Long role_version=0l;//角色版本号
    protected boolean force_only_read;    //角色强制只读，角色是否支持强制只读
    /**
     * The only flag that starts as true; every other boolean here starts false.
     */
    private boolean allow_use_smart_reply=true;//是否使用智能回复
    protected boolean allow_app_set_storage_day;//后台服务器配置是否允许app端设置存储时间。
    protected boolean allow_send_voice_message;//是否允许发送语音消息
    /**是否支持智能翻译
     * 对应字段 name:allow_use_intelligent_translation
     * 默认值是false
     * */
    protected boolean allow_translate;

    /**
     * The same separator is used to join and to split. split reads it as a regular expression, and
     * "@@" has no special characters, so it matches literally. The field is not final, and
     * changing it changes both directions.
     */
    static String ROLE = "@@";      //角色id之间的分隔符
    /**
     * These role-name and id constants are public and not final, so any code can reassign them.
     */
    public static String SELF = "self"; //角色名称
    public static String DEFAULT = "default"; //角色名称
    public static String ALL = "all"; //角色id

    protected Role(Parcel in) {
    }

    public static final Creator<Role> CREATOR = new Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * 将列表转变为字符串
     */
    public String changeListToString(List<String> srcList) {

        if (srcList == null)
            return null;

        if (srcList.size() == 0)
            return "";

        StringBuffer sbuBuffer = new StringBuffer();
        for (String id : srcList) {
            sbuBuffer.append(id + ROLE);
        }

        // Removes the one trailing separator, so "a@@b@@" becomes "a@@b".
        return sbuBuffer.substring(0, sbuBuffer.length() - ROLE.length());
    }

    /**
     * 将字符串转变为列表
     *
     * @return 如果数据不合法，返回空
     */
    public List<String> changeStringToList(String srcIds) {
        if (TextUtils.isEmpty(srcIds)) {
            return null;
        }
        // split drops trailing empty pieces but keeps leading ones: "a@@b@@" gives [a, b], while
        // "@@a" gives ["", a].
        String[] idsStrings = srcIds.split(ROLE);
        // Input made only of separators, such as "@@", splits to an empty array and so returns
        // null.
        if (idsStrings.length == 0)     //没有角色字符串是错误的
            return null;

        List<String> result = new ArrayList<>();

        for (String id : idsStrings) {
            result.add(id);
        }
        return result;
    }


    public List<String> getAllowed_roles_ids() {
        return allowed_roles_ids;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getForbidden_roles_ids() {
        return forbidden_roles_ids;
    }

    public String getHead_shot_name() {
        return head_shot_name;
    }

    public String getHead_shot_url() {
        return head_shot_url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getNeed_auth_roles_ids() {
        return need_auth_roles_ids;
    }

    /**
     * When the value is null or empty, the default "80" is stored into the field before returning,
     * so later reads and toString show it. Limits are strings, and callers have to parse them.
     */
    public String getRole_send_message_length() {
        if(TextUtils.isEmpty(role_send_message_length))
            role_send_message_length="80";
        return role_send_message_length;
    }

    /**
     * Uses the same store-on-read default as the length getter, with "10".
     */
    public String getRole_send_message_limit() {
        if(TextUtils.isEmpty(role_send_message_limit))
            role_send_message_limit="10";
        return role_send_message_limit;
    }

    /**
     * Uses the same store-on-read default, with "3".
     */
    public String getRole_send_message_rows() {
        if(TextUtils.isEmpty(role_send_message_rows))
            role_send_message_rows="3";
        return role_send_message_rows;
    }

    public Long getRole_version() {
        return role_version;
    }

    public int getUserVisibleDay() {
        return userVisibleDay;
    }

    public boolean isAllow_app_set_storage_day() {
        return allow_app_set_storage_day;
    }

    public boolean isAllow_close_receipt() {
        return allow_close_receipt;
    }

    public boolean isAllow_create_group() {
        return allow_create_group;
    }

    public boolean isAllow_delete_friend() {
        return allow_delete_friend;
    }

    public boolean isAllow_delete_message() {
        return allow_delete_message;
    }

    public boolean isAllow_group_send() {
        return allow_group_send;
    }

    public boolean isAllow_remote_destroy() {
        return allow_remote_destroy;
    }

    public boolean isAllow_role_send_message_length() {
        return allow_role_send_message_length;
    }

    public boolean isAllow_role_send_message_limit() {
        return allow_role_send_message_limit;
    }

    public boolean isAllow_role_send_message_rows() {
        return allow_role_send_message_rows;
    }

    public boolean isAllow_send_voice_message() {
        return allow_send_voice_message;
    }

    public boolean isAllow_translate() {
        return allow_translate;
    }

    public boolean isForce_only_read() {
        return force_only_read;
    }

    public boolean isHasHeadSwitch() {
        return hasHeadSwitch;
    }

    public boolean isHead_shot_switch() {
        return head_shot_switch;
    }

    public boolean isShare_invitation_code() {
        return share_invitation_code;
    }

    public boolean isTrustdevicelogin() {
        return trustdevicelogin;
    }

    public boolean isUserVisibleDayUsedForMiyun() {
        return userVisibleDayUsedForMiyun;
    }

    public void setAllow_app_set_storage_day(boolean allow_app_set_storage_day) {
        this.allow_app_set_storage_day = allow_app_set_storage_day;
    }

    public void setAllow_close_receipt(boolean allow_close_receipt) {
        this.allow_close_receipt = allow_close_receipt;
    }

    public void setAllow_create_group(boolean allow_create_group) {
        this.allow_create_group = allow_create_group;
    }

    public void setAllow_delete_friend(boolean allow_delete_friend) {
        this.allow_delete_friend = allow_delete_friend;
    }

    public void setAllow_delete_message(boolean allow_delete_message) {
        this.allow_delete_message = allow_delete_message;
    }

    public void setAllow_group_send(boolean allow_group_send) {
        this.allow_group_send = allow_group_send;
    }

    public void setAllow_remote_destroy(boolean allow_remote_destroy) {
        this.allow_remote_destroy = allow_remote_destroy;
    }

    public void setAllow_role_send_message_length(boolean allow_role_send_message_length) {
        this.allow_role_send_message_length = allow_role_send_message_length;
    }

    public void setAllow_role_send_message_limit(boolean allow_role_send_message_limit) {
        this.allow_role_send_message_limit = allow_role_send_message_limit;
    }

    public void setAllow_role_send_message_rows(boolean allow_role_send_message_rows) {
        this.allow_role_send_message_rows = allow_role_send_message_rows;
    }

    public void setAllow_send_voice_message(boolean allow_send_voice_message) {
        this.allow_send_voice_message = allow_send_voice_message;
    }

    public void setAllow_translate(boolean allow_translate) {
        this.allow_translate = allow_translate;
    }

    public void setAllowed_roles_ids(List<String> allowed_roles_ids) {
        this.allowed_roles_ids = allowed_roles_ids;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForbidden_roles_ids(List<String> forbidden_roles_ids) {
        this.forbidden_roles_ids = forbidden_roles_ids;
    }

    public void setForce_only_read(boolean force_only_read) {
        this.force_only_read = force_only_read;
    }

    public void setHasHeadSwitch(boolean hasHeadSwitch) {
        this.hasHeadSwitch = hasHeadSwitch;
    }

    public void setHead_shot_name(String head_shot_name) {
        this.head_shot_name = head_shot_name;
    }

    /**
     * Takes a string, and only the exact, case-sensitive "true" sets the flag; null, "TRUE" or
     * anything else sets it to false.
     */
    public void setHead_shot_switch(String head_shot_switch) {
        if("true".equals(head_shot_switch))
            this.head_shot_switch = true;
        else
            this.head_shot_switch = false;
    }

    public void setHead_shot_url(String head_shot_url) {
        this.head_shot_url = head_shot_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeed_auth_roles_ids(List<String> need_auth_roles_ids) {
        this.need_auth_roles_ids = need_auth_roles_ids;
    }

    public void setRole_send_message_length(String role_send_message_length) {
        this.role_send_message_length = role_send_message_length;
    }

    public void setRole_send_message_limit(String role_send_message_limit) {
        this.role_send_message_limit = role_send_message_limit;
    }

    public void setRole_send_message_rows(String role_send_message_rows) {
        this.role_send_message_rows = role_send_message_rows;
    }

    /**
     * After a null is passed in, a caller that unboxes getRole_version into a long would throw a
     * NullPointerException.
     */
    public void setRole_version(Long role_version) {
        this.role_version = role_version;
    }

    public void setShare_invitation_code(boolean share_invitation_code) {
        this.share_invitation_code = share_invitation_code;
    }

    public void setTrustdevicelogin(boolean trustdevicelogin) {
        this.trustdevicelogin = trustdevicelogin;
    }

    public void setUserVisibleDay(int userVisibleDay) {
        this.userVisibleDay = userVisibleDay;
    }

    public void setUserVisibleDayUsedForMiyun(boolean userVisibleDayUsedForMiyun) {
        this.userVisibleDayUsedForMiyun = userVisibleDayUsedForMiyun;
    }

    public boolean isAllow_use_smart_reply() {
        return allow_use_smart_reply;
    }

    public void setAllow_use_smart_reply(boolean allow_use_smart_reply) {
        this.allow_use_smart_reply = allow_use_smart_reply;
    }

    /**
     * Reads the fields directly, so the three message-limit strings show null unless their getters
     * ran first. allow_translate is printed under the label allow_use_intelligent_translation.
     */
    @Override
    public String toString() {
        return "Role{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", need_auth_roles_ids=" + need_auth_roles_ids +
                ", allowed_roles_ids=" + allowed_roles_ids +
                ", forbidden_roles_ids=" + forbidden_roles_ids +
                ", head_shot_name='" + head_shot_name + '\'' +
                ", head_shot_url='" + head_shot_url + '\'' +
                ", allow_delete_friend=" + allow_delete_friend +
                ", allow_create_group=" + allow_create_group +
                ", allow_remote_destroy=" + allow_remote_destroy +
                ", allow_delete_message=" + allow_delete_message +
                ", share_invitation_code=" + share_invitation_code +
                ", allow_role_send_message_limit=" + allow_role_send_message_limit +
                ", allow_role_send_message_length=" + allow_role_send_message_length +
                ", allow_role_send_message_rows=" + allow_role_send_message_rows +
                ", role_send_message_limit='" + role_send_message_limit + '\'' +
                ", role_send_message_length='" + role_send_message_length + '\'' +
                ", role_send_message_rows='" + role_send_message_rows + '\'' +
                ", trustdevicelogin=" + trustdevicelogin +
                ", allow_close_receipt=" + allow_close_receipt +
                ", allow_group_send=" + allow_group_send +
                ", hasHeadSwitch=" + hasHeadSwitch +
                ", head_shot_switch=" + head_shot_switch +
                ", userVisibleDay=" + userVisibleDay +
                ", userVisibleDayUsedForMiyun=" + userVisibleDayUsedForMiyun +
                ", role_version=" + role_version +
                ", force_only_read=" + force_only_read +
                ", allow_use_smart_reply=" + allow_use_smart_reply +
				", allow_use_intelligent_translation=" + allow_translate +
                ", allow_app_set_storage_day=" + allow_app_set_storage_day +
                ", allow_send_voice_message=" + allow_send_voice_message +
                '}';
    }

    /**
     * Fields keep their declared defaults: userVisibleDay -1, role_version 0,
     * allow_use_smart_reply true, the other booleans false and the references null.
     */
    public Role() {
    }
}
