package ak.im.sdk.manager;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.MUCMemberAliasUpdate;
import ak.im.module.User;
import ak.im.uitls.AKTools;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import app.db.DataBaseHelper;
import app.smack.ErrorTextParser;
import app.smack.GroupsInfoResult;
import app.smack.MucRoomQueryIq;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.annotation.Nullable;
import com.asim.protobuf.Akeychat;

import ak.im.event.ChatMessageFlags;
import ak.im.event.EventTypeHolder;
import event.GroupsChangedEvent;
import ak.im.event.LabeledPair;
import ak.im.event.SenderRecord;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;

/**
 * Keeps joined groups in memory, keyed by simple name. It maps groups to database rows and
 * protobuf info messages, and queries the server over XMPP.
 */
public class GroupManager {
    /**
     * Static and set through initDbHelper, so it is shared by every instance.
     */
    private static DataBaseHelper dbHelper;
    //key是groupname的@前面那一段
    //value是Group
    private ConcurrentMap<String, Group> groupMap = null;
    private SparseArray<Group> tempGroups = null;
    private static final String GROUP_NAME = "group_name";
    private static final String GROUP_SIMPLE_NAME = "group_simplename";
    private static final String GROUP_NICK_NAME = "group_nickname";
    private static final String GROUP_VERSION_CODE = "ver_code";
    private static final String GROUP_OWNER = "group_owner";
    private static final String GROUP_NEWS = "group_news";
    private static final String GROUP_IS_SECURITY = "group_security";
    public static final String GROUP_AVATAR_URL = "group_avatarurl";
    private static final String GROUP_IS_ONLY_OWNER_VOICE = "group_only_owner_voice";
    private static final String GROUP_IS_ONLY_AUDIO = "group_only_audio";
    private static final String GROUP_AKEY_ID = "akey_id";
    private static final String GROUP_IS_ALLOW_SEARCH_BY_AKEY_ID="allow_search_by_akey_id";
    private static final String SCREEN_PUNISH="screen_punish";
    private static final String MEMBER_INFO="members_info";
    private static final String IS_PUBLIC="public_group";
    private static final String GROUP_INFO_ALLOW_MEMBERS_VOTE="group_info_allow_members_vote";
    private static final String GROUP_INFO_STORAGE_DAY_TYPE="group_info_storage_day_type";
    private static final String GROUP_MESSAGE_STORE_DAY="group_message_store_day";
    private static final String GROUP_SPEAK_FREQUENCY="group_speak_frequency";
    private static final String IS_ALLOW_GROUP_MUC="allow_group_muc";
    public static final String IS_GROUP_ALLOW_SEND_CARD = "group_allow_send_card";
    private static final String BLACK_BOARD="black_board";
    private static final String MANAGER_INFO="manager_info";
    private static final String ATTENTION_LIST="attention_list";
    private static final String PUSH_STATUS="push_status";
    public static final String ALLOW_RABOT_JOIN_GROUP="join_direct";
    private static final String ALLLOW_REMOTE_DESTROY="allow_r_destroy";
    private static final String KEY_BUNDLE="keys";
    private static final String BAN_SPEAK_MEMBERS = "ban_speak_mems";
    private static final String GROUP_MEM_HIDEN="mem_hide";

    private static final String GROUP_FORBIDDEN_CHECK_MEM_INFO = "forbidden_check_mem_info";
    private static final String GROUP_FORBIDDEN_BURN = "forbidden_burn";
    private static final String READ_ONLY="read_screen_punish";
    private static final String GROUP_INFO_PROHIBITED="group_info_prohibited";
    private static final String GROUP_NICKNAME_PROHIBITED="group_nickname_prohibited";
    public static final String GROUP_SIGN_IN_AUTO ="sign_in_auto";
    private static final String GROUP_SIGN_IN_PUBLIC ="sign_in_public";
    private static final String GROUP_SIGN_IN_SWITCH ="sign_in_switch";
    private static final String GROUP_SIGN_IN_MESSAGE ="sign_in_message";
    public static final String GROUP_LEAVE_REMIND="leave_group_remind";

    private ConcurrentHashMap<Long, Akeychat.MucReviewInfo> mucReviewInfos;
    private ConcurrentHashMap<Long,Akeychat.MucVoteInfo> mucVoteInfoMap;
    private ArrayList<Object> tempList1;
    private ArrayList<Object> tempList2;

