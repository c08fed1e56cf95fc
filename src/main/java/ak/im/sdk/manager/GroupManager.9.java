package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.uitls.AKTools;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import app.smack.AllInfoSyncIq;
import android.content.ContentValues;
import android.util.SparseArray;
import com.asim.protobuf.Akeychat;
import ak.im.event.ContactPair;
import ak.im.event.LabelPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupManager{

    private static DataBaseHelper dbHelper;

    private ConcurrentHashMap<Long, Akeychat.MucVoteInfo> mucVoteInfoMap;

    public void updateGroupMembersInfoInDB(Group g) {
        ContentValues values = new ContentValues();
        // Member and manager lists are stored as JSON array text, together with the version code
        // they belong to.
        com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray(g.getMemberInfoList());
        values.put("members_info", jsonArray.toString());
        jsonArray = new com.alibaba.fastjson.JSONArray(g.getManagerInfoList());
        values.put("manager_info", jsonArray.toString());
        values.put("ver_code",g.getmVersionCode());
        update("groups",values,"group_simplename=?",new String[]{g.getSimpleName()});
    }
    public void updateGroupPushStatus(boolean pushStatus,Group g){
        ContentValues values = new ContentValues();
        // Stored as the text "true" or "false".
        values.put("push_status", pushStatus + "");
        if (dbHelper == null) {
            Log.w("GroupManager", "updateGroup mDBHelper id null");
            return;
        }
        boolean isExitsInDb = dbHelper.isExistsByField("groups","group_name",g.getName());
        if(isExitsInDb)
            dbHelper.update("groups", values, "group_name=?",new String[]{g.getName()});
        else
            dbHelper.insert("groups", values);
    }
    public void updateGroupSignInfoInDB(Group g){
        ContentValues values = new ContentValues();
        if (g.isHasAutoChanged()) {
            values.put("sign_in_auto", g.isAutoOfSign());
        }
        if (g.isHasOpenChanged()) {
            values.put("sign_in_switch", g.isOpenOfSign());
        }
        if (g.isHasPublicChanged()) {
            values.put("sign_in_public", g.isPublicOfSign());
        }
        if (g.isHasPassWordChanged()) {
            values.put("sign_in_message", g.getPasswordOfSign());
        }
    }
    public void updateGroupsListSyncInfo(long verCode) {
        SyncManager.getSingleton().updateSyncInfo("groups_list",verCode);
    }
    public void updateWholeGroupInfoInDB(Group groupInfo) {
        if (dbHelper == null) {
            Log.w("GroupManager", "updateGroup mDBHelper is null-update-whole-g-info");
            return;
        }
        ContentValues values = getGroupContentValues(groupInfo);
        update("groups",values,"group_simplename=?",new String[]{groupInfo.getSimpleName()});
    }
    public boolean userIsInGroup(String key, String userJid) {
        User user = new User();
        user.setJID(userJid);
        // The key is a group name, turned into its simple name for lookup. Membership is checked
        // on the JID part before '@', or on the whole string if there is none.
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(key));
        if (group == null) {
            Log.i("GroupManager", "groupname ："+key+",group is not exits");
            return false;
        }
        return group.isMemberInGroup(userJid.split("@")[0]);
    }
    /**
     * Builds a Group from a server room record. Optional fields are copied only when present,
     * apart from the ones given defaults below.
     */
    public Group generateAGroup(Akeychat.MucRoomInfo r,boolean isRealJid) {
        Group group = new Group(StringUtils.getGroupNameBySimpleName(r.getMucroommname()));
        group.setmVersionCode(r.getVersioncode());
        if (r.hasSubject()) {
            group.setNickName(r.getSubject());
        }
        group.setOwner(r.getOwner());
        if (r.hasNews()) {
            group.setNews(r.getNews());
        }
        if (r.hasSecurity()) {
            group.setSecurity(r.getSecurity());
        }
        if (r.hasAvatarUrl()) {
            group.setAvatarUrl(r.getAvatarUrl());
        }
        if (r.hasOnlyOwnerVoice()) {
            group.setOnlyOwnerVoice(r.getOnlyOwnerVoice());
        }
        if (r.hasOnlyAudio()) {
            group.setOnlyAudio(r.getOnlyAudio());
        }
        if (r.hasAkeyid()) {
            group.setAkeyId(r.getAkeyid());
        }
        if (r.hasAkeyidsearch()) {
            group.setAllowSearchByAkeyId(r.getAkeyidsearch());
        }
        if (r.hasScreenshotPunish()) {
            group.setScreenShotPunish(r.getScreenshotPunish());
        }
        if (r.hasReadonlyScreenshotPunish()) {
            group.setReadScreenShotPunish(r.getReadonlyScreenshotPunish());
        }
        if (r.getMemberinfolistCount() > 0) {
            List< Akeychat.MucMemberInfo> mlist =  r.getMemberinfolistList();
            if (mlist != null) {
                ConcurrentHashMap<String,GroupUser> tmpList = new ConcurrentHashMap<>();
                boolean set = false;
                for (Akeychat.MucMemberInfo m:mlist) {

                    String tmpName = m.getUsername();
                    User u = null;
                    // Only the first entry matching our own username maps to getUserMe(). A later
                    // duplicate falls through to the lookup branch.
                    if (!set && AppConfigManager.getInstance().getUsername().equals(tmpName)) {
                        u = UserManager.getInstance().getUserMe();
                        set = true;
                    } else {
                        if(!isRealJid) {
                            u = UserManager.getInstance().getUserInfoByNameForGroup(tmpName);
                        }
                    }
                    GroupUser mse = null;
                    // With real JIDs there is no local user lookup, so unknown members keep only
                    // their name and a null user. Otherwise a User is built from the name and its
                    // derived JID.
                    if (isRealJid && u == null) {
                        mse = new GroupUser(null,tmpName);
                    } else {
                        if (u == null) {
                            u = new User();
                            u.setName(tmpName);
                            u.setJID(UserManager.getJidByName(tmpName));
                        }
                        mse = new GroupUser(u);
                    }
                    if (m.hasNickname()) {
                        mse.setmNickname(m.getNickname());
                    }
                    // Keyed by username, so a repeated name keeps the last entry.
                    tmpList.put(tmpName,mse);
                }
                group.setMemberList(tmpList);
            }
        }
        if (r.hasIsPublic()) {
            group.setPubilcGroup(r.getIsPublic());
        }
        if (r.hasMemberCount()) {
            group.setMemberCount(r.getMemberCount());
        }

        if(r.hasMemberSendTopMessage())
        {
            // Inverted: members may send top messages means the board is not forbidden.
            group.setForbiddenBlackBoard(!r.getMemberSendTopMessage());
        }

        // Managers are looked up in the member map built above, so this must come after it. A
        // manager name with no member entry is only logged, never added.
        if (r.getMucroomManagersCount() > 0) {
            for (String tmpKey:r.getMucroomManagersList()) {
                GroupUser m = group.getMemberByName(tmpKey);
                if (m != null) {
                    group.getmGroupManagerMap().put(tmpKey,m);
                } else {
                    Log.d("GroupManager", "the manager is not exist in group, key is " + tmpKey + ",group name is " + group.getName());
                }
            }
        }
        // This runs after the manager loop, so an explicit "empty managers" flag wins over any
        // listed managers. An empty repeated field alone cannot tell "no managers" from "not
        // sent".
        if (r.hasEmptyMucroomManagers() && r.getEmptyMucroomManagers()) {
            group.getmGroupManagerMap().clear();
        }
        if (r.hasAutoRequestAgree()) {
            group.setAllowJoinDirect(r.getAutoRequestAgree());
        }
        // A missing field means remote destroy is allowed. Sign-in auto and public also default to
        // true, sending cards to false and the send limit to 0.
        if (r.hasGalneZaAllowed()) {
            group.setAllowGalneZa(r.getGalneZaAllowed());
        } else {
            group.setAllowGalneZa(true);
        }
        if (r.hasPrivateKeyBundle()) {
            group.setmKeyBundle(r.getPrivateKeyBundle());
        }
        if (r.hasMemberHide()) {
            group.setMemberHide(r.getMemberHide());
        }
        if (r.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(r.getBanViewMemberInfo());
        }
        // 设定禁言成员
        if (r.getBanSpeakMembersCount() > 0) {
            group.setBanSpeakMembers(r.getBanSpeakMembersList());
        }
        // Same rule as for managers: the flag clears the ban list even if names were listed above.
        if (r.hasEmptyBanSpeakMembers() && r.getEmptyBanSpeakMembers()) {
            group.setBanSpeakMembers(new ArrayList<String>());
        }
        if (r.hasForbiddenBurn()) {
            group.setForbiddenBurn(r.getForbiddenBurn());
        }
        if (r.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(r.getGroupInfoProhibited());
        }
        if (r.hasAllowMembersVote()) {
            group.setAllowMembersVote(r.getAllowMembersVote());
        }
        if (r.hasStorageDayType()) {
            // The enum is stored by its wire number.
            group.setStorageDaySetType(r.getStorageDayType().getNumber());
        }
        if (r.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(r.getForbidModGroupNickname());
        }
        if (r.hasSignInAuto()) {
            group.setAutoOfSign(r.getSignInAuto());
        } else {
            group.setAutoOfSign(true);
        }
        if (r.hasSignInPublic()) {
            group.setPublicOfSign(r.getSignInPublic());
        } else {
            group.setPublicOfSign(true);
        }
        if (r.hasSignInSwitch()) {
            group.setOpenOfSign(r.getSignInSwitch());
        }
        if (r.hasSignInMessage()) {
            group.setPasswordOfSign(r.getSignInMessage());
        }
        if (r.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(r.getLeaveGroupRemind());
        }
        if (r.hasAllowMembersSendCards()) {
            group.setAllowSendCard(r.getAllowMembersSendCards());
        } else {
            group.setAllowSendCard(false);
        }
        if (r.hasSendMessageLimit()){
            group.setSpeakFrenquency(r.getSendMessageLimit().getNumber());
        } else {
            group.setSpeakFrenquency(0);
        }
        if (r.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(r.getGroupMessageStoreDay());
        }
        if(r.hasAllowMembersVoip())
        {
            group.setGroupMuc(r.getAllowMembersVoip());
        }
        return group;
    }
    /**
     * Asks for the group list under key 5 from the given local version. A local code of 0 is
     * treated as a full sync. Returns 0 when a response arrived, otherwise -1.
     */
    public int startSyncGroupList(long localVerCode) {
        SparseArray<Long> list = new SparseArray<>();
        list.put(5,localVerCode);
        AllInfoSyncIq iq = SyncManager.getSingleton().getSyncInfoResponse(list);
        if(iq != null){
            Akeychat.AllSyncResponse response = iq.getmAllSyncResponse();
            if(response != null) {
                syncGroupsListInfo(response.getMucRoomSyncResponse(), localVerCode == 0);
                return 0;
            }else{
                Log.w("GroupManager", "response is null sync failed");
                return -1;
            }
        }else{
            Log.w("GroupManager", "group sync is null sync failed");
            return  -1;
        }
    }
    public void deleteByField(String tblGroups, String fieldName, List<String> userJids) {
        if(dbHelper != null){
            dbHelper.deleteByField(tblGroups,fieldName,userJids);
        }else{
            Log.w("GroupManager", "delete by filed is failed for null db helper");
        }
    }
    /**
     * The map is created on first use, and a repeated vote id replaces the earlier entry.
     */
    public void generateVoteData(Akeychat.MucVoteInfo voteId) {
        if (mucVoteInfoMap == null) {
            mucVoteInfoMap = new ConcurrentHashMap<>();
        }
        mucVoteInfoMap.put(voteId.getMucVoteId(),voteId);
    }
    public long insert(String tblGroups, ContentValues values) {
        if(dbHelper != null) {
            return dbHelper.insert(tblGroups, values);
        }else{
            Log.w("GroupManager","db helper is null,insert failed");
            // -1 means no row was written because there is no database helper.
            return -1;
        }
    }
    public void update(String tblGroups, ArrayList<ContentValues> values, String whereClause, ArrayList<String[]> whereArgs) {
        if(dbHelper != null){
            dbHelper.update(tblGroups,values,whereClause,whereArgs);
        }else{
            Log.w("GroupManager", "db helper is null,update failed");
        }
    }
    public int syncGroupsListInfo(SparseArray<Long> list) {
        // The list must hold at least one entry, since its first value is read here.
        Log.w("GroupManager", "local ver code:" + list.get(list.keyAt(0)).longValue());
        AllInfoSyncIq iq = SyncManager.getSingleton().getSyncInfoResponse(list);
        if(iq == null){
            return -1;
        }
        Akeychat.AllSyncResponse response = iq.getmAllSyncResponse();
        return syncGroupsListInfo(response.getMucRoomSyncResponse());
    }

    /**
     * Does nothing and returns 0 unless the remote code is newer than the stored "groups_list"
     * code.
     */
    public int syncGroupsListInfo(long remoteVerCode) {
        ArrayList<String> tmpList = new ArrayList<>();
        tmpList.add("groups_list");
        SparseArray<Long> tmpIDs = SyncManager.getSingleton().getSyncInfoVersionCode(tmpList);
        long localVerCode = tmpIDs.get(tmpIDs.keyAt(0));
        Log.w("GroupManager", "remote ver code:" + remoteVerCode + ",local ver code:" + localVerCode);
        if (remoteVerCode <= localVerCode) {
            return 0;
        }
        AllInfoSyncIq iq = SyncManager.getSingleton().getSyncInfoResponse(tmpIDs);
        if(iq == null){
            return -1;
        }
        Akeychat.AllSyncResponse response = iq.getmAllSyncResponse();
        return syncGroupsListInfo(response.getMucRoomSyncResponse());
    }
    public int syncGroupsListInfo(Akeychat.MucRoomSyncResponse info) {
        return syncGroupsListInfo(info,false);
    }
    /** 根据服务器发回的结果来更新群组列表
     */
    public int syncGroupsListInfo(Akeychat.MucRoomSyncResponse info,boolean isFullSync) {
        int result = handleStranger(info);
        if(result != 0){
            return result;
        }
        // groupSet is passed to getGroupList and later read as the set of group names the server
        // still lists. If no rooms are added, it stays empty and a full sync deletes every local
        // group.
        HashSet<String> groupSet = new HashSet<>();
        ArrayList<String> deleteList = new ArrayList<>();
        if(info.getAddMucRoomsCount() > 0){
            //更新本地的信息到数据库
            List<Akeychat.MucRoomInfo> addList = info.getAddMucRoomsList();
            List<ContentValues> values = AKTools.getGroupList(addList,groupSet,isFullSync);
            saveGroupValues(new ArrayList<>(values));
        }
        //删除部分的信息
        if(info.getDeleteMucRoomsCount() > 0){
            List<String> tmpList = info.getDeleteMucRoomsList();
            if(tmpList != null){
                ArrayList<String> list = new ArrayList<>(tmpList.size());
                for (String tmpID:tmpList){
                    // Ids containing "@conference." are skipped. The rest are simple names and are
                    // turned into group names before deletion.
                    if(tmpID != null && !tmpID.contains("@conference.")) {
                        list.add(StringUtils.getGroupNameBySimpleName(tmpID));
                    }
                }
                deleteGroups(list);
            }
        }
        if (isFullSync) {
            GroupManager gm = GroupManager.getInstance();
            // Works on a copy of getAllGroup() taken before deleteGroups runs.
            ArrayList<Group> allGs = new ArrayList<>(gm.getAllGroup());
            for (Group g:allGs) {
                if (!groupSet.contains(g.getName())) {
                    deleteList.add(g.getName());
                }
            }
            if (deleteList.size() > 0) {
                deleteGroups(deleteList);
            }
        }

        //进行群组信息处理部分
        handleUpdatedRooms(info);
        //更新群组的version code
        updateGroupsListSyncInfo(info.getVersioncode());
        refreshSortLettersAmongGroups();
        return 0;
    }

    /**
     * INSTANCE is created when this holder class is first loaded. The JVM runs class
     * initialisation once, even across threads.
     */
    static class SingletonHolder {

        static final GroupManager INSTANCE = new GroupManager();
    }

    /**
     * ASYNC mode runs this off the posting thread. A ContactPair with the raw result is posted
     * whether or not the transfer succeeded.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(LabelPair pair) {
        String r = transferGroupOwner(pair.first, pair.second);
        // On success the new owner is dropped from the manager map, and pending requests for the
        // group are removed.
        if ("success".equals(r)) {
            Group g = getGroupBySimpleName(pair.first);
            if (g != null) {
                g.getmGroupManagerMap().remove(pair.second);
            }
            MessageNotifyManager.getInstance().deleteHandlingGroupRequest(StringUtils.getGroupNameBySimpleName(pair.first));
        } else {
            Log.w("GroupManager", "other failed br");
        }
        EventBus.getDefault().post(new ContactPair(r,pair.second));
    }
}
