package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AddressBookInfo;
import ak.im.module.BlockData;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import app.smack.ApprovalListIQ;
import app.smack.AsimIdSearchIQ;
import app.smack.ContactInfo;
import app.smack.FeedbackUserInfoIq;
import app.smack.FriendKeyBundleQueryIQ;
import app.smack.JidPair;
import app.smack.PublicUserDepartmentIq;
import app.smack.PublicUserPhoneQueryIq;
import app.smack.PublicUserQueryIq;
import app.smack.UserSearchIq;
import app.smack.UserStatusIq;
import app.smack.UsersBasicInfoQueryIQ;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;
import androidx.collection.ArrayMap;
import com.asim.protobuf.Akeychat;
import ak.im.event.TextHolder;
import ib.z;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ak.im.listener2.UserSelectListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;

public class UserManager {

    /**
     * The column order matters: the cursor reads name at index 0 and number at index 1.
     */
    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    /**
     * 存放好友信息hashmap
     */
    private ConcurrentHashMap<String, User> friendsMap = null;

    private static DataBaseHelper dbHelper = null;

    /**
     * Online resources per bare JID. Resource names such as "desktop." prefixes are read from here
     * to tell which clients are connected.
     */
    private ArrayMap<BareJid, ArrayList<Resourcepart>> resourcesByJid = new ArrayMap<>();//记录用户在线的资源，包括设备名称

    /**
     * Maps a normalised phone number to the contact's display name from the device address book.
     */
    private Map<String, String> stringCache = null;

    private Map<String,User> strangerMap;
    private BlockData blockData=null;

    private ArrayList<Object> selectedObjects;

    public ArrayList<UserSelectListener> userSelectListeners;


    public void inflateUserDepartmentInfoAfterSetDepartmentId(User user, boolean update_org_tree) {
        if (user == null) {
            Log.w("UserManager","null user");
            return;
        }
        // Ids of 0 or below mean no department, and the user is left untouched.
        if (user.getmDepartment()<=0){
            return;
        }

        OrganizationBean d_i = EnterpriseManager.getInstance().getOrganizationById(Long.toString(user.getmDepartment()));
        if (d_i != null){
            user.setmOrgName(d_i.getOrgDisplayName());
            user.setSimpleOrgName(d_i.getSimpleOrgDisplayName());
            user.setDetailOrgName(d_i.getDetailOrgName());
        }
        // The node for this name is removed before updateOrgNode runs, so the update starts with
        // no existing node for the user. Organisation names are set first so the new node sees
        // them.
        if (update_org_tree) {
            removeOrgNode(user.getName());
            updateOrgNode(user);
        }
    }

    /**
     * 设置本地数据库对象
     */
    public void initDbhelper(DataBaseHelper db) {

        dbHelper = db;
    }


    public void initLocalFriends() {
        // The existing map is cleared rather than replaced, so any code holding the old reference
        // sees the reload.
        if (friendsMap != null) {
            friendsMap.clear();
        } else {
            friendsMap = new ConcurrentHashMap<String, User>();
        }
        checkUserMe();
        // A feedback login shows no contacts. Only the current user is checked, and the customer
        // service assistant is not added.
        if (AppConfigManager.getInstance().isLoginByFeedBack()) return;
        List<User> users = getAllContacts();
        if (users != null) {
            for (User user : users) {
                // The current user is never stored as their own friend.
                if(AppConfigManager.getInstance().getUsername().equals(user.getName())){
                    continue;
                }
                addOneUserIntoContacters(user);
            }
            Log.i("UserManager","load friends count:" + users.size());
        } else {
            Log.i("UserManager","load empty friends list");
        }
        // Added after the server contacts, so this entry replaces a contact stored under the same
        // key.
        User user = getCustomerServiceAssistant();
        if(user!=null) {
            addOneUserIntoContacters(user);
        }
    }

    public void initLocalStrangers(){
        // Called only for its side effect of loading the stranger cache.
        getUserSparseArray();
    }

