/*
 * Holds one chat account's profile: ids, nicknames, avatar references, keys, organisation and
 * group data, contact channels and friend lists. It is passed between Android components as a
 * Parcelable. Display text is worked out when read: the nickname and display-name getters fall
 * back from remark to nickname to other ids, and the organisation getters return empty text while
 * OrgDepartmentManger.hideOrg() is on. The setters for nickname, remark nickname, organisation
 * name and group keep the derived pinyin fields (namepy, nameFirstChar, sortLetters) current
 * through setPinyin, and getSortLetters reads those fields. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order. compareFriendInfo tests whether
 * two copies of a profile match on the fields it checks.
 */
package ak.im.module;

import ak.application.AKApplication;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.PinyinUtils;
import ak.im.utils.StringUtils2;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * User
 */
public class User implements Parcelable {
    /**
     * Log tag used by getDisplayName when it has to fall back past an empty nickname.
     */
    private static final String TAG = "User";
    public static final String NAME_PREFIX = "u";
    public static final String ANDROID_PLATFORM = "Android";
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    public static final String UPDATE_AVATAR = "update.avatarUrl";
    public static final String UPDATE_INFO = "update.info";
    public static final String UPDATE_INFO_FEEDBACK = "feedback";
    public static final String STATUE_LOGOUT = "logout";

    public static final String userKey = "aim_user";
    public static final String userListKey = "aim_user_list";
    public static final int userKeyHash;

    static {
        // Computed once, when the class loads, from the fixed userKey text with String.hashCode,
        // so it is the same value for the whole run.
        userKeyHash = userKey.hashCode();
    }

    protected String user_role_id;
    protected List<OrgDepBean> newGroup;
    String fListJson;
    String rFListJson;
    /**
     * Both friend sets start empty rather than null for users built with the no-arg constructor.
     * The Parcel constructor and the setters can replace them with whatever they are given,
     * including null.
     */
    HashSet<String> fFriendList = new HashSet<>();
    HashSet<String> fRFriendList = new HashSet<>();

    /**
     * Last fallback of getNickName, getDisplayName, getDisplayName2,
     * getDisplayNameWithoutOrgAndGroup and getDisplayNickName when no nickname, remark nickname or
     * akeyId is present. The shown body returns an empty string, so in that case those getters
     * yield empty text.
     */
    public static final String getModifiedNickname(String name) {
        return "";
    }


    /**
     * Matches s against the enum constant names, ignoring case. "ios" gives iOS and "LINUX" gives
     * Linux. Any other text, and null (equalsIgnoreCase(null) is false), gives the Android default
     * from the first assignment.
     */
    public static Akeychat.AppPlt transformPlatform(String s) {

        Akeychat.AppPlt ret = Akeychat.AppPlt.Android;

        if (Akeychat.AppPlt.Android.toString().equalsIgnoreCase(s)) {
            ret = Akeychat.AppPlt.Android;
        } else if (Akeychat.AppPlt.iOS.toString().equalsIgnoreCase(s)) {
            ret = Akeychat.AppPlt.iOS;
        } else if (Akeychat.AppPlt.WP.toString().equalsIgnoreCase(s)) {
            ret = Akeychat.AppPlt.WP;
        } else if (Akeychat.AppPlt.Windows.toString().equalsIgnoreCase(s)) {
            ret = Akeychat.AppPlt.Windows;
        } else if (Akeychat.AppPlt.OSX.toString().equalsIgnoreCase(s)) {
            ret = Akeychat.AppPlt.OSX;
        } else if (Akeychat.AppPlt.Linux.toString().equalsIgnoreCase(s)) {
            ret = Akeychat.AppPlt.Linux;
        }

        return ret;
    }

    /**
     * Only text equal to "Female", ignoring case, gives Female. Null, empty, "Male" or any other
     * value all give Male.
     */
    public static Akeychat.Sex transformSex(String s) {

        Akeychat.Sex ret = Akeychat.Sex.Male;

        if (Akeychat.Sex.Female.toString().equalsIgnoreCase(s)) {
            ret = Akeychat.Sex.Female;
        }

        return ret;
    }

    /**
     * Account id without any "@..." suffix, because setName strips the suffix. getName reports and
     * returns "" when it is empty.
     */
    protected String name;

    /**
     * The user jid
     */
    protected String JID = null;
    /**
     * The user nickname
     */
    protected String nickName = null;
    /**
     * remark
     */
    protected String remark = null;
    /**
     * Starts as "default_sex" rather than null, so compareFriendInfo's null check on gender only
     * fails after a caller explicitly sets null.
     */
    protected String gender = "default_sex";
    /**
     * The contactName name
     */
    protected String contactName = null;
    /**
     * The user region
     */
    protected String region = null;
    /**
     * The user global id
     */
    protected String globalID = null;
    /**
     * head image
     */
    protected Bitmap headImg = null;
    /**
     * head image hash string
     */
    protected String headImgHash = null;
    /**
     * head image orignal string
     */
    protected String headImgOrignal = null;
    /**
     * head image thumb string
     */
    protected String headImgThumb = null;

    /**
     * Set from text through setShowPhoneNumber, not from a boolean.
     */
    protected boolean isShowPhoneNumber;

    /**
     * namepy, nameFirstChar and sortLetters are derived values. setPinyin recomputes them, and
     * loadNicknameAndNamePY and the Parcel constructor store them without recomputing.
     */
    protected String namepy = "";
    protected String nameFirstChar = "";
    /**
     * "#" is the bucket for names whose pinyin does not start with a Latin letter. It stays until
     * setPinyin or loadNicknameAndNamePY replaces it.
     */
    protected String sortLetters = "#";
    protected String namecode = "";
    protected String publicKey = null;
    protected String privateKey = null;
    /**
     * sip Id
     */
    protected long sipAccountId = 0;
    protected String bindingID = null;

    protected boolean passcodeSwitch;

    protected String appVer = null;

    protected long versionCode = 0; //没有值的都是0

