package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;
import app.smack.ErrorTextParser;
import app.smack.MucRoomOwnerChangeIQ;
import app.smack.UpdateGroupInfoIq;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import reactive.Observable2;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONArray;

public class GroupManager {
    private SparseArray<Group> tempGroups = null;
    private static DataBaseHelper dbHelper;
    private ArrayList<Object> tempList1;
    public void setTmepList1(ArrayList<Object> list1){
        this.tempList1 = list1;
    }
    private ArrayList<Object> tempList2;
    public void setTmepList2(ArrayList<Object>  list2) {this.tempList2 = list2;}
    public void setmTempGroups(SparseArray<Group> temp){
        tempGroups = temp;
    }



    public int startSyncGroupList() {
        // A missing or negative stored version is treated as 0.
        long syncVersion = UserManager.getInstance().getSyncInfoVersionCode("groups_list");
        if (syncVersion <= 0) {
            syncVersion = 0;
        }
        return startSyncGroupList(syncVersion);
    }




    public void stickGroupSessionAsync(String simpleName, long flag) {
        // The stick change is queued as work rather than applied on the calling thread.
        addGroupManagerWork(() -> applyGroupStick(simpleName, flag));
    }

    public Observable2<Integer> stickGroupSessionWithRx(String simpleName, long flag) {
        return Observable2.create(observer -> stickGroupSession(simpleName, flag, observer));
    }


    public int syncGroupsListInfo() {
        ArrayList<String> attrs = new ArrayList<>();
        attrs.add("groups_list");
        // The version is looked up under the same "groups_list" key used by startSyncGroupList.
        long verCode = SyncManager.getSingleton().getSyncInfoVersionCode(attrs);
        return syncGroupsListInfo(verCode);
    }


