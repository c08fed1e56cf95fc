/*
 * Model of one chat group that holds its identity, switches, version code, a member map keyed by
 * user name, a manager map, a ban-speak list and an attention list. Member edits made through
 * addOneMemberIntoMap and removeOneMemberFromMap clear the oldVer snapshot, so the next
 * getOldVersion call copies mVersionCode again. Lookups by JID strip everything from the first "@"
 * and then look up the member map by bare name. writeToParcel and CREATOR must read and write the
 * same fields in the same order, and only a subset of fields crosses the parcel. compareGroupInfo
 * checks field by field whether two instances describe the same group state.
 */
package ak.im.module;

import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Group implements Parcelable {

    protected static final String TAG = "Group";

    /**
     * Key names for other code to share; none of the constants from here down to
     * LEAVE_GROUP_REMIND is read inside this class.
     */
    public static final String SUBJECT = "subject";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String KICK_MEMBERS = "membersToRemove";
    public static final String OWNER = "owner";
    public static final String MEMBERS = "members";
    public static final String AVATAR_URL = "avatarUrl";
    public static final String VERSION_CODE = "versioncode";
    public static final String LIST_VERSION_CODE = "mucroomlistversioncode";
    public static final String ROOM_NAME = "roomname";
    public static final String NEWS = "news";
    public static final String PLAIN_MODE = "plain_group";
    public static final String SECURITY_MODE = "security_group";
    public static final String SECURITY = "security";

    public static final String GROUP_MANAGER = "group_manager";
    public static final String GROUP_OWNER = "group_owner";
    public static final String RESULT = "result";
    public static final String REASON = "reason";

    public static final String MUC_KEY_BUNDLE = "muckeybundle";
    public static final String BAN_SPEAK_MEMS = "ban_speak_mems";
    public static final String PUSH_STATUS = "push_status";
    public static final String ONLY_OWNER_VOICE = "only_owner_voice";
    public static final String ONLY_AUDIO = "only_audio";
    public static final String AKEY_ID = "akeyid";
    public static final String AKEY_ID_SEARCH_SWITCH = "akeyidsearchswitch";
    public static final String READ_SCREEN_SHOT_PUNISH = "read_screenshot_punish";
    public static final String SCREEN_SHOT_PUNISH = "screenshot_punish";
    public static final String NOTIFYING_GROUP_MEMBERS = "notifying_group_members";
    public static final String GROUP_INFO_PROHIBITED = "group_info_prohibited";
    public static final String IS_PUBLIC = "isPublic";
    public static final String SIGN_IN_PUBLIC = "sign_in_public";
    public static final String SIGN_IN_SWITCH = "sign_in_switch";
    public static final String SIGN_IN_AUTO = "sign_in_auto";
    public static final String JOIN_DIRECT = "join_direct";
    public static final String SIGN_IN_MESSAGE = "sign_in_message";
    public static final String BLACK_BOARD = "black_board";
    public static final String FORBIDDEN_CHECK_MEM_INFO = "forbidden_check_mem_info";
    public static final String FORBIDDEN_BURN = "forbidden_burn";
    public static final String MEMBER_HIDE = "memberHide";
    public static final String ALLOW_REMOTE_DESTORY = "galneZaAllowed";
    public static final String GROUP_ALLOW_MEMBERS_VOTE = "group_info_allow_members_vote";
    public static final String GROUP_NICKNAME_PROHIBITED = "group_nickname_prohibited";
    public static final String PUBLIC_GROUP = "public_group";
    public static final String LEAVE_GROUP_REMIND = "leave_group_remind";

    public static final String GROUP_DOMAIN_PREFIX = "conference.";
    public static final String GROUPNAMESPLIT = "@" + GROUP_DOMAIN_PREFIX;
    public static final String groupKey = "aim_group";

    public static final String COPY_TYPE = "type";
    public static final String COPY_TYPE_CREATE = "create";
    public static final String COPY_TYPE_DELETE = "delete";

    /**
     * prohibitedGroupInfo is part of compareGroupInfo; prohibitedNickname is only stored and
     * returned.
     */
    private boolean prohibitedGroupInfo = false;
    private boolean prohibitedNickname = false;

    protected String name;
    protected String simpleName;
    protected String nickName;
    protected String createTime;
    protected String owner;
    /**
     * Keyed by the member's user name, which is the key addOneMemberIntoMap writes. Null means the
     * member list was never loaded: isComplete reports that, and most readers log and return an
     * empty or false result. Because ConcurrentHashMap rejects null keys, the lookups below check
     * for a null name first.
     */
    protected ConcurrentHashMap<String, GroupUser> mMembersMap;
    /**
     * Keyed by bare manager name. getmGroupManagerMap creates it on first access, so callers going
     * through the getter never see null.
     */
    protected ConcurrentHashMap<String, GroupUser> mGroupManagerMap;
    /**
     * Bare names of members who may not speak. banSpeakForMember keeps each name in it at most
     * once.
     */
    protected List<String> banSpeakMembers;
    protected boolean isJoined = false;
    protected Bitmap headImg = null;
    private boolean pushStatus = false;// 群转发开关状态
    private boolean onlyOwnerVoice = false;// 仅管理员可发言开关状态
    private boolean onlyAudio = false;// 开放语音频道
    private boolean allowMembersVote = false; //是否允许群成员投票
    /**
     * Public, so direct writes skip the 0..3 clamp that setSpeakFrenquency applies.
     */
    public int speakFrenquency = 0; //发言频率

    /**
     * This flag and the other has*Changed flags are only stored and returned here. Nothing in this
     * class sets or clears them on its own.
     */
    private boolean isHasOpenChanged; //签到开启状态是否有变化

    private boolean isPublicOfSign;  //是否开启公共签到

    private boolean isOpenOfSign; //是否开启签到

    private boolean isAutoOfSign; //是否开启自动考勤

    private String localAvatarPath;//记录本地的图片路径

    private boolean groupMuc = true;
    private String passwordOfSign;//签到密码

    public boolean allowSendCard;//是否允许发送名片

    private String md5Name;//群名称 md5加密之后的字符串
    private String news;

    private String avatarUrl;

    private User mOwner;

    private boolean security = false;

    private boolean isReadScreenShotPunish = true;

    private boolean screenShotPunish;

    private boolean isInGroup;

    private boolean isMember;

    private JSONArray mAttentionList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not written to the parcel, so a Group rebuilt by CREATOR has no key bundle; toString reports
     * only whether it is present.
     */
    private Akeychat.E2EKeysPrivateBundle mKeyBundle;

    private boolean allowSearchByAkeyId = true;

    /**
     * Never null once set through setAkeyId, which turns null into "". hadSetAkeyId treats values
     * shorter than four characters as unset.
     */
    private String akeyId = "";

    /**
     * -1 is the default until a value is set; this one is parcelled.
     */
    private int groupMessageStoreDay = -1;

    /**
     * -1 is the default; not parcelled.
     */
    private int storageDaySetType = -1;

    /**
     * Parcelled and part of compareGroupInfo, so two groups with different version codes never
     * compare equal.
     */
    private long mVersionCode;

    private boolean pubilcGroup;

    private boolean isAllowJoinDirect = false;

    private boolean isMemberHide = false;

    private boolean isAllowGalneZa = true;

    private boolean isLeaveGroupRemind = true;

    private boolean blackBoard;

    private int memberCount;

    /**
     * Cached version snapshot; 0 means "not taken", and getOldVersion refills it from
     * mVersionCode.
     */
    long oldVer;

    /**
     * Pin time stamp; 0 by default and not parcelled.
     */
    long stick;//置顶时间戳

    /**
     * 创建一个群对象
     *
     * @param name 群的名称
     */
    public Group(String name) {
        this.name = name;
        // Keeps the part before the first "@": "alice@host" gives "alice", and a name without "@"
        // is kept whole. A null name throws here, so CREATOR needs a non-null name in the parcel.
        this.simpleName = name.split("@")[0];
    }

    /**
     * Leaves name, simpleName and the member map null, so isComplete is false until a member map
     * is set.
     */
    public Group() {

    }

    /**
     * The int argument is ignored; the result is the same as the no-arg constructor.
     */
    public Group(int i) {

    }

    public static Parcelable.Creator<Group> getCreator() {
        return CREATOR;
    }

    /**
     * 获取当前群的成员列表
     */
    public ConcurrentHashMap<String, GroupUser> getMemberMap() {
        return mMembersMap;
    }

    public void setMemberList(ConcurrentHashMap<String, GroupUser> domembersMap) {
        mMembersMap = domembersMap;
    }

    /**
     * Called before each member add or remove, so the version returned by getOldVersion follows
     * the membership change.
     */
    private void resetOldVersionAfterMemberChanged() {
        oldVer = 0L;
    }

    /***
     * 没有刷新version值得时候使用这个version值
     */
    public long getOldVersion() {
        // Example: with oldVer 0 and mVersionCode 5 this stores and returns 5. If mVersionCode
        // later becomes 7, it keeps returning 5 until a member change resets oldVer. If
        // mVersionCode is itself 0, the snapshot stays 0 and is taken again on each call.
        if (oldVer == 0L) {
            oldVer = mVersionCode;
        }
        return oldVer;
    }

    @NonNull
    public List<String> getBanSpeakMembers() {
        // Created lazily so the @NonNull contract holds. The list returned is the live field, so
        // changes made by callers change this group.
        if (banSpeakMembers == null) {
            banSpeakMembers = new ArrayList<>();
        }
        return banSpeakMembers;
    }

    public void setBanSpeakMembers(List<String> list) {
        // Copies the list, so later changes to the caller's list don't reach this group.
        banSpeakMembers = new ArrayList<>(list);
    }

    /***
     * 将成员踢出Group里面
     *
     * @param memberName
     */
    public void removeOneMemberFromMap(String memberName) {
        // Null is rejected up front because ConcurrentHashMap.remove throws on a null key.
        if(memberName==null){
            Log.w(TAG, "illegal key");
            return;
        }

        if(mMembersMap==null){
            Log.w(TAG, "null map ignore:"+memberName);
            return;
        }

        // oldVer is reset even when memberName is not in the map, as long as the map exists.
        resetOldVersionAfterMemberChanged();
        mMembersMap.remove(memberName);
    }

    /***
     * 将成员加入Group里面
     *
     * @param user
     */
    public void addOneMemberIntoMap(GroupUser user) {
        if(user==null){
            Log.w(TAG, "gu is null add failed");
            return;
        }
        // The map key comes from the wrapped User's name, so a GroupUser without a User cannot be
        // stored.
        User u = user.getUser();
        if(u==null){
            Log.w(TAG, "u is null add failed");
            return;
        }

        if(mMembersMap==null){
            Log.w(TAG, "null map add member failed:"+u.getName());
            return;
        }

        resetOldVersionAfterMemberChanged();
        // Replaces any existing entry with the same user name instead of adding a second one.
        mMembersMap.put(u.getName(), user);
    }

    public void setPushStatus(boolean status) {
        this.pushStatus = status;
    }

    public boolean getPushStatus() {
        return this.pushStatus;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        this.screenShotPunish = screenShotPunish;
    }

    public boolean isScreenShotPunish() {
        return screenShotPunish;
    }

    public void banSpeakForMember(String memberName) {
        // Removing before adding keeps the name in the list only once. A name already present
        // moves to the end.
        if (banSpeakMembers == null) {
            banSpeakMembers = new ArrayList<>();
        } else {
            banSpeakMembers.remove(memberName);
        }

        banSpeakMembers.add(memberName);
    }

    /**
     * Returns a fresh array, empty when the list was never created, so callers always get a
     * non-null JSONArray.
     */
    public JSONArray banSpeakMembersToJsonArray() {
        JSONArray array = new JSONArray();
        if (banSpeakMembers == null) {
            return array;
        }
        array.addAll(banSpeakMembers);
        return array;
    }

    public void cancelBanSpeakForMember(String memberName) {
        if (banSpeakMembers != null) {
            banSpeakMembers.remove(memberName);
        }
    }

    public boolean isMemberBanSpeak(String memberName) {
        // When the app configuration allows ignoring group bans, every member reports as not
        // banned, whatever the list holds.
        if (AKCAppConfiguration.instance.canIgnoreGroupBan()) {
            return false;
        }

        if (banSpeakMembers == null)
            return false;

        return banSpeakMembers.contains(memberName);
    }

    public void setOnlyOwnerVoice(boolean status) {
        this.onlyOwnerVoice = status;
    }

    public boolean isOnlyOwnerVoice() {
        // The configuration override wins over the stored flag. compareGroupInfo reads the other
        // group's value through this getter, so the override applies to that side as well.
        if(AKCAppConfiguration.instance.canIgnoreGroupForbiden()){
            return false;
        }

        return onlyOwnerVoice;
    }

    public boolean isOnlyAudio() {
        return onlyAudio;
    }

    public void setOnlyAudio(boolean onlyAudio) {
        this.onlyAudio = onlyAudio;
    }

    public boolean isHasOpenChanged() {

        return isHasOpenChanged;
    }

    public void setHasOpenChanged(boolean hasOpenChanged) {
        isHasOpenChanged = hasOpenChanged;
    }

    public boolean isHasAutoChanged() {
        return hasAutoChanged;
    }

    public void setHasAutoChanged(boolean hasAutoChanged) {
        this.hasAutoChanged = hasAutoChanged;
    }

    private boolean hasAutoChanged;

    public boolean isHasPublicChanged() {
        return hasPublicChanged;
    }

    public void setHasPublicChanged(boolean hasPublicChanged) {
        this.hasPublicChanged = hasPublicChanged;
    }

    private boolean hasPublicChanged;
    private boolean hasPassWordChanged;

    public boolean isHasPassWordChanged() {
        return hasPassWordChanged;
    }

    public void setHasPassWordChanged(boolean hasPassWordChanged) {
        this.hasPassWordChanged = hasPassWordChanged;
    }

    public boolean isAllowSendCard() {
        return allowSendCard;
    }

    public void setAllowSendCard(boolean allowSendCard) {
        this.allowSendCard = allowSendCard;
    }

    public int getSpeakFrenquency() {
        return speakFrenquency;
    }

    public void setSpeakFrenquency(int speakFrenquency) {
        // Stored only after passing through getMessageLimit, so the field holds 0 to 3 when set
        // here.
        this.speakFrenquency = getMessageLimit(speakFrenquency);
    }

    /**
     * Values 1, 2 and 3 pass through unchanged; 0 and every other value, including negatives,
     * become 0. Example: 5 gives 0 and 2 gives 2.
     */
    private int getMessageLimit(int speakFrenquency) {
        switch (speakFrenquency) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
    }

    public void setLocalAvatarPath(String path) {
        this.localAvatarPath = path;
    }

    public String getLocalAvatarPath() {
        return localAvatarPath;
    }

    public void setGroupMuc(boolean groupMuc) {
        this.groupMuc = groupMuc;
    }

    public boolean isGroupMuc() {
        return groupMuc;
    }

    public void setPublicOfSign(boolean publicOfSign) {
        isPublicOfSign = publicOfSign;
    }

    public boolean isPublicOfSign() {
        return isPublicOfSign;
    }

    public void setOpenOfSign(boolean openOfSign) {
        isOpenOfSign = openOfSign;
    }

    public boolean isOpenOfSign() {
        return isOpenOfSign;
    }

    public void setAutoOfSign(boolean autoOfSign) {
        isAutoOfSign = autoOfSign;
    }

    public boolean isAutoOfSign() {
        return isAutoOfSign;
    }

    public void setPasswordOfSign(String passwordOfSign) {
        this.passwordOfSign = passwordOfSign;
    }

    public String getPasswordOfSign() {
        return passwordOfSign;
    }

    public ArrayList<User> getUsersList() {
        ArrayList<User> users = new ArrayList<>();
        // Local copy of the field so the null check and the loop use the same map. Order follows
        // the map's iteration order, not join order.
        Map<String, GroupUser> members = mMembersMap;
        if(members==null)return users;
        for (String name : members.keySet()) {
            users.add(mMembersMap.get(name).getUser());
        }
        return users;
    }

    /**
     * 获得群头像
     *
     * @return 群头像对象
     */

    public Bitmap getHeadImg() {
        return headImg;
    }

    /**
     * 设定群头像
     *
     * @param headImg 群头像
     */
    public void setHeadImg(Bitmap headImg) {
        this.headImg = headImg;
    }

    /**
     * 是否已经加入当前的群
     *
     * @return true如果已经加入当前的群，否则false
     */
    public boolean isJoined() {
        return isJoined;
    }

    /***
     * 是否加入当前的群
     *
     * @param joined
     */
    public void setJoined(boolean joined) {
        isJoined = joined;
    }

    public String getName() {
        return name;
    }

    /**
     * Creates the map on first use, so this method never returns null.
     */
    public ConcurrentMap<String, GroupUser> getmGroupManagerMap() {
        if (mGroupManagerMap == null) {
            mGroupManagerMap = new ConcurrentHashMap<>();
        }
        return mGroupManagerMap;
    }

    public void setmGroupManagerMap(ConcurrentHashMap<String, GroupUser> mGroupManagerMap) {
        this.mGroupManagerMap = mGroupManagerMap;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public Akeychat.E2EKeysPrivateBundle getmKeyBundle() {
        return mKeyBundle;
    }

    public void setmKeyBundle(Akeychat.E2EKeysPrivateBundle mKeyBundle) {
        this.mKeyBundle = mKeyBundle;
    }

    /**
     * 设置当前群的名称
     *
     * @param name 群的名称
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    /**
     * 获得当前群的昵称
     *
     * @return 群昵称
     */
    public String getNickName() {
        return this.nickName;
    }

    /**
     * 设定群的昵称
     *
     * @param nickName 昵称
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setStorageDaySetType(int type) {
        this.storageDaySetType = type;
    }

    public int getStorageDaySetType() {
        return storageDaySetType;
    }

    public void setGroupMessageStoreDay(int day) {
        this.groupMessageStoreDay = day;
    }

    public int getGroupMessageStoreDay() {
        return this.groupMessageStoreDay;
    }

    public void setAkeyId(String akeyId) {
        // Null becomes "", so getAkeyId never returns null after this call.
        this.akeyId = akeyId == null ? "" : akeyId;
    }

    public Boolean getAllowMembersVote() {
        return this.allowMembersVote;
    }

    public void setAllowMembersVote(Boolean allowMembersVote) {
        this.allowMembersVote = allowMembersVote;
    }

    public boolean getAllowSearchByAkeyId() {
        return allowSearchByAkeyId;
    }

    public void setAllowSearchByAkeyId(boolean allowSearchByAkeyId) {
        this.allowSearchByAkeyId = allowSearchByAkeyId;
    }

    public User getmOwner() {
        return mOwner;
    }

    public void setmOwner(User user) {
        this.mOwner = user;
    }

    public JSONArray getmAttentionList() {
        return mAttentionList;
    }

    public void setmAttentionList(JSONArray attentionList) {
        this.mAttentionList = attentionList;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getRealGroupMemberCount() {
        // Counts the loaded entries, unlike getMemberCount, which returns the separately stored
        // memberCount.
        return mMembersMap == null ? 0 : mMembersMap.size();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added on one side
     * needs the matching read or write on the other. Fields not listed here keep their declared
     * defaults in the rebuilt Group.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            String name = source.readString();
            // Using this constructor recomputes simpleName from the parcelled name instead of
            // parcelling it.
            Group newGroup = new Group(name);
            newGroup.nickName = source.readString();
            newGroup.createTime = source.readString();
            newGroup.owner = source.readString();
            newGroup.headImg = source.readParcelable(Bitmap.class.getClassLoader());
            // The casts are unchecked and rely on writeToParcel having written these two maps in
            // this order. A null map written there comes back as null.
            newGroup.mMembersMap = (ConcurrentHashMap<String, GroupUser>) source.readSerializable();
            newGroup.mGroupManagerMap = (ConcurrentHashMap<String, GroupUser>) source.readSerializable();
            newGroup.akeyId = source.readString();
            // Booleans travel as the strings "true" or "false", which Boolean.parseBoolean turns
            // back into the same values.
            newGroup.allowSearchByAkeyId = Boolean.parseBoolean(source.readString());
            newGroup.mVersionCode = source.readLong();
            newGroup.avatarUrl = source.readString();
            newGroup.news = source.readString();
            newGroup.security = Boolean.parseBoolean(source.readString());
            newGroup.pushStatus = Boolean.parseBoolean(source.readString());
            newGroup.onlyOwnerVoice = Boolean.parseBoolean(source.readString());
            newGroup.onlyAudio = Boolean.parseBoolean(source.readString());
            newGroup.pubilcGroup = Boolean.parseBoolean(source.readString());
            newGroup.groupMessageStoreDay = source.readInt();
            return newGroup;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public boolean hadSetAkeyId() {
        // Example: "" or "abc" gives false and "abcd" gives true. The null check matters for
        // groups whose akeyId was assigned directly, such as one rebuilt from a parcel holding a
        // null string.
        if (akeyId != null && akeyId.length() >= 4) {
            return true;
        }
        return false;
    }

    /**
     * 获得关于这个group的字符串内容
     *
     * @return 返回包含当前group的字符串
     */
    @Override
    public String toString() {
        Map<String, GroupUser> members = mMembersMap;
        // Prints the member count, not the member names, even though the label says membersName.
        String memberStr = members == null ? "null" : Integer.toString(members.size());
        StringBuilder out = new StringBuilder();
        out.append("Group: name = " + name).append(", nickname = " + nickName);
        out.append(", createTime = " + createTime);
        out.append(", owner = " + owner);
        out.append(", versionCode = " + mVersionCode);
        out.append(", a-key-id = " + akeyId);
        out.append(", allowSearchByAkeyId = " + allowSearchByAkeyId);
        out.append(", membersName = " + memberStr);
        out.append(", avatarUrl = " + avatarUrl);
        out.append(", news = " + news);
        if (mKeyBundle == null) {
            out.append(", key-bundle empty ? " + true);
        } else {
            out.append(", key-bundle empty ? " + false);
        }
        out.append(", security = " + security);
        out.append(", pushStatus = " + pushStatus);
        out.append(", bannedStatus = " + onlyOwnerVoice);
        out.append(", audioStatus = " + onlyAudio);
        out.append(", screenShotPunish = " + screenShotPunish);
        out.append(", isAllowJoinDirect = " + isAllowJoinDirect);
        out.append(", isMemberHide = " + isMemberHide);
        out.append(", publicGroup= " + pubilcGroup);

        return out.toString();
    }

    /**
     * 用来写一个对象。传给另外一个对象
     *
     * @param dest  目的对象
     * @param flags 写的标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is fixed by CREATOR.createFromParcel. The name must be non-null or reading
        // the parcel back fails in the Group(String) constructor.
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(createTime);
        dest.writeString(owner);
        dest.writeParcelable(headImg, flags);
        dest.writeSerializable(mMembersMap);
        dest.writeSerializable(mGroupManagerMap);
        dest.writeString(akeyId);
        // Booleans are written as strings by concatenation, matching the parseBoolean reads in
        // CREATOR.
        dest.writeString("" + allowSearchByAkeyId);
        dest.writeLong(mVersionCode);
        dest.writeString(avatarUrl);
        dest.writeString(news);
        dest.writeString("" + security);
        dest.writeString("" + pushStatus);
        dest.writeString("" + onlyOwnerVoice);
        dest.writeString("" + onlyAudio);
        dest.writeString("" + pubilcGroup);
        dest.writeInt(groupMessageStoreDay);

    }

    public String getMD5Name() {
        // Hashed once and cached. A later setName does not refresh the cached value.
        if (md5Name == null) {
            md5Name = ak.im.doc.Md5Utils.MD5Encode(name);
        }
        return md5Name;
    }

    public String getSimpleName() {
        return simpleName;
    }

    /**
     * Returns true only when every checked field matches and both groups have a member map. A null
     * member map on either side gives false even when everything else matches.
     */
    public boolean compareGroupInfo(Group group) {
        if (group == null) {
            Log.w(TAG, "your group is null");
            return false;
        }
        if (name == null || !name.equals(group.getName())) {
            return false;
        }
        if (this.mVersionCode != group.getmVersionCode()) {
            return false;
        }
        // Only checks that this group has a nickname; the nickname is not compared with the other
        // group's.
        if (nickName == null) return false;

        if (owner == null) return false;
        if (!owner.equals(group.getOwner())) {
            return false;
        }
        // Empty and null count as the same value, here and for avatarUrl and akeyId below.
        // Example: news null against "" matches, but "" against "hi" does not.
        if (TextUtils.isEmpty(news)) {
            if (!TextUtils.isEmpty(group.getNews())) return false;
        } else {
            if (!news.equals(group.getNews())) {
                return false;
            }
        }

        if (security != group.isSecurity()) {
            return false;
        }

        if (TextUtils.isEmpty(avatarUrl)) {
            if (!TextUtils.isEmpty(group.getAvatarUrl())) return false;
        } else {
            if (!avatarUrl.equals(group.getAvatarUrl())) {
                return false;
            }
        }

        if (onlyOwnerVoice != group.isOnlyOwnerVoice()) {
            return false;
        }

        if (onlyAudio != group.isOnlyAudio()) {
            return false;
        }

        if (TextUtils.isEmpty(akeyId)) {
            if (!TextUtils.isEmpty(group.getAkeyId())) {
                return false;
            }
        } else {
            if (!akeyId.equals(group.getAkeyId())) {
                return false;
            }
        }

        if (allowSearchByAkeyId != group.getAllowSearchByAkeyId()) {
            return false;
        }

        if (screenShotPunish != group.isScreenShotPunish()) {
            return false;
        }

        if (pubilcGroup != group.isPubilcGroup()) {
            return false;
        }

        if (this.memberCount != group.getMemberCount()) {
            return false;
        }

        if (blackBoard != group.isForbiddenBlackBoard()) return false;

        // The other side's getter never returns null, so the key sets are compared only when this
        // group's manager map exists. Only manager names are compared, not their GroupUser values.
        Map<String, GroupUser> otherManagerMap = group.getmGroupManagerMap();
        if (mGroupManagerMap != null && otherManagerMap != null) {
            if (mGroupManagerMap.size() != otherManagerMap.size()) return false;
            for (Map.Entry<String, GroupUser> entry : mGroupManagerMap.entrySet()) {
                if (!otherManagerMap.containsKey(entry.getKey())) {
                    return false;
                }
            }
            for (Map.Entry<String, GroupUser> entry : otherManagerMap.entrySet()) {
                if (!mGroupManagerMap.containsKey(entry.getKey())) {
                    return false;
                }
            }
        }

        if (isAllowJoinDirect != group.isAllowJoinDirect()) return false;

        if (prohibitedGroupInfo != group.isProhibitedGroupInfo()) return false;

        Map<String, GroupUser> otherMemberMap = group.getMemberMap();
        if (mMembersMap != null && otherMemberMap != null) {
            if (mMembersMap.size() != otherMemberMap.size()) return false;
            // The sizes are already equal and every key of the other map must exist locally, so
            // both maps hold the same names. Example: local {a, b} against other {a, c} fails at
            // c.
            for (String jid : otherMemberMap.keySet()) {
                GroupUser localUser = mMembersMap.get(jid);
                if (localUser == null) {
                    return false;
                }
                String otherNickname = otherMemberMap.get(jid).getmNickname();
                String localNickname = localUser.getmNickname();
                // Empty and null nicknames count as equal. One empty and one non-empty gives
                // false, and two non-empty ones must be equal strings.
                if (TextUtils.isEmpty(otherNickname)
                        && TextUtils.isEmpty(localNickname)) {
                    continue;
                }
                if (!TextUtils.isEmpty(otherNickname)
                        && TextUtils.isEmpty(localNickname)) {
                    return false;
                }
                if (TextUtils.isEmpty(otherNickname)
                        && !TextUtils.isEmpty(localNickname)) {
                    return false;
                }
                // Both nicknames are non-empty by this point, so otherNickname cannot be null.
                if (!otherNickname.equals(localNickname)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public boolean isAllowGalneZa() {
        return isAllowGalneZa;
    }

    public boolean isForbiddenBlackBoard() {
        return blackBoard;
    }

    public void setAllowGalneZa(boolean isAllowGalneZa) {
        this.isAllowGalneZa = isAllowGalneZa;
    }

    public boolean isMemberInAttentionList(String user) {
        // Matches against the raw JSON array entries, so the user must be given by the same name
        // form the list stores.
        if (user == null || mAttentionList == null) {
            Log.w(TAG, "user name or attention is null,username:" + user);
            return false;
        }
        return mAttentionList.contains(user);
    }

    public boolean isMemberInAttentionList(User user) {
        if (user != null && mAttentionList != null) {
            // Delegates with the User's name, the same key form used by the member map.
            return isMemberInAttentionList(user.getName());
        }
        Log.w(TAG, "user name or attention is null,username:" + (user != null ? user.getJID() : null));
        return false;
    }

    public boolean isPubilcGroup() {
        return pubilcGroup;
    }

    public void setPubilcGroup(boolean pubilcGroup) {
        this.pubilcGroup = pubilcGroup;
    }

    public User getUserByJid(String jid) {
        // Emptiness is decided by StringUtils2.empty. The domain is then cut off, so "alice@host"
        // is looked up as "alice".
        if (StringUtils2.empty(jid) || mMembersMap == null) {
            Log.w(TAG, "jid is empty or member list is null");
            return null;
        }
        GroupUser gu = getMemberByName(jid.split("@")[0]);
        if (gu != null) {
            return gu.getUser();
        } else {
            return null;
        }
    }

    public User getUserByName(String name) {
        GroupUser gu = getMemberByName(name);
        if (gu != null) {
            return gu.getUser();
        } else {
            return null;
        }
    }

    public GroupUser getMemberByName(String name) {
        // Guards the null key that ConcurrentHashMap.get would reject; an unknown name just
        // returns null.
        if (name == null || mMembersMap == null) {
            Log.w(TAG, "name or map is null:" + name);
            return null;
        }
        return mMembersMap.get(name);
    }

    public GroupUser getMemberByJID(String jid) {
        if (jid == null || mMembersMap == null) {
            Log.w(TAG, "jid is null");
            return null;
        }
        // Only the part before the first "@" is used as the key.
        return getMemberByName(jid.split("@")[0]);
    }

    public Set<String> getMemberNamesSet() {
        Map<String, GroupUser> map = mMembersMap;
        if (map != null) {
            // Returns the map's live key-set view, so it changes with the map, and removing a name
            // from it removes that member. Returns null when the map is missing, unlike
            // getMemberListName, which returns an empty list.
            return map.keySet();
        }
        return null;
    }

    public ArrayList<String> getMemberListName() {
        ArrayList<String> names = new ArrayList<>();
        Map<String, GroupUser> map = mMembersMap;
        if (map == null) {
            Log.w(TAG, "member map is null some err happen,pls-check-code");
            return names;
        }
        // Copies the keys into a new list, so later map changes don't show up in the result.
        Iterator<String> keySet = map.keySet().iterator();
        while (keySet.hasNext()) {
            names.add(keySet.next());
        }
        return names;
    }

    public boolean isOwner(String name) {
        if (name == null || owner == null) {
            Log.w(TAG, "owner is null," + name);
            return false;
        }
        // owner is compared as a bare name, so a full JID is cut at "@" first: "bob@host" matches
        // owner "bob".
        if (!name.contains("@")) {
            return owner.equals(name);
        } else {
            return owner.equals(name.split("@")[0]);
        }
    }

    /***
     * 是否是管理员或者群主
     */
    public boolean isOwnerOrManager(String name) {
        if (name == null) {
            return false;
        } else {
            // Reduces a JID to its bare name before checking the owner and then the manager map's
            // keys.
            if (name.contains("@")) {
                name = name.split("@")[0];
            }
            if (owner != null && owner.equals(name)) {
                return true;
            }
            if (this.getmGroupManagerMap() != null && this.getmGroupManagerMap().containsKey(name)) {
                return true;
            }
        }
        return false;
    }

    public List<String> getMucManagerInfoList() {
        List<String> nameList = new ArrayList<>();
        Map<String, GroupUser> map = mGroupManagerMap;
        if (map == null) {
            Log.w(TAG, "member map is null");
            return nameList;
        }
        for (Map.Entry<String, GroupUser> item : map.entrySet()) {
            nameList.add(item.getKey());
        }
        return nameList;
    }


    public List<Akeychat.MucMemberInfo> getMucMemberInfoList() {
        // memberCount only sets the starting capacity; the list holds one entry per loaded member,
        // which may differ from memberCount.
        List<Akeychat.MucMemberInfo> mucMemberInfoList = new ArrayList<>(memberCount);
        Map<String, GroupUser> map = mMembersMap;
        if (map == null) {
            Log.w(TAG, "member map is null");
            return mucMemberInfoList;
        }

        Iterator<String> iter = map.keySet().iterator();
        // One builder is reused for all members, so it is cleared at the start of each loop before
        // new fields are set.
        Akeychat.MucMemberInfo.Builder builder = Akeychat.MucMemberInfo.newBuilder();
        while (iter.hasNext()) {
            String name = iter.next();
            GroupUser gu = mMembersMap.get(name);
            if (gu == null) {
                Log.w(TAG, "member info is null:" + name);
                continue;
            }
            builder.clearFields();
            builder.setUsername(name);
            String nName = gu.getmNickname();
            // The nickname is set only when non-empty, so members without one get a MucMemberInfo
            // with just the username.
            if (!TextUtils.isEmpty(nName)) {
                builder.setNickname(nName);
            }
            mucMemberInfoList.add(builder.build());
        }
        return mucMemberInfoList;
    }

    public ArrayList<Object> getManagerInfoList() {
        ArrayList<Object> infoList = new ArrayList<>();
        // Goes through the lazy getter, so a group without managers gives an empty list instead of
        // failing.
        Map<String, GroupUser> manageMap = getmGroupManagerMap();
        Iterator<String> iter = manageMap.keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            GroupUser gu = manageMap.get(name);
            JSONObject obj = new JSONObject();
            obj.put("username", name);
            obj.put("nickname", gu.getmNickname());
            infoList.add(obj);
        }
        return infoList;
    }

    public ArrayList<Object> getMemberInfoList() {
        ArrayList<Object> infoList = new ArrayList<>();
        // Reads mMembersMap directly with no null guard, so the member list must be loaded
        // (isComplete true) before calling.
        Iterator<String> iter = mMembersMap.keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            GroupUser gu = mMembersMap.get(name);
            JSONObject obj = new JSONObject();
            obj.put("username", name);
            obj.put("nickname", gu.getmNickname());
            infoList.add(obj);
        }
        return infoList;
    }

    public ArrayList<String> getJidsStrList() {
        ArrayList<String> userList = new ArrayList<>();
        ArrayList<User> allUsers = getUsersList();
        // One JID per loaded member, in the map's iteration order, through getUsersList.
        for (int i = 0; i < allUsers.size(); i++) {
            userList.add(allUsers.get(i).getJID());
        }
        return userList;
    }

    public HashMap<String, String> getMemberNamesMap() {
        // Maps each member name to itself, giving a name set with constant-time lookup.
        HashMap<String, String> names = new HashMap<>();
        ArrayList<User> users = getUsersList();

        for (User u : users) {
            String na = u.getName();
            names.put(na, na);
        }
        return names;
    }

    public String getGroupMemberDispalyName(String name) {
        GroupUser gu = getMemberByName(name);
        if (gu != null) {
            // Unknown or null names give "" instead of null.
            return gu.getDisplayName();
        } else {
            return "";
        }
    }

    public ArrayList<GroupUser> getSomeGroupUser(ArrayList<String> blackNameList) {
         // -1 means no upper limit on the number of members returned.
         return getSomeGroupUser(blackNameList,-1);
    }

    public ArrayList<GroupUser> getSomeGroupUser(ArrayList<String> blackNameList,int maxCount) {
        ArrayList<GroupUser> sendList = new ArrayList<>();
        Iterator<String> iter = mMembersMap.keySet().iterator();
        while (iter.hasNext()) {
            // The limit is checked before taking the next name, and only a positive maxCount
            // applies. Example: members a, b, c, d in that order, excluded ["b"] and maxCount 2
            // returns a and c. Like getMemberInfoList, this expects the member map to be loaded.
            if (maxCount>0&&sendList.size()==maxCount)break;
            String name = iter.next();
            if (blackNameList == null) {
                GroupUser gu = getMemberByName(name);
                if (gu == null) continue;
                sendList.add(gu);
            } else {
                // Excluded names are skipped before the lookup, so they never count toward
                // maxCount.
                if (blackNameList.contains(name)) {
                    continue;
                }
                GroupUser gu = getMemberByName(name);
                if (gu == null) continue;
                sendList.add(gu);
            }
        }
        return sendList;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public void setInGroup(boolean inGroup) {
        isInGroup = inGroup;
    }

    public boolean isInGroup() {
        return isInGroup;
    }

    public long getmVersionCode() {
        return mVersionCode;
    }

    public void setmVersionCode(long mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public boolean isProhibitedGroupInfo() {
        return prohibitedGroupInfo;
    }

    public void setProhibitedGroupInfo(boolean prohibitedGroupInfo) {
        this.prohibitedGroupInfo = prohibitedGroupInfo;
    }

    public boolean isProhibitedNickname() {
        return prohibitedNickname;
    }

    public void setProhibitedNickname(boolean prohibitedNickname) {
        this.prohibitedNickname = prohibitedNickname;
    }

    public boolean isComplete() {
        // True once a member map is set, even if it is empty.
        return mMembersMap != null;
    }

    /****
     Stick: 群组置顶功能
     */
    public long getStick() {
        return stick;
    }

    public void setStick(long stickTime) {
        this.stick = stickTime;
    }

    public boolean isAllowJoinDirect() {
        return isAllowJoinDirect;
    }

    public void setAllowJoinDirect(boolean allowJoinDirect) {
        isAllowJoinDirect = allowJoinDirect;
    }

    public boolean isMemberHide() {
        return isMemberHide;
    }

    public void setMemberHide(boolean memberHide) {
        isMemberHide = memberHide;
    }

    public boolean isLeaveGroupRemind() {
        return isLeaveGroupRemind;
    }

    public void setLeaveGroupRemind(boolean leaveGroupRemind) {
        isLeaveGroupRemind = leaveGroupRemind;
    }

    public boolean isReadScreenShotPunish() {
        return isReadScreenShotPunish;
    }

    public void setReadScreenShotPunish(boolean readScreenShotPunish) {
        isReadScreenShotPunish = readScreenShotPunish;
    }

    public void setForbiddenBlackBoard(boolean isBlack) {
        this.blackBoard = isBlack;
    }

    public boolean isForbiddenCheckMemInfo() {
        return isForbiddenCheckMemInfo;
    }

    public void setForbiddenCheckMemInfo(boolean forbiddenCheckMemInfo) {
        isForbiddenCheckMemInfo = forbiddenCheckMemInfo;
    }

    public boolean isForbiddenBurn() {
        return isForbiddenBurn;
    }

    public void setForbiddenBurn(boolean forbiddenBurn) {
        isForbiddenBurn = forbiddenBurn;
    }

    /**
     * The name must be non-null, because ConcurrentHashMap.containsKey rejects null keys. Lookup
     * is by bare name, not JID.
     */
    public boolean isMemberInGroup(String naeme) {
        if (mMembersMap == null) {
            Log.w(TAG, " member map is null -in-ismemberingroup");
            return false;
        }
        return mMembersMap.containsKey(naeme);
    }

    /**
     * Default false; not parcelled and not part of compareGroupInfo, like isForbiddenBurn below.
     */
    private boolean isForbiddenCheckMemInfo = false;

    private boolean isForbiddenBurn = false;
}
