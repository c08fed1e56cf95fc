package ak.im.sdk.manager;

import ak.im.module.BlockData;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.Notice;
import ak.im.module.Role;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.GsonUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.smack.AllInfoSyncIq;
import app.smack.UserExPropertiesIq;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import app.res.AppContextHolder;
import app.res.StringIds;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import ak.im.event.BlockSyncDoneEvent;
import ak.im.event.TipsDialogParams;
import ak.im.event.ToastEvent;
import ak.im.event.UserRef;
import ib.z;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.pjsip.pjsua2.app.VoIpManager;

public class UserManager {
    private User userMe = null;
    private ConcurrentHashMap<String, User> friendsMap = null;
    private List<User> selectedUsers = null;
    private Map<String, User> strangerMap;
    private ArrayList<Object> selectedObjects;
    z<Akeychat.OpBaseResult> autoAddFriendObservable;
    private BlockData blockData = null;

    public String setUserExtendProperties(JSONObject ex) {
        if (ex == null) {
            Log.w("UserManager", "invalid properties name send sw failed");
            return null;
        }
        //发送设置ex命令
        Stanza setExProIq = new UserExPropertiesIq(ex);
        XMPPConnection xmppConnection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (xmppConnection == null) {
            Log.w("UserManager", "connection is null set ex-properties failed");
            return StringUtils2.getStrByResId(StringIds.net_err_op_failed);
        }
        // The collector is registered before the stanza is sent, so a reply that arrives at once
        // is still matched by its stanza id.
        StanzaCollector collector = xmppConnection.createStanzaCollector(new StanzaIdFilter(setExProIq.getStanzaId()));
        Stanza response = null;
        try {
            xmppConnection.sendStanza(setExProIq);
        } catch (Exception ee) {
            ee.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when ex-set properties ");
            return StringUtils2.getStrByResId(StringIds.net_err_op_failed);
        }
        UserExPropertiesIq exProIq;
        try {
            // nextResult returns null on timeout, and the cast of null passes, so a timeout
            // reaches the null check below and becomes the network-failure string.
            response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            exProIq = (UserExPropertiesIq) response;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when set ex-properties result");
            // A reply of another IQ class, such as an error IQ, fails the cast, and its error is
            // read here instead.
            if (e instanceof ClassCastException) {
                IQ iq = (IQ) response;
                if (iq != null && iq.getError() != null) {
                    // internal_server_error hands the server's own condition text straight back to
                    // the caller, who may show it as a toast.
                    if (iq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                        String errMsg = iq.getError().getConditionText();
                        Log.w("UserManager", "query user ex pro text:" + errMsg);
                        return errMsg;
                    }
                    if (iq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
                        return StringUtils2.getStrByResId(StringIds.server_error_try_later);
                    }
                    // Descriptive text is tried as JSON and only its "description" field is used;
                    // text that is not JSON falls through to null.
                    if (!TextUtils.isEmpty(iq.getError().getDescriptiveText())) {
                        String err = iq.getError().getDescriptiveText();
                        try {
                            JSONObject error = JSON.parseObject(err);
                            if (error.containsKey("description")) {
                                return error.getString("description");
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
            // Null here means no message to show, and setUserRemarkNickName raises no toast for
            // it.
            return null;
        }
        if (exProIq == null) {
            Log.w("UserManager", "response is null when  set ex-properties result");
            return StringUtils2.getStrByResId(StringIds.net_err_op_failed);
        }
        if (exProIq.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when  set ex-properties:" + exProIq.getError().toString());
            return exProIq.getError().toString();
        }
        if (!exProIq.isSuccess()) {
            return StringUtils2.getStrByResId(StringIds.unkown_error);
        }
        //设置成功后更新sync版本号
        SyncManager.getSingleton().updateSyncInfo("my_private_info", exProIq.getVersionCode());
        // Callers compare against this exact literal to tell success from an error message.
        return "success";
    }

    /**
     * 设置自己的隐私设置
     */
    public String setMyPropertiesToServer(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w("UserManager", "illegal key:" + key);
            return "empty key";
        }
        JSONObject ex = new JSONObject();
        if ("publicSwitch".equals(key)) {
            ex.put("publicSwitch", AppConfigManager.getInstance().getPublicSwitch() ? "on" : "off");
        } else if ("showReceiptsLabel".equals(key)) {
            ex.put("showReceiptsLabel", AppConfigManager.getInstance().getPrivacyShowSwitch() ? "on" : "off");
        } else if ("sendDestroyReceipts".equals(key)) {
            ex.put("sendDestroyReceipts", AppConfigManager.getInstance().getPrivacyDestroySwitch() ? "on" : "off");
        } else if ("sendRecvReadReceipts".equals(key)) {
            ex.put("sendRecvReadReceipts", AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch() ? "on" : "off");
        } else if ("secModeSwitchHidden".equals(key)) {
            ex.put("secModeSwitchHidden", AppConfigManager.getInstance().isSecModeSwitchHide() ? "on" : "off");
        } else if ("securityModeAutoClose".equals(key)) {
            ex.put("securityModeAutoClose", AppConfigManager.getInstance().isSecurityAutoClose() ? "on" : "off");
        } else if ("appLock".equals(key)) {
            int lock = AppConfigManager.getInstance().getLockMode();
            String value = "close";
            // Lock mode 0 is sent as "ABKey", 1 as "pattern", and any other value as "close"; the
            // pattern code is always sent with it.
            if (0 == lock) {
                value = "ABKey";
            } else if (1 == lock) {
                value = "pattern";
            }
            ex.put("appLock", value);
            ex.put("appLockPattern", AppConfigManager.getInstance().getPatternUnlockCode());
        } else if ("appLockPattern".equals(key)) {
            // 图案密码随 appLock 一起上传
        } else if ("autoScanABKey".equals(key)) {
            ex.put("autoScanABKey", AppConfigManager.getInstance().isScanABKey() ? "on" : "off");
        } else if ("close_push_when_desktop_active".equals(key)) {
            // The local key differs from the server field, and the value is inverted: true is sent
            // as "close".
            ex.put("closePushWhenDesktopActive", AppConfigManager.getInstance().isClosePushWhenDesktopActive() ? "close" : "open");
        }
        return setMyProperties(ex);
    }

    /**
     * 上传私有属性
     *
     * @param key   属性类型
     * @param count 数量
     * @return 服务器设置结果
     */
    public String setPrivateProperty(String key, long count) {
        JSONObject ex = new JSONObject();
        // The count goes as a decimal string, so 12 is sent as "12".
        String countStr = "" + count;
        // The local key names differ from the server field names, for example "no_shot_count" is
        // sent as "noshot_count", and callers must pass the local spelling exactly.
        if ("no_shot_count".equals(key)) {
            ex.put("noshot_count", countStr);
        } else if ("remoute_destroy_count".equals(key)) {
            ex.put("remote_destroy_count", countStr);
        } else if ("unstable_count".equals(key)) {
            ex.put("unstable_session_count", countStr);
        } else if ("sip_count".equals(key)) {
            ex.put("sip_count", countStr);
        } else {
            Log.w("UserManager", "pls check your property key,tks");
            // An unknown key returns this string and nothing is sent.
            return "unkown";
        }
        return setMyProperties(ex);
    }

    public void setUserMe(User userMe) {
        // A user with no nickname or no JID is rejected before anything in memory or the database
        // is touched.
        if (userMe == null || userMe.userNickNameIsempty() || userMe.getJID() == null) {
            Log.w("UserManager", "Invalid user, can not put into local db");
            return;
        }
        // On the first call the object itself is kept, with an empty role set to the default role.
        if (this.userMe == null) {
            // 初始化对象
            if (TextUtils.isEmpty(userMe.getUser_role_id())) {
                // 角色恢复成默认的角色
                userMe.setUser_role_id(Role.DEFAULT);
            }
            this.userMe = userMe;
        } else {
            // 不能直接赋值
            updateOldUserByNewUser(this.userMe, userMe);
        }

        // The row is built from the incoming user, not from the merged one.
        ContentValues values = new ContentValues();
        // Null fields are skipped, so an update keeps the stored column instead of clearing it;
        // the version code likewise needs to be 0 or more.
        if (userMe.getName() != null) values.put("my_info_name", userMe.getName());
        if (userMe.getVersionCode() >= 0)
            values.put("my_info_ver_code", userMe.getVersionCode());
        if (userMe.getNickName() != null) values.put("my_info_nickname", userMe.getNickName());
        if (userMe.getGender() != null) values.put("my_info_gender", userMe.getGender());
        if (userMe.getRemark() != null) values.put("my_info_remark", userMe.getRemark());
        if (userMe.getRegion() != null) values.put("my_info_location", userMe.getRegion());
        if (userMe.getHeadImgThumb() != null)
            values.put("my_info_thumbnail_url", userMe.getHeadImgThumb());
        if (userMe.getHeadImgOrignal() != null)
            values.put("my_info_avatar_url", userMe.getHeadImgOrignal());
        if (userMe.getBindingID() != null)
            values.put("my_info_bindingid", userMe.getBindingID());
        if (userMe.getPublicKey() != null)
            values.put("my_info_publickey", userMe.getPublicKey());
        //平台
        values.put("my_info_platform", "Android");
        if (userMe.getAppVer() != null) values.put("my_info_app_ver", userMe.getAppVer());
        // Booleans are stored as the strings "true" and "false".
        values.put("my_info_show_phone_switch", Boolean.toString(userMe.isShowPhoneNumber()));
        if (userMe.getAkeyId() != null) values.put("my_info_akey_id", userMe.getAkeyId());
        values.put("my_info_passcode", Boolean.toString(userMe.getPasscodeSwitch()));
        values.put("my_info_screenshot_punish", Boolean.toString(userMe.isScreenShotPunish()));

        values.put("my_info_department", userMe.getmDepartment());
        values.put("my_info_group", userMe.getmGroup());
        values.put("my_info_sort_number", userMe.getmSortNumber());

        values.put("duty", userMe.getDuty());
        values.put("label", userMe.getLabel());
        values.put("phone", userMe.getPhone());
        values.put("mimo_wechat", userMe.getWeChatNick());
        values.put("mimo_email", userMe.getEmailAddress());
        values.put("mimo_thuraya", userMe.getThurayaId());
        values.put("mimo_bd", userMe.getBdsId());
        values.put("mimo_whatsapp", userMe.getWhatsAppId());
        values.put("new_group", GsonUtil.akGson().toJson(userMe.getNewGroup()));
        if (userMe.getNamepy() != null) values.put("my_info_namepy", userMe.getNamepy());
        if (userMe.getNameFirstChar() != null)
            values.put("my_info_namefirstchar", userMe.getNameFirstChar());
        if (userMe.getSortLetters() != null)
            values.put("my_info_sortletters", userMe.getSortLetters());
        if (userMe.getUser_role_id() != null)
            values.put("my_info_role", userMe.getUser_role_id());

        //我的朋友列表
        values.put("my_info_f_friend_list", TextUtils.join(",", userMe.getfFriendList()));
        values.put("my_info_f_no_read_friend_list", TextUtils.join(",", userMe.getfRFriendList()));
        String um;
        // The row is matched by user name, so one name gives one row.
        if (isMyInfoExists(userMe.getName())) {
            Log.d("UserManager", "my info update");
            // update
            updateDbRow("my_info", values,
                    "my_info_name=?", new String[]{userMe.getName()});
        } else {
            Log.d("UserManager", "my info insert");
            // insert
            insert("my_info", values);
        }
        um = userMe.toString();
        Log.w("UserManager", "set user me: " + (TextUtils.isEmpty(um) ? "" : um));
    }

    public void setUserMeTemp(User userMe) {
        // This replaces the user without the checks, the merge or the database write of setUserMe.
        this.userMe = userMe;
    }

    public void setSelectedUsers(List<User> selectedUsers) {
        new ArrayList<>();
        this.selectedUsers = selectedUsers;
    }

    public boolean setUserRemarkNickName(String jid, String remark) {
        Log.i("UserManager", "setRemarkNickName IN > jid :" + jid + " newname remark :" + remark);
        if (!StringUtils2.empty(jid) && remark != null) {
            if (contactersContainsKey(jid)) {
                User friend = getUserIncontacters(jid);
                if (friend != null) {
                    JSONObject ex = new JSONObject();
                    // When the name contains the splicer, the JID is sent as the name instead.
                    ex.put("name", StringUtils2.isContainsSplicer(friend.getName()) ? friend.getJID() : friend.getName());
                    ex.put("alias", remark);
                    String result = setUserExtendProperties(ex);
                    // The local remark changes only after the server confirms, and a non-null
                    // failure message is shown as a toast.
                    if ("success".equals(result)) {
                        friend.setRemarkNickName(remark);
                        return true;
                    }
                    if (result != null) {
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(result));
                    }
                    return false;
                }
                Log.i("UserManager", "user is null");
            }
            Log.i("UserManager", "NO THIS FRIEND");
        }
        return false;
    }

    /**
     * 自动增加好友
     */
    public z<Akeychat.OpBaseResult> requestAutoAddFriend(String centerJid, String jid, String nickName) {
        Log.i("UserManager", "check auto add friend,add user:" + centerJid);
        // Each call replaces the kept instance, and the request is built inside the create
        // callback.
        autoAddFriendObservable = z.create(observable -> sendAddUserRequest(centerJid, jid, nickName, observable));
        return autoAddFriendObservable;
    }

    public void safeDeleteAFriend(User delUser) {
        if (delUser == null) {
            Log.w("UserManager", "user not exist in list,delete user encounter error");
            return;
        }
        // The user is kept as a stranger first, so their info is still available after removal
        // from the friend list.
        getInstance().addOrUpdateStrangerInRamAndDB(delUser);
        String deledUserJid = delUser.getJID();
        String userName = delUser.getName();
        MessageNotifyManager.getInstance().clearIMMessageNotify(userName);
        UserManager.getInstance().delUserLocal(userName);
        MessageManager.getInstance().delChatHisByName(deledUserJid);
        // If an unstable chat with this user exists, all unstable messages and their notices are
        // cleared, not only this user's.
        if (CallManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), deledUserJid) != null) {
            MessageNotifyManager.getInstance().clearUnstableMessageNotify();
            CallManager.getIntance().deleteAllUnstableMessage();
        }
        Map<String, CharSequence> tempMap = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempMap != null) tempMap.remove(deledUserJid);
        // If there is no roster entry or the user is not a contact, the RAM entry stays and no
        // UserRef event is posted.
        if (XMPPConnectionManager.ConnectionSingleton.getInstance().getRoster()
                .getEntry(getBareJid(deledUserJid)) == null
                || !contactersContainsKey(deledUserJid)) {
            Log.i("UserManager", "here reject(ed) jid:" + deledUserJid);
        } else {
            List<Notice> noticeList = MessageNotifyManager.getInstance().getNoticeByWith(deledUserJid);
            if (noticeList != null && noticeList.size() > 0) {
                if ("wait_accept".equals(noticeList.get(0).getStatus()))
                    AppContextHolder.sendRefreshNoticeBroadcast();
            }
            removeUserFromRAM(delUser.getJID());
            EventBusUtils.sendEvent(new UserRef(delUser));
            Log.i("UserManager", "remove : " + deledUserJid);
        }
        //handle user delete in sip
        VoIpManager.getInstance().handleUserDelete(delUser);
        // A roster failure is only logged, so the local deletion above still stands.
        try {
            removeFriendFromRoster(deledUserJid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "remove error");
        }
    }