    /**
     * Returns "success", a server or localized error message, or null when the request could not
     * be sent or the reply gave no message.
     */
    public String transferGroupOwner(String groupName, String username) {
        String remoteRet = null;
        // Names shorter than 4 characters are rejected before any network use.
        if (groupName == null || groupName.length() < 4) {
            Log.w("GroupManager", "invalid simgple name send akyid failed");
            return null;
        }
        MucRoomOwnerChangeIQ resp;
        MucRoomOwnerChangeIQ req = new MucRoomOwnerChangeIQ(groupName, username);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection == null) {
            Log.w("GroupManager", "connection is null send ak id failed");
            return remoteRet;
        }
        // The collector matches only the reply with this request's stanza id, and it is created
        // before the send so the reply cannot be missed.
        StanzaFilter filter = new StanzaIdFilter(req.getStanzaId());
        StanzaCollector collector2 = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(req);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  set akeyid");
            return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.net_err_op_failed);
        }
        Stanza responseStanza = null;
        try {
            responseStanza = collector2.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resp = (MucRoomOwnerChangeIQ) responseStanza;
            collector2.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            // The reply failed to cast to MucRoomOwnerChangeIQ, so it is a plain IQ carrying an
            // error. For internal_server_error the error generator text is JSON with a
            // "description"; otherwise the descriptive text may hold the same JSON.
            if (e instanceof ClassCastException){
                String errTxt;
                XMPPError error = ((IQ) responseStanza).getError();
                if (error != null) {
                    if (error.getCondition() != null && error.getCondition() == XMPPError.Condition.internal_server_error) {
                        errTxt = error.getErrorGenerator();
                        Log.w("GroupManager", "set akeyid error text:" + errTxt);
                        JSONObject jsonObject = JSON.parseObject(errTxt);
                        return jsonObject.getString("description");
                    } else {
                        try {
                            String desc = error.getDescriptiveText();
                            if (!TextUtils.isEmpty(desc)) {
                                JSONObject tmpObj = JSON.parseObject(desc);
                                if (tmpObj.containsKey("description")) {
                                    return tmpObj.getString("description");
                                }
                            }
                        } catch (Exception ep) {
                        }
                    }
                }
            } else {
                Log.w("GroupManager", "encounter excp(fail) when set akeyid result");
            }
            return null;
        }
        if (resp == null) {
            Log.w("GroupManager", "response is null when  set akeyid result");
            return null;
        }
        if (resp.getError() != null) {
            remoteRet = resp.getError().toString();
            Log.w("GroupManager", "encounter excp (err code) when  set ak id  :" + remoteRet);
            return remoteRet;
        }
        // A reply without an error can still report failure, and its result text is returned to
        // the caller.
        if (!resp.isSuccess()) {
            return resp.getmResult();
        } else {
            //update local group info, then the groups db record
            Group group = getGroupBySimpleName(groupName);
            group.setOwner(username);
            group.getmGroupManagerMap().remove(AppConfigManager.getInstance().getUsername());
            ContentValues values = new ContentValues();
            values.put("group_owner", group.getOwner());
            if (dbHelper != null) {
                update("groups", values, "group_simplename=?", new String[]{group.getSimpleName()});
            } else {
                Log.w("GroupManager", "dbhelper is null,remote success,but local fialed,terrible,and nothing to do for now");
            }
            // "success" is returned even if the database write was skipped, since the remote
            // change has already happened.
            return "success";
        }
    }

    /**
     * Returns the number of rows changed, or -1 when no database helper is set.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (dbHelper != null) {
            return dbHelper.update(table, values, whereClause, whereArgs);
        } else {
            Log.w("GroupManager", "db helper is null,update failed");
            return -1;
        }
    }

    public void updateGroupAttentionListInDB(Group group) {
        // The attention list is stored as one JSON array string in the attention_list column.
        com.alibaba.fastjson.JSONArray attentionList = new com.alibaba.fastjson.JSONArray(group.getmAttentionList());
        ContentValues values = new ContentValues();
        values.put("attention_list", attentionList.toString());
        if (dbHelper != null) {
            update("groups", values, "group_simplename=?", new String[]{group.getSimpleName()});
        } else {
            Log.w("GroupManager", "dbhelper is null,update attention list failed");
        }
    }

    /**
     * Returns null for a missing helper or null arguments, "not_save" when no column was selected,
     * and "success" only if exactly one row changed. Zero rows or -1 give "failed".
     */
    public String updateGroupBasicInfoToDB(Group group, JSONArray modifys) {
        String ret = null;
        int r1;

        if (dbHelper == null) {
            Log.d("GroupManager", "updateGroup mDBHelper id null");
            return ret;
        }
        if (group == null || modifys == null) {
            Log.w("GroupManager", "group is null, " + group + "or modifys is null," + modifys);
            return ret;
        }

        ContentValues values = buildGroupUpdateValues(group, modifys);

        if (values.size() == 0) {
            Log.w("GroupManager", "content values is 0,do not save");
            return "not_save";
        }

        r1 = update("groups", values, "group_simplename=?", new String[]{group.getSimpleName()});
        if (r1 == 1) {
            ret = "success";
        } else {
            ret = "failed";
        }

        return ret;
    }

    /**
     * Merges a server update into the in-memory group only and writes nothing to the database.
     * Returns true when something the caller should persist or show may have changed.
     */
    public boolean updateGroupByMucRoomUpdateInfo(Group group, Akeychat.MucRoomUpdateInfo muiInfo) {
        boolean ret = false;
        if (muiInfo == null || group == null) {
            Log.w("GroupManager", "some var is null:" + group);
            return ret;
        }
        // A version code on its own does not make the result true.
        if (muiInfo.hasVersioncode()) {
            group.setmVersionCode(muiInfo.getVersioncode());
        }
        if (muiInfo.hasSubject()) {
            group.setNickName(muiInfo.getSubject());
            ret = true;
        }
        if (muiInfo.hasOwner()) {
            String oldOwner = group.getOwner();
            String newOnwer = muiInfo.getOwner();
            // The owner counts as a change only when it differs from the current one.
            if (!newOnwer.equals(oldOwner)) {
                group.setOwner(newOnwer);
                ret = true;
            }
        }
        if (muiInfo.hasNews()) {
            group.setNews(muiInfo.getNews());
            ret = true;
        }
        if (muiInfo.hasSecurity()) {
            group.setSecurity(muiInfo.getSecurity());
            ret = true;
        }
        if (muiInfo.hasAvatarUrl()) {
            group.setAvatarUrl(muiInfo.getAvatarUrl());
            ret = true;
        }
        if (muiInfo.hasOnlyOwnerVoice()) {
            group.setOnlyOwnerVoice(muiInfo.getOnlyOwnerVoice());
            ret = true;
        }
        if (muiInfo.hasOnlyAudio()) {
            group.setOnlyAudio(muiInfo.getOnlyAudio());
            ret = true;
        }
        if (muiInfo.hasAkeyid()) {
            group.setAkeyId(muiInfo.getAkeyid());
            ret = true;
        }
        if (muiInfo.hasAkeyidsearch()) {
            group.setAllowSearchByAkeyId(muiInfo.getAkeyidsearch());
            ret = true;
        }
        if (muiInfo.hasScreenshotPunish()) {
            group.setScreenShotPunish(muiInfo.getScreenshotPunish());
            ret = true;
        }
        if (muiInfo.hasReadonlyScreenshotPunish()) {
            group.setReadScreenShotPunish(muiInfo.getReadonlyScreenshotPunish());
            ret = true;
        }
        List<Akeychat.MucMemberUpdateInfo> infoListList = muiInfo.getMemberinfolistList();
        // Generated protobuf list getters return an empty list rather than null, so this block
        // runs on every call and the result is always true from here on.
        if (infoListList != null) {
            for (Akeychat.MucMemberUpdateInfo mem_ui_info : infoListList) {
                ConcurrentHashMap<String, GroupUser> mMembers = group.getMemberMap();
                List<Akeychat.MucMemberInfo> membersList = mem_ui_info.getAddMucMembersList();
                // Within each entry, additions are applied first, then deletions, then nickname
                // updates. A name both added and deleted in one entry ends up absent.
                if (membersList != null && membersList.size() > 0) {
                    for (Akeychat.MucMemberInfo info : membersList) {
                        String username = info.getUsername();
                        User user = UserManager.getInstance().getUserInfoByName(username);
                        // An unknown user is built from the name alone and cached as a stranger,
                        // so the group member still has a User behind it.
                        if (user == null) {
                            user = new User();
                            user.setName(username);
                            user.setJID(StringUtils2.getJidByName(username));
                            Log.w("GroupManager","user is null,update group member excp:" + username);
                            UserManager.getInstance().addOneStrangerIntoRam(user);
                        }
                        GroupUser gu = new GroupUser(user);
                        info.getNickname();
                        // An existing entry for the same name is replaced by a fresh GroupUser.
                        mMembers.put(username, gu);
                    }
                }
                List<String> removeList = mem_ui_info.getDeleteMucMembersList();
                if (removeList != null&&removeList.size()>0) {
                    for (String name : removeList) {
                        mMembers.remove(name);
                    }
                }
                List<Akeychat.MucMemberInfo> updateList = mem_ui_info.getUpdateMucMembersList();
                if (updateList != null&&updateList.size()>0) {
                    for (Akeychat.MucMemberInfo info : updateList) {
                        GroupUser gu = mMembers.get(info.getUsername());
                        // Only nicknames are updated. A name not in the member map is logged and
                        // skipped.
                        if (info.hasNickname()) {
                            if (gu != null) {
                                gu.setmNickname(info.getNickname());
                            } else {
                                Log.w("GroupManager", "some err happen,g user is null,update nickname failed:" + gu);
                            }
                        }
                    }
                }
            }

            ret = true;
        }
        if (muiInfo.hasIsPublic()) {
            group.setPubilcGroup(muiInfo.getIsPublic());
            ret = true;
        }
        if (muiInfo.hasMemberSendTopMessage()) {
            // The server sends permission, while the group stores the inverse flag.
            group.setForbiddenBlackBoard(!muiInfo.getMemberSendTopMessage());
            ret = true;
        }
        // The presence of the empty flag means the manager list was sent. The map is cleared, then
        // rebuilt from the list unless the flag says the list is empty. Names that are not current
        // members are dropped.
        if(muiInfo.hasEmptyMucroomManagers()){
            group.getmGroupManagerMap().clear();
            if(!muiInfo.getEmptyMucroomManagers()){
                List<String> managers = muiInfo.getMucroomManagersList();
                for(String username:managers){
                    GroupUser manager = group.getMemberByName(username);
                    if(manager!=null){
                        group.getmGroupManagerMap().put(username,manager);
                    }else{
                        Log.e("GroupManager","the manager "+username+" is not the member of the group");
                    }
                }
            }
            ret = true;
        }
        if (muiInfo.hasAutoRequestAgree()) {
            group.setAllowJoinDirect(muiInfo.getAutoRequestAgree());
            ret = true;
        }
        if (muiInfo.hasGalneZaAllowed()) {
            group.setAllowGalneZa(muiInfo.getGalneZaAllowed());
            ret = true;
        }
        if (muiInfo.hasMemberHide()) {
            group.setMemberHide(muiInfo.getMemberHide());
            ret = true;
        }
        // A non-empty ban list replaces the old one but does not by itself make the result true.
        // Clearing is signalled separately by the empty flag below.
        if (muiInfo.getBanSpeakMembersCount() > 0) {
            group.setBanSpeakMembers(muiInfo.getBanSpeakMembersList());
        }
        if (muiInfo.hasBanViewMemberInfo()) {
            group.setForbiddenCheckMemInfo(muiInfo.getBanViewMemberInfo());
            ret = true;
        }
        if(muiInfo.hasEmptyBanSpeakMembers()&&muiInfo.getEmptyBanSpeakMembers()){
            group.setBanSpeakMembers(new ArrayList<>());
        }
        // A forbidden-burn change alone does not make the result true.
        if (muiInfo.hasForbiddenBurn()) {
            group.setForbiddenBurn(muiInfo.getForbiddenBurn());
        }

        if (muiInfo.hasGroupInfoProhibited()) {
            group.setProhibitedGroupInfo(muiInfo.getGroupInfoProhibited());
            ret = true;
        }
        if (muiInfo.hasAllowMembersVote()) {
            group.setAllowMembersVote(muiInfo.getAllowMembersVote());
            ret = true;
        }
        if (muiInfo.hasStorageDayType()) {
            group.setStorageDaySetType(muiInfo.getStorageDayType().getNumber());
            ret = true;
        }
        if (muiInfo.hasForbidModGroupNickname()) {
            group.setProhibitedNickname(muiInfo.getForbidModGroupNickname());
            ret = true;
        }


        //群签到信息字段：自动签到、签到公开、开关签到、签到内容
        if (muiInfo.hasSignInAuto()) {
            group.setAutoOfSign(muiInfo.getSignInAuto());
            ret = true;
        }
        if (muiInfo.hasSignInPublic()) {
            group.setPublicOfSign(muiInfo.getSignInPublic());
            ret = true;
        }
        if (muiInfo.hasSignInSwitch()) {
            group.setOpenOfSign(muiInfo.getSignInSwitch());
            ret = true;
        }
        if (muiInfo.hasSignInMessage()) {
            group.setPasswordOfSign(muiInfo.getSignInMessage());
            ret = true;
        }
        if (muiInfo.hasLeaveGroupRemind()) {
            group.setLeaveGroupRemind(muiInfo.getLeaveGroupRemind());
            ret = true;
        }
        if(muiInfo.hasAllowMembersSendCards()){
            group.setAllowSendCard(muiInfo.getAllowMembersSendCards());
            ret = true;
        }
        if(muiInfo.hasSendMessageLimit()) {
            group.setSpeakFrenquency(muiInfo.getSendMessageLimit().getNumber());
            ret = true;
        }
        if(muiInfo.hasGroupMessageStoreDay()) {
            group.setGroupMessageStoreDay(muiInfo.getGroupMessageStoreDay());
            ret = true;
        }
        if (muiInfo.hasAllowMembersVoip()){
            group.setGroupMuc(muiInfo.getAllowMembersVoip());
            ret = true;
        }
        return ret;
    }

    /**
     * The tags and values arrays run in parallel, one value per tag index. Returns "success", a
     * server or localized error message, or null when the reply was an error with no usable text.
     */
    public String updateGroupInfoToServer(Group mGroup, String[] tags, String[] values) {
        int length = tags.length;
        UpdateGroupInfoIq req = new UpdateGroupInfoIq(mGroup.getSimpleName(), tags, values);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        StanzaFilter filter = new StanzaIdFilter(req.getStanzaId());
        // The collector is registered before sending so a fast reply cannot arrive unobserved.
        StanzaCollector collector2 = connection.createStanzaCollector(filter);
        try {
            connection.sendStanza(req);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when update group info .");
            return "failed";
        }
        IQ responseStanza = null;
        UpdateGroupInfoIq resp;
        try {
            responseStanza = (IQ) collector2.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resp = (UpdateGroupInfoIq) responseStanza;
            collector2.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when parse update group info result");
            String errTxt = null;
            XMPPError error = null;
            if (responseStanza!=null){
                error = responseStanza.getError();
            }
            // A ClassCastException means the reply was a plain error IQ rather than an
            // UpdateGroupInfoIq. The server's JSON error text is then read for its "description".
            if (ex instanceof ClassCastException){
                if (error != null) {
                    try {
                        String eleXml = responseStanza.getChildElementXML().toString();
                        errTxt = ErrorTextParser.parseErrorText(eleXml);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(errTxt)) {
                        try {
                            JSONObject desc = JSON.parseObject(errTxt);
                            if (desc != null) {
                                return desc.getString("description");
                            }
                        } catch (Exception ep) {
                            ep.printStackTrace();
                            // Error text that is not valid JSON is returned as it is.
                            return errTxt;
                        }
                    }
                } else {
                    Log.w("GroupManager", "unknown error happened-update-group");
                }
            }
            return null;
        }
        if (resp == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send update group info  message");
            return StringUtils2.getStrByResId(StringIds.net_err_op_failed);
        }
        if (resp.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send update group info ." + resp.getError().toString());
            return null;
        }
        // The tag names become the column selection that updateGroupBasicInfoToDB uses when it
        // writes the row.
        JSONArray ary = new JSONArray();
        for (int i = 0; i < tags.length; i++) {
            ary.put(tags[i]);
        }
        Akeychat.MucRoomSetPropertiesResponse resp_obj = resp.getmUpdateResult();
        if (resp_obj.getResult().getReturnCode() == 0) {
            long vcode = resp_obj.getVersioncode();
            long groupListVersionCode = resp_obj.getListversioncode();
            Log.i("GroupManager", "update group info,local ver-code:" + mGroup.getmVersionCode() + ",remote-ver-code:" + vcode);
            // Local 5 and remote 7 means another change landed in between, so patching only these
            // tags would skip it. The whole list is synced instead. Local 5 and remote 6 falls to
            // the next branch.
            if (mGroup.getmVersionCode() < vcode - 1) {
                int ret = syncGroupsListInfo(groupListVersionCode);
                Log.i("GroupManager", "sync all ret:" + ret);
                return "success";
            } else if (vcode > mGroup.getmVersionCode()) {
                //set the new version code
                mGroup.setmVersionCode(vcode);
                for (int i = 0; i < length; i++) {
                    String tag = tags[i];
                    if ("subject".equals(tag)) {
                        mGroup.setNickName(values[i]);
                    } else if ("news".equals(tag)) {
                        mGroup.setNews(values[i]);
                    } else if ("security".equals(tag)) {
                        mGroup.setSecurity(Boolean.parseBoolean(values[i]));
                    } else if ("avatarUrl".equals(tag)) {
                        mGroup.setAvatarUrl(values[i]);
                    } else if("only_owner_voice".equals(tag)){
                        mGroup.setOnlyOwnerVoice(Boolean.parseBoolean(values[i]));
                    }else if("only_audio".equals(tag)){
                        mGroup.setOnlyAudio(Boolean.parseBoolean(values[i]));
                    } else if ("akeyid".equals(tag)) {
                        mGroup.setAkeyId(values[i]);
                    } else if ("akeyidsearchswitch".equals(tag)) {
                        mGroup.setAllowSearchByAkeyId(Boolean.parseBoolean(values[i]));
                    } else if ("screenshot_punish".equals(tag)) {
                        mGroup.setScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("read_screenshot_punish".equals(tag)) {
                        mGroup.setReadScreenShotPunish(Boolean.parseBoolean(values[i]));
                    } else if ("public_group".equals(tag)) {
                        mGroup.setPubilcGroup(Boolean.parseBoolean(values[i]));
                    } else if ("black_board".equals(tag)) {
                        // The tag carries permission, while the group stores the inverse flag.
                        mGroup.setForbiddenBlackBoard(!Boolean.parseBoolean(values[i]));
                    } else if ("group_manager".equals(tag)) {
                        // For "group_manager" the pair is positional: values[i] is the username
                        // and values[i + 1] is the add flag. The values array must hold an entry
                        // past i for this tag.
                        if (Boolean.parseBoolean(values[i + 1])) {//add
                            mGroup.getmGroupManagerMap().put(values[i], mGroup.getMemberByName(values[i]));
                        } else {
                            mGroup.getmGroupManagerMap().remove(values[i]);
                        }
                    } else if ("join_direct".equals(tag)) {
                        mGroup.setAllowJoinDirect(Boolean.parseBoolean(values[i]));
                    } else if ("galneZaAllowed".equals(tag)) {
                        mGroup.setAllowGalneZa(Boolean.parseBoolean(values[i]));
                    } else if ("memberHide".equals(tag)) {
                        mGroup.setMemberHide(Boolean.parseBoolean(values[i]));
                    } else if ("allow_group_muc".equals(tag)) {
                        mGroup.setGroupMuc(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_check_mem_info".equals(tag)) {
                        mGroup.setForbiddenCheckMemInfo(Boolean.parseBoolean(values[i]));
                    } else if ("forbidden_burn".equals(tag)) {
                        mGroup.setForbiddenBurn(Boolean.parseBoolean(values[i]));
                    } else if ("ban_speak_mems".equals(tag)) {
                        // Same pairing as "group_manager": values[i] is the member and values[i +
                        // 1] says add or remove.
                        if (Boolean.parseBoolean(values[i + 1])) {//add
                            mGroup.getBanSpeakMembers().add(values[i]);
                        } else {
                            mGroup.getBanSpeakMembers().remove(values[i]);
                        }
                    } else if ("group_info_prohibited".equals(tag)) {
                        mGroup.setProhibitedGroupInfo(Boolean.parseBoolean(values[i]));
                    } else if ("group_info_allow_members_vote".equals(tag)) {
                        mGroup.setAllowMembersVote(Boolean.parseBoolean(values[i]));
                    } else  if ("group_nickname_prohibited".equals(tag)) {
                        mGroup.setProhibitedNickname(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_message".equals(tag)){
                        mGroup.setPasswordOfSign(values[i]);
                    } else if ("sign_in_switch".equals(tag)){
                        mGroup.setOpenOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_auto".equals(tag)){
                        mGroup.setAutoOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("sign_in_public".equals(tag)){
                        mGroup.setPublicOfSign(Boolean.parseBoolean(values[i]));
                    } else if ("leave_group_remind".equals(tag)){
                        mGroup.setLeaveGroupRemind(Boolean.parseBoolean(values[i]));
                    } else if ("group_speak_frequency".equals(tag)){
                        // Integer.valueOf throws NumberFormatException on a non-numeric value, and
                        // that is not caught here.
                        mGroup.setSpeakFrenquency(Integer.valueOf(values[i]));
                    } else if ("group_message_store_day".equals(tag)){
                        mGroup.setGroupMessageStoreDay(Integer.valueOf(values[i]));
                    } else if ("group_info_storage_day_type".equals(tag)){
                        mGroup.setStorageDaySetType(Integer.valueOf(values[i]));
                    }
                }
                // The group row is written before the list version is advanced. The version is
                // only recorded after the local data matches it.
                updateGroupBasicInfoToDB(mGroup, ary);
                updateGroupsListSyncInfo(groupListVersionCode);
            }
            return "success";
        } else {
            // A non-zero return code means the server refused the change, and its description text
            // is passed back to the caller.
            Log.i("GroupManager", "update group-failed-check " + tags[0] + " failed");
            return resp_obj.getResult().getDescription();
        }
    }








    public Observable2<String>updateGroupInfoToServerWithRx(Group mGroup, String[] tags, String[] values){
        return Observable2.create(observer -> updateGroupInfoWithRx(mGroup,tags,values,observer));
    }



}