    /**
     * The akey id is not the map key, so this scans every group, making the cost linear in the
     * number of groups. A null id or an unloaded map gives null.
     */
    public Group getGroupByAkeyId(String keyId){
        if (groupMap == null || keyId == null){
            Log.w("GroupManager","groups or akey id is null,fialed for getting group by akeyid:" + keyId);
            return null;
        }
        Set<String> groupKeyID = groupMap.keySet();
        for (String groupKeyIDTemp : groupKeyID){
            Group group = groupMap.get(groupKeyIDTemp);
            if (keyId.equals(group.getAkeyId())){
                return group;
            }
        }
        return null;
    }

    /**
     * The simple name is the map key, so this is a direct lookup.
     */
    @Nullable
    public Group getGroupBySimpleName(String simpleName){
        if (simpleName == null){
            Log.w("GroupManager","simple name is null");
            return null;
        }
        if (groupMap == null){
            Log.e("GroupManager","groups is null,this is not normal.");
            return null;
        }
        return groupMap.get(simpleName);
    }

    /**
     * Builds the database row for a group. Several flags are stored as the strings "true" or
     * "false" through string concatenation, while others go in as booleans. Readers must parse
     * each column the same way it was written. Member and manager lists are stored as JSON arrays.
     * The attention list and key bundle columns are left out when null, and the key bundle is
     * stored as raw bytes.
     */
    public ContentValues getGroupContentValues(Group group) {
        ContentValues values = new ContentValues();
        values.put(GROUP_NAME, group.getName());
        values.put(GROUP_SIMPLE_NAME,group.getSimpleName());
        values.put(GROUP_VERSION_CODE,group.getmVersionCode());
        values.put(GROUP_NICK_NAME,group.getNickName());
        values.put(GROUP_OWNER,group.getOwner());
        values.put(GROUP_NEWS,group.getNews());
        values.put(GROUP_IS_SECURITY,""+group.isSecurity());
        values.put(GROUP_AVATAR_URL,group.getAvatarUrl());
        values.put(GROUP_IS_ONLY_OWNER_VOICE,""+group.isOnlyOwnerVoice());
        values.put(GROUP_IS_ONLY_AUDIO,""+group.isOnlyAudio());
        values.put(GROUP_AKEY_ID,group.getAkeyId());
        values.put(GROUP_IS_ALLOW_SEARCH_BY_AKEY_ID,""+group.getAllowSearchByAkeyId());
        values.put(SCREEN_PUNISH,""+group.isScreenShotPunish());
        values.put(MEMBER_INFO, new com.alibaba.fastjson.JSONArray(group.getMemberInfoList()).toString());
        values.put(IS_PUBLIC,""+group.isPubilcGroup());
        values.put(BLACK_BOARD,""+group.isForbiddenBlackBoard());
        values.put(MANAGER_INFO, new com.alibaba.fastjson.JSONArray(group.getManagerInfoList()).toString());
        if (group.getmAttentionList() != null)
            values.put(ATTENTION_LIST, group.getmAttentionList().toString());
        values.put(PUSH_STATUS, ""+group.getPushStatus());
        values.put(ALLOW_RABOT_JOIN_GROUP,group.isAllowJoinDirect());
        values.put(ALLLOW_REMOTE_DESTROY,group.isAllowGalneZa());
        com.google.protobuf.b_2 keyBundle = group.getmKeyBundle();
        if (keyBundle != null)
            values.put(KEY_BUNDLE,keyBundle.toByteArray());
        values.put(GROUP_MEM_HIDEN,group.isMemberHide());
        values.put(GROUP_FORBIDDEN_CHECK_MEM_INFO, group.isForbiddenCheckMemInfo());
        values.put(BAN_SPEAK_MEMBERS, group.banSpeakMembersToJsonArray().toString());
        values.put(GROUP_FORBIDDEN_BURN, group.isForbiddenBurn());
        values.put(GROUP_INFO_PROHIBITED, group.isProhibitedGroupInfo());
        values.put(GROUP_NICKNAME_PROHIBITED, group.isProhibitedNickname());
        values.put(GROUP_SIGN_IN_AUTO, group.isAutoOfSign());
        values.put(GROUP_SIGN_IN_PUBLIC, group.isPublicOfSign());
        values.put(GROUP_SIGN_IN_SWITCH, group.isOpenOfSign());
        values.put(GROUP_SIGN_IN_MESSAGE, group.getPasswordOfSign());
        values.put(GROUP_LEAVE_REMIND, group.isLeaveGroupRemind());
        values.put(IS_GROUP_ALLOW_SEND_CARD,""+group.isAllowSendCard());
        values.put(GROUP_SPEAK_FREQUENCY,group.getSpeakFrenquency());
        values.put(GROUP_MESSAGE_STORE_DAY,group.getGroupMessageStoreDay());
        values.put(GROUP_INFO_STORAGE_DAY_TYPE,group.getStorageDaySetType());
        values.put(GROUP_INFO_ALLOW_MEMBERS_VOTE, group.getAllowMembersVote());
        values.put(IS_ALLOW_GROUP_MUC,group.isGroupMuc());
        values.put(READ_ONLY,""+group.isReadScreenShotPunish());
        return values;
    }
    /**
     * Returns null when the map is not loaded, whereas getPushSwitchList returns an empty list in
     * that case.
     */
    public List<Akeychat.MucRoomInfo>getGroupInfoList(){
        if (groupMap == null){
            Log.w("GroupManager","contacters is null in get  friend info list");
            return null;
        }
        List<Akeychat.MucRoomInfo> groupInfoList = new ArrayList<>();
        Set<String> users = groupMap.keySet();
        Iterator<String> itUser = users.iterator();
        // One builder is reused for every group. The clear() at the top of the loop is required
        // because news, avatar URL and akey id are set only when non-empty. Without it, one
        // group's value would carry over into the next group that lacks it.
        Akeychat.MucRoomInfo.Builder builder = Akeychat.MucRoomInfo.newBuilder();
        while (itUser.hasNext()){
            String username = itUser.next();
            Group g = groupMap.get(username);
            if (g == null){
                Log.w("GroupManager","user info is null:" + username);
                continue;
            }
            builder.clear();
            builder.setMucroommname(g.getSimpleName());
            builder.setVersioncode(g.getmVersionCode());
            builder.setSubject(g.getNickName());
            builder.setOwner(g.getOwner());
            if(!TextUtils.isEmpty(g.getNews())){
                builder.setNews(g.getNews());
            }
            builder.setSecurity(g.isSecurity());
            if(!TextUtils.isEmpty(g.getAvatarUrl()))
                builder.setAvatarUrl(g.getAvatarUrl());
            builder.setOnlyOwnerVoice(g.isOnlyOwnerVoice());
            builder.setOnlyAudio(g.isOnlyAudio());
            if(!TextUtils.isEmpty(g.getAkeyId()))
                builder.setAkeyid(g.getAkeyId());
            builder.setAkeyidsearch(g.getAllowSearchByAkeyId());
            builder.setScreenshotPunish(g.isScreenShotPunish());
            List<Akeychat.MucMemberInfo> members = g.getMucMemberInfoList();
            if (members != null){
                if (members.size() > 0)
                    Collections.sort(members, new Comparator<Akeychat.MucMemberInfo>() {
                        @Override
                        public int compare(Akeychat.MucMemberInfo mucMemberInfo2, Akeychat.MucMemberInfo t1) {
                            return mucMemberInfo2.getUsername().compareTo(t1.getUsername());
                        }
                    });
                for (Akeychat.MucMemberInfo mucMemberInfo : members){
                    builder.addMemberinfolist(mucMemberInfo);
                }
            }
            builder.setIsPublic(g.isPubilcGroup());
            builder.setMemberSendTopMessage(g.isForbiddenBlackBoard());
            List<String> managers = g.getMucManagerInfoList();
            if (managers != null && managers.size() != 0) {
                // Protobuf repeated fields cannot tell an empty list from an absent one. This flag
                // carries that distinction when there are no managers.
                builder.setEmptyMucroomManagers(false);
                Collections.sort(managers, (s1, s2) -> compareStrings(s1, s2));
                builder.addAllMucroomManagers(managers);
            }else{
                builder.setEmptyMucroomManagers(true);
            }
            builder.setAutoRequestAgree(g.isAllowJoinDirect());
            builder.setGalneZaAllowed(g.isAllowGalneZa());
            groupInfoList.add(builder.build());
        }
        return groupInfoList;
    }