    protected String phone;

    /**
     * Compared in compareFriendInfo and carried through the Parcel as a byte.
     */
    private boolean screenShotPunish;

    /**
     * Compared by plain numeric equality in compareFriendInfo.
     */
    private long mDepartment;


    private String mDetailOrgName;

    /**
     * Written to and read from the Parcel with writeSerializable and readSerializable.
     */
    private Akeychat.E2EKeysPublicBundle mPubKeyBundle;
    //排序字段
    private float mSortNumber;

    /**
     * Changing this through setmGroup reruns setPinyin. setGroup(value, true) changes it without
     * doing so.
     */
    private String mGroup;

    private String mDuty;

    /**
     * Parsed form of mLabel. It only changes when formatLabels runs or setLabelArray replaces it,
     * so setLabel alone leaves the two out of step.
     */
    private JSONArray mLabelArray;

    private String mLabel;

    private String mOrgName;

    private String mSimpleOrgName;

    //是否开启推送
    protected boolean pushStatus = false;
    protected String akeyId = "";
    protected String securityPhone = "";
    protected String remarkNickName;
    protected String mPlatform = "";
    private String contacFriend;
    private String phoneName;
    private String phoneNumber;
    /**
     * Defaults to empty text rather than null. Only the setter and the Parcel constructor change
     * it.
     */
    private String userStatus = "";
    long stick;

    private String emailAddress;
    private String weChatNick;
    private String bdsId;

    private String thurayaId;
    private String whatsAppId;
    private String level61Suo;
    public String accountStatus;

    /**
     * Read by getNickName. When it is false, the assistant account always shows the localized
     * customer nickname instead of its own nickname.
     */
    boolean customShowServerName = false;

