package ak.im.sdk.manager;
import ak.im.module.BlockData;
import ak.im.module.OrgDepBean;
import ak.im.module.OrgNode;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.ContactComparator;
import ak.im.utils.Log;
import ak.im.utils.OrgNodeComparator;
import app.smack.UserBasicIQ;
import android.content.ContentValues;
import android.text.TextUtils;
import codec.Base64Codec;
import com.asim.protobuf.Akeychat;
import ib.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

/**
 * User Manager
 *
 */

public class UserManager {
    private User userMe = null;
    private ConcurrentHashMap<String, User> friendsMap = null;
    private BlockData blockData = null;

    /**
     * a friends,means that a contacter
     *
     * @param din packet comes from server
     * @return NULL when the packet is null or older than the cached version.
     */
    public User generateAFriend(Akeychat.UserPublicSyncResponse din) {
        // Builds or updates a contacter from a sync packet, using username#serverId as the key for
        // users on another server. Fields absent from the packet keep their cached values.
        if (din == null) {
            return null;
        }
        String username = din.getUsername();
        if (din.hasServerId()) {
            username += "#" + din.getServerId();
        }
        User f = getContacterByUserName(username);
        if (f == null) {
            f = getOneStrangerByName(username, true);
            addOneUserIntoContacters(f);
        }
        if (din.hasVersioncode()) {
            // Only a strictly higher cached version discards the packet; an equal version is
            // applied again. A contacter created just above has already been added before this
            // check.
            if (f.getVersionCode() > din.getVersioncode()) {
                Log.w("UserManager", "give up update,cur ver_code:"
                        + f.getVersionCode() + ",targer ver-code:"
                        + din.getVersioncode());
                return null;
            }
            f.setVersionCode(din.getVersioncode());
        }

        if (din.hasUsername()) {
            f.setName(din.getUsername());
            f.setJID(getJidByName(f.getName()));
        }
        if (din.hasNickname()) {
            f.setNickName(din.getNickname());
        }
        // An absent role keeps the cached role and only falls back to the default when none is
        // set. For userMe an absent role always resets to the default.
        if (din.hasUserRoleId()) {
            f.setUser_role_id(din.getUserRoleId());
        } else if (TextUtils.isEmpty(f.getUser_role_id())) {
            f.setUser_role_id(Role.DEFAULT);
        }
        if (din.hasSex()) {
            f.setGender(din.getSex().toString());
        }
        if (din.hasRemark()) {
            f.setRemark(din.getRemark());
        }
        if (din.hasRegion()) {
            f.setRegion(din.getRegion());
        }
        if (din.hasPhotoThumbUrl()) {
            f.setHeadImgThumb(din.getPhotoThumbUrl());
        }
        if (din.hasPhotoOriginalUrl()) {
            f.setHeadImgOrignal(din.getPhotoOriginalUrl());
        }
        if (din.hasBindingId()) {
            f.setBindingID(din.getBindingId());
        }
        if (din.hasAppPlt()) {
            f.setmPlatform(din.getAppPlt().toString());
        }
        if (din.hasAppVer()) {
            f.setAppVer(din.getAppVer());
        }

        if (din.hasShowPhoneSwitch()) {
            // The switch is stored as the string "true" or "false".
            f.setShowPhoneNumber(Boolean.toString(din
                    .getShowPhoneSwitch()));
        }
        // There are three states: a new id, an explicit clear to an empty id, or no field, which
        // keeps the previous id.
        if (din.hasAkeyid()) {
            f.setAkeyId(din.getAkeyid());
        } else if (din.hasSetAkeyidEmpty()) {
            f.setAkeyId("");
        } else {
            Log.w("UserManager", "no akey id:" + f.getName());
        }
        if (din.hasPasscode()) {
            f.setPasscodeSwitch(din.getPasscode());
        }
        if (din.hasScreenshotPunish()) {
            f.setScreenShotPunish(din.getScreenshotPunish());
        }
        if (din.hasDepartmentId()) {
            f.setmDepartment(din.getDepartmentId());
            // Department details are filled in straight after the id is set, so they follow the
            // new department.
            inflateUserDepartmentInfoAfterSetDepartmentId(f, true);
        }
        if (din.hasGroup()) {
            f.setmGroup(din.getGroup());
        }
        if (din.hasSortNumber()) {
            f.setmSortNumber(din.getSortNumber());
        }
        if (din.hasPublicKeyBundle()) {
            f.setmPubKeyBundle(din.getPublicKeyBundle());
        }
        if (din.hasDuty()) {
            f.setDuty(din.getDuty());
        }

        // Labels are formatted right after being set, so the parsed form matches the new raw
        // label.
        if (din.hasLabel()) {
            f.setLabel(din.getLabel());
            f.formatLabels();
        }

        if (din.hasPhonenumber()) {
            f.setPhone(din.getPhonenumber());
        }

        if (din.hasWeixinNickname()) {
            f.setWeChatNick(din.getWeixinNickname());
        }

        if (din.hasEmailAddress()) {
            f.setEmailAddress(din.getEmailAddress());
        }

        if (din.hasThurayaId()) {
            f.setThurayaId(din.getThurayaId());
        }

        if (din.hasBeidouId()) {
            f.setBdsId(din.getBeidouId());
        }

        if (din.hasWhatsappId()) {
            f.setWhatsAppId(din.getWhatsappId());
        }

        if (din.hasUserStatus()) {
            f.setAccountStatus(din.getUserStatus().name());
        }
        // An empty list leaves the previous groups in place rather than clearing them.
        if (din.getNewGroupList().size() > 0) {
            List<Akeychat.GroupInfo> langs = din.getNewGroupList();
            List<OrgDepBean> newGroup = new ArrayList<>();
            for (Akeychat.GroupInfo l : langs) {
                newGroup.add(new OrgDepBean(l.getDepartmentId(), l.getDuty()));
            }
            f.setNewGroup(newGroup);
        }
        // The name was reset to the bare username above, so the server suffix is added again here
        // as the last step; moving the username block after this one would drop the suffix from
        // both name and JID.
        if (din.hasServerId()) {
            String serverId = din.getServerId();
            f.setName(f.getName() + "#" + serverId);
            f.setJID(AppConfigManager.getInstance().getJidByNameForOtherServer(f.getName()));
        }
        return f;
    }

