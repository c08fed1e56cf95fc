package ak.im.sdk.manager;
import ak.im.module.BlockData;
import ak.im.module.IQException;
import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.uitls.GsonUtil;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.smack.ApprovalListIQ;
import app.smack.JidPair;
import app.smack.PublicUserDepartmentIq;
import app.smack.UserStatusIq;
import app.smack.UsersBasicInfoQueryIQ;
import android.database.Cursor;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.asim.protobuf.Akeychat;
import com.google.gson.reflect.TypeToken;

import db.INDBValues;

import rx.ObservableEmitter;
import rx.ObservableSource;
import rx.Observable2;

import app.res.StringIds;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class UserManager {
    private static final String TAG="UserManager";
    private User userMe = null;
    Observable2<Akeychat.OpBaseResult> autoAddFriendObservable;
    private BlockData blockData=null;

    static class InstanceHolder {
        static final UserManager instance = new UserManager();
    }

    /**
     * 说明 try while try 是去查询是否online
     * 否则sleep
     * 如果try了false 就sleep
     * 如果是online 就去onNext
     */
    private static void waitUntilOnline(ObservableEmitter<String> emitter) throws Exception {
        // Blocks the calling thread, polling every 2 s until the app reports online. An interrupt
        // is swallowed and polling goes on. Emits "ok" once, then completes.
        Log.i(TAG,"check auto add friend,-1,"+ Thread.currentThread().getName());
        boolean online=false;
        do{
             online= AppConfigManager.getInstance().isOnline();
             if (!online){
                 try {
                     Thread.sleep(2000);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }
             }
                Log.i(TAG,"check auto add friend,is app online?"+online);
        }while (!online);
        Log.i(TAG,"check auto add friend,-2");
        emitter.onNext("ok");
        emitter.onComplete();
    }

    /**
     * The argument is ignored; every caller receives the shared autoAddFriendObservable field,
     * which may still be null.
     */
    private ObservableSource<Akeychat.OpBaseResult> getResponseSubject(String s) throws Exception {
        return autoAddFriendObservable;
    }

    /**
     * Holds the calling thread for 1.5 s before passing the result on. An interrupt is only
     * logged, and the result is still returned.
     */
    private static Akeychat.OpBaseResult delayResult(Akeychat.OpBaseResult result) throws Exception{
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Delegates to cursorToUser; srcid is not read.
     */
    private User loadStrangerFromCursor(Cursor c, int srcid){
        return cursorToUser(c);
    }

    /**
     * Delegates to cursorToStranger; srcid is not read.
     */
    private User loadFriendFromCursor(Cursor c, int srcid){
        return cursorToStranger(c);
    }

    /**
     * 功能描述 加载用户自己
     * @param username 用户名
     * @param c 游标
     * @return 返回用户
     */
    private User loadMyInfo(String username, Cursor c, int srcid) {
        //将用户的资料单独的读取出来
        User u = userMe;
        // Reuses the cached userMe when present, so holders of that object see the reloaded
        // fields. Name and JID are set again below either way.
        if (u == null){
            u = new User();
            u.setName(username);
            u.setJID(UserManager.getJidByName(username));
            Log.i(TAG,"new user me obj in get-local-user-me:"+u.hashCode());
        }
        u.setName(username);
        u.setVersionCode(c.getLong(c
                .getColumnIndex("my_info_ver_code")));
        u.setJID(UserManager.getJidByName(username));
        String nickName = c.getString(c.getColumnIndex(
                "my_info_nickname"));
        String remark= c.getString(c.getColumnIndex("my_info_remark"));
        String namePY = c.getString(c.getColumnIndex("my_info_namepy"));
        String sortLetters = c.getString(c.getColumnIndex("my_info_sortletters"));
        String nameForIndex = c.getString(c.getColumnIndex("my_info_namefirstchar"));
        u.loadNicknameAndNamePY(nickName, namePY,sortLetters,null,nameForIndex,"");
        String gender = c.getString(c.getColumnIndex("my_info_gender"));
        u.setGender(gender);
        u.setRemark(remark);
        u.setRegion(c.getString(c.getColumnIndex("my_info_location")));
        // Thumbnail, avatar, show-phone and screenshot flags are written only when their column is
        // non-null, so a null column keeps the value already on a reused object.
        if (c.getString(c.getColumnIndex("my_info_thumbnail_url"))!=null)
            u.setHeadImgThumb(c.getString(c.getColumnIndex("my_info_thumbnail_url")));
        if (c.getString(c.getColumnIndex("my_info_avatar_url"))!=null)
            u.setHeadImgOrignal(c.getString(c.getColumnIndex(
                    "my_info_avatar_url")));
        u.setBindingID(c.getString(c.getColumnIndex("my_info_bindingid")));
        u.setPublicKey(c.getString(c.getColumnIndex("my_info_publickey")));
        u.setmPlatform(c.getString(c.getColumnIndex("my_info_platform")));
        u.setAppVer(c.getString(c.getColumnIndex("my_info_app_ver")));
        if (c.getString(c.getColumnIndex("my_info_show_phone_switch"))!=null)
            u.setShowPhoneNumber(c.getString(c.getColumnIndex("my_info_show_phone_switch")));
        u.setAkeyId(c.getString(c.getColumnIndex("my_info_akey_id")));
        u.setPasscodeSwitch(StringUtils2.getDBSwicth(c.getString(c.getColumnIndex("my_info_passcode"))));
        if (c.getString(c.getColumnIndex("my_info_screenshot_punish"))!=null)
            u.setScreenShotPunish(Boolean.parseBoolean(c.getString(c.getColumnIndex("my_info_screenshot_punish"))));
        u.setmDepartment(c.getLong(c.getColumnIndex("my_info_department")));
        u.setmGroup(c.getString(c.getColumnIndex("my_info_group")));
        u.setmSortNumber(c.getFloat(c.getColumnIndex("my_info_sort_number")));
        u.setDuty(c.getString(c.getColumnIndex("duty")));
        u.setLabel(c.getString(c.getColumnIndex("label")));
        u.formatLabels();
        u.setUser_role_id(c.getString(c.getColumnIndex("my_info_role")));
        //电话号码
        u.setPhone(c.getString(c.getColumnIndex("phone")));
        //MiMo业务
        String wechat = c.getString(c.getColumnIndex("mimo_wechat"));
        String email = c.getString(c.getColumnIndex("mimo_email"));
        String thuraya = c.getString(c.getColumnIndex("mimo_thuraya"));
        String bd = c.getString(c.getColumnIndex("mimo_bd"));
        String whatsapp = c.getString(c.getColumnIndex("mimo_whatsapp"));
        String newGrugr = c.getString(c.getColumnIndex("new_group"));
        u.setWeChatNick(wechat);
        u.setEmailAddress(email);
        u.setThurayaId(thuraya);
        u.setBdsId(bd);
        u.setWhatsAppId(whatsapp);
        Type type = new TypeToken<List<OrgDepBean>>() {}.getType();
        // new_group holds a JSON array of OrgDepBean.
        u.setNewGroup(GsonUtil.akGson().fromJson(newGrugr,type ));
        String friendList = c.getString(c.getColumnIndex("my_info_f_friend_list"));
        String noReadFriendList = c.getString(c.getColumnIndex("my_info_f_no_read_friend_list"));
        // Comma lists become sets, e.g. "a,b,a" gives {"a","b"}. An empty column yields a set
        // holding one empty string.
        String[] friendListSet = friendList.split(",");
        String[] noReadFriendListSet= noReadFriendList.split(",");
        u.setfFriendList(new HashSet<String>(Arrays.asList(friendListSet)));
        u.setfRFriendList(new HashSet<String>(Arrays.asList(noReadFriendListSet)));
        return u;
    }

    private static String getSyncVerCode(Cursor c, int srcid){
        return c.getString(c.getColumnIndex("sync_ver_code"));
    }

    private static User loadCustomerServiceUser(Cursor c,int srcid){
        User customer = new User();
        customer.setName(c.getString(c.getColumnIndex("akey_assistant_name")));
        // The assistant's JID is always customerservice at the home XMPP domain, whatever the
        // stored name.
        customer.setJID("customerservice@"+ AppConfigManager.getInstance().getServer().getXmppDomain());
        customer.setGender(c.getString(c.getColumnIndex("akey_assistant_gender")));
        customer.loadNicknameAndNamePY(c.getString(c.getColumnIndex(
                "akey_assistant_nickname"))
                , "@","@","1" ,"@", null);
        customer.setRemark(c.getString(c.getColumnIndex("akey_assistant_remark")));
        customer.setRegion(c.getString(c.getColumnIndex("akey_assistant_location")));
        customer.setHeadImgOrignal(c.getString(c.getColumnIndex("akey_assistant_avatar_url")));
        customer.setHeadImgThumb(c.getString(c.getColumnIndex("akey_assistant_thumbnail_url")));
        customer.setVersionCode(c.getLong(c.getColumnIndex("akey_assistant_ver_code")));
        customer.setStick(c.getLong(c.getColumnIndex("stick")));
        // Department 0 and the lowest possible sort number keep this entry apart from, and ordered
        // before, real department members.
        customer.setmDepartment(0L);
        customer.setmSortNumber(-Float.MAX_VALUE);
        return customer;
    }

    public static String checkSendSingleMessage(String from, String chatType,String who){
        // This marker is returned when sending is allowed. Any other value is a localized refusal
        // text.
        String msg="C-S-M-P";
        if (AkeyChatUtils.isAKeyAssistant(from)){
            User userLb = UserManager.getInstance().getUserIncontacters("customerservice");
            // For the assistant, burn-after-read is refused first. Card, file and article types
            // get their own texts. Of the rest, only text, audio, video and image pass.
            if ("burn_after_read".equals(who)){
                msg= StringUtils2.getStrByResId(StringIds.send_message_customerservice,userLb.getNickName());
            }else  if("card".equals(chatType)){
                msg=StringUtils2.getStrByResId(StringIds.card_customerservice_hint,userLb.getNickName());
            }else if ("file".equals(chatType)){
                msg=StringUtils2.getStrByResId(StringIds.file_not_support_in_session,userLb.getNickName());
            }else if ("articles".equals(chatType)){
                msg=StringUtils2.getStrByResId(StringIds.article_not_support_in_session,userLb.getNickName());
            }else if (!"text".equals(chatType)&&
                        !"audio".equals(chatType)&&
                        !"video".equals(chatType)&&
                        !"image".equals(chatType)){
                msg=StringUtils2.getStrByResId(StringIds.comm_not_support_in_session,userLb.getNickName());
            }
        }else {
            // Outside security mode every non-assistant send is refused. Burn-after-read is
            // refused only when the sender is the logged-in user.
            if (!AKeyManager.isSecurity()){
                msg=StringUtils2.getStrByResId(StringIds.no_sec_mode_forbidden_send_msg);
            }else if ("burn_after_read".equals(who)
                    &&AppConfigManager.getInstance().getUsername().equals(from)){
                msg=StringUtils2.getStrByResId(StringIds.burn_not_support_in_session,
                        StringUtils2.getStrByResId(StringIds.ak_cloud));
            }

        }
        return msg;
    }

    private static void handleApprovalListResponse(Stanza pack, ObservableEmitter<List<Akeychat.StrangerInfo>> emitter)
            throws Exception{
        if (pack instanceof ApprovalListIQ){
            ApprovalListIQ iq = (ApprovalListIQ) pack;
            Akeychat.GetApprovalListResponse response= iq.getMResponse();
            // A null response still completes, just without emitting a list.
            if (response!=null){
                emitter.onNext(response.getInfoList());
            }
            emitter.onComplete();
        }else{
            Log.w(TAG,"illegal pack");
            emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
        }
    }

    private static ObservableSource<List<Akeychat.StrangerInfo>> createApprovalListObservable(Stanza pack)
            throws Exception{
        return Observable2.create(emitter->{
            handleApprovalListResponse(pack,emitter);
        });
    }

    private List generateStrangers(List<Akeychat.StrangerInfo> originalStrangerList) throws Exception{
        List ret= new ArrayList();
        for (Akeychat.StrangerInfo strangerInfo:originalStrangerList){
            User stranger = generateAStranger(strangerInfo,null);
            // Entries that cannot be turned into a User are dropped.
            if (stranger!=null)
                ret.add(stranger);
        }
        return ret;
    }

    private void queryPublicUserDepartments(long departmentId,int offset,int size
            ,boolean includeSelf,ObservableEmitter<PublicUserDepartmentIq> emitter)
            throws Exception{
        Stanza  queryDepIQ = new PublicUserDepartmentIq(departmentId,offset,size,includeSelf);
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        // No connection fails fast with an error instead of waiting for a reply timeout.
        if (connection==null){
            Log.w(TAG,"connection is null query public user failed");
            emitter.onError(new RuntimeException("bad network"));
            return;
        }
        StanzaCollector c = connection.createStanzaCollector(new StanzaIdFilter(queryDepIQ.getStanzaId()));
        PublicUserDepartmentIq depIQ=null;
        try {
            connection.sendStanza(queryDepIQ);
        } catch (Exception e) {
            emitter.onError(e);
            Log.w(TAG,"encounter excp(fail) when query public user ");
            return;
        }
        try {
            // nextResult returns null when no reply arrives within the default timeout; that null
            // is reported as TIMEOUT below.
            depIQ=(PublicUserDepartmentIq) c.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            c.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG,"encounter excp(fail) when query public user result");
        }
        if (depIQ==null){
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        Akeychat.PublicUserDepartmentResponse response= depIQ.getmResponse();
        List<Akeychat.Department> departments = response.getDepartmentList();
        long totalCount = response.getTotalCount();

        List ret = new ArrayList();
        HashMap<String,OrganizationBean> localMap = new HashMap<>(20);
        int depCount=0;
        if (departments!=null){
            for (Akeychat.Department department:departments){
                String depId = department.getDepartmentId()+INDBValues.getEmptyString();
                OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(depId);
                if (organizationBean ==null)
                    organizationBean = new OrganizationBean();
                // These fields are written onto the bean from OrganizationManager before the
                // parent check. A department that is not a direct child still has its cached bean
                // refreshed, even though it is left out of the list.
                organizationBean.mId = depId;
                organizationBean.mCount = department.getCount();
                organizationBean.mParentId = department.getParentDepartmentId()+INDBValues.getEmptyString();
                organizationBean.mDepartment = department.getName();
                organizationBean.setmPriority(department.getPriority());
                organizationBean.setVirtual(department.getIsVirtual());
                if (department.getParentDepartmentId()!=departmentId)
                    continue;
                localMap.put(organizationBean.mId,organizationBean);
                organizationBean.setExpanded(false);
                // Each direct child department's member count is added to both the page offset and
                // the server's total. Example: children with 3 and 5 members, 4 users and a server
                // total of 20 give depCount 12 and totalCount 28.
                depCount+=department.getCount();
                totalCount+=department.getCount();
                ret.add(organizationBean);
            }
        }
        List<Akeychat.StrangerInfo> userList = response.getPublicUserListList();
        for (Akeychat.StrangerInfo si:userList){
            if (si==null)
                continue;
           User u = generateAStranger(si,null);
           // Users in one of this page's child departments get that department's names. Other
           // users keep theirs.
           OrganizationBean orgBean = localMap.get(u.getmDepartment()+INDBValues.getEmptyString());
            if (orgBean!=null){
                u.setSimpleOrgName(orgBean.getSimpleOrgDisplayName());
                u.setDetailOrgName(orgBean.getDetailOrgName());
                u.setmOrgName(orgBean.getOrgDisplayName());
            }
            depCount++;
            ret.add(u);
        }
        // Keeps only direct children of departmentId: departments by parent id, users by their own
        // department. depCount was already counted, so users removed here still count toward
        // pageOffset.
        Iterator iterator = ret.iterator();
        while (iterator.hasNext()){
            Object o = iterator.next();
            if (o instanceof OrganizationBean){
                OrganizationBean b = (OrganizationBean)o;
                if (departmentId!=Long.parseLong(b.getmParentId()))
                    iterator.remove();
            }else if (o instanceof User){
                User u = (User)o;
                if (departmentId!=u.getmDepartment())
                    iterator.remove();
            }
        }
        // The reply carries the combined list and counts back to the subscriber.
        depIQ.setmTotalCount(totalCount);
        depIQ.pageOffset = depCount;
        depIQ.totalCount = totalCount;
        depIQ.extraItems = ret;
        emitter.onNext(depIQ);
        emitter.onComplete();
    }

    public static UserManager getInstance() {
        // Holder idiom: the instance is built on first call, and class initialization makes that
        // thread-safe.
        return InstanceHolder.instance;
    }

    /**
     * Same parse as getBareJid. Returns null on a string that fails stringprep.
     */
    public static Jid getJid(String jid) {
        try {
            return JidCreate.bareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStrJid(Jid j) {
        return j.toString();
    }

    public static DomainBareJid getDomainJid(String domain) {
        try {
            return JidCreate.domainBareFrom(domain);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static EntityBareJid getEntityJid(String jid) {
        try {
            return JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BareJid getBareJid(String jid) {
        try {
            return JidCreate.bareFrom(jid);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BareJid getMyJid() {
        try {
            return JidCreate.bareFrom(getMyStrJid());
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从jid中取出域名，没有@时原样返回
     */
    public static String getDomainFromJid(String jid){
        // Examples: "bob@host" gives "host", "host" gives "host", "bob@" gives null because split
        // drops the trailing empty part.
        if (TextUtils.isEmpty(jid)){
            Log.w(TAG,"jid is null get domain is failed");
            new Exception("check jid invoke").printStackTrace();
            return null;
        }
        if (jid.contains("@")){
            String[] parts = jid.split("@");
            if (parts.length>1)
                return parts[1];
            Log.w(TAG,"illegal jid:"+jid);
            return null;
        }
        return jid;
    }

    public static String getFeedBackWithByJid(String jid){
        if (TextUtils.isEmpty(jid))
            return jid;
        // Any jid already containing "feedback" anywhere is returned unchanged.
        if (jid.contains("feedback"))
            return jid;
        if (jid.contains("@")){
            String[] parts = jid.split("@");
            if (parts.length==2)
                return parts[0]+"@feedback."+parts[1];
        }
        return jid+"@feedback."+AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    public static String getWithByFeedbackSessionId(String sessionId){
        // Takes the part after the first underscore, e.g. "x_bob_y" gives the feedback jid for
        // "bob". Ids without an underscore are returned unchanged.
        return !TextUtils.isEmpty(sessionId)&&sessionId.contains("_")
                ?getFeedBackWithByJid(sessionId.split("_")[1]):sessionId;
    }

    public static JidPair getIQFromTo(){
        DomainBareJid domainJid = getDomainJid(AppConfigManager.getInstance().getServer().getXmppDomain());
        BareJid myJid = getMyJid();
        return new JidPair(myJid,domainJid);
    }

    public static JidPair getIQFromToByServerId(String serverId){
        Server server = AppConfigManager.getInstance().getServer();
        DomainBareJid domainJid;
        // A null serverId, or one with no known server, falls back to the home XMPP domain.
        if (serverId==null){
            domainJid = getDomainJid(server.getXmppDomain());
        }else {
            Akeychat.ServerSyncResponseV2 response = AppConfigManager.getInstance().getServerById(serverId);
            domainJid = response!=null?getDomainJid(response.getDomain()):getDomainJid(server.getXmppDomain());
        }
        BareJid myJid = getMyJid();
        return new JidPair(myJid,domainJid);
    }

    /**
     * 获取当前登录的jid
     */
    public static String getMyStrJid(){
        User u = getInstance().getUserMe();
        // Before userMe is loaded, the jid is derived from the configured username.
        if (u==null)
            return getJidByName(AppConfigManager.getInstance().getUsername());
        else
            return u.getJID();
    }
    /**
     * 根据用户名获取到jid
     * @param username 用户名
     * @return 返回jid
     */
    @Nullable
    public static String getJidByName(String username){
        AppConfigManager manager= AppConfigManager.getInstance();
        Server server = manager.getServer();
        // Returns null when the server, its domain or the username is missing.
        if ((server == null) || (username == null)||(server.getXmppDomain() == null))
            return null;
        // Names with '#' are looked up on another server first. If that yields nothing, the home
        // domain is appended like any other name.
        if (username.contains("#")){
            String jid = manager.getJidByNameForOtherServer(username);
            if (!TextUtils.isEmpty(jid))
                return jid;
        }
        return username + "@" + server.getXmppDomain();
    }

    private static void handleFeedbackStatusResponse(Stanza pack, ObservableEmitter emitter)
            throws Exception {
        try {
            // Exceptions here, including a missing response, go to onError.
            if (pack instanceof UserStatusIq){
                UserStatusIq iq = (UserStatusIq) pack;
                // A nonzero return code is only logged; the emitter gets no signal.
                if (iq.getmResponse().getResult().getReturnCode()==0){
                    emitter.onNext(iq.getmResponse().getStatus());
                    emitter.onComplete();
                }else
                    Log.i(TAG,"queryFeedbackUserStatus faild,"+iq.getmResponse().getResult().getReturnCode()+","
                            +iq.getmResponse().getResult().getDescription());
            }else {
                Log.w(TAG,"illegal pack");
                emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
            }
        }catch (Exception e){
            emitter.onError(e);
        }
    }

    private static ObservableSource createFeedbackStatusObservable(Stanza pack )
            throws Exception {
        return Observable2.create(emitter -> {
            handleFeedbackStatusResponse(pack,emitter);
        });
    }

    private static void handlePublicUsersResponse(Stanza pack, List users, ObservableEmitter<List<Akeychat.StrangerInfo>> emitter)
            throws Exception {
        if (pack instanceof UsersBasicInfoQueryIQ){
            UsersBasicInfoQueryIQ iq= (UsersBasicInfoQueryIQ) pack;
            // Only the first username is inspected. When it has a server id after '#', the reply's
            // from is set to that server's domain, so a mixed list takes the first entry's server.
            if (users!=null&&users.size()>0){
                String earlier_username = (String) users.get(0);
                if(!TextUtils.isEmpty(earlier_username)&&earlier_username.contains("#")&&earlier_username.split("#").length>1){
                    String otherDomain = earlier_username.split("#")[1];
                    Akeychat.ServerSyncResponseV2 response = AppConfigManager.getInstance().getServerById(otherDomain);
                    if (response!=null)
                        iq.setFrom(response.getDomain());
                }
            }
            emitter.onNext(iq.getPublicUsers());
            emitter.onComplete();
        }else {
            Log.w(TAG,"illegal pack");
            emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
        }

    }

    private static ObservableSource<List<Akeychat.StrangerInfo>> createPublicUsersObservable(List users, Stanza pack)
            throws Exception {
        return Observable2.create(emitter -> {
            handlePublicUsersResponse(pack,users,emitter);
        });
    }


}
