package ak.im.sdk.manager;

import ak.im.module.BlockData;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.OrgNode;
import ak.im.module.User;
import ak.im.uitls.GsonUtil;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.ResourceUtils;
import app.smack.UserBasicIQ;
import app.smack.JidPair;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.b_2;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ak.im.listener2.UserSelectListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.parts.Resourcepart;

/** @noinspection SameParameterValue*/
public class UserManager {
    private User userMe = null;
    private User lastCachedUser = null;
    private Map<String, User> strangerMap;
    private ConcurrentMap<String,OrgNode> orgNodeMap;
    private ArrayList<Object> selectedObjects;
    public ArrayList<UserSelectListener> userSelectListeners;
    private ConcurrentHashMap<String, User> friendsMap = null;
    private List<User> selectedUsers = null;
    private SparseArray<User> tempUsers = new SparseArray<>();
    private Map<String,String> stringCache = null;
    private SparseArray<User> departmentUserSparse = null;

    private ArrayMap<BareJid, ArrayList<Resourcepart>> resourcesByJid = new ArrayMap<>();

    private BlockData blockData = null;

    /**
     * check whether user is online,its can be {@code null} or empty.
     *
     * @return {@link  String} eg:
     * <ol>
     * <li>if user is {@code null} or empty or has no known resource,your get "offline" string by transform through language</li>
     * <li>if user has a desktop resource,your get "desktop online" string by transform through language</li>
     * <li>else if user has another named resource,your get "mobile online" string by transform through language</li>
     * <li>else your get "online" string by transform through language</li>
     * </ol>
     */
    public String getAvailablePlatform(String jid) {
        String availablePlatformStr;
        if (TextUtils.isEmpty(jid)) {
            availablePlatformStr = StringUtils2.getStrByResId(StringIds.offline);
        } else {
            // The lookup uses the bare JID, so a full JID with a resource part still finds the
            // presence entry.
            ArrayList<Resourcepart> resources = resourcesByJid.get(getBareJid(jid));
            if (resources == null)
                return StringUtils2.getStrByResId(StringIds.offline);
            boolean hasMobile = false, hasDesktop = false, hasUnknowOnline = false;
            for (Resourcepart resource : resources) {
                String name = resource.toString();
                // Resources whose name starts with "desktop." count as desktop clients; every
                // other non-empty resource name counts as mobile.
                if (name.startsWith("desktop."))
                    hasDesktop = true;
                else if (!TextUtils.isEmpty(name))
                    hasMobile = true;
                else hasUnknowOnline = true;
            }

            // The priority is desktop, then any named resource, then a resource with an empty
            // name, and offline otherwise. An empty resource list also ends as offline.
            if (hasDesktop)
                availablePlatformStr = StringUtils2.getStrByResId(StringIds.desktop_online);
            else if (hasMobile) availablePlatformStr = StringUtils2.getStrByResId(StringIds.phone_online);
            else if (hasUnknowOnline) availablePlatformStr = StringUtils2.getStrByResId(StringIds.online);
            else availablePlatformStr = StringUtils2.getStrByResId(StringIds.offline);
        }
        return availablePlatformStr;
    }

    public BlockData getBlockData() {
        // Block data defaults to zero values and an empty set the first time it is read.
        if (blockData == null) {
            blockData = new BlockData(0, 0, new HashSet<>());
        }
        return blockData;
    }

    public int getContactCount() {
        if (friendsMap == null)
            return 0;
        // With an empty map the subtraction below would return a negative count, so an empty map
        // returns 0 directly.
        if (AppConfigManager.isNeedHideCustomServiceUI() && friendsMap.keySet().size() == 0) {
            return friendsMap.keySet().size();
        }else
            return AppConfigManager.isNeedHideCustomServiceUI() ? (friendsMap.containsKey("operator") ? (friendsMap.keySet().size() - 2) : (friendsMap.keySet().size() - 1)) : friendsMap.keySet().size();
    }

    @Nullable
    public User getContacterByUserName(String userName) {
        User result;
        if (friendsMap == null || userName == null) {
            Log.w("UserManager","some var is null get user failed:" + friendsMap + ",name:"+userName);
            result = null;
        }else
            result = friendsMap.get(userName);
        return result;
    }