    /**
     * Builds the customer service contacter. A packet without a username yields null.
     */
    public User generateAKAssistantInfoSyncResponse(Akeychat.AkeyXiaomiSyncResponse din) {
        if (din == null) {
            Log.w("UserManager", "akey xiaomi response is null.");
            return null;
        }
        Log.d("UserManager", "Customer Service info response :" + din.getVersioncode() + " " + din.getUsername());
        User f = null;
        String username = din.getUsername();
        f = getContacterByUserName(username);
        if (f == null) {
            f = new User();
            f.setName(username);
        }
        String customerService = "customerservice";
        // The JID is set before the username check below, so a cached contacter keeps this JID
        // even when the method then returns null.
        f.setJID(customerService + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());

        if (din.hasUsername()) {
            f.setName(din.getUsername());
        } else {
            Log.w("UserManager", "do not has a user name," + din.toString());
            return null;
        }

        if (din.hasVersioncode()) {
            f.setVersionCode(din.getVersioncode());
        }

        if (din.hasIsNickChanged()) {
            f.setCustomShowServerName(din.getIsNickChanged());
        }
        if (din.hasNickname()) {
            f.loadNicknameAndNamePY(din.getNickname(), "@", "@", "1", "@", null);

        }
        if (din.hasSex()) {
            f.setGender(din.getSex().name());
        }
        if (din.hasRemark()) {
            f.setRemark(din.getRemark());
        }
        if (din.hasRegion()) {
            f.setRegion(din.getRegion());
        }
        if (din.hasPhotoThumbUrl()) {
            f.setHeadImgThumb(din.getPhotoThumbUrl());
        }
        if (din.hasPhotoOriginalUrl()) {
            f.setHeadImgOrignal(din.getPhotoOriginalUrl());
        }

        // Adding 2 to -Float.MAX_VALUE leaves it unchanged in float precision, so this is the
        // smallest finite float and sorts before every other entry in any ascending order on this
        // number.
        f.setmSortNumber(-Float.MAX_VALUE + 2);
        Log.d("UserManager", "Customer Service :" + f.toString());
        return f;
    }