    /**
     * 比较好友信息，拼音相关字段不参与比较
     *
     */
    public boolean compareFriendInfo(User u) {
        // Checks the fields below in turn and returns false at the first one that differs. Pinyin
        // fields, JID, phone, keys and organisation names are not compared. Null input gives
        // false, and so does a null name on either side. The two names are only checked for null,
        // never against each other.
        if (u == null)
            return false;
        if (name == null || u.getName() == null)
            return false;
        // A user whose version code was never set holds 0, so 0 against any non-zero value counts
        // as different.
        if (versionCode != u.getVersionCode())
            return false;
        // A null nickname or gender on this side returns false even when u also has null, so
        // compareFriendInfo(u) and u.compareFriendInfo(this) can disagree.
        if (nickName == null) {
            return false;
        } else {
            if (!nickName.equals(u.getNickName())) {
                return false;
            }
        }
        if (gender == null) {
            return false;
        } else {
            if (!gender.equals(u.getGender())) {
                return false;
            }
        }
        // For the string fields from here on, null and "" count as equal: a remark of null on one
        // side and "" on the other passes. Non-empty values must match exactly, including case.
        if (TextUtils.isEmpty(remark)) {
            if (!TextUtils.isEmpty(u.getRemark())) {
                return false;
            }
        } else {
            if (!remark.equals(u.getRemark())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(region)) {
            if (!TextUtils.isEmpty(u.getRegion())) {
                return false;
            }
        } else {
            if (!region.equals(u.getRegion())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(headImgThumb)) {
            if (!TextUtils.isEmpty(u.getHeadImgThumb())) {
                return false;
            }
        } else {
            if (!headImgThumb.equals(u.getHeadImgThumb())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(headImgOrignal)) {
            if (!TextUtils.isEmpty(u.getHeadImgOrignal())) {
                return false;
            }
        } else {
            if (!headImgOrignal.equals(u.getHeadImgOrignal())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(bindingID)) {
            if (!TextUtils.isEmpty(u.getBindingID())) {
                return false;
            }
        } else {
            if (!bindingID.equals(u.getBindingID())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(mPlatform)) {
            if (!TextUtils.isEmpty(u.getmPlatform())) {
                return false;
            }
        } else {
            if (!mPlatform.equals(u.getmPlatform())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(appVer)) {
            if (!TextUtils.isEmpty(u.getAppVer())) {
                return false;
            }
        } else {
            if (!appVer.equals(u.getAppVer())) {
                return false;
            }
        }
        // Booleans must match exactly. Setting true on one copy and leaving the default false on
        // the other counts as a change.
        if (isShowPhoneNumber != u.isShowPhoneNumber()) {
            return false;
        }
        if (TextUtils.isEmpty(akeyId)) {
            if (!TextUtils.isEmpty(u.getAkeyId())) {
                return false;
            }
        } else {
            if (!akeyId.equals(u.getAkeyId())) {
                return false;
            }
        }
        if (passcodeSwitch != u.getPasscodeSwitch()) {
            return false;
        }


        if (screenShotPunish != u.isScreenShotPunish()) {
            return false;
        }
        if (mDepartment != u.getmDepartment()) {
            return false;
        }
        if (TextUtils.isEmpty(mGroup)) {
            if (!TextUtils.isEmpty(u.getmGroup())) {
                return false;
            }
        } else {
            if (!mGroup.equals(u.getmGroup())) {
                return false;
            }
        }
        // Exact float comparison. 1.0f and 1.0000001f count as different, while 0.0f and -0.0f
        // count as equal.
        if (mSortNumber != u.getmSortNumber()) {
            return false;
        }
        if (TextUtils.isEmpty(mDuty)) {
            if (!TextUtils.isEmpty(u.getDuty())) {
                return false;
            }
        } else {
            if (!mDuty.equals(u.getDuty())) {
                return false;
            }
        }
        if (TextUtils.isEmpty(mLabel)) {
            if (!TextUtils.isEmpty(u.getLabel())) {
                return false;
            }
        } else {
            if (!mLabel.equals(u.getLabel())) {
                return false;
            }
        }
        // Reached only when every checked field matched.
        return true;

    }

    /**
     * Blanks the three organisation names with "" rather than null. setmOrgName("") reruns
     * setPinyin when the old value differed. mGroup is left as it was.
     */
    public void clearGroupInfo() {
        this.setmOrgName("");
        this.setSimpleOrgName("");
        this.setDetailOrgName("");
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContacFriend() {
        return contacFriend;
    }

    public void setContacFriend(String contacFriend) {
        this.contacFriend = contacFriend;
    }


    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * get user id
     *
     * @return id
     */
    public String getName() {
        // Never returns null. An empty name prints a stack trace and gives "", so callers see an
        // empty id instead of an exception.
        if (TextUtils.isEmpty(name)) {
            // Concatenating this calls toString, which reads the name field directly, so this step
            // does not call getName again.
            Exception e = new Exception("this user name is empty" + this + ",we need fix this terrible error");
            e.printStackTrace();
            return "";
        }
        return name;
    }

    /**
     * Set the user name
     *
     * @param userName String
     */
    public void setName(String userName) {
        // Keeps only the text before the first "@" and prints a stack trace; the method never
        // throws. Example: "alice@example" is stored as "alice". "@host" splits into "" and
        // "host", so "" is stored.
        if (userName != null && userName.contains("@")) {
            this.name = userName.split("@")[0];
            Exception exception = new Exception("user name is illegal:" + userName);
            exception.printStackTrace();
        } else {
            // An empty or null id is still stored. The stack trace printed here only reports it.
            if (TextUtils.isEmpty(userName)) {
                Exception e = new Exception("user name is empty" + this.name);
                e.printStackTrace();
            }
            this.name = userName;
        }
    }

    /**
     * get user JID
     *
     * @return JID
     */
    public String getJID() {
        return JID;
    }

    /**
     * set user JID
     *
     * @param JID String
     */
    public void setJID(String JID) {
        this.JID = JID;
    }

    /**
     * get user nickname
     *
     * @return Nickname
     */
    public String getNickName() {
        // Fallback chain: a non-empty nickName wins, then a non-empty akeyId, then
        // getModifiedNickname(name). Example: nickName "" and akeyId "a01" gives "a01".
        if (TextUtils.isEmpty(nickName)) {
            if (!TextUtils.isEmpty(akeyId)) {
                return akeyId;
            } else {
                return getModifiedNickname(name);
            }
        } else {
            // For the assistant account, a non-empty nickname is replaced by the localized
            // customer nickname unless customShowServerName is true.
            if (AkeyChatUtils.isAKeyAssistant(getName())) {
                if (!customShowServerName || TextUtils.isEmpty(nickName))
                    return LocalizedStringUtil.getString(AKApplication.getResourceForString(), StringIds.lng_customer_nick);
            }
        }
        return nickName;
    }

    /**
     * get display name: remark name first, then nick name
     * @return
     */
    @Deprecated
    public String getDisplayName() {
        // The remark nickname takes priority, then the nickname, then getModifiedNickname(name).
        // Example: remarkNickName "Boss" and nickName "Li" gives "Boss". setPinyin builds the sort
        // pinyin from this result, so changing the order also changes list sorting.
        if (TextUtils.isEmpty(remarkNickName)) {
            if (TextUtils.isEmpty(nickName)) {
                Log.i(TAG, "nick name is empty; so show the phone num,name:" + name);
                return getModifiedNickname(name);
            } else {
                return nickName;
            }
        } else {
            return remarkNickName;
        }
    }

    /**
     * Same priority order as getDisplayName. The only difference is that an empty nickname is
     * reported through AkeyChatUtils.logException rather than an info log line.
     */
    protected String getDisplayName2() {
        if (TextUtils.isEmpty(remarkNickName)) {
            if (TextUtils.isEmpty(nickName)) {
                AkeyChatUtils.logException(new Exception("nick name is empty; so show the phone num,name:" + name));
                return getModifiedNickname(name);
            } else {
                return nickName;
            }
        } else {
            return remarkNickName;
        }
    }

    /**
     * get display name without org name and group name
     * @return
     */
    @Deprecated
    public String getDisplayNameWithoutOrgAndGroup() {
        // Same priority order as getDisplayName without the log line. It never adds organisation
        // or group text, even though the name suggests it might.
        if (TextUtils.isEmpty(remarkNickName)) {
            if (TextUtils.isEmpty(nickName)) {
                return getModifiedNickname(name);
            } else {
                return nickName;
            }
        } else {
            return remarkNickName;
        }
    }

    @Deprecated
    public String getDisplayNickName() {
        // Ignores the remark nickname. It returns the nickname when it is not empty, otherwise the
        // getModifiedNickname fallback.
        if (TextUtils.isEmpty(nickName)) {
            return getModifiedNickname(name);
        }
        getOrgDisplayName();
        return nickName;
    }

    /**
     * Prefixes the group only when it is not empty. Example: mGroup "Sales" and nickname "Li"
     * gives "Sales - Li". Because it goes through getNickName, the assistant and akeyId
     * substitutions apply.
     */
    public String getGroupAndNickName() {
        if (!TextUtils.isEmpty(mGroup)) {
            return mGroup + " - " + getNickName();
        } else {
            return getNickName();
        }
    }

    /**
     * Duty first, then group. Examples: "Manager" and "Sales" gives "Manager - Sales"; only
     * "Manager" gives "Manager"; an empty duty returns mGroup as stored, which may be null.
     */
    public String getDutyDepart() {
        if (TextUtils.isEmpty(mDuty)) {
            return mGroup;
        } else {
            if (TextUtils.isEmpty(mGroup))
                return mDuty;
            else
                return mDuty + " - " + mGroup;
        }
    }

    public List<OrgDepBean> getNewGroup() {
        // A null field gives a new empty list on each call, and that list is not stored. Items
        // added to it are lost unless passed back through setNewGroup.
        return newGroup == null ? new ArrayList<>() : newGroup;
    }

    public void setNewGroup(List<OrgDepBean> newGroup) {
        this.newGroup = newGroup;
    }

    /**
     * Refreshes pinyin only when there is no remark nickname, because the remark nickname would
     * win in getDisplayName. setPinyin(false) also returns early when the new nickname is null.
     */
    public void setNickName(String userNickName) {
        this.nickName = userNickName;
        //如果没有备注名字，就修改这些字段
        if (TextUtils.isEmpty(remarkNickName)) {
            setPinyin(false);
        }
    }

    /**
     * 设置昵称和及相关字段
     *
     * @param nickName
     * @param namePY
     * @param sortLetters
     * @param code
     * @param nameFirstChar
     * @param remarkName
     */
    public void loadNicknameAndNamePY(String nickName, String namePY, String sortLetters, String code, String nameFirstChar, String remarkName) {
        // Stores nickname, remark nickname and the precomputed pinyin values directly without
        // calling setPinyin. The caller must pass values that agree with each other, or sorting
        // and search will use stale pinyin.
        this.nickName = nickName;
        this.namepy = namePY;
        this.setSortLetters(sortLetters);
        this.namecode = code;
        this.nameFirstChar = nameFirstChar;
        this.remarkNickName = remarkName;
    }

    /**
     * get user remark
     *
     * @return remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * set user remark
     *
     * @param userRemark String
     */
    public void setRemark(String userRemark) {
        this.remark = userRemark;
    }

    /**
     * get sex
     *
     * @return sex
     */
    public String getGender() {
        return gender;
    }

    /**
     * set sex
     *
     * @param gender String
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * get phoneNumber
     *
     * @return phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * set phone
     *
     * @param phone String
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Get the contactName name
     *
     * @return contactName
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * Set the contact name
     *
     * @param contactName String
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * get user region
     *
     * @return String @see region
     */
    public String getRegion() {
        return region;
    }

    /**
     * set user region
     *
     * @param userEmail String
     */
    public void setRegion(String userEmail) {
        this.region = userEmail;
    }

    /**
     * get user globalID
     *
     * @return globalID
     */
    public String getGlobalID() {
        return globalID;
    }

    /**
     * set user globalID
     *
     * @param globalID String
     */
    public void setGlobalID(String globalID) {
        this.globalID = globalID;
    }

    /**
     * get user's headimg
     *
     * @return headImg
     */
    public Bitmap getHeadImg() {
        return headImg;
    }

    /**
     * set user's head img
     *
     * @param headImg Bitmap
     */
    public void setHeadImg(Bitmap headImg) {
        this.headImg = headImg;
    }

    /**
     * get user's headHash
     *
     * @return String
     */
    public String getHeadImgHash() {
        return headImgHash;
    }

    /**
     * set user's headhash
     *
     * @param headImgHash String
     */
    public void setHeadImgHash(String headImgHash) {
        this.headImgHash = headImgHash;
    }

    /**
     * get headimg orignal
     *
     * @return headImgOrignal
     */
    public String getHeadImgOrignal() {
        return headImgOrignal;
    }

    /**
     * set headimg orignal
     *
     * @param headImgOrignal String
     */
    public void setHeadImgOrignal(String headImgOrignal) {
        this.headImgOrignal = headImgOrignal;
    }

    /**
     * if show phone number?
     *
     * @return bool
     */
    public boolean isShowPhoneNumber() {
        return isShowPhoneNumber;
    }

    /**
     * set is Show Phone Number
     *
     * @param isShowPhoneNumberString string
     */
    public void setShowPhoneNumber(String isShowPhoneNumberString) {
        // Only the exact lowercase "true" turns this on. "TRUE", "yes" and null all give false.
        if (isShowPhoneNumberString == null)
            this.isShowPhoneNumber = false;
        else
            this.isShowPhoneNumber = "true".equals(isShowPhoneNumberString);
    }

    /**
     * get user head image thumb
     *
     * @return headImgThumb
     */
    public String getHeadImgThumb() {
        return headImgThumb;
    }

    /**
     * set user head image thumb
     *
     * @param headImgThumb
     */
    public void setHeadImgThumb(String headImgThumb) {
        this.headImgThumb = headImgThumb;
    }

    /**
     * get name py
     *
     * @return namePY
     */
    public String getNamepy() {
        return namepy;
    }

    public String getNameFirstChar() {
        return nameFirstChar;
    }

    public String getNamecode() {
        return namecode;
    }


    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * 设置
     *
     * @param privateKey
     */
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * get sipID
     *
     * @return sipAccountID
     */
    public long getSipAccountId() {
        return sipAccountId;
    }

    /**
     * set sipAccountid
     *
     * @param sipAccountId long
     */
    public void setSipAccountId(long sipAccountId) {
        this.sipAccountId = sipAccountId;
    }

    /**
     * @return the sortLetters
     */
    public String getSortLetters() {
        // A stored "@" always wins. Otherwise the stored letter is returned when namepy is empty
        // or starts with A-Z. Any other first character gives "@" if it is "@" and "#" if not.
        // Example: namepy "zhangsan" with stored "Z" gives "Z"; namepy "123" gives "#".
        if("@".equals(sortLetters)) return sortLetters;
        String s = (getNamepy());
        if (TextUtils.isEmpty(s) || s.length() < 1) {
            return sortLetters;
        }
        // Upper-casing first means a lowercase pinyin start such as "z" still matches [A-Z].
        String firstChar = s.substring(0, 1).toUpperCase();
        if (firstChar.matches("[A-Z]")) {
            return sortLetters;
        } else {
            if ("@".equals(firstChar)) {
                return "@";
            } else
                return "#";
        }
    }

    /**
     * @param sortLetters the sortLetters to set
     */
    private void setSortLetters(String sortLetters) {
        // Private, so the only writers are setPinyin and loadNicknameAndNamePY.
        this.sortLetters = sortLetters;
    }

    /**
     * get binding id
     *
     * @return bindingID
     */
    public String getBindingID() {
        return bindingID;
    }

    /**
     * Set binding id
     *
     * @param bindingID
     */
    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    /**
     * is pass code switch on ?
     *
     * @return bool
     */
    public boolean getPasscodeSwitch() {
        return passcodeSwitch;
    }

    /**
     * setPasscodeSwitch
     *
     * @param switchExtra
     */
    public void setPasscodeSwitch(boolean switchExtra) {
        this.passcodeSwitch = switchExtra;
    }

    /**
     * getAppVer
     *
     * @return string
     */
    public String getAppVer() {
        return appVer;
    }

    /**
     * get version code
     *
     * @return long
     */
    public long getVersionCode() {
        // 0 means no version was received, per the field's note. compareFriendInfo compares this
        // value exactly.
        return versionCode;
    }

    /**
     * setVersionCode
     *
     * @param versionCode
     */
    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * setAppVer
     *
     * @param appVer String
     */
    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }


    public boolean isScreenShotPunish() {
        return screenShotPunish;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        this.screenShotPunish = screenShotPunish;
    }

    public Akeychat.E2EKeysPublicBundle getmPubKeyBundle() {
        return mPubKeyBundle;
    }

    public void setmPubKeyBundle(Akeychat.E2EKeysPublicBundle mPubKeyBundle) {
        this.mPubKeyBundle = mPubKeyBundle;
    }

    public long getmDepartment() {
        return mDepartment;
    }

    public void setmDepartment(long mDepartment) {
        this.mDepartment = mDepartment;
    }

    /**
     * 获取组织名称
     *
     * @return
     */
    @Deprecated
    @NonNull
    public String getOrgDisplayName() {

        // Reads the fields directly, so unlike getmOrgName it ignores
        // OrgDepartmentManger.hideOrg(). Examples: org "HQ" and group "Sales" gives "HQ - Sales";
        // no org gives the group alone; neither gives the empty string from StringUtils2.
        String orgName = null;

        if (!TextUtils.isEmpty(mOrgName)) {
            orgName = mOrgName;
            if (!TextUtils.isEmpty(mGroup))
                orgName += " - " + mGroup;
        } else
            orgName = mGroup;

        if (orgName == null) {
            orgName = StringUtils2.getEmptyStr();
        }

        return orgName;
    }

    /**
     * 获取详细组织名称
     *
     * @return
     */
    @NonNull
    public String getDetailOrgName() {
        // While the global hide switch is on, this returns "" whatever is stored. getmOrgName and
        // getSimpleOrgName follow the same rule.
        boolean hideOrg = OrgDepartmentManger.hideOrg();
        if (hideOrg) {
            return "";
        }
        return mDetailOrgName != null ? mDetailOrgName : "";
    }

    public void setDetailOrgName(String mDetailOrgName) {
        this.mDetailOrgName = mDetailOrgName;
    }

    public float getmSortNumber() {
        return mSortNumber;
    }

    public void setmSortNumber(float mSortNumber) {
        this.mSortNumber = mSortNumber;
    }

    @NonNull
    public String getDuty() {
        // Null is turned into "", so callers such as getDutyDepart's peers can concatenate without
        // null checks.
        return mDuty == null ? "" : mDuty;
    }

    public void setDuty(String duty) {
        this.mDuty = duty;
    }

    /**
     * Keeps the caller's array instance. Later formatLabels calls clear and refill that same
     * object.
     */
    public void setLabelArray(JSONArray mLabelArray) {
        this.mLabelArray = mLabelArray;
    }

    /**
     * Only stores the raw JSON text. Call formatLabels to bring mLabelArray in line with it.
     */
    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    /**
     * Parses mLabel with fastjson into mLabelArray. Every exception is caught and printed, so a
     * call never fails.
     */
    public void formatLabels() {
        try {
            if (mLabelArray == null) {
                mLabelArray = JSON.parseArray(mLabel);
            } else {
                // Refilling the existing instance in place means any caller already holding the
                // result of getLabelArray sees the new labels. If parsing throws after this clear,
                // the array is left empty.
                mLabelArray.clear();
                mLabelArray.addAll(JSON.parseArray(mLabel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getLabel() {
        return mLabel;
    }

    @NonNull
    public JSONArray getLabelArray() {
        // A null field gives a new empty array that is not stored. Use setLabelArray or
        // formatLabels to attach one.
        return mLabelArray == null ? new JSONArray() : mLabelArray;
    }

    public String getmOrgName() {
        boolean hideOrg = OrgDepartmentManger.hideOrg();
        if (hideOrg) {
            return "";
        }
        return mOrgName != null ? mOrgName : "";
    }

    public String getSimpleOrgName() {
        boolean hideOrg = OrgDepartmentManger.hideOrg();
        if (hideOrg) {
            return "";
        }
        return mSimpleOrgName != null ? mSimpleOrgName : "";
    }

    public void setmOrgName(String mOrgName) {
        // True when exactly one of the old and new values is null, false when both are null,
        // otherwise the negation of equals. Examples: null to "HQ" gives true, "HQ" to "HQ" gives
        // false, "HQ" to "Lab" gives true.
        boolean isNeedToCreateNickName = (this.mOrgName == null && mOrgName != null) ||
                (this.mOrgName != null && mOrgName == null) ? true :
                this.mOrgName == null ? false : !(this.mOrgName.equals(mOrgName));

        this.mOrgName = mOrgName;
        if (isNeedToCreateNickName) {
            // Recomputes the pinyin fields only on a real change, so repeated identical updates
            // cost nothing.
            setPinyin(true);
        }
    }

    public void setSimpleOrgName(String mSimpleOrgName) {
        this.mSimpleOrgName = mSimpleOrgName;
    }

    @NonNull
    public String getmGroup() {
        // Null is turned into "". Note that getDutyDepart and getOrgDisplayName read the raw field
        // instead.
        return mGroup == null ? "" : mGroup;
    }

    public void setmGroup(String mGroup) {
        // Always asks setGroup to refresh pinyin when the group really changes.
        setGroup(mGroup, false);
    }

    /**
     * 设置group canBeCancel为true代表如果修改groupname 时不需要去更新姓名
     *
     * @param mGroup
     * @param canBeCancel true 不需要更新姓名，false 需要更新姓名
     */
    public void setGroup(String mGroup, boolean canBeCancel) {
        // Same null-aware change test as setmOrgName: one null side means changed, both null means
        // unchanged, otherwise the values are compared with equals.
        boolean isNeedToCreateNickName = (this.mGroup == null && mGroup != null) ||
                (this.mGroup != null && mGroup == null) ? true :
                this.mGroup == null ? false : !(this.mGroup.equals(mGroup));
        this.mGroup = mGroup;
        // canBeCancel true suppresses the pinyin refresh while still storing the new group.
        if (isNeedToCreateNickName && !canBeCancel) {
            setPinyin(true);
        }
    }

    public boolean isFeedBackMaster() {
        // Compares the raw name field, so an empty name gives false without the stack trace
        // getName would print.
        return "operator".equals(name);
    }

    /**
     * Rebuilds namepy from getDisplayName, then derives nameFirstChar from it and sets sortLetters
     * to its first letter in upper case, or "#". With false it does nothing while nickName is
     * null. With true it always recomputes. Example: display name giving namepy "lisi" gives
     * sortLetters "L".
     */
    private void setPinyin(boolean isNickNameNull) {
        if (isNickNameNull) {
            namepy = PinyinUtils.getPingYin(getDisplayName());

        } else {
            if (nickName == null)
                return;
            namepy = PinyinUtils.getPingYin(getDisplayName());
        }
        nameFirstChar = PinyinUtils.getPinYinHeadChar(namepy);
        // An empty or blank pinyin string goes to the "#" bucket instead of failing on substring.
        if (namepy == null || namepy.isEmpty() || "".equals(namepy.trim())) {
            setSortLetters("#");
        } else {
            String s = (namepy.substring(0, 1).toUpperCase());
            // Only A-Z after upper-casing becomes a bucket letter. Digits, symbols and "@" all
            // fall into "#" here, and getSortLetters handles "@" separately.
            if (s.matches("[A-Z]")) {
                setSortLetters(s.toUpperCase()); // 上层界面，通过sortLetters中内容来排序
            } else {
                setSortLetters("#");
            }
        }
    }


    //是否推送
    public boolean getPushStatus() {
        // Push switch for this user. It is carried through the Parcel, but compareFriendInfo does
        // not check it.
        return pushStatus;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    public String getRemarkNickName() {
        return remarkNickName;
    }

    public void setRemarkNickName(String remarkNickName) {
        // The remark nickname outranks the nickname in getDisplayName, so pinyin is rebuilt
        // unconditionally. Clearing the remark falls back to the nickname's pinyin.
        this.remarkNickName = remarkNickName;
        setPinyin(true);//设置昵称拼音
    }

    public String getmPlatform() {
        return mPlatform;
    }

    public void setmPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    /**
     * Carried through the Parcel and clone as a plain long.
     */
    public long getStick() {
        return stick;
    }

    public void setStick(long stick) {
        this.stick = stick;
    }

    @NonNull
    public String getEmailAddress() {
        // Null is turned into "". The bdsId, ThurayaId, WhatsAppId and WeChat nickname getters
        // below follow the same rule.
        return emailAddress == null ? "" : emailAddress;
    }

    public void setEmailAddress(@Nullable String emailAddress) {
        this.emailAddress = emailAddress;
    }


    @NonNull
    public String getBdsId() {
        return bdsId == null ? "" : bdsId;
    }

    public void setBdsId(@Nullable String bdsId) {
        this.bdsId = bdsId;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * 是否支持新的不稳定连接方式
     *
     * @return
     */

    public boolean isSupportNewUnStableChat() {
        // Returns true for every instance, whatever its fields hold.
        return true;
    }

    /**
     * Required by Android's Parcelable contract. createFromParcel delegates to the protected
     * Parcel constructor, which must read the fields in writeToParcel's order.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Raw JSON text kept next to fFriendList. Nothing in this class parses it into the set.
     */
    public void setfListJson(String fListJson) {
        this.fListJson = fListJson;
    }

    public String getfListJson() {
        return fListJson;
    }

    public void setrFListJson(String rFListJson) {
        this.rFListJson = rFListJson;
    }

    public String getrFListJson() {
        return rFListJson;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    /**
     * Returns the live set, not a copy. Changes made by callers go straight into this user, and
     * also into any clone made from it.
     */
    public HashSet<String> getfFriendList() {
        return fFriendList;
    }

    public void setfFriendList(HashSet<String> fFriendList) {
        this.fFriendList = fFriendList;
    }

    public HashSet<String> getfRFriendList() {
        return fRFriendList;
    }

    public void setfRFriendList(HashSet<String> fRFriendList) {
        this.fRFriendList = fRFriendList;
    }

    public boolean isCustomShowServerName() {
        return customShowServerName;
    }

    public void setCustomShowServerName(boolean customShowServerName) {
        this.customShowServerName = customShowServerName;
    }

    @NonNull
    public String getThurayaId() {
        return thurayaId == null ? "" : thurayaId;
    }

    public void setThurayaId(@Nullable String thurayaId) {
        this.thurayaId = thurayaId;
    }

    @NonNull
    public String getWhatsAppId() {
        return whatsAppId == null ? "" : whatsAppId;
    }

    public void setWhatsAppId(@Nullable String whatsAppId) {
        this.whatsAppId = whatsAppId;
    }

    @NonNull
    public String getWeChatNick() {
        return weChatNick == null ? "" : weChatNick;
    }

    public void setWeChatNick(@Nullable String weChatNick) {
        this.weChatNick = weChatNick;
    }

    public String getLevel61Suo() {
        return level61Suo;
    }

    public void setLevel61Suo(String suo) {
        this.level61Suo = suo;
    }

    /**
     * Fields keep their declared defaults, for example gender "default_sex", sortLetters "#" and
     * empty friend sets.
     */
    public User() {
    }

    public String getUser_role_id() {
        return user_role_id;
    }

    public void setUser_role_id(String user_role_id) {
        this.user_role_id = user_role_id;
    }

    @Deprecated
    @Override
    public User clone() {
        // Builds the copy through the setters rather than super.clone, so Cloneable is not needed.
        // Only the fields passed below are carried over; the rest keep the no-arg constructor's
        // defaults in the copy.
        User user = new User();
        // An empty name prints a stack trace here, as in setName.
        user.setName(name);
        user.setJID(JID);
        user.setSipAccountId(sipAccountId);
        // The nickname is set before the remark nickname. setPinyin(false) runs while the copy has
        // no remark yet, and then setRemarkNickName's setPinyin(true) rebuilds the pinyin from the
        // final remark-or-nickname choice.
        user.setNickName(nickName);
        user.setRemarkNickName(remarkNickName);
        user.setRemark(remark);
        user.setGender(gender);
        user.setContactName(contactName);
        user.setRegion(region);
        user.setGlobalID(globalID);
        // The same Bitmap object is shared with the source, not duplicated.
        user.setHeadImg(headImg);
        user.setHeadImgHash(headImgHash);
        user.setHeadImgOrignal(headImgOrignal);
        // Turns the boolean into "true" or "false", which setShowPhoneNumber parses back to the
        // same value.
        user.setShowPhoneNumber(isShowPhoneNumber + "");
        user.setHeadImgThumb(headImgThumb);
        user.setBindingID(bindingID);
        user.setPasscodeSwitch(passcodeSwitch);
        user.setPublicKey(publicKey);
        user.setPrivateKey(privateKey);
        user.setAppVer(appVer);
        user.setmPlatform(mPlatform);
        user.setAkeyId(akeyId);
        user.setSecurityPhone(securityPhone);
        user.setVersionCode(versionCode);
        user.setmDepartment(mDepartment);
        // setmOrgName and setmGroup can each rerun setPinyin when the value differs from the
        // copy's null default. Those runs recompute from the same display name, so the result does
        // not change.
        user.setmOrgName(mOrgName);
        user.setSimpleOrgName(mSimpleOrgName);
        user.setmGroup(mGroup);
        user.setmSortNumber(mSortNumber);
        user.setEmailAddress(emailAddress);
        user.setBdsId(bdsId);
        user.setWeChatNick(weChatNick);
        user.setThurayaId(thurayaId);
        user.setWhatsAppId(whatsAppId);
        user.setDetailOrgName(mDetailOrgName);
        user.setPhone(phone);
        // The label array and, below, both friend sets are shared by reference. Changing them
        // through either user affects both.
        user.setLabelArray(mLabelArray);
        user.setLabel(mLabel);
        user.setDuty(mDuty);
        user.setStick(stick);
        user.setAccountStatus(accountStatus);
        user.setfFriendList(fFriendList);
        user.setfRFriendList(fRFriendList);
        user.setCustomShowServerName(customShowServerName);
        return user;
    }

    public boolean userNickNameIsempty(){
        // Checks the raw field, without the akeyId, assistant and other fallbacks that getNickName
        // applies.
        return TextUtils.isEmpty(nickName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. Adding, removing or reordering a field means
        // making the same change at the same position in the Parcel constructor, or every later
        // field is read wrongly.
        dest.writeString(name);
        dest.writeString(JID);
        dest.writeString(nickName);
        dest.writeString(remark);
        dest.writeString(gender);
        dest.writeString(contactName);
        dest.writeString(region);
        dest.writeString(globalID);
        // Writes the bitmap through its own Parcelable form, and handles null.
        dest.writeParcelable(headImg, flags);
        dest.writeString(headImgHash);
        dest.writeString(headImgOrignal);
        dest.writeString(headImgThumb);
        // Booleans are written as a single byte, 1 or 0, and read back with != 0.
        dest.writeByte(this.isShowPhoneNumber ? (byte) 1 : (byte) 0);
        dest.writeString(namepy);
        dest.writeString(nameFirstChar);
        dest.writeString(sortLetters);
        dest.writeString(namecode);
        dest.writeString(publicKey);
        dest.writeString(privateKey);
        dest.writeLong(sipAccountId);
        dest.writeString(bindingID);
        dest.writeByte(this.passcodeSwitch ? (byte) 1 : (byte) 0);
        dest.writeString(appVer);
        dest.writeLong(versionCode);
        dest.writeString(phone);
        dest.writeByte(screenShotPunish ? (byte) 1 : (byte) 0);
        dest.writeLong(mDepartment);
        dest.writeString(mDetailOrgName);
        // The key bundle goes in as a Java-serialized object, so the protobuf class must stay
        // Serializable and compatible on both ends.
        dest.writeSerializable(mPubKeyBundle);
        dest.writeFloat(mSortNumber);
        dest.writeString(mGroup);
        dest.writeString(mDuty);
        // Label entries are written as a plain List. They are read back into a fresh JSONArray.
        dest.writeList(mLabelArray);
        dest.writeString(mLabel);
        dest.writeString(mOrgName);
        dest.writeString(mSimpleOrgName);
        dest.writeByte(pushStatus ? (byte) 1 : (byte) 0);
        dest.writeString(akeyId);
        dest.writeString(securityPhone);
        dest.writeString(remarkNickName);
        dest.writeString(mPlatform);
        dest.writeString(contacFriend);
        dest.writeString(phoneName);
        dest.writeString(phoneNumber);
        dest.writeString(userStatus);
        dest.writeLong(stick);
        dest.writeString(emailAddress);
        dest.writeString(weChatNick);
        dest.writeString(bdsId);
        dest.writeString(thurayaId);
        dest.writeString(whatsAppId);
        dest.writeString(accountStatus);
        // Both friend sets are Java-serialized as whole HashSets.
        dest.writeSerializable(fFriendList);
        dest.writeSerializable(fRFriendList);
        // Written as an int rather than a byte, unlike the other booleans. The reader compares
        // against 1.
        dest.writeInt(customShowServerName ? 1 : 0);
    }

    protected User(Parcel in) {
        // Assigns the fields directly, bypassing the setters. setName's "@" stripping and
        // setPinyin do not run, so the stored pinyin fields come back exactly as written.
        this.name = in.readString();
        this.JID = in.readString();
        this.nickName = in.readString();
        this.remark = in.readString();
        this.gender = in.readString();
        this.contactName = in.readString();
        this.region = in.readString();
        this.globalID = in.readString();
        // Bitmap's class loader is supplied so the framework class can be rebuilt.
        this.headImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.headImgHash = in.readString();
        this.headImgOrignal = in.readString();
        this.headImgThumb = in.readString();
        this.isShowPhoneNumber = in.readByte() != 0;
        this.namepy = in.readString();
        this.nameFirstChar = in.readString();
        this.sortLetters = in.readString();
        this.namecode = in.readString();
        this.publicKey = in.readString();
        this.privateKey = in.readString();
        this.sipAccountId = in.readLong();
        this.bindingID = in.readString();
        this.passcodeSwitch = in.readByte() != 0;
        this.appVer = in.readString();
        this.versionCode = in.readLong();
        this.phone = in.readString();
        this.screenShotPunish = in.readByte() != 0;
        this.mDepartment = in.readLong();
        this.mDetailOrgName = in.readString();
        this.mPubKeyBundle = (Akeychat.E2EKeysPublicBundle) in.readSerializable();
        this.mSortNumber = in.readFloat();
        this.mGroup = in.readString();
        this.mDuty = in.readString();
        // A new JSONArray is created first because readList fills an existing list, so the labels
        // always come back as a non-null array.
        this.mLabelArray = new JSONArray();
        in.readList(mLabelArray, String.class.getClassLoader());
        this.mLabel = in.readString();
        this.mOrgName = in.readString();
        this.mSimpleOrgName = in.readString();
        this.pushStatus = in.readByte() != 0;
        this.akeyId = in.readString();
        this.securityPhone = in.readString();
        this.remarkNickName = in.readString();
        this.mPlatform = in.readString();
        this.contacFriend = in.readString();
        this.phoneName = in.readString();
        this.phoneNumber = in.readString();
        this.userStatus = in.readString();
        this.stick = in.readLong();
        this.emailAddress = in.readString();
        this.weChatNick = in.readString();
        this.bdsId = in.readString();
        this.thurayaId = in.readString();
        this.whatsAppId = in.readString();
        this.accountStatus = in.readString();
        // Unchecked cast. A set written as null comes back as null rather than an empty set.
        this.fFriendList = (HashSet<String>) in.readSerializable();
        this.fRFriendList = (HashSet<String>) in.readSerializable();
        // Only the value 1 counts as true, matching the int written last in writeToParcel.
        this.customShowServerName = in.readInt() == 1;
    }

    /**
     * toString
     *
     * @return string
     */
    @Override
    public String toString() {
        // Reads every field directly rather than through the getters, so getName can embed this in
        // its message without looping. Values appear raw: no nickname fallbacks, and no hideOrg
        // blanking of organisation names.
        return "User{" +
                "name='" + name + '\'' +
                ", JID='" + JID + '\'' +
                ", nickName='" + nickName + '\'' +
                ", remark='" + remark + '\'' +
                ", gender='" + gender + '\'' +
                ", contactName='" + contactName + '\'' +
                ", region='" + region + '\'' +
                ", globalID='" + globalID + '\'' +
                ", headImg=" + headImg +
                ", headImgHash='" + headImgHash + '\'' +
                ", headImgOrignal='" + headImgOrignal + '\'' +
                ", headImgThumb='" + headImgThumb + '\'' +
                ", isShowPhoneNumber=" + isShowPhoneNumber +
                ", namepy='" + namepy + '\'' +
                ", nameFirstChar='" + nameFirstChar + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", namecode='" + namecode + '\'' +
                ", publicKey='" + publicKey + '\'' +
                // the private key is masked so it never ends up in logs
                ", privateKey='" + (privateKey == null ? null : "***") + '\'' +
                ", sipAccountId=" + sipAccountId +
                ", bindingID='" + bindingID + '\'' +
                ", passcodeSwitch=" + passcodeSwitch +
                ", appVer='" + appVer + '\'' +
                ", versionCode=" + versionCode +
                ", phone='" + phone + '\'' +
                ", screenShotPunish=" + screenShotPunish +
                ", mDepartment=" + mDepartment +
                ", mDetailOrgName='" + mDetailOrgName + '\'' +
                ", mPubKeyBundle=" + mPubKeyBundle +
                ", mSortNumber=" + mSortNumber +
                ", mGroup='" + mGroup + '\'' +
                ", mDuty='" + mDuty + '\'' +
                ", mLabelArray=" + mLabelArray +
                ", mLabel='" + mLabel + '\'' +
                ", mOrgName='" + mOrgName + '\'' +
                ", mSimpleOrgName='" + mSimpleOrgName + '\'' +
                ", pushStatus=" + pushStatus +
                ", akeyId='" + akeyId + '\'' +
                ", securityPhone='" + securityPhone + '\'' +
                ", remarkNickName='" + remarkNickName + '\'' +
                ", mPlatform='" + mPlatform + '\'' +
                ", contacFriend='" + contacFriend + '\'' +
                ", phoneName='" + phoneName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", stick=" + stick +
                ", emailAddress='" + emailAddress + '\'' +
                ", weChatNick='" + weChatNick + '\'' +
                ", bdsId='" + bdsId + '\'' +
                ", customShowServerName='" + customShowServerName + '\'' +
                ", thurayaId='" + thurayaId + '\'' +
                ", whatsAppId='" + whatsAppId + '\'' +
                '}';
    }

}
