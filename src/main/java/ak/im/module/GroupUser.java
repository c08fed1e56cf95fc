/*
 * Represents a group member: a User, looked up by name through UserManager when none was supplied,
 * plus the member's group nickname, group role, membership and signed-out flags, and a cached
 * pinyin and sort letter. Display names fall back from the user's remark name to the group
 * nickname and then to the user's own nickname. refreshPY and updatePinYin derive the pinyin and
 * the A-Z or "#" sort letter used for ordering. Equality and hashing go through the user's JID,
 * and the Parcelable form carries only the user, nickname and role.
 */
package ak.im.module;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.StringUtils2;
import ak.im.utils.PinyinUtils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 代表群用户对象的类 包装了User对象，增加了昵称和群内角色
 */
public class GroupUser implements Parcelable {

    public static final String USER_NAME = "username";
    public static final String NICKNAME = "nickname";

    protected User user;

    private String uName;
    private String mSortLetter;
    private String mNickname = "";// 用户所拥有的用户名 在群中的昵称
    private String mPinYin = null;
    private String groupRole = "";// 用户的群内角色
    private boolean isInGroup = true;// 是否在群内
    private boolean isSignOut=false;// 退出登录

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GroupUser other = (GroupUser) obj;
        // Members are equal when their users' JIDs are equal; getUser is called on both sides,
        // which can trigger a UserManager lookup.
        return this.getUser().getJID().equals(other.getUser().getJID());
    }

    @Override
    public int hashCode() {
        return getUser().getJID().hashCode();
    }

    public String getAvatarUrl() {
        if (getUser() != null) {
            return getUser().getHeadImgThumb();
        } else {
            return null;
        }
    }

    /**
     * 如果用户非空，返回用户的备注名，否则返回昵称名
     *
     * @return 显示名称
     */
    @Deprecated
    public String getDisplayName() {
        // A non-empty remark name of the user wins; otherwise the group-nickname chain of
        // getDisplayNameIgnorRemark decides.
        if (getUser() != null) {
            String remarkNickName = getUser().getRemarkNickName();
            if (!StringUtils2.isEmptyString(remarkNickName)) {
                return getDisplayName2(remarkNickName);
            }
        }
        return getDisplayNameIgnorRemark();
    }

    /**
     * 原样返回传入的名称
     *
     * @return 显示名称
     */
    private String getDisplayName2(String remarkNickName) {
        return remarkNickName;
    }

    /**
     * 忽略备注名，返回显示名称
     *
     * @return 显示名称
     */
    @Deprecated
    public String getDisplayNameIgnorRemark() {
        User currentUser = getUser();
        // A non-empty group nickname wins; otherwise the user's own nickname is used, or "" when
        // there is no user.
        if (StringUtils2.isEmptyString(mNickname)) {
            if (currentUser != null) {
                return getDisplayName2(getUser().getNickName());
            } else {
                return getDisplayName2("");
            }
        } else {
            return getDisplayName2(mNickname);
        }
    }

    public String getGender() {
        if (getUser() != null) {
            return getUser().getGender();
        } else {
            return "Male";
        }
    }

    /**
     * 获取群内角色
     *
     * @return 群内角色
     */
    public String getGroupRole() {
        return groupRole;
    }

    /**
     * 获取用户jid
     *
     * @return jid
     */
    public String getJID() {
        if (getUser() == null) {
            // Prints a stack trace and returns null instead of throwing when no user can be
            // resolved.
            new Exception("user is null ,pls check it").printStackTrace();
            return null;
        }
        return getUser().getJID();
    }

    /**
     * 获取用户主要名称，优先显示备注名
     * 群聊界面仅仅显示名字
     *
     * @return 用户主要名称
     */
    @Deprecated
    public String getMainName() {
        User u = getUser();
        if (u != null) {
            String rn = getUser().getRemarkNickName();
            if (!StringUtils2.isEmptyString(rn)) {
                return rn;
            }
        }
        // After the remark name comes the group nickname, then the User's getDisplayName2, then ""
        // when there is no user.
        if (StringUtils2.isEmptyString(mNickname)) {
            if (u != null)
                return getUser().getDisplayName2();
            else return "";
        } else {
            return mNickname;
        }
    }

    /**
     * 获取用户名称
     *
     * @return 用户名称
     */
    public String getName() {
        if (getUser() != null) {
            return getUser().getName();
        } else {
            return "";
        }

    }

    /**
     * 获取名称拼音
     *
     * @return 名称拼音
     */
    public String getNamepy() {
        // When StringUtils2 reports mPinYin as empty, "#" is returned in its place.
        if (StringUtils2.isEmptyString(mPinYin)) {
            return "#";
        } else {
            return mPinYin;
        }
    }

    public String getSortLetters() {
        if (StringUtils2.isEmptyString(mSortLetter))
            return "#";
        else
            return mSortLetter;
    }

    /**
     * 获取用户
     *
     * @return 用户
     */
    public User getUser() {
        // The UserManager result is cached in user. If the lookup returns null, the field stays
        // null and the next call looks up again. The lookup key uName is set only by the
        // two-argument constructor.
        if (user != null) return user;
        else return user = UserManager.getInstance().getUserInfoByNameForGroup(uName);
    }

    /**
     * 获取该用户自身的昵称
     *
     * @return 用户昵称
     */
    public String getUserNickname() {
        if (getUser() == null) {
            return "";
        } else {
            return getUser().getNickName();
        }
    }


    public String getmNickname() {
        return mNickname;
    }

    public boolean isInGroup() {
        return isInGroup;
    }


    public boolean isSignOut() {
        return isSignOut;
    }

    /**
     * 加载群成员对应的昵称
     *
     * @param nickName 昵称
     */
    public void loadNickname(String nickName) {
        mNickname = nickName;
    }

    public void refreshPY() {
        // An empty display name falls back to the user's own pinyin, which needs getUser to be
        // non-null at this point. Example: pinyin starting "l" gives sort letter "L", and one
        // starting with a digit gives "#".
        if (StringUtils2.isEmptyString(getDisplayName())) {
            mPinYin = getUser().getNamepy();
        } else {
            mPinYin = PinyinUtils.getPingYin(getDisplayName());
        }

        if (StringUtils2.isEmptyString(mPinYin)) {
            mSortLetter = "#";
            return;
        }
        mSortLetter = mPinYin.substring(0, 1).toUpperCase();
        if (!mSortLetter.matches("[A-Z]")) {
            mSortLetter = "#";
        }
    }

    /**
     * 设置群内角色
     *
     * @param groupRole 群内角色
     */
    public void setGroupRole(String groupRole) {
        this.groupRole = groupRole;
    }

    public void setInGroup(boolean isInGroup) {
        this.isInGroup = isInGroup;
    }


    public void setSignOut(boolean signOut) {
        isSignOut = signOut;
    }

    /**
     * 设置用户
     *
     * @param user 用户
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 设置群内昵称
     *
     * @param mNickname 群内昵称
     */
    public void setmNickname(String mNickname) {
        // A null argument keeps the current nickname, but the pinyin and sort letter are still
        // recomputed.
        if (mNickname != null)
            this.mNickname = mNickname.trim();

        refreshPY();
    }

    /**
     * 显示群用户，方便调试
     */
    @Override
    public String toString() {
        return "GroupUser: " + user + ",nickname:" + mNickname + ",role:" + groupRole;
    }

    public void updatePinYin(String name) {
        // Unlike refreshPY, an empty name or empty pinyin returns early, keeping the previous
        // pinyin and sort letter.
        if (StringUtils2.isEmptyString(name))
            return;
        mPinYin = PinyinUtils.getPingYin(name);
        if (StringUtils2.isEmptyString(mPinYin))
            return;
        mSortLetter = mPinYin.substring(0, 1).toUpperCase();
        if (!mSortLetter.matches("[A-Z]")) {
            mSortLetter = "#";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order (user, nickname, role) must match the reads in CREATOR. uName,
        // membership, sign-out and pinyin are not written, so a restored member has isInGroup
        // true, isSignOut false and sort letter "#" until refreshPY runs.
        dest.writeParcelable(getUser(), flags);
        dest.writeString(mNickname);
        dest.writeString(groupRole);
    }

    public static final Creator<GroupUser> CREATOR = new Creator<GroupUser>() {
        @Override
        public GroupUser createFromParcel(Parcel source) {

            User user = source.readParcelable(User.class.getClassLoader());
            GroupUser gu = new GroupUser(user);
            // Assigned directly rather than through setmNickname, so on restore there is no
            // trimming and no pinyin computation.
            gu.mNickname = source.readString();
            gu.groupRole = source.readString();
            return gu;
        }

        @Override
        public GroupUser[] newArray(int size) {
            return new GroupUser[size];
        }
    };

    /**
     * 用指定用户创建群成员
     *
     * @param u 用户
     */
    public GroupUser(User u) {
        this.user = u;
    }

    // 用户对象在首次调用 getUser() 时按用户名加载
    public GroupUser(User u, String uName) {
        this.uName = uName;
    }

    @Override
    public GroupUser clone() {
        // Copies only the user and the group nickname, and setmNickname recomputes the pinyin;
        // role, membership and sign-out flags take their defaults.
        GroupUser gu = new GroupUser(this.getUser());
        gu.setmNickname(mNickname);
        return gu;
    }
}