    /**
     *
     * @param din
     * @param pFriendName !=null means the stranger is only generated; ==null also puts it into the check map and the in-memory strangers.
     * @return
     */
    public User generateAStranger(Akeychat.StrangerInfo din, String pFriendName) {
        if (din == null) {
            return null;
        }
        User f = null;
        // Both branches build the same user. Only a null friend name also registers it in the
        // check map and in the in-memory strangers.
        if (pFriendName != null) {
            f = new User();
            f.setName(din.getUsername());
            f.setJID(getJidByName(din.getUsername()));
        } else {
            f = new User();
            f.setName(din.getUsername());
            f.setJID(getJidByName(din.getUsername()));
            addStgIntoCheckMap(f);
            addOneStrangerIntoRam(f);
        }
        if (din.hasNickname()) {
            f.setNickName(din.getNickname());
        }
        if (din.hasSex()) {
            f.setGender(din.getSex().toString());
        }
        if (din.hasRemark()) {
            f.setRemark(din.getRemark());
        }
        if (din.hasRegion()) {
            f.setRegion(din.getRegion());
        }

        if (din.hasPhotoThumbUrl()) {
            f.setHeadImgThumb(din.getPhotoThumbUrl());
        }
        if (din.hasPhotoOriginalUrl()) {
            f.setHeadImgOrignal(din.getPhotoOriginalUrl());
        }

        if (din.hasAkeyid()) {
            f.setAkeyId(din.getAkeyid());
        } else if (din.hasSetAkeyidEmpty()) {
            f.setAkeyId("");
        }
        if (din.hasDepartmentId()) {
            f.setmDepartment(din.getDepartmentId());
            inflateUserDepartmentInfoAfterSetDepartmentId(f, false);
        }
        if (din.hasGroup()) {
            f.setmGroup(din.getGroup());
        }
        if (din.hasSortNumber()) {
            f.setmSortNumber(din.getSortNumber());
        }
        if (din.hasDuty()) {
            f.setDuty(din.getDuty());
        }
        // An empty role id is treated like a missing one, so a stranger always ends up with a
        // non-empty role.
        if (din.hasUserRoleId() && !TextUtils.isEmpty(din.getUserRoleId())) {
            f.setUser_role_id(din.getUserRoleId());
        } else {
            f.setUser_role_id(Role.DEFAULT);
        }
        if (din.hasUserStatus()) {
            f.setAccountStatus(din.getUserStatus().name());
        }

        if (din.getNewGroupList().size() > 0) {
            List<Akeychat.GroupInfo> langs = din.getNewGroupList();
            List<OrgDepBean> newGroup = new ArrayList<>();
            for (Akeychat.GroupInfo l : langs) {
                newGroup.add(new OrgDepBean(l.getDepartmentId(), l.getDuty()));
            }
            f.setNewGroup(newGroup);
        }
        return f;
    }