    public User getCurrentUserMeObject() {
        return userMe;
    }

    public int getFriendCount() {
        if(friendsMap ==null)
            return 0;
        return friendsMap.size();
    }

    public List<Akeychat.UserPublicSyncResponse> getFriendInfoList() {
        if (friendsMap == null) {
            Log.w("UserManager","mFriendsMap is null in get  friend info list");
            return null;
        }
        List<Akeychat.UserPublicSyncResponse> list = new ArrayList<>();
        Iterator<String> it = friendsMap.keySet().iterator();
        Akeychat.UserPublicSyncResponse.Builder builder = Akeychat.UserPublicSyncResponse.newBuilder();
        while (it.hasNext()) {
            String uName = it.next();
            User uc = friendsMap.get(uName);
            if (uc == null) {
                Log.w("UserManager", "user info is null:" + uName);
                continue;
            }
            // The customer-service account and the logged-in user are never included in the sync
            // list.
            if ("customerservice".equals(uc.getName())) {
                Log.w("UserManager", "its akey-xiaomi do not check in friends list ");
                continue;
            }

            if (AppConfigManager.getInstance().getUsername().equals(uc.getName())) {
                Log.w("UserManager", "its me do not check in friends list ");
                continue;
            }
            // The single builder is reused for every user, so it must be cleared first. Otherwise
            // optional fields set for the previous user would carry over.
            builder.clear();
            uc.getName();
            builder.setUsername(uc.getName());
            builder.setVersioncode(uc.getVersionCode());
            builder.setNickname(uc.getNickName());
            builder.setSex(User.transformSex(uc.getGender()));
            if (!TextUtils.isEmpty(uc.getRemark())) {
                builder.setRemark(uc.getRemark());
            }
            if (!TextUtils.isEmpty(uc.getRegion())) {
                builder.setRegion(uc.getRegion());
            }
            if (!TextUtils.isEmpty(uc.getHeadImgThumb())) {
                builder.setPhotoThumbUrl(uc.getHeadImgThumb());
            }
            if (!TextUtils.isEmpty(uc.getHeadImgOrignal())) {
                builder.setPhotoOriginalUrl(uc.getHeadImgOrignal());
            }
            if (!TextUtils.isEmpty(uc.getBindingID())) {
                builder.setBindingId(uc.getBindingID());
            }
            builder.setAppPlt(User.transformPlatform(uc.getmPlatform()));
            if (!TextUtils.isEmpty(uc.getAppVer())) {
                builder.setAppVer(uc.getAppVer());
            }

            builder.setShowPhoneSwitch(uc.isShowPhoneNumber());

            String akId = uc.getAkeyId();
            if (!TextUtils.isEmpty(akId))
                builder.setAkeyid(akId);

            builder.setPasscode(uc.getPasscodeSwitch());
            builder.setScreenshotPunish(uc.isScreenShotPunish());
            builder.setDepartmentId(uc.getmDepartment());
            String mGroup = uc.getmGroup();
            if (!TextUtils.isEmpty(mGroup))
                builder.setGroup(mGroup);
            builder.setSortNumber(uc.getmSortNumber());
            list.add(builder.build());
        }
        return list;
    }

    public List<User> getFriendList() {
        if (friendsMap == null) {
            // Unlike getFriendInfoList (null) and getPushSwitchList (empty list), this method
            // throws if the friends map has not been loaded.
            throw new RuntimeException("mFriendsMap is null");
        }
        List<User> userList = new ArrayList<>();
        Map<String, User> c = friendsMap;
        for (String key : c.keySet()) {
            User u = c.get(key);
            if (u != null) {
                // The logged-in account is left out of the friend list.
                if (!isUserMebyJID(u.getJID()))
                    userList.add(u);
            }
        }
        return userList;
    }

    /**
     * get user list,exclude akey assistant and feedback master
     *
     * @return {@link  List}
     */
    public List<User> getFriendListExceptAKAssistantAndFeedBack() {
        if (friendsMap == null) {
            throw new RuntimeException("mFriendsMap is null");
        }
        List<User> userList = new ArrayList<>();
        List<String> uniqueName = new ArrayList<>();
        Map<String, User> c = friendsMap;
        for (String key : c.keySet()) {
            User user = c.get(key);
            if (AkeyChatUtils.isAKeyAssistant(user.getName()))
                continue;
            if (user.isFeedBackMaster())
                continue;
            if (!uniqueName.contains(user.getJID())) {
                userList.add(user);
            }
        }
        return userList;
    }