    /**
     * Returns null on every failure: no connection, send error, timeout, unexpected reply type or
     * an error IQ. Callers must check for null.
     */
    public MucRoomQueryIq getGroupInfoResponse(ArrayList<String> groupNames) {
        Stanza request = new MucRoomQueryIq(groupNames);
        XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (conn == null) {
            Log.w("GroupManager", "connection is null sync all failed");
            return null;
        }
        // The collector is created before the request is sent, so a reply that arrives quickly is
        // still captured by its stanza id.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        Stanza response = null;
        try {
            conn.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when sync all ");
            return null;
        }

        MucRoomQueryIq result;
        try {
            // The wait is 90000 ms, which is 90 s and much longer than the default reply timeout
            // used in getGroupsInfoFromServer.
            response = collector.nextResult(90000L);
            result = (MucRoomQueryIq) response;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when sync all result");
            if (response == null) {
                Log.w("GroupManager", "packet is null");
                return null;
            }
            // A ClassCastException means a stanza with the same id came back but was not a
            // MucRoomQueryIq. It is read as an IQ and its error text is logged.
            if (e instanceof ClassCastException) {
                // 返回的不是预期的结果时，解析其中的错误文本
                IQ iq = (IQ) response;
                String errorText;
                try {
                    errorText = ErrorTextParser.parseErrorText(iq.getChildElementXML().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorText = null;
                }
                Log.w("GroupManager", "query my pro text:" + errorText);
            }
            return null;
        }

        // nextResult returns null when the timeout passes with no reply.
        if (result == null) {
            Log.w("GroupManager", "response is null when  sync all result");
            return null;
        }
        if (result.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when sync all:" + result.getError().toString());
            return null;
        }
        return result;
    }

    /**
     * The group list version is kept in UserManager's sync info under "groups_list".
     */
    public long getGroupListVersionCode() {
        return UserManager.getInstance().getSyncInfoVersionCode("groups_list");
    }


    public ConcurrentMap<String, Group> getGroups() {
        return groupMap;
    }



    /**
     * 查询群相关信息
     */
    public GroupsInfoResult getGroupsInfoFromServer(XMPPConnection conn, String users) throws XMPPException {
        GroupsInfoResult GroupsInfoResult = new GroupsInfoResult(users);
        StanzaCollector collector = null;
        Stanza response = null;
        // The collector is registered before sending, for the same reason as in
        // getGroupInfoResponse.
        collector = conn.createStanzaCollector(new StanzaIdFilter(GroupsInfoResult.getStanzaId()));
        try {
            conn.sendStanza(GroupsInfoResult);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when send query group message");
            throw new RuntimeException("GroupExtension message send  failed.");
        }

        try {
            response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            GroupsInfoResult = (GroupsInfoResult) response;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse query group message result:"
                    + response.getError().getErrorGenerator());
            throw new RuntimeException(response.getError().getErrorGenerator());
        }

        // A null result here means the default reply timeout passed without an answer.
        if (GroupsInfoResult == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send query group message");
            throw new RuntimeException("No response from server");
        }
        return GroupsInfoResult;
    }