    /**
     * Some strangers info find and add into database
     *
     * @param din need save's stranger
     * @return need save stranger's content values if the stranger not add into or null if the stranger added into
     */
    public ContentValues generateAStrangerToSave(Akeychat.StrangerInfo din) {
        if (din == null) return null;
        String username = din.getUsername();
        // Null is returned when a stranger with this name is already found. Otherwise the new
        // stranger is registered before its fields are filled, and only its content values are
        // returned.
        User stranger = getInstance().getOneStrangerByName(username, false);
        if (stranger != null) return null;
        User tmpStranger = new User();
        tmpStranger.setName(username);
        tmpStranger.setJID(getJidByName(username));
        addOneStrangerIntoRam(tmpStranger);

        if (din.hasNickname()) {
            tmpStranger.setNickName(din.getNickname());
        }
        if (din.hasSex()) {
            tmpStranger.setGender(din.getSex().toString());
        }
        if (din.hasRemark()) {
            tmpStranger.setRemark(din.getRemark());
        }
        if (din.hasRegion()) {
            tmpStranger.setRegion(din.getRegion());
        }

        if (din.hasPhotoThumbUrl()) {
            tmpStranger.setHeadImgThumb(din.getPhotoThumbUrl());
        }
        if (din.hasPhotoOriginalUrl()) {
            tmpStranger.setHeadImgOrignal(din.getPhotoOriginalUrl());
        }

        if (din.hasAkeyid()) {
            tmpStranger.setAkeyId(din.getAkeyid());
        } else if (din.hasSetAkeyidEmpty()) {
            tmpStranger.setAkeyId("");
        }
        if (din.hasDepartmentId()) {
            tmpStranger.setmDepartment(din.getDepartmentId());
            inflateUserDepartmentInfoAfterSetDepartmentId(tmpStranger, false);
        }
        if (din.hasGroup()) {
            tmpStranger.setmGroup(din.getGroup());
        }
        if (din.hasSortNumber()) {
            tmpStranger.setmSortNumber(din.getSortNumber());
        }
        if (din.hasDuty()) {
            tmpStranger.setDuty(din.getDuty());
        }
        if (din.hasUserRoleId() && !TextUtils.isEmpty(din.getUserRoleId())) {
            tmpStranger.setUser_role_id(din.getUserRoleId());
        } else {
            tmpStranger.setUser_role_id(Role.DEFAULT);
        }

        if (din.hasUserStatus()) {
            tmpStranger.setAccountStatus(din.getUserStatus().name());
        }

        if (din.getNewGroupList().size() > 0) {
            Log.debug("UserManager", "here:" + din.getNewGroupList().toString());
            List<Akeychat.GroupInfo> langs = din.getNewGroupList();
            List<OrgDepBean> newGroup = new ArrayList<>();
            for (Akeychat.GroupInfo l : langs) {
                newGroup.add(new OrgDepBean(l.getDepartmentId(), l.getDuty()));
            }
            tmpStranger.setNewGroup(newGroup);
        }
        return getStrangerContentValues(tmpStranger);
    }