    public User getLocalUserMe(String myname) {
        AppDatabaseHelper db = getDbHelper();
        // Without a database helper, the in-memory user is returned as is, which may be null.
        if (db == null) {
            Log.w("UserManager", "db helper is null");
            return userMe;
        }
        User me = queryForObjectSafe((cursor, i) -> loadMyInfo(myname, cursor, i), "select * from my_info where my_info_name=?", new String[]{myname});
        // A security phone held by the desktop manager overrides the stored value, but only when
        // both it and the loaded user exist.
        String securityPhone = AppLockHolder.DesktopManager.getInstance().getSecurityPhone();
        if (securityPhone != null && me != null) {
            me.setSecurityPhone(securityPhone);
        }
        return me;
    }

    public User getOneStrangerByJid(String jid) {
        return getOneStrangerByName(getUserNameByJid(jid),true);
    }

    public synchronized User getOneStrangerByName(String name,boolean continueAfterAdd) {
        if (name == null) {
            new Exception("check invoke stack-user name is null").printStackTrace();
            return null;
        }
        // Strangers are looked up by the hash code of the user name, not by the name itself.
        User user = getUserSparseArray().get(name.hashCode());
        // With continueAfterAdd set, an unknown name gets a placeholder user holding only the name
        // and JID. Callers passing true therefore get null only for a null name.
        if ((user == null)&&continueAfterAdd) {
            user = new User();
            user.setName(name);
            user.setJID(getJidByName(name));
            addStgIntoCheckMap(user);
            addOneStrangerIntoRam(user);
        }
        return user;
    }

    public User getOneStrangerFormServer(String userName) {
        HashMap<String, User> usermap = getStrangerFromServer(userName);
        // Returns null when the query fails or the reply does not contain the requested name.
        if (usermap != null)
            return usermap.get(userName);
        return null;
    }

    public User getOneTempUser(String name) {
        User user;
        if (name == null) {
            Log.w("UserManager", "name is null get tmp user fialed");
            user = null;
        } else
            user = tempUsers.get(name.hashCode());
        return user;
    }

    public OrgNode getOrgNode(String departmentId){
        return orgNodeMap.get(departmentId);
    }


    public Map<String, String> getPhoneContacters() {
        return stringCache;
    }