    /**
     * Returns full group names, not map keys. An unloaded map gives an empty list.
     */
    public List<String> getGroupsNameList() {
        List<String> groupsName = new ArrayList<String>();
        Group g = null;
        if(groupMap==null)
            return groupsName;
        Set<String> groups = groupMap.keySet();
        Iterator<String> iGroups = groups.iterator();
        while (iGroups.hasNext()) {
            try {
                String simpleName = iGroups.next();
                g = groupMap.get(simpleName);
                if (g != null)
                    groupsName.add(g.getName());
                else
                    Log.w("GroupManager", "get one group error," + "index:" + simpleName + ",mSimpleGroups:" + g);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return groupsName;
    }
    /**
     * Returns null when no bare JID can be built from the simple name.
     */
    public MultiUserChat getMUC(String simpleName) {
        XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        EntityBareJid jid = getEntityBareJid(simpleName);
        if (jid == null) {
            Log.w("GroupManager","jid is null");
            return null;
        }
        return MultiUserChatManager.getInstanceFor(conn).getMultiUserChat(jid);
    }

    /**
     * 处理群成员别名更新的消息
     * */
    public void handleGroupMemberAliasUpdate(MUCMemberAliasUpdate mucMemberAliasUpdate, String mucroomName){
        if (mucMemberAliasUpdate != null) {
            Log.i("GroupManager","get muc member info:"+mucMemberAliasUpdate.getMemberInfo().toString());
            Group g = GroupManager.getInstance().getGroupBySimpleName(mucroomName);
            Akeychat.MucRoomUpdatePresenceMessage mucRoomUpdatePresenceMessage = mucMemberAliasUpdate.getMemberInfo().getUpdateMessage();
            long remoteGroupVersionCode = mucRoomUpdatePresenceMessage.getVersioncode();
            long groupListVersionCode = mucRoomUpdatePresenceMessage.getListversioncode();
            String username = mucRoomUpdatePresenceMessage.getUsername();
            String nickname = mucRoomUpdatePresenceMessage.getNickname();
            Log.i("GroupManager","r-g-v-code:" + remoteGroupVersionCode + ",l-g-v:" + g.getmVersionCode() + ",list-v-c:" + groupListVersionCode);
            // The nickname is set in memory before the version check, so it changes in every
            // branch below. Only the database write depends on the check.
            g.getMemberByName(username).setmNickname(nickname);
            // The remote version decides how the alias update is applied. If it is exactly one
            // ahead of the local version, the change is applied in place: the version is stored
            // and the member list and list version are written. If it is further ahead, updates
            // were missed, so the whole group list is synced instead. Equal or older versions are
            // only logged. For example, with a local version of 5, a remote 6 is applied, a remote
            // 8 triggers a sync and a remote 5 is ignored.
            if (remoteGroupVersionCode - 1 == g.getmVersionCode()) {
                g.setmVersionCode(remoteGroupVersionCode);
                GroupManager.getInstance().updateGroupMembersInfoInDB(g);
                GroupManager.getInstance().updateGroupsListSyncInfo(groupListVersionCode);
            }else if (remoteGroupVersionCode > g.getmVersionCode()){
                GroupManager.getInstance().syncGroupsListInfo(groupListVersionCode);
            }else{
                Log.w("GroupManager","illegal ver-code-alias,ignore");
            }
            LabeledPair lp = new LabeledPair(username, mucroomName);
            EventBusUtils.sendEvent(lp);


        }else
            Log.w("GroupManager","muc member info update alisa is null");
    }


    /**
     * Returns null when no groups are loaded. Each name is used as both key and value, so the map
     * works as a set of distinct member names across the other groups.
     */
    public HashMap<String,String> getMultipleGroupsMembersNameList(String simpleName) {
        if (groupMap == null || groupMap.size() == 0)
            return null;
        HashMap<String,String> membersName = new HashMap<String,String>();
        List<String> groupsName = getGroupsNameList();
        int grSize = groupsName.size();
        ArrayList<String> members = null;
        String group = null;
        for(int i=0;i<grSize;i++) {
            group = groupsName.get(i);
            if(group.equals(simpleName))
                continue;
            // The full name is cut at '@' to get the map key, so "room1@server" looks up "room1".
            members = groupMap.get(group.split("@")[0]).getMemberListName();
            if(members != null && members.size() != 0) {
                for(int j=0,size=members.size();j<size;j++) {
                    if(!membersName.containsKey(members.get(j))) {
                        membersName.put(members.get(j), members.get(j));
                    }
                }
            }
        }
        return membersName;
    }
    public ArrayList<Object> getTmepList1() {
        return tempList1;
    }

    public ArrayList<Object>getTmepList2(){
        return tempList2;
    }



    public SparseArray<Group> getmTempGroups() {
        // Created on first use with an initial capacity of 16.
        if(tempGroups==null)
            tempGroups = new SparseArray<Group>(16);
        return tempGroups;
    }

    public boolean groupExists(String groupName) {
        // groupName must not be null, since it is split directly.
        String simpleName = groupName.split("@")[0];
        return groupExistsInGroupmanagerBySimplename(simpleName);
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleName) {
        if (groupMap == null)
            return false;
        else
            return groupMap.containsKey(simpleName);
    }

    /**
     * A null name gives null. A name without '@' is returned whole.
     */
    public String getSimpleNameByGroupname(String groupname) {
        if(groupname!=null)
            return groupname.split("@")[0];
        return null;
    }
    public Group getOneGroupFromTempGroup(String simpleName) {
        if (simpleName == null || tempGroups == null) {
            Log.w("GroupManager","mtemp groups or simple name is null,"+simpleName);
            return null;
        }
        // Temp groups are keyed by the hash code of the simple name, so two names with equal hash
        // codes share one slot. When the array has not been created yet, this returns null instead
        // of creating it.
        return  this.getmTempGroups().get(simpleName.hashCode());
    }

    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> pushStatusList = new ArrayList<>();
        if (groupMap == null){
            Log.w("GroupManager","contacter is null get null push status list");
            return pushStatusList;
        }
        Set<String> users = groupMap.keySet();
        Iterator<String> itUser = users.iterator();
        // The builder is reused and cleared on each pass, so no field carries over from the
        // previous group.
        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (itUser.hasNext()){
            String username = itUser.next();
            Group g = groupMap.get(username);
            if (g == null){
                Log.w("GroupManager","sorry its("+username+") info is null,skit it");
                continue;
            }
            builder.clear();
            builder.setWithId(g.getName());
            // The value sent is the inverse of the group's push status.
            builder.setValue(!g.getPushStatus());
            pushStatusList.add(builder.build());
        }
        return pushStatusList;
    }

    /**
     * Groups are loaded from the database first and then added to memory one by one. The elapsed
     * time of each phase is logged.
     */
    public void initGroupLocal() {
        long start_toal = System.currentTimeMillis();
        List<Group> groups = loadAllGroups();
        if (groups != null) {
            long aft_load = System.currentTimeMillis();
            Log.i("GroupManager", "load groups from db,consume time:" + (aft_load-start_toal));
            for (Group group : groups) {
                addGroupToRam(group);
            }
            Log.i("GroupManager", "add groups into ram,consume time:" + (System.currentTimeMillis() - aft_load));
        }
    }




    /**
     * There are three outcomes. On "quit_success" nothing is done here. On "not_in" the group is
     * removed locally. Any other value shows a failure toast.
     */
    public void handleExitGroupResult( Group tempGroup, String temData) {
        //处理退群的结果：不在群中时从内存和数据库中删除这个群，并通知界面刷新
        if ("quit_success".equals(temData)) {
            return;
        } else if ("not_in".equals(temData)) {
            //把群从聊天列表中清除同时清除相关消息,由于有可能用户还在看聊天界面，所以要通知界面更新
            String groupName=tempGroup.getName();
            // Messages are hidden first, then the group is removed from memory and the database.
            // Only after that are the events posted, so listeners see the group already gone.
            MessageManager.getInstance().hideAllMessagesByGroup(groupName);
            GroupManager.getInstance().deleteGroupInRamByGroupName(groupName);
            String groupSimpleName=groupName.split("@")[0];
            GroupManager.getInstance().delGroupBySimplenameLocal(groupSimpleName);
            EventBus.getDefault().post(new EventTypeHolder(groupSimpleName, 3));
            EventBusUtils.sendEvent(new GroupsChangedEvent());
        } else {
            //失败
            Intent intent = new Intent(AppConstants.SHOW_TOAST_ACTION);
            intent.putExtra("toast_content_string_key", StringUtils2.getStrByResId(StringIds.quit_group_failed));
            AppContextHolder.get().sendBroadcast(intent);
        }

    }

    /**
     * 处理群投票消息
     * */
    public void handleMucVoteMessage(Message message){
        if (message == null){
            Log.w("GroupManager","muc vote msg is null");
            return;
        }
        Log.i("GroupManager","handle vote msg");
        ChatMessage chatMessage = MessageManager.parseGroupVoteReviewMessage(message);
        if (chatMessage != null){
            chatMessage.setStatus("success");
            MessageManager.getInstance().saveIMMessage(chatMessage);
            EventBusUtils.sendEvent(new ChatMessageFlags(chatMessage, true, false));
            MessageNotifyManager.getInstance().dispatchGroupMsg(chatMessage.getFrom(),chatMessage.getWith(),false);
        }else{
            Log.i("GroupManager","get empty chat message");
        }
    }
    /**
     * 用户请求加群的结果
     * */
    public void handleRequestJoinGroupResult(SenderRecord senderRecord) {
        // The record's fields carry the request result in sender and the group simple name in
        // content.
        String result = senderRecord.sender;
        String simpleName = senderRecord.content;
        // On success the only step taken is checking that the group is present in the temp groups.
        if ("success".equals(result)) {
            Group g = getOneGroupFromTempGroup(simpleName);
            if(g==null) {
                Log.w("GroupManager","g is null not generate notice");
                return;
            }
       } else {
            // A non-null failure result is shown to the user as the toast text itself. Null falls
            // back to the generic failure string.
            if (result!=null) {
                AkeyChatUtils.showToast(result);
            }else{
                AkeyChatUtils.showToast(StringUtils2.getStrByResId(StringIds.request_failed));
            }
        }
    }

    /**
     * Strangers are saved only when the response lists some. The return value is always 0.
     */
    public int handleStranger(Akeychat.MucRoomSyncResponse mucRoomSyncResponse){
        if (mucRoomSyncResponse.getSyncMucStrangersCount() > 0){
            List strangers =  AKTools.getStrangerList(mucRoomSyncResponse.getSyncMucStrangersList());
            if (!strangers.isEmpty()){
                UserManager.getInstance().batchSaveStrangerWithoutWorker(new ArrayList(strangers));
            }
        }
        return 0;
    }
    public void initDbHelper(DataBaseHelper helper) {
        dbHelper = helper;
    }

    /**
     * Returns null when no vote info has been stored yet.
     */
    public Akeychat.MucVoteInfo getMucVoteResultByVoteId(long mucVoteId){
        if (mucVoteInfoMap == null){
            return null;
        }else {
            return mucVoteInfoMap.get(mucVoteId);
        }
    }

    /**
     * Returns null when no review info has been stored yet.
     */
    public Akeychat.MucReviewInfo getMucReviewResultByVoteId(long mucReviewId){
        if (mucReviewInfos == null){
            return null;
        }else {
            return mucReviewInfos.get(mucReviewId);
        }
    }

    /**
     * A non-null groupUser is returned unchanged. For null, a GroupUser marked as not in the group
     * is built, with signOut set to true when no user record is found for the member.
     */
    public GroupUser handleGroupMemberForVoteReviewDetails(GroupUser groupUser,String member,Context context){
        if (groupUser == null){
            User user = UserManager.getInstance().getUserInfoByName(member,false,false);
            GroupUser groupUser1 = new GroupUser(user);
            if(user==null){
                User userNew = new User();
                userNew.setName(member);
                userNew.setNickName(LocalizedStringUtil.getString(context, StringIds.the_account_was_logout));
                userNew.setJID(UserManager.getJidByName(member));
                groupUser = groupUser1;
                groupUser.setInGroup(false);
                groupUser.setSignOut(true);
            }else{
                groupUser = groupUser1;
                groupUser.setInGroup(false);
                groupUser.setSignOut(false);
            }
        }
        return groupUser;
    }

    /**
     * Items are added only while result holds fewer than memberSize entries. For example, with
     * memberSize 3 and three entries already present, nothing is added. A member with no user
     * record is marked as signed out.
     */
    public void handleGroupUserForVoteAndReview(ArrayList<GroupUser> result,GroupUser groupUser,String member,int memberSize){
        if(groupUser != null && result.size() < memberSize) {
            result.add(groupUser);
        }else if(groupUser == null && result.size() < memberSize){
            User user = UserManager.getInstance().getUserInfoByName(member,false,false);
            GroupUser groupUser1;
            if(user!=null){
                groupUser1 = new GroupUser(user);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(false);
            }else{
                User userNew = new User();
                userNew.setName(member);
                userNew.setJID(UserManager.getJidByName(member));
                groupUser1 = new GroupUser(userNew);
                groupUser1.setInGroup(false);
                groupUser1.setSignOut(true);
            }
            result.add(groupUser1);
        }
    }
}