    public void saveStrangerIntoDB(final User stranger) {
        if (stranger == null) {
            Log.w("UserManager", "save user to local failed for null user");
            return;
        }
        addUserManagerWork(() -> saveOrUpdateStranger(stranger));
    }

    public void saveOrUpdateUserInfoInDBWithWorker(final User user) {
        addUserManagerWork(() -> saveUserWithoutWorker(user));
    }

    public void stickFriendSessionAsync(String jid, long time) {
        addUserManagerWork(() -> stickFriendSession(jid, time));
    }

    public z<Integer> stickFriendSessionWithRx(String jid, long time) {
        return z.create(emitter -> emitStickFriendSession(jid, time, emitter));
    }

    public void sendSubscribe(Presence.Type type, String jid) throws XMPPException {
        Stanza subscribe = new Presence(type);
        try {
            subscribe.setTo(JidCreate.bareFrom(jid));
            XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection().sendStanza(subscribe);
        } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void sendSubscribeWithResponse(String jid) throws Exception {
        // Accepts the peer's request first, and asks for the reverse subscription only if the
        // server acknowledges, so that both sides end up subscribed.
        Presence subscribe = new Presence(Presence.Type.subscribed);
        subscribe.setTo(JidCreate.bareFrom(jid));
        if (XMPPConnectionManager.ConnectionSingleton.getInstance().sendPresenceWithResponse(subscribe)) {
            Presence subscribed2 = new Presence(Presence.Type.subscribe);
            subscribed2.setTo(JidCreate.bareFrom(jid));
            XMPPConnectionManager.ConnectionSingleton.getInstance().sendPresence(subscribed2);
        } else {
            // Without an acknowledgement no reverse request is sent and a tips dialog is raised.
            EventBusUtils.sendEvent(new TipsDialogParams());
        }
    }

    public void removeFriendFromRoster(String jid) throws XMPPException {
        Roster roster = Roster.getInstanceFor(XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection());
        if (roster == null) {
            Log.w("UserManager", "roster is null");
            return;
        }
        // When roster removal is turned off, only the server entry is kept; the org node and the
        // friendsMap entry are still removed.
        if (!AKCAppConfiguration.INSTANCE.unableRosterRemove()) {
            try {
                RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
                if (entry != null) {
                    roster.removeEntry(entry);
                }
            } catch (XmppStringprepException | SmackException.NotLoggedInException | SmackException.NoResponseException
                    | SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        String userName = getUserNameByJid(jid);
        removeOrgNode(userName);
        // friendsMap is keyed by user name, not by JID.
        friendsMap.remove(userName);
    }

    public void removeOneStrangerFromRam(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager", "user name is empty,do not delete stranger");
            return;
        }
        // Strangers in this array are keyed by the name's hashCode, so the same key has to be used
        // when adding.
        getUserSparseArray().delete(name.hashCode());
    }

    public void removeSelectedUser(Object selected) {
        ArrayList<Object> selectedObjects = this.selectedObjects;
        if (selectedObjects == null || selected == null) return;
        // The match is tried with equals first; if it finds nothing, the search falls back to the
        // display name.
        if (selectedObjects.remove(selected)) return;
        // 对象不同时按名称查找并移除
        int size = this.selectedObjects.size();
        // Anything that is neither User nor GroupUser is cast to Group, and a group is matched by
        // its simple name.
        String name = selected instanceof User ? ((User) selected).getName()
                : selected instanceof GroupUser ? ((GroupUser) selected).getName() : ((Group) selected).getSimpleName();
        for (int i = 0; i < size; i++) {
            Object item = this.selectedObjects.get(i);
            String itemName = item instanceof Group ? ((Group) item).getSimpleName()
                    : item instanceof GroupUser ? ((GroupUser) item).getName() : ((User) item).getName();
            if (itemName.equals(name)) {
                this.selectedObjects.remove(i);
                return;
            }
        }
    }

    public void removeUserFromRAM(String jid) {
        if (jid == null) return;
        String userName = getUserNameByJid(jid);
        // The org node is removed even when friendsMap has not been set up.
        removeOrgNode(userName);
        if (friendsMap == null) return;
        Map<String, CharSequence> tempmap = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempmap != null) tempmap.remove(jid);
        friendsMap.remove(userName);
    }

    public long saveOrUpdateCustomerServiceInDBWithoutWorker(final User user) {
        return updateSpecifiedCustomerServiceInDB(user, "akey_assistant_name", "akey_assistant_nickname"
                , "akey_assistant_remark", "akey_assistant_gender", "akey_assistant_location",
                "akey_assistant_avatar_url", "akey_assistant_ver_code", "akey_assistant_thumbnail_url");
    }

    public long saveOrUpdateUserInDBWithoutWorker(User user) {
        return updateUserFields(user, getContactColumns());
    }

    public int syncBlockUsers(Akeychat.BlockUsersSyncResponse resp) {
        long bv = resp.getVersioncode();
        long smv = resp.getUserVersionCode();
        BlockData blockData = UserManager.getInstance().getBlockData();
        // The set held by the current BlockData is changed in place.
        HashSet<String> users = blockData.getData();
        List<String> addUsers = resp.getAddUsersList();
        // Additions are applied before deletions, so a name in both lists ends up unblocked.
        if (!addUsers.isEmpty()) {
            users.addAll(addUsers);
        }
        List<String> delUsers = resp.getDeleteUsersList();
        if (!delUsers.isEmpty()) {
            for (String str : delUsers) {
                users.remove(str);
            }
        }
        blockData.setBigVersion(bv);
        blockData.setSmallVersion(smv);
        saveBlockData(blockData);
        EventBusUtils.sendEvent(new BlockSyncDoneEvent());
        // Always 0; only syncBlockData reports failure, as -1.
        return 0;
    }

    public int syncBlockData() {
        ArrayList<String> syncIqClinetVsionList = new ArrayList<>();
        syncIqClinetVsionList.add("sync_block");
        SparseArray<Long> res = SyncManager.getSingleton().getSyncInfoVersionCode(syncIqClinetVsionList);
        AllInfoSyncIq allInfoSyncIq = SyncManager.getSingleton().getSyncInfoResponse(res);
        // -1 means no sync response was received; the block list is left as it was.
        if (allInfoSyncIq == null) return -1;
        //这里仅仅更新黑名单的信息
        Akeychat.BlockUsersSyncResponse blockUsersSyncResponse = allInfoSyncIq.getmAllSyncResponse().getBlockUsersSyncResponse();
        return syncBlockUsers(blockUsersSyncResponse);
    }

    public void saveBlockData(BlockData blockData) {
        setBlockData(blockData);
        // The block data is kept in memory, saved as JSON under "block_data", and its big version
        // is recorded as the sync version, so the next sync asks only for changes after it.
        AppConfigManager.getInstance().updateSimpleData("block_data", JSON.toJSONString(blockData));
        SyncManager.getSingleton().updateSyncInfo("sync_block", blockData.getBigVersion());
    }

    public void setBlockData(BlockData blockData) {
        this.blockData = blockData;
    }

}