    @NonNull
    public User getPrivateCloud() {
        // This pseudo-user stands for the own account's cloud entry. It is built once and reused,
        // so a later username change is not reflected.
        if (lastCachedUser == null) {
            lastCachedUser = new User();
            lastCachedUser.setName(AppConfigManager.getInstance().getUsername());
            lastCachedUser.setJID(getJidByName(lastCachedUser.getName()));
            lastCachedUser.setNickName(ResourceUtils.getString(AppContextHolder.get(),StringIds.ak_cloud));
            lastCachedUser.setmOrgName(null);
            lastCachedUser.setSimpleOrgName(null);
            lastCachedUser.setDetailOrgName(null);
            lastCachedUser.setmGroup(null);
        }
        return lastCachedUser;
    }

    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> mList = new ArrayList<>();
        if (friendsMap == null) {
            Log.w("UserManager", "contacter is null get null push status list");
            return mList;
        }
        Iterator<String> it = friendsMap.keySet().iterator();

        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (it.hasNext()) {
            String uName = it.next();
            if ("customerservice".equals(uName)) {
                Log.w("UserManager", "akey xiaomi do not need caculate push status");
                continue;
            }
            User user = friendsMap.get(uName);
            if (user == null) {
                Log.w("UserManager", "sorry his(" + uName + ") info is null,skit him/her");
                continue;
            }
            builder.clear();
            builder.setWithId(getJidByName(uName));
            // The value sent is the inverse of the user's push status.
            builder.setValue(!user.getPushStatus());
            mList.add(builder.build());
        }
        return mList;
    }

    public synchronized ArrayList<Object> getSelectedUserList() {
        if(selectedObjects==null)
            selectedObjects = new ArrayList<>();
        return selectedObjects;
    }

    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    public String getShowServerIdWithAkeyIdByUserName(@Nullable User user){
        String showStr = "";
        if (user == null) return "";
        String userName = user.getName();
        // split("#") drops trailing empty parts, so "bob#" gives length 1 and an empty result.
        // "bob#s1" gives the AkeyId, a colon and "s1".
        if (!TextUtils.isEmpty(userName) && userName.contains("#") && userName.split("#").length > 1) {
            showStr = user.getAkeyId() + ":" + userName.split("#")[1];
        }
        return showStr;
    }

    public ContentValues getStrangerContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("stg_name", user.getName());
        values.put("stg_nick_name", user.getNickName());
        values.put("stg_remark", user.getRemark());
        values.put("stg_gender", user.getGender());
        values.put("stg_location", user.getRegion());
        values.put("stg_name_py", user.getNamepy());
        values.put("stg_name_initial", user.getNameFirstChar());
        values.put("stg_sort_letter", user.getSortLetters());
        values.put("stg_name_code", user.getNamecode());
        values.put("stg_org_avt_url", user.getHeadImgOrignal());
        values.put("stg_thumb_url", user.getHeadImgThumb());
        values.put("stg_akey_id", user.getAkeyId());
        values.put("stg_department", user.getmDepartment());
        values.put("stg_group", user.getmGroup());
        values.put("stg_status", user.getUserStatus());
        values.put("stg_sort_number", user.getmSortNumber());
        // The new-group value is stored as JSON. The public key column is set only when a key
        // bundle exists; otherwise it is left out of the values.
        values.put("stg_new_group", GsonUtil.akGson().toJson(user.getNewGroup()));
        values.put("role_id",user.getUser_role_id());
        b_2 pubKeyBundle = user.getmPubKeyBundle();
        if(pubKeyBundle!=null) {
            values.put("stg_pub_key", pubKeyBundle.toByteArray());
        }else{
            Log.w("UserManager","user:"+user.getName()+"'s pub-key is null pls check code");
        }
        return values;
    }

    public HashMap<String, User> getStrangerFromOtherServer(String strangerName, String serverId) {
        // The from/to addresses of the request are chosen by the target server id.
        JidPair iqFromSerTo = getIQFromToByServerId(serverId);
        Stanza iq = new UserBasicIQ(strangerName, iqFromSerTo);
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection==null){
            Log.w("UserManager","connection is null query user failed");
            return null;
        }
        // The collector is created before sending so that a reply arriving immediately is not
        // lost. It matches only the reply carrying this request's stanza id.
        StanzaCollector collector = connection
                .createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query user ");
            return null;
        }

        UserBasicIQ iq1;
        try {
            // nextResult returns null when no reply arrives within the default reply timeout, and
            // that case is handled below as a failed query.
            iq1 = (UserBasicIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) whenquery user result");
            return null;
        }
        if (iq1 != null) {
            return iq1.getmQueryedUsers();
        } else {
            Log.w("UserManager", "response is null when  query user result");
            return null;
        }
    }

    public HashMap<String, User> getStrangerFromServer(String strangername) {
        Log.i("UserManager","getStrangerFromServer key is "+strangername);
        // A name containing the "#" splicer is "user#serverId" and is resolved through the other
        // box's query instead of the XMPP user query.
        if (StringUtils2.isContainsSplicer(strangername)) {
            String[] splits = strangername.split("#");
            ArrayList<User> strangerList = queryOtherBoxUser(splits[0], splits[1], null);
            if (strangerList == null||strangerList.size()==0) {
                Log.w("UserManager", "response is null when queryOtherBoxUser result");
                return null;
            } else {
                HashMap<String, User> users = new HashMap<>();
                for (User strengerUser : strangerList) {
                    users.put(strengerUser.getName(), strengerUser);
                    // Users returned from the other box are cached as strangers only if they are
                    // neither contacts nor the logged-in account.
                    if (!UserManager.getInstance().contactersContainsKey(strengerUser.getJID()) && !AppConfigManager.getInstance().getUsername().equals(strengerUser.getName())) {
                        UserManager.getInstance().addOneStrangerIntoRam(strengerUser);
                    }
                }
                return users;
            }
        } else {
            Stanza iq = new UserBasicIQ(strangername);
            XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
            if (connection == null) {
                Log.w("UserManager", "connection is null query user failed");
                return null;
            }
            // As above, the collector must exist before the stanza is sent so the matching reply
            // cannot be missed.
            StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
            try {
                connection.sendStanza(iq);
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) when query user ");
                return null;
            }

            UserBasicIQ result;
            try {
                result = (UserBasicIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                collector.cancel();
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) whenquery user result");
                return null;
            }
            if (result != null) {
                if(StringUtils2.isContainsSplicer(strangername)){
                    String[] splits = strangername.split("#");
                    Akeychat.ServerSyncResponseV2 serverInfo = AppConfigManager.getInstance().getServerById(splits[1]);
                    if(serverInfo!=null)
                        result.setTo(serverInfo.getDomain());
                }
                return result.getmQueryedUsers();
            } else {
                Log.w("UserManager", "response is null when  query user result");
                return null;
            }
        }
    }

    public long getSyncInfoVersionCode(String type) {
        AppDatabaseHelper helper = getDbHelper();
        String value = helper.queryForObject((cursor, i) -> getSyncVerCode(cursor, i),
                "select * from sync_info where sync_type=?", new String[]{type});
        // A missing or empty sync value counts as version 0.
        return Long.parseLong(StringUtils2.isEmptyString(value) ? "0" : value);
    }

    public User getUserByName(String name, boolean isNeedSave) {
        User u;
        HashMap<String, User> usersMap = getStrangerFromServer(name);
        if (usersMap != null) {
            u = usersMap.get(name);
        } else {
            u = null;
        }
        // A server result is accepted only if it has both a JID and a nickname. Only accepted
        // users are written to RAM and the database, and only when isNeedSave is set.
        if (u == null || u.getJID() == null || u.getNickName() == null) {
            Log.w("UserManager", "get one user from server failed,name:" + name);
            u = null;
        } else if (isNeedSave) {
            addOrUpdateStrangerInRamAndDB(u);
        }
        return u;
    }

    public User getUserByNameFromLoacl(String userName) {
        if(TextUtils.isEmpty(userName)){
            Log.w("UserManager","user name is null pls check your code");
            return null;
        }
        // The lookup order is the own account, then friends, then strangers. The stranger step
        // creates a placeholder, so this method never queries the server.
        if(userMe!=null&&userName.equals(userMe.getName()))
            return userMe;
        User res = getContacterByUserName(userName);
        if(res!=null)
            return res;
        res = getOneStrangerByName(userName,true);
        Log.i("UserManager","return user info in strangers br.");
        return res;
    }

    public User getUserByPhone(String phone) {
        User result = null;
        // The friends map and phone must both be non-null. The first friend whose phone matches is
        // returned.
        for (Map.Entry<String, User> stringUserEntry : friendsMap.entrySet()) {
            User value = stringUserEntry.getValue();
            if (phone.equals(value.getPhone())) {
                result = value;
                break;
            }
        }
        return result;
    }

    @Nullable
    public User getUserForReport(String userName) {
        if(TextUtils.isEmpty(userName)){
            Log.w("UserManager","user name is null pls check your code");
            return null;
        }
        // This lookup covers only the own account and friends: no stranger placeholder is created
        // and no server query is made.
        if(userMe!=null&&userName.equals(userMe.getName()))
            return userMe;
        return getContacterByUserName(userName);
    }

    public User getUserIn_unsubscribe_contacters_cahe(String jid) {
        // The department user cache must already be loaded; it is keyed by the hash code of the
        // user name.
        User res = departmentUserSparse.get(getUserNameByJid(jid).hashCode());
        return res;
    }

    public User getUserIncontacters(String jid)
    {
        if(StringUtils2.empty(jid)) {
            Log.e("UserManager","jid is empty.");
            return null;
        }
        if(friendsMap != null)
        {
            // Both plain user names and JIDs are accepted; a JID is first reduced to the user
            // name.
            if(jid.contains("@")) {
                jid = getUserNameByJid(jid);
            }
            if(jid == null)
            {
                Log.e("UserManager","user name is null.");
                return null;
            }
            return friendsMap.get(jid);
        }
        else
        {
            Log.e("UserManager","mFriendsMap is null.");
            // A missing friends map is replaced with an empty one, but this call still returns
            // null. Later calls then see an empty map instead of null.
            friendsMap = new ConcurrentHashMap<>();
            return null;
        }
    }

    @Nullable
    public User getUserInfoByJid(String jid) {
        User user;
        if(jid==null){
            Log.w("UserManager","jid is null ,return null user");
            return null;
        }
        user = getContacterByUserName(getUserNameByJid(jid));
        if(user!=null)
            return user;
        user = getOneStrangerByJid(jid);
        if(user!=null)
            return user;
        else {
            user = getUserByName(getUserNameByJid(jid), true);
        }
        return user;
    }

    @Nullable
    public User getUserInfoByName(String userName) {
        if(TextUtils.isEmpty(userName)){
            Log.w("UserManager","user name is null pls check your code");
            return null;
        }
        if(userMe!=null&&userName.equals(userMe.getName()))
            return userMe;
        User userInFriends = getContacterByUserName(userName);
        if(userInFriends!=null){
            return userInFriends;
        }
        User userInStrangers = getOneStrangerByName(userName,true);
        if(userInStrangers!=null){
            Log.i("UserManager","return user info in strangers br."+userName);
            return userInStrangers;
        }
        User userInServer = getUserByName(userName,true);
        return userInServer;
    }

    @Nullable
    public User getUserInfoByNameForGroup(String userName){
        User userInFriends = getContacterByUserName(userName);
        if(userInFriends!=null){
            return userInFriends;
        }
        User userInStrangers = getOneStrangerByName(userName,true);
        if(userInStrangers!=null){
            return userInStrangers;
        }
        return  null;
    }

    public ArrayList<User> getUserListByNameList(ArrayList<String> names) {
        ArrayList<User> users = new ArrayList<>();
        if(names==null)
            return users;
        // Names that resolve to no user are skipped, so the result can be shorter than the input
        // and its positions may not match it.
        for (int i = 0; i < names.size(); i++) {
            User userInfo = getUserInfoByName(names.get(i), false, false);
            if (userInfo != null) {
                users.add(userInfo);
            } else {
                Log.w("UserManager", "user is null:" + names.get(i));
            }
        }
        return users;
    }


    public User getUserMe() {
        if (userMe == null) {
            Log.w("UserManager", "userme is null,get from db");
            userMe = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
        // If neither memory nor the database has the own user, a minimal user with only name and
        // JID is built. If no username is configured, the result stays null.
        if (userMe == null) {
            String username = AppConfigManager.getInstance().getUsername();
            if (!StringUtils2.isEmptyString(username)) {
                userMe = new User();
                userMe.setName(username);
                userMe.setJID(getJidByName(username));
            }
        }
        return userMe;
    }

    /**
     * 通过jid得到用户名
     *
     * @param JID {String} 用户的JID
     * @return {String} 用户的名字
     */
    public String getUserNameByJid(String JID) {
        // The JID must not be null. A string without "@" comes back unchanged, so plain user names
        // can be passed through safely.
        String[] splits = JID.split("@");
        //if JID is like conference.,feedback and @bot.,JID will not split by ServerId
        if (splits.length > 1 && !JID.contains("@conference.") && !splits[1].equals(AppConfigManager.getInstance().getServer().getXmppDomain()) && !JID.contains("feedback") && !JID.contains("@bot.")) {
            return splits[0] + "#" + AppConfigManager.getInstance().getServerIdByDomain(splits[1]);
        }
        return splits[0];
    }


    public ArrayList<UserSelectListener> getUserSelectListeners() {
        return userSelectListeners;
    }

    public String getUserSelectedNickName(Object object)
    {
        if(object==null)
            return "";
        String result;
        if(object instanceof Group)
        {
            result = ((Group)object).getNickName();
        }
        else if(object instanceof GroupUser)
        {
            result = ((GroupUser)object).getmNickname();
        }
        else
        {
            // Any object that is neither a Group nor a GroupUser is cast to User, so other types
            // throw ClassCastException.
            result = ((User)object).getNickName();
        }
        return result;
    }

    public ConcurrentHashMap<String, User> getmFriendsMap() {
        return friendsMap;
    }
}
