package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKStrException;
import ak.im.module.BlockData;
import ak.im.module.OrgNode;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.smack.ErrorTextParser;
import app.smack.JidPair;
import app.smack.UserPublicInfoQuery;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import event.OnlineStatusEvent;
import ak.im.event.ToastEvent;
import ak.im.listener2.ErrorInfoListener;
import ak.im.listener2.UserSelectListener;
import rx.RxStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

/**
 *  user manager
 */
public class UserManager {
    private static DataBaseHelper dbHelper = null;
    private Map<String, User> strangerMap;
    ArrayList<OrgNode> orgNodes;
    public ArrayList<UserSelectListener> userSelectListeners;
    private User userMe = null;
    private ConcurrentHashMap<String, User> friendsMap = null;

    private Map<String, String> stringCache = null;
    private SparseArray<User> departmentUserSparse =  null;
    private ArrayMap<BareJid,ArrayList<Resourcepart>> resourcesByJid = new ArrayMap<>();
    private BlockData blockData = null;

    /**
     * 注销用户选择器
     */
    public void unregisterUserSelectListener(UserSelectListener listener){
        // The list may never have been created; removal is then a no-op.
        if(userSelectListeners == null)
            return;
        userSelectListeners.remove(listener);
    }

    /**
     * 更新联系人昵称
     */
    public long updateContactAlias(User user){
        ContentValues cv = new ContentValues();
        // The row is keyed by contact_name. The pinyin, first-char and sort columns are rewritten
        // too, so list ordering follows the new alias.
        cv.put("alias", user.getRemarkNickName());
        cv.put("contact_namepy",user.getNamepy());
        cv.put("contact_namefirstchar",user.getNameFirstChar());
        cv.put("contact_sortletters", user.getSortLetters());
        cv.put("contact_namecode",user.getNamecode());
        return updateDbRow("contacts",cv,"contact_name=?",new String[]{user.getName()});
    }

    /**
     * 更新联系人推送状态
     */
    public long updateContactPushStatus(User user){
        ContentValues cv = new ContentValues();
        // Stored as a string, for example push status 1 is written as "1".
        cv.put("push_status",""+user.getPushStatus());
        return updateDbRow("contacts",cv,"contact_name=?",new String[]{user.getName()});
    }

