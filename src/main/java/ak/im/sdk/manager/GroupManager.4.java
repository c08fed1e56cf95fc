package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils;
import ak.im.utils.ResourceUtils;
import app.smack.ErrorTextParser;
import app.smack.DestroyGroupIq;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import com.asim.protobuf.Akeychat;
import ak.im.event.ToastEvent;
import ib.z;

import app.res.StringIds;
import app.res.AppContextHolder;
import app.user.DisplayNameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.AbstractError;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class GroupManager {
    private static final String TAG = "GroupManager";
    private static DataBaseHelper dbHelper = null;
    private ConcurrentHashMap<Long, Akeychat.MucReviewInfo> mucReviewInfos;

    private ConcurrentMap<String, Group> groupMap = null;

    /**
     * Returns "group_create_fail" on failure and null when the current user cannot be resolved. If
     * a group with the same simple name is already known, the room name is returned without
     * creating anything; otherwise the createGroup result is returned.
     */
    public String createOneGroupByUserObj(List<User> users, String groupName) {
        String owner = AppConfigManager.getInstance().getUsername();
        String roomName;
        try {
            // Room name example: owner "u1" at time value 123 gives "u1_123", then
            // "@conference.<xmpp domain>" is appended.
            roomName = owner + "_" + TimeUtils.getCurDateLong();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "create failed for room exception");
            return "group_create_fail";
        }
        roomName += "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
        Log.i(TAG, "roomName :" + roomName);

        User u = UserManager.getInstance().getUserMe();
        if (u == null) {
            Log.w(TAG, "user me is null");
            return "group_create_fail";
        }
        Group group = new Group(roomName);
        group.setAvatarUrl("");
        group.setNews("");
        group.setOnlyAudio(false);
        group.setOnlyOwnerVoice(false);
        String bindingID = u.getBindingID();
        // Security is on only when the binding id is non-null, non-empty and not the literal text
        // "null".
        if (bindingID != null && !"".equals(bindingID) && !"null".equals(bindingID)) {
            group.setSecurity(true);
        } else {
            group.setSecurity(false);
        }
        if (!groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(roomName))) {
            group.setSimpleName(getSimpleNameByGroupname(roomName));
            group.setName(roomName);
            group.setNickName(initGroupNameByMemberObj(users));
            group.setPubilcGroup(false);
            ConcurrentHashMap<String, GroupUser> memberList = new ConcurrentHashMap<>();
            // The current user is fetched again, falling back to the local record and then to a
            // lookup by username.
            User mUser = UserManager.getInstance().getUserMe();
            if (mUser == null) {
                mUser = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
                if (mUser == null) {
                    mUser = UserManager.getInstance().getUserByName(AppConfigManager.getInstance().getUsername(),
                            false);
                    if (mUser == null) {
                        Log.w(TAG, "can't get userme so return null.");
                        return null;
                    }
                }
            }
            group.setOwner(mUser.getName());
            // The owner is added here only when absent from users; otherwise the loop below adds
            // them. Members are keyed by name, so duplicate users collapse into one entry.
            if (!users.contains(mUser)) {
                GroupUser userMe = new GroupUser(mUser);
                userMe.refreshPY();
                memberList.put(mUser.getName(), userMe);
            }
            if (users.size() > 0) {
                for (User user : users) {
                    // Null entries in users are skipped rather than failing the whole creation.
                    if (user == null) {
                        Log.w(TAG, "can't get user so some error happened null.");
                        continue;
                    }
                    Log.i(TAG, "add one stranger into group,jid:" + user.getJID());
                    GroupUser groupUser = new GroupUser(user);
                    groupUser.refreshPY();
                    memberList.put(user.getName(), groupUser);
                }
            }
            if (memberList.size() < 1) {
                Log.w(TAG, "group memebr list is err ,so create failed.");
                return "group_create_fail";
            }
            group.setMemberList(memberList);
            // The group is placed in memory before the server request is made.
            addGroupToRam(group);
            return createGroup(group, groupName);
        }
        return roomName;
    }



    public void delGroupBySimplenameLocal(String aSimplename) {
        if (null == dbHelper) {
            Log.d(TAG, "mDBHelper id null");
            return;
        }
        int tempResult = deleteByField("groups",
                "group_simplename", aSimplename);
        Log.i(TAG, "delete group by simplelocal name:" + aSimplename + ",result:" + tempResult);
    }

    public void delGroupsInDB(ArrayList<String> aGroupsName) {
        if (null == dbHelper) {
            Log.d(TAG, "mDBHelper id null");
            return;
        }
        deleteByField("groups", "group_name", aGroupsName);

    }

    /**
     * 删除该群中不在 getMultipleGroupsMembersNameList 结果内的成员的陌生人记录
     *
     * @param aGroupName 群组名
     */
    public void deleteStrangersInGroupFromDB(String aGroupName) {
        Group tempGroup = getGroupBySimpleName(getSimpleNameByGroupname(aGroupName));
        if (tempGroup == null) {
            return;
        }
        ArrayList<String> tempCheckNamesList = new ArrayList<>();
        HashMap<String, String> tempSessionNamesList = getMultipleGroupsMembersNameList(aGroupName);

        // A member is marked for stranger deletion only when the name list was returned and lacks
        // that member; a null result leaves nothing to delete.
        for (String tempName : tempGroup.getMemberListName()) {
            if (tempSessionNamesList != null && !tempSessionNamesList.containsKey(tempName)) {
                tempCheckNamesList.add(tempName);
            }
        }
        UserManager.getInstance().deleteStrangersFromDB(tempCheckNamesList);
    }

    public int deleteByField(String aTableName, String aFieldName, String aValue) {
        // Without a database helper nothing is deleted and 0 is reported.
        if (dbHelper == null) {
            Log.w(TAG, "delete by filed is failed for null db helper");
            return 0;
        }
        return dbHelper.deleteByField(aTableName, aFieldName, aValue);
    }

    public void deleteGroupInRamByGroupName(String aGroupName) {
        deleteGroupInRamByGroupSimepleName(getSimpleNameByGroupname(aGroupName));
    }

    public void deleteGroupInRamByGroupSimepleName(String aSimplename) {
        // A missing map or name does not throw; a stack trace is printed only to show the caller.
        if (groupMap != null && aSimplename != null) {
            removeGroupFromRam(aSimplename);
        } else {
            new Exception("remove group excp")
                    .printStackTrace();
            Log.w(TAG, "some var is null delete group form ram failed,simple name:" + aSimplename);
        }
    }

    /**
     * Messages, notifications and the in-memory entry are removed per group; the database rows are
     * deleted once for the whole list after the loop.
     */
    public void deleteGroups(ArrayList<String> aGroupNamesList) {
        if (aGroupNamesList != null && aGroupNamesList.size() != 0) {
            for (String tempName : aGroupNamesList) {
                MessageManager.getInstance()
                        .deleteSessionMessage(tempName);
                NoticeManager.getInstance().clearIMMessageNotify(tempName);
                NoticeManager.getInstance().delNoticeByWith(tempName);
                deleteGroupInRamByGroupName(tempName);
            }
            delGroupsInDB(aGroupNamesList);
        } else {
            Log.i(TAG, "do not need delete groups data");
        }
    }

    public z<Akeychat.MucReviewDeleteResponse> deleteMucReview(String fromid, long reviewid) {
        return z.create(emitter -> deleteMucVote2(fromid, reviewid, emitter));
    }

    public z<Akeychat.MucVoteDeleteResponse> deleteMucVote(String fromid, long voteid) {
        return z.create(emitter -> deleteMucVoteRecord(fromid, voteid, emitter));
    }

    /**
     * dbHelper is static, so this closes the database for every instance. Afterwards the database
     * helpers are no-ops and getAllGroup returns an empty list.
     */
    public void destroy() {
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
        if (groupMap != null) {
            groupMap.clear();
            groupMap = null;
        }
        EventBusUtils.unregister(this);

    }

    public boolean destroyOneGroup(String aGroupName, boolean destroy_self) {
        String tempName = aGroupName.split("@")[0];
        DestroyGroupIq destroyGroupIq = new DestroyGroupIq(tempName, destroy_self);
        // The collector is created before the IQ is sent so that a reply arriving straight after
        // sending is still caught; it matches only on this IQ's stanza id.
        StanzaFilter filter = new StanzaIdFilter(destroyGroupIq.getStanzaId());

        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance()
                .getConnection();

        StanzaCollector collector = connection.createStanzaCollector(filter);
        Stanza aResultStanza = null;
        try {
            connection.sendStanza(destroyGroupIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when quit group .");
            return false;
        }
        DestroyGroupIq result;
        try {
            // A timeout gives a null stanza rather than an exception; that case is handled by the
            // null check on result below.
            aResultStanza = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            result = (DestroyGroupIq) aResultStanza;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when parse quit group  result");
            try {
                // A null reply makes this lookup throw too, and that is swallowed by the inner
                // catch. An error text containing "is not exists" means the server no longer has
                // the group, so local state is dropped and the call counts as success.
                String errText = ErrorTextParser.parseErrorText(
                        ((IQ) aResultStanza).getChildElementXML().toString());
                if (errText != null && errText.contains("is not exists")) {
                    NoticeManager.getInstance().clearIMMessageNotify(aGroupName);
                    deleteGroupInRamByGroupName(aGroupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(aGroupName));
                    syncGroupsListInfo();
                    return true;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // A ClassCastException means the reply was some other IQ, usually an error reply; its
            // descriptive text, if any, is shown as a toast.
            if (e instanceof ClassCastException) {
                AbstractError abstractError = ((IQ) aResultStanza).getError();
                String desc;
                if (abstractError != null && !TextUtils.isEmpty((desc = abstractError.getDescriptiveText()))) {
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(desc));
                }
            }
            return false;
        }
        if (result == null) {
            Log.w(TAG, "encounter excp (no resp) when send quit group  message");
            return false;
        }
        if (result.getError() != null) {
            Log.w(TAG, "encounter excp (err code) when send quit group ." + result.getError()
                    .toString());
            return false;
        }
        if(!result.isDestroyGroupSuccess()){
            return false;
        }

        // True is returned only when the server reports success and the group is also found in the
        // local map; otherwise local data is left as it is and the result is false.
        if (groupMap != null) {
            long versionCode = result.getmListVersionCode();
            if (groupExistsInGroupmanagerBySimplename(getSimpleNameByGroupname(aGroupName))) {
                try {
                    NoticeManager.getInstance().clearIMMessageNotify(aGroupName);
                    deleteGroupInRamByGroupName(aGroupName);
                    AppContextHolder.sendRefreshGroupInfoBrocast(null);
                    AppContextHolder.sendRefreshMsgBroadcast();
                    AppContextHolder.sendRefreshGroupListBrocast();
                    delGroupBySimplenameLocal(getSimpleNameByGroupname(aGroupName));
                    // The local and returned list version codes, with 1, decide whether recording
                    // the new version is enough or a full group list sync is needed.
                    if (StringUtils.dontNeedSyncAllGroup(getInstance().getGroupListVersionCode(), versionCode,
                            1)) {
                        updateGroupsListSyncInfo(versionCode);
                    } else {
                        getInstance().syncGroupsListInfo(versionCode);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    public z<Akeychat.MucReviewResponse> doReview(String fromid, long reviewid, String text, List<Akeychat.MucReviewItem> review) {
        return z.create(emitter -> doMucVote(fromid, reviewid, text, review, emitter));
    }

    public z<Akeychat.MucVoteResponse> doVote(String fromid, long voteid, List<Integer> votelist, String text) {
        return z.create(emitter -> doMucVoteDetail(fromid, voteid, votelist, text, emitter));
    }

    /**
     * 解析 MucRoomInfo 并实例化一个 Group 类
     *
     * @param roomInfo 群信息
     */
    public Group generateAGroup(Akeychat.MucRoomInfo roomInfo) {
        return generateAGroup(roomInfo, false);
    }
    /**
     * Builds a Group from server room info, puts it in the in-memory map and returns the row
     * values for the caller to persist. Fields absent from roomInfo keep the Group defaults,
     * except the ones given explicit defaults below.
     */
    public ContentValues generateAGroupToSave(Akeychat.MucRoomInfo roomInfo, boolean ignoreMyInfoRoots) {
        Group tempGroup = new Group(StringUtils.getGroupNameBySimpleName(roomInfo.getMucroommname()));
        tempGroup.setmVersionCode(roomInfo.getVersioncode());
        if (roomInfo.hasSubject()) {
            tempGroup.setNickName(roomInfo.getSubject());
        }
        tempGroup.setOwner(roomInfo.getOwner());
        if (roomInfo.hasNews()) {
            tempGroup.setNews(roomInfo.getNews());
        }
        if (roomInfo.hasSecurity())
            tempGroup.setSecurity(roomInfo.getSecurity());
        if (roomInfo.hasAvatarUrl()) {
            tempGroup.setAvatarUrl(roomInfo.getAvatarUrl());
        }
        if (roomInfo.hasOnlyOwnerVoice())
            tempGroup.setOnlyOwnerVoice(roomInfo.getOnlyOwnerVoice());
        if (roomInfo.hasOnlyAudio()) {
            tempGroup.setOnlyAudio(roomInfo.getOnlyAudio());
        }
        if (roomInfo.hasAkeyid()) {
            tempGroup.setAkeyId(roomInfo.getAkeyid());
        }
        if (roomInfo.hasAkeyidsearch()) {
            tempGroup.setAllowSearchByAkeyId(roomInfo.getAkeyidsearch());
        }
        if (roomInfo.hasScreenshotPunish()) {
            tempGroup.setScreenShotPunish(roomInfo.getScreenshotPunish());
        }
        if (roomInfo.hasReadonlyScreenshotPunish()) {
            tempGroup.setReadScreenShotPunish(roomInfo.getReadonlyScreenshotPunish());
        }
        if (roomInfo.getMemberinfolistCount() > 0) {
            List<Akeychat.MucMemberInfo> memberList = roomInfo.getMemberinfolistList();
            if (memberList != null) {
                ConcurrentHashMap<String, GroupUser> members = new ConcurrentHashMap<>();
                GroupUser tempGroupUser;
                boolean isFindedMyInfo = false;
                User userTemp;
                for (Akeychat.MucMemberInfo memInfo : memberList) {
                    userTemp = null;
                    String memberName = memInfo.getUsername();
                    // The current user is matched only once and always taken from getUserMe. With
                    // ignoreMyInfoRoots set, other members are not looked up and are stored as
                    // GroupUser(null, name) with just the name and nickname.
                    if (!isFindedMyInfo
                            && AppConfigManager.getInstance().getUsername()
                            .equals(memInfo.getUsername())) {
                        isFindedMyInfo = true;
                        userTemp = UserManager.getInstance().getUserMe();
                    }else if(!ignoreMyInfoRoots){
                        userTemp = UserManager.getInstance().getUserInfoByNameForGroup(memberName);
                    }
                    if (!ignoreMyInfoRoots || userTemp != null) {
                        if (userTemp != null) {
                            tempGroupUser = new GroupUser(userTemp);
                        } else {
                            userTemp = new User();
                            userTemp.setName(memberName);
                            userTemp.setJID(UserManager.getJidByName(memberName));
                            tempGroupUser = new GroupUser(userTemp);
                        }
                        if (memInfo.hasNickname()) {
                            tempGroupUser.setmNickname(memInfo.getNickname());
                        }
                        members.put(memberName, tempGroupUser);
                    } else {
                        tempGroupUser = new GroupUser(null, memberName);
                        if (memInfo.hasNickname()) {
                            tempGroupUser.setmNickname(memInfo.getNickname());
                        }
                        members.put(memberName, tempGroupUser);
                    }

                }
                tempGroup.setMemberList(members);
            }
        }
        if(roomInfo.hasIsPublic()){
            tempGroup.setPubilcGroup(roomInfo.getIsPublic());
        }
        if(roomInfo.hasMemberCount()){
            tempGroup.setMemberCount(roomInfo.getMemberCount());
        }
        if(roomInfo.hasMemberSendTopMessage())
            tempGroup.setForbiddenBlackBoard(!roomInfo.getMemberSendTopMessage());

        // Managers are resolved against the member list filled above, so members must be set
        // first. A manager name missing from the members is logged and skipped.
        if(roomInfo.getMucroomManagersCount()>0){
            List<String> keys = roomInfo.getMucroomManagersList();
            for (String key: keys){
                GroupUser tempUser = tempGroup.getMemberByName(key);
                if(tempUser!=null){
                    tempGroup.getmGroupManagerMap().put(key,tempUser);
                }else{
                    Log.d(TAG,"the manager is " + "not exist in group, key is "+ key + ",group name is "+tempGroup.getName());
                }
            }
        }
        // This runs after the manager list, so an explicit empty flag wins over any listed
        // managers. The ban-speak list below follows the same order.
        if(roomInfo.hasEmptyMucroomManagers()){
            if(roomInfo.getEmptyMucroomManagers()){
                tempGroup.getmGroupManagerMap().clear();
            }
        }
        if(roomInfo.hasAutoRequestAgree()){
            tempGroup.setAllowJoinDirect(roomInfo.getAutoRequestAgree());
        }
        if(roomInfo.hasGalneZaAllowed()){
            tempGroup.setAllowGalneZa(roomInfo.getGalneZaAllowed());
        }else{
            // An absent flag means remote destroy is allowed. Sign-in auto and public also default
            // to true, while send-card defaults to false and speak frequency to 0.
            tempGroup.setAllowGalneZa(true);
        }
        if(roomInfo.hasPrivateKeyBundle()){
            tempGroup.setmKeyBundle(roomInfo.getPrivateKeyBundle());
        }
        if(roomInfo.hasMemberHide()){
            tempGroup.setMemberHide(roomInfo.getMemberHide());
        }
        if(roomInfo.hasBanViewMemberInfo()){
            tempGroup.setForbiddenCheckMemInfo(roomInfo.getBanViewMemberInfo());
        }
        if(roomInfo.getBanSpeakMembersCount()>0){
            tempGroup.setBanSpeakMembers(roomInfo.getBanSpeakMembersList());
        }
        if(roomInfo.hasEmptyBanSpeakMembers()){
            if(roomInfo.getEmptyBanSpeakMembers()){
                tempGroup.setBanSpeakMembers(new ArrayList<>());
            }
        }
        if(roomInfo.hasForbiddenBurn()){
            tempGroup.setForbiddenBurn(roomInfo.getForbiddenBurn());
        }

        if(roomInfo.hasGroupInfoProhibited()){
            tempGroup.setProhibitedGroupInfo(roomInfo.getGroupInfoProhibited());
        }
        if(roomInfo.hasAllowMembersVote()){
            tempGroup.setAllowMembersVote(roomInfo.getAllowMembersVote());
        }
        if(roomInfo.hasStorageDayType()){
            tempGroup.setStorageDaySetType(roomInfo.getStorageDayType().getNumber());
        }
        if(roomInfo.hasForbidModGroupNickname()){
            tempGroup.setProhibitedNickname(roomInfo.getForbidModGroupNickname());
        }

        if(roomInfo.hasSignInAuto()){
            tempGroup.setAutoOfSign(roomInfo.getSignInAuto());
        }else{
            tempGroup.setAutoOfSign(true);
        }
        if(roomInfo.hasSignInPublic()){
            tempGroup.setPublicOfSign(roomInfo.getSignInPublic());
        }else{
            tempGroup.setPublicOfSign(true);
        }
        if(roomInfo.hasSignInSwitch()){
            tempGroup.setOpenOfSign(roomInfo.getSignInSwitch());
        }
        if(roomInfo.hasSignInMessage()){
            tempGroup.setPasswordOfSign(roomInfo.getSignInMessage());
        }
        if(roomInfo.hasLeaveGroupRemind()){
            tempGroup.setLeaveGroupRemind(roomInfo.getLeaveGroupRemind());
        }
        if(roomInfo.hasAllowMembersSendCards()){
            tempGroup.setAllowSendCard(roomInfo.getAllowMembersSendCards());
        }else{
            tempGroup.setAllowSendCard(false);
        }
        if(roomInfo.hasSendMessageLimit()){
            tempGroup.setSpeakFrenquency(roomInfo.getSendMessageLimit().getNumber());
        }else{
            tempGroup.setSpeakFrenquency(0);
        }
        if (roomInfo.hasGroupMessageStoreDay()) {
            tempGroup.setGroupMessageStoreDay(roomInfo.getGroupMessageStoreDay());
        }
        if(roomInfo.hasAllowMembersVoip()){
            tempGroup.setGroupMuc(roomInfo.getAllowMembersVoip());
        }
        // The in-memory map is updated here, before the caller writes the returned values to the
        // database.
        addGroupToRam(tempGroup);
        return getGroupContentValues(tempGroup);
    }


    public void generateReview(Akeychat.MucReviewInfo reviewItem) {
        // The map is created on first use. A review with an id already present replaces the stored
        // one.
        if (mucReviewInfos == null) {
            mucReviewInfos = new ConcurrentHashMap<>();
        }
        mucReviewInfos.put(reviewItem.getMucReviewId(), reviewItem);
    }

    public void generateTransferGroupOnwerTipsMessage(String aNewOwnerName, Group aGroup) {
        // The group's owner must still be the previous owner and resolvable here. Template
        // arguments are the new owner first, then the old owner.
        User user = aGroup.getUserByName(aGroup.getOwner());
        String oldOwnerName = user.getName();
        GroupUser newOwner ;
        if(isMemberInGroupByName(aNewOwnerName,aGroup.getName())){
            newOwner = aGroup.getMemberByName(aNewOwnerName);
        }else{
            newOwner = null;
        }
        // 转让群后群主为自己
        String tips_info;
        if (AppConfigManager.getInstance().getUsername().equals(oldOwnerName)) {
            if(newOwner!=null){
                tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                        DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                        StringUtils.getStrByResId(StringIds.you)
                );
            }else{
                // The new owner is no longer a member, so a generic "original group owner" text
                // stands in for their name.
                tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringIds.original_group_owner),
                        StringUtils.getStrByResId(StringIds.you));
            }
        } else {
            // 群主为他人
            if(newOwner!=null){
                if(AppConfigManager.getInstance().getUsername().equals(newOwner.getName())){
                    tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                            StringUtils.getStrByResId(StringIds.you),
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(aGroup.getUserByName(aGroup.getOwner()))
                    );

                }else {
                    tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                            DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(newOwner),
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(aGroup.getUserByName(aGroup.getOwner()))
                    );
                }

            }else{
                tips_info = StringUtils.getStrByResId(StringIds.x_transfer_group_to_x,
                        StringUtils.getStrByResId(StringIds.original_group_owner),
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(aGroup.getUserByName(aGroup.getOwner()))
                );
            }


        }
        // The tip is recorded as a received group message from the owner's JID.
        MessageManager.getInstance()
                .generateOneTipsMessage(StringUtils.getJidByName(aGroup.getOwner()),
                        aGroup.getName(), "group", "recv_message",
                        TimeUtils.getRightTime(), tips_info, false);
    }

    /**
     * 处理群的所有投票信息
     */
    public void generateVoteData(List<Akeychat.MucVoteInfo> voteItemList) {
        if (voteItemList == null) {
            Log.w(TAG, "list is null");
            return;
        }
        for (Akeychat.MucVoteInfo item : voteItemList) {
            generateVoteData(item);
        }
    }

    public ArrayList<Group> getAllGroup() {
        ArrayList<Group> list = new ArrayList<Group>();
        if (groupMap == null) {
            Log.d(TAG, "groups is null.");
            return list;
        }
        Group tempValue;
        // Entries can be removed between keySet and get, so a null value is possible and skipped.
        // The returned list is a fresh snapshot each call.
        for (String key : groupMap.keySet()) {
            tempValue = groupMap.get(key);
            if (tempValue != null) {
                list.add(tempValue);
            }
        }
        return list;
    }

    @Deprecated
    public String getDisplayNickForGroupMember(Group aGroup, String aMemberName,
                                               Context aContext) {
        if (aGroup == null || aMemberName == null
                || aContext == null) {
            return "";
        }

        // Lookup order: group member display name, then the user's own display name, then the
        // logged-out text.
        GroupUser tempMember = aGroup.getMemberByName(aMemberName);
        if (tempMember != null) {
            return DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(tempMember);
        }

        User tempUser = UserManager.getInstance().getUserInfoByName(aMemberName, false, false);
        if (tempUser != null) {
            return DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(tempUser);
        }

        return ResourceUtils.getString(aContext, StringIds.the_account_was_logout);

    }

    public EntityBareJid getEntityBareJid(String jid) {
        EntityBareJid ebj = null;
        try {
            // A malformed JID gives null instead of an exception.
            ebj = JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return ebj;
    }

    public List<Akeychat.UserPrivateWithString> getFocusList() {
        List<Akeychat.UserPrivateWithString> tempList = new ArrayList<>();
        if (groupMap == null) {
            Log.w(TAG, "contacter is null get null push status list");
            return tempList;
        }
        Group tempContacter;
        com.alibaba.fastjson.JSONArray tempStatus;
        Akeychat.UserPrivateWithString.Builder builder = Akeychat.UserPrivateWithString.newBuilder();
        for (String key : groupMap.keySet()) {
            tempContacter = groupMap.get(key);
            if (tempContacter == null) {
                Log.w(TAG, "sorry its(" + key + ") info is null,skit it");
                continue;
            }
            tempStatus = tempContacter.getmAttentionList();
            // Only groups with a non-empty attention list produce an entry; the map key is turned
            // into the JID.
            if (tempStatus == null || tempStatus.size() == 0) {
                continue;
            }
            // The builder is reused across groups, so it is cleared before each entry is filled.
            builder.clear_2();
            builder.setWithId(StringUtils.getJidByName(key));
            builder.setValue(tempStatus.toJSONString());
            tempList.add(builder.build());
        }

        return tempList;
    }
}