    /**
     * put me public info
     */
    public User generateUserMePublicInfoBySyncResponse(Akeychat.UserPublicSyncResponse res) {
        if (res == null) {
            return null;
        }
        new ArrayList<>();
        // userMe is created lazily and then updated in place, so fields missing from a later
        // packet keep their earlier values.
        if (userMe == null) {
            userMe = new User();
            Log.i("UserManager", "new user me obj in sync-me:" + userMe.hashCode());
        }
        if (res.hasUsername()) {
            userMe.setName(res.getUsername());
            // The JID always uses the local XMPP domain, even for names from another server.
            userMe.setJID(userMe.getName() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        } else {
            return null;
        }
        if (res.hasVersioncode()) {
            userMe.setVersionCode(res.getVersioncode());
        }
        if (res.hasNickname()) {
            userMe.setNickName(res.getNickname());
        }
        if (res.hasSex()) {
            userMe.setGender(res.getSex().name());
        }
        if (res.hasRemark()) {
            userMe.setRemark(res.getRemark());
        }
        if (res.hasRegion()) {
            userMe.setRegion(res.getRegion());
        }
        if (res.hasPhotoThumbUrl()) {
            userMe.setHeadImgThumb(res.getPhotoThumbUrl());
        }
        if (res.hasPhotoOriginalUrl()) {
            userMe.setHeadImgOrignal(res.getPhotoOriginalUrl());
        }
        if (res.hasBindingId()) {
            userMe.setBindingID(res.getBindingId());
        }

        if (res.hasPublicKey()) {
            userMe.setPublicKey(res.getPublicKey());
        }
        if (res.hasShowPhoneSwitch()) {
            userMe.setShowPhoneNumber("" + res.getShowPhoneSwitch());
        }

        if (res.hasAkeyid()) {
            userMe.setAkeyId(res.getAkeyid());
            // The id is Base64-encoded only for the log line; the raw value is the one stored.
            Log.i("UserManager", "my akey id is:" + Base64Codec.encodeBytes(res.getAkeyid().getBytes()));
        } else if (res.hasSetAkeyidEmpty()) {
            userMe.setAkeyId("");
        } else {
            Log.i("UserManager", "my akey id is empty");
        }
        if (res.hasPasscode()) {
            userMe.setPasscodeSwitch(res.getPasscode());
        }
        if (res.hasScreenshotPunish()) {
            userMe.setScreenShotPunish(res.getScreenshotPunish());
        }
        if (res.hasDepartmentId()) {
            userMe.setmDepartment(res.getDepartmentId());
            inflateUserDepartmentInfoAfterSetDepartmentId(userMe, true);
        }
        if (res.hasGroup()) {
            userMe.setmGroup(res.getGroup());
        }
        if (res.hasSortNumber()) {
            userMe.setmSortNumber(res.getSortNumber());
        }
        if (res.hasPublicKeyBundle()) {
            userMe.setmPubKeyBundle(res.getPublicKeyBundle());
        }
        if (res.hasDuty()) {
            userMe.setDuty(res.getDuty());
        }

        if (res.hasLabel()) {
            userMe.setLabel(res.getLabel());
            userMe.formatLabels();
        }

        if (res.hasPhonenumber()) {
            String phone = res.getPhonenumber();
            userMe.setPhone(phone);
        }

        if (res.hasWeixinNickname()) {
            userMe.setWeChatNick(res.getWeixinNickname());
        }

        if (res.hasEmailAddress()) {
            userMe.setEmailAddress(res.getEmailAddress());
        }

        if (res.hasThurayaId()) {
            userMe.setThurayaId(res.getThurayaId());
        }

        if (res.hasBeidouId()) {
            userMe.setBdsId(res.getBeidouId());
        }

        if (res.hasWhatsappId()) {
            userMe.setWhatsAppId(res.getWhatsappId());
        }

        if (res.getNewGroupList().size() > 0) {
            List<Akeychat.GroupInfo> langsF = res.getNewGroupList();
            List<OrgDepBean> newGroup = new ArrayList<>();
            for (Akeychat.GroupInfo l : langsF) {
                newGroup.add(new OrgDepBean(l.getDepartmentId(), l.getDuty()));
            }
            userMe.setNewGroup(newGroup);
        }

        // Unlike contacters, a missing role id here always overwrites the current role with the
        // default.
        if (res.hasUserRoleId()) {
            userMe.setUser_role_id(res.getUserRoleId());

        } else {
            userMe.setUser_role_id(Role.DEFAULT);
        }


        Log.debug("dev值", res.toString());
        if (res.getFriendReadonlyScreenshotPunishCount() > 0) {


            // The two punish lists use opposite rules: here a true value removes the name and
            // false adds it, while in the list below true adds it. Names that are not in the
            // packet keep their current state.
            for (Akeychat.FriendReadonlyScreenshotPunish fRSP : res.getFriendReadonlyScreenshotPunishList()) {
                Log.debug("dev值", fRSP.toString());
                if (fRSP.getValue()) {
                    userMe.getfRFriendList().remove(fRSP.getUsername());
                } else {
                    userMe.getfRFriendList().add(fRSP.getUsername());
                }

            }


        }
        if (res.getFriendScreenshotPunishCount() > 0) {


            for (Akeychat.FriendScreenshotPunish fRSP : res.getFriendScreenshotPunishList()) {
                if (fRSP.getValue()) {
                    userMe.getfFriendList().add(fRSP.getUsername());
                } else {
                    userMe.getfFriendList().remove(fRSP.getUsername());
                }

            }


        }

        return this.userMe;
    }

    /**
     * Sends a user query and waits for the reply. It returns null when there is no connection,
     * when sending fails, or when no reply arrives in time.
     */
    public UserBasicIQ getAStrangerFromServer(String uName) {
        UserBasicIQ xiq = new UserBasicIQ(uName);
        XMPPConnection conn = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (conn == null) {
            Log.w("UserManager", "connection is null query user failed");
            return null;
        }

        // The collector is registered before the stanza is sent, so a reply that arrives quickly
        // is still caught by its stanza id.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(xiq.getStanzaId()));
        try {
            conn.sendStanza(xiq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query user ");
            return null;
        }
        UserBasicIQ result = null;

        try {
            // This waits up to the default reply timeout, and a timeout comes back as a null
            // result.
            result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) whenquery user result");
            return null;
        }
        if (result == null) {
            Log.w("UserManager", "response is null when  query user result");
            return null;
        }
        return result;
    }

    /**
     * Construct an Aliases list from current contacterMap,Use
     * <jid1,Alias1>, <jid2,Alian2>,....
     *
     * @return the aliases of contacters that have a remark nickname
     */
    public List<Akeychat.UserPrivateWithString> getAliasList() {
        List<Akeychat.UserPrivateWithString> lst = new ArrayList<Akeychat.UserPrivateWithString>();
        Map<String, User> map = friendsMap;
        // A null map gives an empty list, never null.
        if (map == null) {
            Log.w("UserManager", "contacter is null get null push status list");
            return lst;
        }

        Iterator<String> iterator = map.keySet().iterator();
        Akeychat.UserPrivateWithString.Builder b = Akeychat.UserPrivateWithString.newBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // This key matches the local part of the customer service JID, which never gets an
            // alias.
            if ("customerservice".equals(key)) {
                Log.w("UserManager", "akey xiaomi do not need caculate alias");
                continue;
            }
            User item = map.get(key);
            if (item == null) {
                Log.w("UserManager", "sorry his(" + key + ") info is null,skit him/her");
                continue;
            }
            String rName = item.getRemarkNickName();
            // Only contacters with a non-empty remark nickname produce an entry.
            if (TextUtils.isEmpty(rName)) {
                continue;
            }
            // The builder is reused, so it is cleared to keep the previous entry's fields from
            // carrying over.
            b.clear();
            // The JID is built from the map key, not from the user's stored name.
            b.setWithId(getJidByName(key));
            b.setValue(rName);
            lst.add(b.build());
        }
        return lst;
    }