    /**
     * 用于初始化本地手机上的通讯录
     */
    public void initPhoneContacts() {

        Log.d("UserManager","init phone  start on " + DateUtils.getCurDateStr());


        if (stringCache != null) {
            stringCache.clear();
        } else {
            stringCache = new HashMap<String, String>();
        }

        /*读取联系人的名字和电话号码*/
        synchronized (stringCache) {

            ContentResolver cr = AppContextHolder.get().getContentResolver();
            Cursor cur = null;
            try {
                cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        CONTACT_PROJECTION, null, null, null);
            } catch (Exception e) {//出现异常
                e.printStackTrace();
            }
            // A failed or refused query leaves cur null, and the cache then stays empty rather
            // than keeping the previous contents.
            if (null != cur) {
                while (cur.moveToNext()) {
                    String number = cur.getString(1);//手机号
                    if (TextUtils.isEmpty(number) || TextUtils.isEmpty(number.trim())) {
                        continue;
                    }
                    String name = cur.getString(0);//联系人姓名
                    // Normalisation strips every "-", every space and every "+86", wherever they
                    // appear. For example "+86 138-0000-0000" becomes "13800000000". Numbers that
                    // differ only in formatting collapse to one key.
                    if (number.contains("-")) {
                        number = number.replace("-", "");
                    }
                    if (number.contains(" ")) {
                        number = number.replace(" ", "");
                    }
                    if (number.contains("+86")) {
                        number = number.replace("+86", "");
                    }
                    // Keyed by the normalised number. When the same number appears under several
                    // contacts, the row read last decides the name.
                    stringCache.put(number, name);
                }
                cur.close();
            }

            Log.i("UserManager","init phone  end on " + DateUtils.getCurDateStr());
        }
    }

    public long insert(String table, ContentValues params) {
        if (dbHelper != null) {
            return getDbHelper().insert(table, params);
        } else {
            Log.w("UserManager","db helper is null,insert failed");
        }
        // -1 signals that no row was written because no helper has been set.
        return -1;
    }

    public boolean isAddedUser(String userName) {
        if (userName == null) {
            Log.w("UserManager","jid is null");
            return false;
        }
        Roster roster = XMPPConnectionManager.ConnectionSingleton.getInstance().getRoster();
        if(roster==null){
            return false;
        }
        Set<RosterEntry> entries = roster.getEntries();
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        Iterator<RosterEntry> iter;
        iter = entries.iterator();
        while (iter.hasNext()) {
            try {
                RosterEntry rosterEntry = iter.next();
                Jid jid = rosterEntry.getJid();
                Localpart localpart = jid.getLocalpartOrNull();
                String name = localpart.toString();
                if (userName.equals(name)) {
                    // Returns the pending-subscription flag of the first roster entry whose
                    // localpart equals userName, not merely whether an entry exists. A user who is
                    // in the roster with no pending request yields false.
                    return rosterEntry.isSubscriptionPending();
                }
            } catch (Exception ae) {
            }
        }
        return false;
    }


    public boolean isBotOrChannel(String jid){
        if(TextUtils.isEmpty(jid)) return false;
        // Classified purely by the prefix of the JID string.
        return jid.startsWith("bot")||jid.startsWith("channel");
    }

    public boolean isDesktopOnLine(String jid) {
        if (TextUtils.isEmpty(jid)) return false;
        ArrayList<Resourcepart> resources = resourcesByJid.get(getBareJid(jid));
        if (resources == null) return false;
        boolean isOnline = false;
        for (Resourcepart r : resources) {
            // Any online resource whose name starts with "desktop." counts as a desktop client.
            if (r.toString().startsWith("desktop.")) {
                isOnline = true;
            }
        }
        return isOnline;
    }

    /**
     * 判断是不是自己、AKeyChat 自己客服，或者机器人、频道
     */
    public boolean isMeOrAssistant(String jid) {
        // True for the assistant, the current user, and any bot or channel JID.
        return AkeyChatUtils.isAKeyAssistant(jid) || UserManager.getInstance().isUserMebyJID(jid)||isBotOrChannel(jid);
    }

    /**
     * 我的pc是否在线
     *
     * @return 在线返回true,否则返回false
     */
    public boolean isMyDesktopOnLine() {
        User me = getUserMe();
        if (me != null) {
            return isDesktopOnLine(me.getJID());
        }
        return false;
    }

    /**
     * 用于判断name是不是我的好友
     *
     * @param name 对方jid的LocalpartOrNull
     */
    public boolean isMyFriend(String name) {

        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager","name is empty:" + name);
            return false;
        }
        if (contactersContainsKey(name)) {
            return true;
        } else {
            // Fallback for callers that pass a phone number instead of a localpart: every friend's
            // phone is scanned, so the cost grows with the friend count.
            for (Map.Entry<String, User> usert : friendsMap.entrySet()) {
                String phone = usert.getValue().getPhone();
                if (name.equals(phone)) {
                    return true;
                }
            }
            return false;
        }

    }

    public boolean isSupportAiTranslate() {
        final boolean[] result = {false};
        try {
            if(!AKCAppConfiguration.instance.supportTranslate()){
                return  result[0];
            }
            // Translation needs the app-wide switch, the user's role permission and the server
            // setting all enabled. Any exception, such as a missing role, gives false.
            if (RoleManager.getInstance().getUserMeRole().isAllow_translate() &&
                    AppConfigManager.getInstance().isSupportTranslate()){
                result[0] = true;
            }
        }catch (Exception e){
            result[0] = false;
        }
        return result[0];
    }

    /**
     * 判断id是否是自己
     *
     * @param jid 对方的ID
     * @return 为true则是自己，否则不是
     */
    public boolean isUserMebyJID(String jid) {

        try {
            // Any JID containing "_" is never treated as the current user. Otherwise only the part
            // before "@" is compared with the login username, and an exception there also gives
            // false.
            if (TextUtils.isEmpty(jid) || jid.contains("_")) return false;
            return AppConfigManager.getInstance().getUsername().equals(jid.split("@")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 判断当前数据是不是已选择的数据
     *
     * @param o object
     */
    public boolean isUserSelected(Object o) {
        // Items are compared by name only: simple name for Group, name for GroupUser, and name for
        // anything else, which is cast to User. A group and a user with the same name therefore
        // match each other.
        if (o != null && selectedObjects != null) {
            String o_name;
            if (o instanceof Group) {
                o_name = ((Group) o).getSimpleName();
            } else if (o instanceof GroupUser) {
                o_name = ((GroupUser) o).getName();
            } else {
                o_name = ((User) o).getName();
            }
            for (Object so : selectedObjects) {
                if(so==null){
                    continue;
                }
                String d_name;
                if (so instanceof Group) {
                    d_name = ((Group) so).getSimpleName();
                } else if (so instanceof GroupUser) {
                    d_name = ((GroupUser) so).getName();
                } else {
                    d_name = ((User) so).getName();
                }
                if (d_name.equals(o_name)) return true;
            }
        }
        return false;
    }


    /**
     * 从服务器获取了user信息添加到联系人表以及数据库处理
     *
     * @return int结果
     */
    public int loadAndUpdateContacter(String jid) {
        String uname = StringUtils2.getUserNameByJid(jid);
        // Asks the server for this one name and looks the result up by the same name. 0 means the
        // user was added and queued for saving, and -1 means the server gave nothing.
        User user = (getStrangerFromServer(uname)).get(uname);
        if (user != null) {
            addOneUserIntoContacters(user);
            saveOrUpdateUserInfoInDBWithWorker(user);
            return 0;//succ
        } else {
            return -1;//failed
        }
    }


    /**
     * 用于产生固定的反馈抽屉item
     */
    public User loadFeedBackUser() {
        User feedBackUser = new User();
        // The name "operator" is the key that removeFeedbackUser deletes from friendsMap, so the
        // two must stay in step.
        feedBackUser.setName("operator");
        feedBackUser.setJID("operator" + "@"
                + "feedback" +
                "."
                + AppConfigManager.getInstance().getServer().getXmppDomain());
        feedBackUser.setGender("Male");


        String feedback_name = LocalizedStringUtil.getString(AppContextHolder.getResource(),
                StringIds.feedback_session_title, AppConfigManager.getInstance().getServer().getEnterpriseId());
        feedBackUser.loadNicknameAndNamePY(feedback_name,"@","@","1","@",null);
        // A department id of 0 makes inflateUserDepartmentInfoAfterSetDepartmentId return early,
        // so this item gets no organisation names or tree node.
        feedBackUser.setmDepartment(0L);//feedBack 部门ID 是0
        // The smallest possible float, so an ascending sort on mSortNumber puts this item before
        // every real contact.
        feedBackUser.setmSortNumber(-Float.MAX_VALUE);
        feedBackUser.setStick(AppConfigManager.getInstance().getFeedbackStickTime());
        return feedBackUser;
    }


    /**
     * organizations 数据集更新后，刷新自己、好友和陌生人的部门信息
     */
    public void notifyOrganizationsDataSetUpdated() {
        // The tree is emptied first and then rebuilt from friends only. The current user and
        // strangers get refreshed names but no new node.
        clearOrgNodes();
        User user = getUserMe();
        // getUserMe() is used without a null check, so this must run only after the current user
        // is loaded.
        String departmentId = Long.toString(user.getmDepartment());
        OrganizationBean d_i = EnterpriseManager.getInstance().getOrganizationById(departmentId);
        if (d_i != null){
            user.setmOrgName(d_i.getOrgDisplayName());
            user.setSimpleOrgName(d_i.getSimpleOrgDisplayName());
            user.setDetailOrgName(d_i.getDetailOrgName());
        }

        Map<String, User> friendsMap = getmFriendsMap();
        if (friendsMap != null) {
            Set<Map.Entry<String, User>> set = friendsMap.entrySet();
            for (Map.Entry<String, User> everyUser : set) {
                User value = everyUser.getValue();
                // Only friends with a department id of 1 or more whose organisation is still known
                // are re-added. The others keep their old names and get no node.
                if (value != null && value.getmDepartment() >= 1L) {
                    String everyDepartId = Long.toString(value.getmDepartment());
                    OrganizationBean organizationBean = EnterpriseManager.getInstance().getOrganizationById(everyDepartId);
                    if (organizationBean == null) {
                        continue;
                    }
                    updateOrgNode(value);
                    value.setmOrgName(organizationBean.getOrgDisplayName());
                    value.setSimpleOrgName(organizationBean.getSimpleOrgDisplayName());
                    value.setDetailOrgName(organizationBean.getDetailOrgName());
                }
            }
        }
        SparseArray<User> userSparseArray = getUserSparseArray();
        if (userSparseArray != null) {
            for (int i = 0; i < userSparseArray.size(); i++) {
                int key = userSparseArray.keyAt(i);
                User u = userSparseArray.get(key);
                if (u != null) {
                    String everyDepartId = Long.toString(u.getmDepartment());
                    OrganizationBean organizationBean = EnterpriseManager.getInstance().getOrganizationById(everyDepartId);
                    if (organizationBean != null) {
                        u.setmOrgName(organizationBean.getOrgDisplayName());
                        u.setSimpleOrgName(organizationBean.getSimpleOrgDisplayName());
                        u.setDetailOrgName(organizationBean.getDetailOrgName());
                    }
                }
            }
        }
    }

    public z<List<User>> queryApprovalList(String pageKey){
        JidPair r = getIQFromTo();
        ApprovalListIQ approvalListIQ = new ApprovalListIQ(r,pageKey);
        return XMPPConnectionManager.ConnectionSingleton.getInstance().sendIQWithRx(approvalListIQ).flatMap(
                stanza -> createApprovalListObservable(stanza)
        ).map(approvalSingleInfoList -> generateStrangers(approvalSingleInfoList));
    }

    public z<PublicUserDepartmentIq> queryDepartment(long departmentId,int pageIndex,int pageLength,boolean needPageInfo){
        return z.<PublicUserDepartmentIq>create(
                e -> queryPublicUserDepartments(departmentId,pageIndex,pageLength,needPageInfo,e));
    }


    /**
     * 查询对方的基本信息
     * @param feedback 对方的jid
     */
    public Akeychat.SimpleUserInfo queryFeedbackUserInfo(String feedback){
        FeedbackUserInfoIq feedbackUserInfoIq = new FeedbackUserInfoIq(feedback);
        Stanza resp = null;
        Akeychat.SimpleUserInfo ret = null;
        try {
            resp = XMPPConnectionManager.ConnectionSingleton.getInstance().sendIQDirectly(feedbackUserInfoIq);
            if(resp instanceof FeedbackUserInfoIq){
                FeedbackUserInfoIq feedbackUserInfoReturn = (FeedbackUserInfoIq)resp;
                // Only return code 0 yields a user. Any other code, a wrong reply type or an
                // exception gives null.
                if (feedbackUserInfoReturn.getmResponse().getResult().getReturnCode() == 0){
                    ret = feedbackUserInfoReturn.getmResponse().getPeerUser();
                }else {
                    Log.i("UserManager", "queryFeedbackUserInfo faild," + feedbackUserInfoReturn.getmResponse().getResult().getReturnCode() + "," + feedbackUserInfoReturn.getmResponse().getResult().getDescription());
                }
            }else{
                Log.w("UserManager","illegal pack");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }


    public z<Akeychat.UserStatusType> queryFeedbackUserStatus(String userName){
        UserStatusIq userStatusIq = new UserStatusIq(userName);
        return XMPPConnectionManager.ConnectionSingleton.getInstance().sendIQWithRx(userStatusIq).flatMap(
                stanza -> createFeedbackStatusObservable(stanza)
        );
    }


    /**
     * 在其他服务器上搜索用户
     *  @param searchParam id 搜索参数
     * @param msgId 服务器ID
     * @param userSearchType 搜索类型
     */
    public ArrayList<User> queryOtherBoxUser(String searchParam, String msgId, Akeychat.UserSearchType userSearchType) {
        String box = null;
        try{
            Map srvMap = AppConfigManager.getInstance().getBundServers();
            // A missing server entry for msgId throws inside this try and ends the search with
            // null.
            Akeychat.ServerSyncResponseV2 srv = (Akeychat.ServerSyncResponseV2) srvMap.get(msgId);
            box = srv.getDomain();
        }catch (Exception e){
            Log.i("UserManager", "queryOtherBoxUser failed ,reason is " + e.getMessage());
            return null;
        }


        Stanza searchIQ = new UserSearchIq(searchParam,msgId,userSearchType);
        XMPPConnection conn = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (conn == null){
            Log.w("UserManager","connection is null query public user failed");
            return null;
        }
        // The collector is created before sending so that a fast reply is not missed. It filters
        // on the stanza id of this request only.
        StanzaCollector sc = conn.createStanzaCollector(new StanzaIdFilter(searchIQ.getStanzaId()));
        try {
            conn.sendStanza(searchIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user ");
        }
        UserSearchIq result = null;
        try {
            result = (UserSearchIq) sc.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (!TextUtils.isEmpty(msgId)) {
                // The reply's sender is replaced with the bound server's domain whenever msgId is
                // given, so later handling attributes the users to that server.
                result.setFrom(box);
            }
            sc.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user result");
        }
        if (result == null) {
            Log.w("UserManager","encounter excp (no resp) when send public user info.");
            return null;
        } else {
            if (result.getError() != null) {//非空
                Log.w("UserManager","encounter excp (err code) when send public user info." + result.getError().toString());
                return null;
            }
        }
        // A non-zero return code only posts its description as a text event. The users in the
        // reply are still returned.
        if (result.getReturnCode() != 0) {
            if (!TextUtils.isEmpty(result.getDes())) {
                EventBusUtils.sendEvent(new TextHolder(result.getDes()));
            }
        }
        return result.getPublicUser();
    }

    /**
     * 根据搜索信息返回对应公共账号信息
     *
     * @param msgId 服务器ID
     */
    public AddressBookInfo queryPublicUser(String querySearch, int index, int page, Boolean isPaging, String msgId) {
        AddressBookInfo addressBookInfo = new AddressBookInfo();
        Stanza addressBookInfoIq = new PublicUserQueryIq(querySearch, index, page, isPaging, getIQFromToByServerId(msgId));
        XMPPConnection conn = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (conn == null){
            Log.w("UserManager","connection is null query public user failed");
            return null;
        }
        StanzaCollector sc = conn.createStanzaCollector(new StanzaIdFilter(addressBookInfoIq.getStanzaId()));
        try {
            conn.sendStanza(addressBookInfoIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user ");
        }
        PublicUserQueryIq result = null;
        try {
            result = (PublicUserQueryIq) sc.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // With a server id, the reply is marked as coming from the address the request was
            // sent to.
            if (!TextUtils.isEmpty(msgId)) {
                result.setFrom(addressBookInfoIq.getTo());
            }
            sc.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user result");
        }
        if (result == null) {
            Log.w("UserManager","encounter excp (no resp) when send public user info.");
            return null;
        } else {
            if (result.getError() != null) {//非空
                Log.w("UserManager","encounter excp (err code) when send public user info." + result.getError().toString());
                return null;
            }
        }
        // Total count is the server-side total for the query, not the size of this page.
        addressBookInfo.mTotalCount = result.getTotalCount();
        Log.i("UserManager","total address book count:" + addressBookInfo.mTotalCount);
        addressBookInfo.mUsers = result.getPublicUsers();
        return addressBookInfo;
    }

    public AddressBookInfo queryPublicUserWithPhone(String querySearch, String phones, int index, int page) {
        AddressBookInfo addressBookInfo = new AddressBookInfo();
        Stanza addressBookInfoIq = new PublicUserPhoneQueryIq(querySearch,phones,index, page);
        XMPPConnection conn = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (conn == null){
            Log.w("UserManager","connection is null query public user failed");
            return null;
        }
        StanzaCollector sc = conn.createStanzaCollector(new StanzaIdFilter(addressBookInfoIq.getStanzaId()));
        try {
            conn.sendStanza(addressBookInfoIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user ");
        }
        PublicUserPhoneQueryIq result = null;
        try {
            result = (PublicUserPhoneQueryIq) sc.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            sc.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter excp(fail) when query public user result");
        }
        if (result == null) {
            Log.w("UserManager","encounter excp (no resp) when send public user info.");
            return null;
        } else {
            if (result.getError() != null) {//非空
                Log.w("UserManager","encounter excp (err code) when send public user info." + result.getError().toString());
                return null;
            }
        }
        addressBookInfo.mTotalCount = result.getTotalCount();
        Log.i("UserManager","total address book count:" + addressBookInfo.mTotalCount);
        addressBookInfo.mUsers = result.getPublicUsers();
        return addressBookInfo;
    }

    public z<List<User>> queryStrangerUser(List<String> userNames)
    {
        UsersBasicInfoQueryIQ basicInfoQueryIQ = new UsersBasicInfoQueryIQ(userNames);
        return XMPPConnectionManager.ConnectionSingleton.getInstance().sendIQWithRx(basicInfoQueryIQ).flatMap(
                stanza -> createPublicUsersObservable(userNames,stanza)
        );
    }


    /**
     * 根据用户的Asim-ID向服务器发起IQ，查询该用户的所有信息
     * 该方法是阻塞式方法，因此不能在UI线程上进行调用
     * returns null when query process has network error
     */
    public User queryUserFromServer(String asimID) {
        // Blocks for up to the default reply timeout. A miss or error returns null.
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        User result = null;
        Stanza request = new AsimIdSearchIQ(asimID);
        StanzaCollector resultCollector = connection.createStanzaCollector(
                new StanzaIdFilter(request.getStanzaId()));

        try {
            connection.sendStanza(request);
            AsimIdSearchIQ userSearchIQResult =
                    (AsimIdSearchIQ) resultCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resultCollector.cancel();
            if (userSearchIQResult == null) {
                Log.w("UserManager","server_unavaiable");
            } else {
                List<ContactInfo> ids = userSearchIQResult.getAsimIdAndPhoneNumbers();
                if (ids != null && ids.size() > 0) {
                    // Every matching id overwrites result, so the last match in the reply wins.
                    // Existing friends are checked first, then the current user, and only then is
                    // the server asked for a stranger.
                    for (int i = 0; i < ids.size(); ++i) {
                        String idname = ids.get(i).getmName();
                        String id = ids.get(i).getmAsimId();
                        if (id != null && id.equals(asimID)) {
                            if (contactersContainsKey(idname)) {//已经是我的好友了
                                result = getUserIncontacters(getJidByName(idname));
                            } else if (getUserMe().getName().equals(idname)) {//是我自己
                                result = getUserMe();
                            } else {//不是自己，也不是我的好友
                                result = getOneStrangerFormServer(idname);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.w("UserManager","not find user");
        }

        return result;
    }


    /**
     * 从服务器查找好友的公共密钥
     *
     * @param tobePeer 好友的用户名
     * @return 返回null则查找失败必须要用户重新发起请求，不为null则返回对方公钥
     */
    public Akeychat.E2EKeysPublicBundle queryUserPublicKeyBundle(String tobePeer) {
        long startTime = System.currentTimeMillis();
        Stanza resp;
        try {
            FriendKeyBundleQueryIQ iQ = new FriendKeyBundleQueryIQ(tobePeer);
            resp = XMPPConnectionManager.ConnectionSingleton.getInstance().sendIQDirectly(iQ);
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            Log.w("UserManager","query key bundle failed");
            return null;
        }
        // Any other reply type, including null, is reported as failure so the caller can ask
        // again.
        if (resp instanceof FriendKeyBundleQueryIQ) {
            Akeychat.E2EKeysPublicBundle publicBundle = ((FriendKeyBundleQueryIQ) resp).getProtoResponse().getKeybundle();
            User user = getUserInfoByName(tobePeer);
            if(user!=null) {
                // The bundle is cached on the local user and saved to the friend store or the
                // stranger store, depending on whether the peer is currently a friend.
                user.setmPubKeyBundle(publicBundle);
                if (isMyFriend(tobePeer)) {
                    saveOrUpdateUserInfoInDBWithWorker(user);
                } else {
                    saveStrangerIntoDB(user);
                }
            }
            return publicBundle;
        }
        Log.w("UserManager","can't get friend: " + tobePeer + "'s key bundle" + "," +
                "time diff:" + (System.currentTimeMillis() - startTime));
        return null;
    }

    /**
     * 用于注册监听用户被选择情况
     */
    public void registerUserSelectListener(UserSelectListener listener) {
        if (userSelectListeners == null) {
            // Created on first registration. The same listener can be added more than once.
            userSelectListeners = new ArrayList<UserSelectListener>();
        }
        userSelectListeners.add(listener);
    }

    /**
     * 移除反馈user
     */
    public void removeFeedbackUser() {
        if(friendsMap==null) return;
        // Must match the name set in loadFeedBackUser.
        friendsMap.remove("operator");
    }

}