    /**
     * Merges a server copy into the cached user in place, so every holder of oldUser sees the
     * change. Returns -1 when either user is null or newUser has a lower version code; equal
     * versions are accepted.
     */
    public int updateOldUserByNewUser(User oldUser,User newUser){
        if(oldUser == null || newUser == null){
            Log.w("UserManager","old or new user is null");
            return -1;
        }

        // Name and JID are copied before the version check, so they are overwritten even when the
        // merge is then rejected with -1.
        oldUser.setName(newUser.getName());
        oldUser.setJID(newUser.getJID());
        if(oldUser.getVersionCode() > newUser.getVersionCode()){
            Log.w("UserManager","old-ver-code:"+oldUser.getVersionCode()+",new-ver-code:"+newUser.getVersionCode());
            return -1;
        }

        oldUser.setVersionCode(newUser.getVersionCode());
        // Blank nickname and avatar URLs never erase cached values, but remark and region below
        // are copied as given, even when null.
        if(!StringUtils2.empty(newUser.getNickName()))
            oldUser.setNickName(newUser.getNickName());
        if(newUser.getGender() != null)
            oldUser.setGender(newUser.getGender().toString());
        oldUser.setRemark(newUser.getRemark());
        oldUser.setRegion(newUser.getRegion());
        if(!StringUtils2.empty(newUser.getHeadImgThumb()))
            oldUser.setHeadImgThumb(newUser.getHeadImgThumb());
        if(!StringUtils2.empty(newUser.getHeadImgOrignal()))
            oldUser.setHeadImgOrignal(newUser.getHeadImgOrignal());
        oldUser.setBindingID(newUser.getBindingID());
        // The platform of the logged-in account is kept, because updateVersionAndPlatformInfo sets
        // it locally to "Android".
        if(!AppConfigManager.getInstance().getUsername().equals(newUser.getName()))
            oldUser.setmPlatform(newUser.getmPlatform());
        oldUser.setAppVer(newUser.getAppVer());
        oldUser.setShowPhoneNumber(""+newUser.isShowPhoneNumber());
        if(newUser.getAkeyId() != null)
            oldUser.setAkeyId(newUser.getAkeyId());
        oldUser.setPasscodeSwitch(newUser.getPasscodeSwitch());
        oldUser.setScreenShotPunish(newUser.isScreenShotPunish());
        // Department details are rebuilt only when the id actually changes, not on every merge.
        if(oldUser.getmDepartment() != newUser.getmDepartment()){
            oldUser.setmDepartment(newUser.getmDepartment());
            inflateUserDepartmentInfoAfterSetDepartmentId(oldUser,true);

        }
        oldUser.setmGroup(newUser.getmGroup());
        oldUser.setmSortNumber(newUser.getmSortNumber());
        oldUser.setUserStatus(newUser.getUserStatus());
        oldUser.setDuty(newUser.getDuty());
        oldUser.setLabel(newUser.getLabel());
        oldUser.formatLabels();
        oldUser.setPhone(newUser.getPhone());
        oldUser.setWeChatNick(newUser.getWeChatNick());
        oldUser.setEmailAddress(newUser.getEmailAddress());
        oldUser.setThurayaId(newUser.getThurayaId());
        oldUser.setBdsId(newUser.getBdsId());
        oldUser.setWhatsAppId(newUser.getWhatsAppId());
        oldUser.setNewGroup(newUser.getNewGroup());
        // A non-empty role from the server wins. If both are empty, Role.DEFAULT is written into
        // newUser as well as oldUser, so the caller's object is changed too.
        if(!TextUtils.isEmpty(newUser.getUser_role_id())){
            oldUser.setUser_role_id(newUser.getUser_role_id());
        }else if(TextUtils.isEmpty(oldUser.getUser_role_id())){
            newUser.setUser_role_id(Role.DEFAULT);
            oldUser.setUser_role_id(newUser.getUser_role_id());
        }
        if(!TextUtils.isEmpty(newUser.accountStatus))
            oldUser.setAccountStatus(newUser.accountStatus);
        return 0;
    }

    /**
     * 更新用户信息,需要更新特定字段
     */
    public long updateSpecifiedCustomerServiceInDB(User user,String... includes){
        if(user == null){
            Log.w("UserManager","updaate user failed,user is null");
            return -1;
        }
        if(dbHelper == null){
            Log.w("UserManager","updaate user failed,db is null,name:"+user.getName());
            return -1;
        }
        if(includes == null || includes.length == 0){
            Log.w("UserManager","column is empty,update user failed,u:"+user.getName());
            return 0;
        }
        ContentValues cv = new ContentValues();
        for(int index = 0;index < includes.length; ++index){
            String col = includes[index];
            if("akey_assistant_name".equals(col)){
                cv.put("akey_assistant_name",user.getName());
            }else if("akey_assistant_nickname".equals(col)){
                cv.put("akey_assistant_nickname", user.getNickName());
            }
            // A second if-chain. Each column name matches at most one branch across both chains,
            // so no value is put twice.
            if("akey_assistant_remark".equals(col)){
                cv.put("akey_assistant_remark",user.getRemark());
            }else if("akey_assistant_gender".equals(col)){
                cv.put("akey_assistant_gender",user.getGender());
            }else if("akey_assistant_location".equals(col)){
                cv.put("akey_assistant_location",user.getRegion());
            }else if("akey_assistant_avatar_url".equals(col)){
                cv.put("akey_assistant_avatar_url",user.getHeadImgOrignal());
            }else if("akey_assistant_thumbnail_url".equals(col)){
                cv.put("akey_assistant_thumbnail_url",user.getHeadImgThumb());
            }else if("akey_assistant_ver_code".equals(col)){
                cv.put("akey_assistant_ver_code",user.getVersionCode());
            }
        }
        if(cv.size() == 0){
            Log.w("UserManager","update user:"+user.getName()+"'s nothing");
            return 0;
        }else {
            // The name is always stored because it is the row key. The row is updated if it exists
            // and inserted otherwise.
            if(!cv.containsKey("akey_assistant_name"))
                cv.put("akey_assistant_name",user.getName());
            if(isAssistantExists(user.getName())){
                return updateDbRow("akey_assistant",cv,"akey_assistant_name=?",new String[]{user.getName()});
            }
            return insert("akey_assistant",cv);
        }
    }