    private ConcurrentMap<String, OrgNode> orgNodeMap;

    ArrayList<OrgNode> letterNodes;
    ArrayList<OrgNode> departmentNodes;
    ArrayList<OrgNode> orgNodes;

    /**
     * get organisation list from map list
     *
     * @return organisation nodes
     */
    public ArrayList<OrgNode> getAllOrgList() {
        ArrayList<OrgNode> root = new ArrayList<>();
        // A null map gives an empty list.
        if (orgNodeMap == null) {
            Log.w("UserManager", "empty nodes");
            return root;
        }
        ArrayList<OrgNode> realNodes = new ArrayList<>();
        ArrayList<OrgNode> sortedOrgNodes = new ArrayList<>();
        String current = "";
        Iterator<String> iterator = orgNodeMap.keySet().iterator();
        // These lists are replaced on every call, so nodes from an earlier call are not repeated.
        departmentNodes = new ArrayList<>();
        orgNodes = new ArrayList<>();
        letterNodes = new ArrayList<>();
        while (iterator.hasNext()) {
            current = iterator.next();
            OrgNode info = orgNodeMap.get(current);
            // Nodes without a user go to the root list. User nodes whose parent id is "0" are
            // classified, and all other user nodes are collected as real nodes.
            if (info != null && info.getmUser() == null) {
                root.add(info);
            } else if (info != null && info.getmUser() != null) {
                if ("0".equals(info.mParentId)) {
                    classifyOrgNode(info);
                } else {
                    realNodes.add(info);
                }
            }
        }
        Collections.sort(root, new ContactComparator());
        Collections.sort(realNodes, new ContactComparator());
        Collections.sort(departmentNodes, new OrgNodeComparator(1));
        Collections.sort(letterNodes, new OrgNodeComparator(0));
        // The output order is real nodes, roots, department nodes, letter nodes, then org nodes;
        // org nodes keep the order in which they were classified.
        sortedOrgNodes.addAll(realNodes);
        sortedOrgNodes.addAll(root);
        sortedOrgNodes.addAll(departmentNodes);
        sortedOrgNodes.addAll(letterNodes);
        sortedOrgNodes.addAll(orgNodes);
        return sortedOrgNodes;
    }

    /**
     * getAllOrgList runs when this method is called, before its result is handed to j_2.just.
     */
    public j_2<ArrayList<OrgNode>> getAllOrgListWithRx() {
        return j_2.just(getAllOrgList());
    }

}