    /**
     * The first call keeps the given object itself. Later calls merge into it, so references to
     * userMe stay valid. A null user is ignored once userMe is set.
     */
    public void updateUserMeInRam(User user){
        if(userMe == null){
            userMe = user;
        }else if(user != null) {
            Log.w("UserManager","update user me in ram,old user hash:"+userMe.hashCode()+",new user hash:"+user.hashCode());
            updateOldUserByNewUser(userMe,user);
        }
    }
    /**
     * 更新个人信息(avatar url,remark)
     */
    public Akeychat.UserPublicSetResponse updateUserPublicInfo(User user, int what, ErrorInfoListener listener){
        List<Integer> whats = new ArrayList<>();
        whats.add(what);
        return this.updateUserPublicInfo(user,whats,listener);
    }

    /**
     * Keys use the same numbering as updateUserPublicInfo, but values come from the map. Each
     * value must have the exact boxed type cast below, for example a Long for key 20, or a
     * ClassCastException is thrown. Unknown keys are ignored.
     */
    public RxStream<Akeychat.UserPublicSetResponse> updateUserPublicInfoWithRX(Map<Integer,Object> log) {
        Akeychat.UserPublicSetRequest.Builder builder = Akeychat.UserPublicSetRequest.newBuilder();
        for(Map.Entry<Integer,Object> kv:log.entrySet()) {
            int key = kv.getKey();
            switch (key) {
                // Avatar and nickname are rejected here with an exception, thrown before anything
                // is sent.
                case 1:
                    throw new AKStrException("check-your-avatarUrl-api");
                case 2:
                    builder.setRemark((String) kv.getValue());
                    break;
                case 3:
                    builder.setRegion((String) kv.getValue());
                    break;
                case 4:
                    throw new AKStrException("check-your-nickname-api");
                case 6:
                    builder.setBindingId((String)kv.getValue());
                    break;
                case 7:
                    builder.setPublicKey((String)kv.getValue());
                    break;
                case 8:
                    // The value is ignored; the platform is always Android.
                    builder.setAppPlt(Akeychat.AppPlt.Android);
                    break;
                case 9:
                    builder.setAppVer((String)kv.getValue());
                    break;
                case 16:
                    builder.setShowPhoneSwitch((boolean)kv.getValue());
                    break;
                case 17:
                    builder.setAkeyid((String)kv.getValue());
                    break;
                case 18:
                    builder.setPasscode((boolean)kv.getValue());
                    break;
                case 19:
                    builder.setScreenshotPunish((boolean)kv.getValue());
                    break;
                case 20:
                    builder.setDepartmentId((long)kv.getValue());
                    break;
                case 21:
                    builder.setGroup((String)kv.getValue());
                    break;
                case 22:
                    builder.setDuty((String)kv.getValue());
                    break;
                case 23:
                    builder.setLabel((String)kv.getValue());
                    break;
                case 24:
                    builder.setEmailAddress((String)kv.getValue());
                    break;
                case 25:
                    builder.setWeixinNickname((String)kv.getValue());
                    break;
                case 32:
                    builder.setBeidouId((String)kv.getValue());
                    break;
                case 33:
                    builder.setThurayaId((String)kv.getValue());
                    break;
                case 34:
                    builder.setWhatsappId((String)kv.getValue());
                    break;
                case 35:
                    Akeychat.FriendScreenshotPunish friendValue = (Akeychat.FriendScreenshotPunish) kv.getValue();
                    // A true flag also adds a read-only entry for the same username, so both lists
                    // are sent together.
                    if(friendValue.getValue())
                        builder.addFriendReadonlyScreenshotPunish(Akeychat.FriendReadonlyScreenshotPunish.newBuilder()
                                .setUsername(friendValue.getUsername())
                                .setValue(true)
                                .build());
                    builder.addFriendScreenshotPunish(friendValue);
                    break;
                case 36:
                    Akeychat.FriendReadonlyScreenshotPunish fq = (Akeychat.FriendReadonlyScreenshotPunish) kv.getValue();
                    builder.addFriendReadonlyScreenshotPunish(fq);
                default:
                    break;
            }
        }
        UserPublicInfoQuery iq = new UserPublicInfoQuery(builder);
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq)
                .map(stanza -> parseUserPublicSetResponse(stanza));

    }

    /**
     * 更新版本信息和平台信息.
     */
    public void updateVersionAndPlatformInfo(){
        // Codes 9 and 8 select the app-version and platform fields in updateUserPublicInfo. userMe
        // must already be set, otherwise this throws a NullPointerException.
        ArrayList<Integer> log = new ArrayList<>();
        boolean update = false;
        Log.w("UserManager", "current version:" + ((AppConfigManager.getInstance().getVersion() + ",user ver:" + userMe.getAppVer())));
        if (!AppConfigManager.getInstance().getVersion().equals(userMe.getAppVer())) {
            log.add(9);
            // The in-memory copy is updated before the request is queued, so later calls in this
            // session do not queue it again.
            userMe.setAppVer(AppConfigManager.getInstance().getVersion());
            update = true;
        }
        if (!"Android".equals(userMe.getmPlatform())) {
            update = true;
            log.add(8);
            userMe.setmPlatform("Android");
        }
        if (update) {
            Log.i("UserManager", "update user info:" + log.toString());
            addUserManagerWork(()->{
                updateMyPublicInfo(log);
            });
        }
    }

    /**
     * Private constructor; the only instance is InstanceHolder.instance.
     */
    private UserManager() {
        friendsMap = new ConcurrentHashMap<>();
        stringCache = new HashMap<>();
        departmentUserSparse = new SparseArray<>();
    }

    /**
     * Blocking call. Returns null when user, connection or codes are missing, on send failure, on
     * timeout, or on an error reply. A caught ClassCastException while reading the reply is
     * reported to the listener, or to a toast when listener is null.
     */
    public Akeychat.UserPublicSetResponse updateUserPublicInfo(User user,List<Integer> log,ErrorInfoListener listener){
        XMPPConnection con = XMPPConnectionManager.Companion.getInstance().getConnection();
        if(user == null || con == null || log == null || log.isEmpty())
            return null;
        Akeychat.UserPublicSetRequest.Builder builder = Akeychat.UserPublicSetRequest.newBuilder();
        for(int what:log) {
            switch (what) {
                case 1:
                    builder.setPhotoOriginalUrl(user.getHeadImgOrignal());
                    builder.setPhotoThumbUrl(user.getHeadImgThumb());
                    break;
                case 2:
                    builder.setRemark(user.getRemark());
                    break;
                case 3:
                    builder.setRegion(user.getRegion());
                    break;
                case 4:
                    builder.setNickname(user.getNickName());
                    // Sex is set only when the gender string equals an enum name exactly;
                    // otherwise it is left out of the request.
                    if (Akeychat.Sex.Female.toString().equals(user.getGender()))
                        builder.setSex(Akeychat.Sex.Female);
                    else if (Akeychat.Sex.Male.toString().equals(user.getGender()))
                        builder.setSex(Akeychat.Sex.Male);
                    break;
                case 6:
                    builder.setBindingId(user.getBindingID());
                    break;
                case 8:
                    builder.setAppPlt(Akeychat.AppPlt.Android);
                    break;
                case 9:
                    builder.setAppVer(user.getAppVer());
                    break;
                case 16:
                    builder.setShowPhoneSwitch(user.isShowPhoneNumber());
                    break;
                case 17:
                    builder.setAkeyid(user.getAkeyId());
                    break;
                case 18:
                    builder.setPasscode(user.getPasscodeSwitch());
                    break;
                case 19:
                    builder.setScreenshotPunish(user.isScreenShotPunish());
                    break;
                case 20:
                    builder.setDepartmentId(user.getmDepartment());
                    break;
                case 21:
                    builder.setGroup(user.getmGroup());
                    break;
                case 22:
                    builder.setDuty(user.getDuty());
                    break;
                case 24:
                    builder.setEmailAddress(user.getEmailAddress());
                    break;
                case 25:
                    builder.setWeixinNickname(user.getWeChatNick());
                    break;
                case 32:
                    builder.setBeidouId(user.getBdsId());
                    break;
                case 33:
                    builder.setThurayaId(user.getThurayaId());
                    break;
                case 34:
                    builder.setWhatsappId(user.getWhatsAppId());
                    break;
                default:
                    break;
            }
        }
        Stanza iq = new UserPublicInfoQuery(builder);
        // The collector is created before sending so that a fast reply cannot arrive before anyone
        // is listening.
        StanzaCollector resultCollecotr = con.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            //set info.
            con.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter exception(fail) when update info ");
            return null;
        }
        IQ response = null;
        UserPublicInfoQuery result = null;
        try {
            // nextResult returns null on timeout, which reaches the null check below.
            response = resultCollecotr.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            result = (UserPublicInfoQuery)response;
            resultCollecotr.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter exception(fail) when u-info");
            if(e instanceof ClassCastException){
                // the reply is an error IQ, its error text carries the server's code and description
                try{
                    // If response is null, this throws and the inner catch swallows it, so nothing
                    // is reported.
                    JSONObject object = JSON.parseObject(ErrorTextParser.parseErrorText(response.getChildElementXML().toString()));
                    int errorCode = object.getInteger("return_code");
                    String errMsg = object.getString("description");
                    if(listener == null)
                        EventBusUtils.sendEvent(ToastEvent.newToastEvent(errMsg));
                    else
                        listener.setErrorInfo(errorCode,errMsg);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return null;
        }
        if (result == null) {
            Log.w("UserManager", "response is null when  set public-info result");
            return null;
        }
        if (result.getError() != null) {
            Log.w("UserManager", "encounter exception (err code) when set public-info:" + result.getError().toString());
            return null;
        }

        if(result.getUserPublicSetResponse() != null)
            return result.getUserPublicSetResponse();
        return null;
    }

    /**
     * 生成jid,由自己标识+服务器域名组成
     */
    public static JidPair getIQFromTo(String address) {
        String domainStr;
        DomainBareJid domainJid;
        if (!TextUtils.isEmpty(address) && address.contains("@") && address.split("@").length > 1){
            domainStr = address.split("@")[1];
        }else{
            domainStr = AppConfigManager.getInstance().getServer().getXmppDomain();
        }
        domainJid = getDomainJid(domainStr);
        BareJid selfJid = getMyJid();
        JidPair pair = new JidPair(selfJid, domainJid);
        return pair;
    }

    /**
     * 查找一个用户,从缓冲中获取
     * @param name
     * @param querryFromDb 在数据库中搜索
     * @param queryFromServer 在服务器中搜索
     */
    public User getUserInfoByName(String name, boolean querryFromDb, boolean queryFromServer){
        // Lookup order is friends cache, then own account, then strangers (optionally from the
        // server), then the database only when querryFromDb is true. Earlier hits win.
        if(name == null)
            return null;
        User user = null;
        if(friendsMap != null)
            user = friendsMap.get(name);
        if(user != null){
            return user;
        }
        if(AppConfigManager.getInstance().getUsername().equals(name))
            return getUserMe();
        User destUser = getOneStrangerByName(name,queryFromServer);
        if(destUser != null)
            return destUser;
        if(querryFromDb)
            return getUserByName(name,true);
        return null;
    }

    /**
     * 保存陌生人
     */
    public void batchSaveStrangerWithoutWorker(List<ContentValues> destData) {
        // Inserts directly on the calling thread.
        getDbHelper().insert("strangers",destData);
    }

    private void ignore(String log){

    }

    /**
     * Tracks online resources per bare JID and posts OnlineStatusEvent when that list changes.
     */
    class UserPresenceListener implements PresenceEventListener {
        public void desktopStatus(String jid) {
            if (UserManager.getInstance().isUserMebyJID(jid)) {
                AppConfigManager.getInstance().queryDesktopStatus();
            }
        }

        @Override
        public void presenceAvailable(FullJid jid, Presence presence) {
            if (jid == null) {
                Log.w("UserManager", "address is null");
                return;
            }
            BareJid bareJid = jid.asBareJid();
            // Presences from conference domains are group-chat occupants, not contacts, so they
            // are not tracked.
            if (jid.getDomain().toString().startsWith("conference.")) {
                return;
            }
            // A presence with status "feedback" is deliberately not counted as the user coming
            // online.
            if ("feedback".equals(presence.getStatus())) {
                Log.i("UserManager", "presenceAvailable " + presence.getStatus() + ",drop online");
                return;
            }
            // One entry is added per available presence, so a repeated presence for the same
            // resource leaves duplicates. Each unavailable presence removes only one of them.
            if (jid.hasResource()) {
                ArrayList<Resourcepart> resources = resourcesByJid.get(bareJid);
                if (resources == null) {
                    resources = new ArrayList<>();
                    resourcesByJid.put(bareJid, resources);
                }
                resources.add(jid.getResourceOrEmpty());
                EventBusUtils.sendEvent(new OnlineStatusEvent(bareJid));
            }
            desktopStatus(bareJid.toString());
            Log.i("UserManager", "check available:" + jid + ",get domain:" + jid.getDomain());
        }

        @Override
        public void presenceError(Jid jid, Presence presence) {
            Log.i("UserManager", "check error:" + jid);
        }

        @Override
        public void presenceSubscribed(BareJid jid, Presence presence) {
            Log.i("UserManager", "check subscribed:" + jid);
        }

        @Override
        public void presenceUnavailable(FullJid jid, Presence presence) {
            // There is no null check here, unlike presenceAvailable.
            BareJid bareJid = jid.asBareJid();
            ArrayList<Resourcepart> resources = resourcesByJid.get(bareJid);
            if (resources != null) {
                resources.remove(jid.getResourceOrEmpty());
                EventBusUtils.sendEvent(new OnlineStatusEvent(bareJid));
            }
            Log.i("UserManager", "check unavailable:" + jid);
            if (UserManager.getInstance().isUserMebyJID(bareJid.toString())) {
                AppConfigManager.getInstance().queryDesktopStatus();
            }
            desktopStatus(bareJid.toString());
        }

        @Override
        public void presenceUnsubscribed(BareJid jid, Presence presence) {
            Log.i("UserManager", "check un subscribed:" + jid);
        }
    }

    /**
     * The holder class is initialised on first access, which the JVM does once and thread-safely,
     * giving a lazy singleton without locking.
     */
    static class InstanceHolder {
        static final UserManager instance = new UserManager();
    }

}
