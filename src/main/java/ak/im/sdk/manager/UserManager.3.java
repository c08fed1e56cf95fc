package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKStrException;
import ak.im.module.BlockData;
import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.OrgNode;
import ak.im.module.User;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils2;
import app.smack.ErrorTextParser;
import app.smack.AddFriendIQ;
import app.smack.JidPair;
import app.smack.UserPropertiesIq;
import app.smack.UserPublicInfoQuery;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import ak.im.event.NoteText;
import helper.UserDisplayHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import app.res.StringIds;
import app.handler.ExecutableTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jivesoftware.smack.roster.Roster;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class UserManager {
    private User userMe = null;
    private ConcurrentHashMap<String, User> friendsMap = null;
    private List<User> selectedUsers = null;
    private ArrayList<Object> selectedObjects;
    private SparseArray<User> strangersInRam = null;
    private SparseArray<User> tempUsers = new SparseArray<>();
    private Map<String, String> stringCache = null;
    private PresenceEventListener presenceListener = null;
    private BlockData blockData = null;
    private Map<String, User> strangerMap;
    private ConcurrentMap<String, OrgNode> list;
    ArrayList<OrgNode> orgNodes, letterNodes, departmentNodes;
    Observable<Akeychat.OpBaseResult> autoAddFriendObservable;
    private static DataBaseHelper dbHelper = null;

    // Sends the add-friend request, retrying up to three times until a successful reply arrives.
    private static void sendAddUserRequest(String app, String peerName, String reqMsg, ObservableEmitter emitter) throws Exception {
        short maxRepeat = 3, run = 0;
        Log.i("UserManager", "check time:" + System.currentTimeMillis() + "," + Thread.currentThread().getName());
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection == null) {
            Log.w("UserManager", "connection is null send add user failed");
            emitter.onError(new IQException(IQException.OFFLINE));
            return;
        }
        JidPair jids = getIQFromTo();
        AddFriendIQ msg = new AddFriendIQ(jids, app, peerName, reqMsg);
        // The collector filters on this stanza id, and every retry below re-sends the same stanza
        // with the same id, so a reply to any attempt is matched.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(msg.getStanzaId()));
        Stanza result = null;
        AddFriendIQ r = null;
        do {
            try {
                connection.sendStanza(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) when send add user ");
            }
            try {
                result = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                r = (AddFriendIQ) result;
                run++;
                // A reply that is not successful is still emitted after the third attempt. Only
                // the absence of any reply produces TIMEOUT.
                if (run >= maxRepeat || (r != null && r.isSuccess())) {
                    collector.cancel();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A reply of another IQ class, such as an error IQ, fails this cast and is
                // reported as SERVER_INTERNAL_ERR without further retries.
                if (e instanceof ClassCastException) {
                    emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                    return;
                }
                Log.w("UserManager", "encounter excp(fail) when send add user result");
                break;
            }
        } while (true);
        if (r == null) {
            emitter.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        emitter.onNext(r.getMResult());
        emitter.onComplete();
    }

    private void saveOrUpdateStranger(User user) {
        long add_stg_ret = addOneStrangerOrUpdateInDB(user);
        Log.i("UserManager", "save or update stranger user result:" + add_stg_ret + ",uname:" + user.getName());
    }

    public void addOrUpdateStrangerInRamAndDB(final User stranger) {
        // The logged-in account is never stored as a stranger.
        if (stranger == null || stranger.getName() == null || stranger.getName().equals(AppConfigManager.getInstance().getUsername()))
            return;
        User u = getOneStrangerByName(stranger.getName(), false);
        if (u == null)
            addOneStrangerIntoRam(stranger);
        else
            updateOldUserByNewUser(u, stranger);
        // The incoming object is always written to the database, whether the RAM copy was newly
        // added or updated from it.
        saveStrangerIntoDB(stranger);
    }

    private String setMyProperties(JSONObject props) {
        Stanza p = new UserPropertiesIq(props);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection == null) {
            Log.w("UserManager", "connection is null set properties failed");
            return StringUtils2.getStrByResId(StringIds.net_err_op_failed);
        }

        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(p.getStanzaId()));
        Stanza r = null;
        try {
            connection.sendStanza(p);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when set properties ");
            return StringUtils2.getStrByResId(StringIds.net_err_op_failed);
        }
        UserPropertiesIq ret = null;
        try {
            r = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            ret = (UserPropertiesIq) r;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when set my properties result");
            // A reply that is not a UserPropertiesIq is read as an error IQ.
            // feature_not_implemented counts as "success", internal_server_error returns the
            // server text, and jid_malformed returns a generic retry message.
            if (e instanceof ClassCastException) {
                if (((IQ) r).getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String text = ((IQ) r).getError().getConditionText();
                    Log.w("UserManager", "query my pro text:" + text);
                    return text;
                }

                if (((IQ) r).getError().getCondition() == XMPPError.Condition.feature_not_implemented) {
                    String text = ((IQ) r).getError().getConditionText();
                    Log.w("UserManager", "query my pro text:" + text);
                    return "success";
                }

                if (((IQ) r).getError().getCondition() == XMPPError.Condition.jid_malformed) {
                    String text = StringUtils2.getStrByResId(StringIds.server_error_try_later);
                    return text;
                }
            }
            // This null covers a timeout and any error condition not mapped above. Callers must
            // treat null as a failure distinct from an error text.
            return null;
        }
        if (ret == null) {
            Log.w("UserManager", "response is null when  set my properties result");
            return null;
        }
        if (ret.getError() != null) {
            Log.w("UserManager", "encounter excp (err code) when  set my properties:" + ret.getError().toString());
            return ret.getError().toString();
        }
        // The sync version is recorded only on success, so a failed set leaves the stored
        // "my_private_info" version unchanged.
        if (ret.isSuccess())
            SyncManager.getSingleton().updateSyncInfo("my_private_info", ret.getVersionCode());
        else
            return StringUtils2.getStrByResId(StringIds.unkown_error);
        return "success";
    }

    private void updateMyPublicInfo(ArrayList<Integer> is) {
        Akeychat.UserPublicSetResponse r = updateUserPublicInfo(userMe, is, null);
        // The version is recorded under "my_public_info" only when a response arrived. A null
        // response changes nothing.
        if (r != null) {
            long versionCode = r.getVersioncode();
            userMe.setVersionCode(versionCode);
            SyncManager.getSingleton().updateSyncInfo("my_public_info", versionCode);
            setUserMe(userMe);
        }
    }

    private void saveOrUpdateUserToDB(User nu) {
        saveOrUpdateUserInDBWithoutWorker(nu);
    }

    private void classifyOrgNode(OrgNode orgNode) {
        // Nodes with a non-zero sort number go to the department list. The others are split by
        // sort letter, with "#" going to orgNodes and all other letters to letterNodes. The node
        // must have a user.
        if (orgNode.getmUser().getmSortNumber() != 0.0f)
            departmentNodes.add(orgNode);
        else {
            if (orgNode.getmUser().getSortLetters().equals("#"))
                orgNodes.add(orgNode);
            else
                letterNodes.add(orgNode);
        }
    }

    private void stickUser(String name, long time) {
        setUserStickTime(name, time);
    }

    private void stickUserWithObserver(String name, long time, ObservableEmitter<Integer> emitter) throws Exception {
        int ret = setUserStickTime(name, time);
        // The result, including -1 for a non-friend, is emitted before completion.
        emitter.onNext(ret);
        emitter.onComplete();
    }

    private static Akeychat.UserPublicSetResponse parseUserPublicSetResponse(Stanza r) throws Exception {
        // Any reply other than UserPublicInfoQuery is treated as an error. The "description" field
        // of its JSON error text becomes the AKStrException message.
        if (!(r instanceof UserPublicInfoQuery)) {
            String text = ErrorTextParser.parseErrorText(((IQ) r).getChildElementXML().toString());
            JSONObject obj = JSON.parseObject(text);
            throw new AKStrException(obj.getString("description"));
        }
        return ((UserPublicInfoQuery) r).getUserPublicSetResponse();
    }

    private int setUserStickTime(String name, long time) {
        User contacterUser = getContacterByUserName(name);
        if (contacterUser == null) {
            Log.w("UserManager", "the user is not friend:" + name);
            // -1 means the name is not a friend. Otherwise the value comes from updateStick.
            return -1;
        }

        // The in-memory stick time and the event are applied before the database write, so
        // listeners see the new time even if updateStick fails.
        contacterUser.setStick(time);
        EventBusUtils.sendEvent(new NoteText("stick-user-event"));
        int ret = updateStick(name, time);
        Log.i("UserManager", "check update user stick time ret:" + ret + ",time:" + time + ",name:" + name);
        return ret;
    }

    public synchronized void addOneStrangerIntoRam(User stranger) {
        if (stranger == null || stranger.getName() == null) {
            Log.w("UserManager", "u or name is null add failed");
            return;
        }

        // Entries are keyed by the name's hashCode, so putting a user with the same name replaces
        // the earlier entry.
        getUserSparseArray().put(stranger.getName().hashCode(), stranger);
    }

    public long addOneStrangerOrUpdateInDB(User stranger) {
        if (stranger == null || AppConfigManager.getInstance().getUsername().equals(stranger.getName())) {
            Log.w("UserManager", "user is null or its me so save stranger failed.");
            return -1L;
        }
        // Existence is checked before the display-name test, but nothing is written unless a
        // display name is present.
        boolean exists = isStrangerInDB(stranger.getName());
        ContentValues values = getStrangerContentValues(stranger);
        // a stranger without a display name is not stored
        if (TextUtils.isEmpty(UserDisplayHelper.getUserDisplayNameWithoutOrgGroup(stranger)))
            return -1L;
        // Returns the update row count, the insert result, or -1 for null, self or a user with no
        // display name.
        if (exists)
            return updateDbRow("strangers", values, "stg_name=?", new String[]{stranger.getName()});
        return insert("strangers", values);
    }

    public void addOneTempUser(User u) {
        if (u == null || u.getName() == null) {
            Log.w("UserManager", "u or user name is null");
            return;
        }
        tempUsers.put(u.getName().hashCode(), u);
    }

    public void addOneUserIntoContacters(final User u) {
        if (friendsMap == null) {
            Log.w("UserManager", "mFriendsMap is null add into mFriendsMap failed:" + u);
            return;
        }

        if (u == null || u.getName() == null) {
            Log.w("UserManager", "user is null add into mFriendsMap failed:" + ((u != null) ? u.getName() : null));
            return;
        }
        // The hidden assistant and "operator" are still kept in friendsMap. They are only kept out
        // of the org tree below.
        friendsMap.put(u.getName(), u);

        if (AppConfigManager.isNeedHideCustomServiceUI() && AkeyChatUtils.isAKeyAssistant(u.getJID()))
            return;

        if (u.getName().equals("operator"))
            return;

        updateOrgNode(u);
    }

    private int updateDbRow(String table, ContentValues values, String where, String[] args) {
        int ret = -1;
        // The field is tested but the helper is fetched through getDbHelper(). -1 means no helper
        // was available.
        if (dbHelper != null) {
            ret = getDbHelper().update(table, values, where, args);
        } else
            Log.w("UserManager", "db helper is null,update failed");
        return ret;
    }

    public void addPresenceListener() {
        Roster roster = XMPPConnectionManager.ConnectionState.getInstance().getRoster();
        if (roster == null) {
            Log.w("UserManager", "roster is null");
            return;
        }
        // One listener instance is reused. It is removed before being re-added so the roster never
        // holds it twice, for example when this runs again on the same roster.
        if (presenceListener == null)
            presenceListener = new RosterPresenceListener();
        else
            roster.removePresenceEventListener(presenceListener);
        roster.addPresenceEventListener(presenceListener);
    }

    public void addSelectedUserIntoList(Object user) {
        if (selectedObjects == null)
            selectedObjects = new ArrayList<>();
        // Duplicates, as judged by equals, are ignored.
        if (!selectedObjects.contains(user))
            selectedObjects.add(user);
    }

    public void addStgIntoCheckMap(User stg) {
        if (strangerMap == null)
            strangerMap = new ConcurrentHashMap<>();
        if (stg == null)
            return;
        strangerMap.put(stg.getName(), stg);
    }

    public void addUserManagerWork(ExecutableTask task) {
        MessageManager.getInstance().addDBHandler(task);
    }

    public void batchDeleteLocalUsersNoWork(List<String> users) {
        if (dbHelper != null && users != null)
            getDbHelper().deleteByField("contacts", "contact_name", users);
        else
            Log.w("UserManager", "some var is null,del-local-usrs-failed");
    }

    public void batchSaveStranger(ArrayList<Object> strangers) {
        // The save runs on the database handler owned by MessageManager, not on the calling
        // thread.
        addUserManagerWork(() -> batchSaveStrangers(strangers));
    }

    public void batchSaveStrangerWithoutWorker(ArrayList<Object> strangers) {
        if (dbHelper == null || strangers == null || strangers.size() <= 0)
            return;
        long start = System.currentTimeMillis();
        ArrayList<ContentValues> values = new ArrayList<>();
        // The list is assumed to hold one element type, which is decided by the first element. The
        // own account is skipped in both branches.
        Object o = strangers.get(0);
        if (o instanceof User)
            for (User stranger : (ArrayList<User>) (ArrayList<?>) strangers) {
                if (stranger != null && !AppConfigManager.getInstance().getUsername().equals(stranger.getName()))
                    values.add(getStrangerContentValues(stranger));
            }
        else if (o instanceof GroupUser)
            for (GroupUser stranger : (ArrayList<GroupUser>) (ArrayList<?>) strangers) {
                if (stranger != null && !AppConfigManager.getInstance().getUsername().equals(stranger.getName()))
                    values.add(getStrangerContentValues(stranger.getUser()));
            }

        getDbHelper().insert("strangers", values);
        Log.i("UserManager", "batch save-stg consume time:" + (System.currentTimeMillis() - start) + ",size:" + strangers.size());
    }

    public Observable<Akeychat.ChangeBlockUserResponse> blockUser(ArrayList<String> users) {
        return Observable.just(users).map((ArrayList<String> u) -> blockUsers(users, u));
    }

    public Observable<Akeychat.ChangeBlockUserResponse> cancelBlockUser(String name) {
        return Observable.just(name).map((String u) -> unblockUser(u));
    }

    public void checkRequestAddFriend() {
        // Nothing is sent unless both a pending request and its observer exist.
        // clearAutoAddFriendRequest resets both.
        if (autoAddFriendObservable == null || AkeyChatUtils.opBaseResultObserver == null)
            return;
        // Waits for an online connection before asking for the response. The 30-second timeout
        // covers that whole chain, and the observer runs on the main thread.
        Observable.create(UserManager::waitUntilOnline)
                .flatMap(this::getResponseSubject)
                .map(UserManager::delayResult)
                .subscribeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AkeyChatUtils.opBaseResultObserver);
    }

    public void checkUserMe() {
        String username = AppConfigManager.getInstance().getUsername();
        // Reloads when the cached user is missing or belongs to a different account than the one
        // now configured.
        if (userMe == null || !getJidByName(username).equals(userMe.getJID())) {
            Log.w("UserManager", "userMe is null or should be reinitialize!");
            userMe = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
    }

    public void clearAllSelectedUserInList() {
        if (selectedObjects != null)
            selectedObjects.clear();
    }

    public void clearAutoAddFriendRequest() {
        if (AkeyChatUtils.opBaseResultObserver != null) {
            if (AkeyChatUtils.opBaseResultObserver.disposable != null) {
                if (!AkeyChatUtils.opBaseResultObserver.disposable.isDisposed())
                    AkeyChatUtils.opBaseResultObserver.disposable.dispose();
                // The observer reference is dropped only when it had a disposable. The pending
                // observable is always cleared.
                AkeyChatUtils.opBaseResultObserver = null;
            }
        }
        autoAddFriendObservable = null;
    }

    public void clearOrgNodes() {
        if (list == null)
            return;
        // Entries whose node has no user are removed through the iterator while walking the map.
        for (Iterator<Map.Entry<String, OrgNode>> it = list.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, OrgNode> item = it.next();
            if (item.getValue().getmUser() == null)
                it.remove();
        }
    }

    /**
     * Unlike clearAllSelectedUserInList, this also drops the list. addSelectedUserIntoList creates
     * a new one on demand.
     */
    public void clearSelectedUserList() {
        if (selectedObjects != null) {
            selectedObjects.clear();
            selectedObjects = null;
        }
    }

    public void clearSelectedUsers() {
        selectedUsers = null;
    }

    public void clearUserOrgByUser(String jid) {

        if (TextUtils.isEmpty(jid))
            return;
        OrgNode current = list.get(jid);
        if (current == null)
            return;

        // Only the parent id is reset. The node itself stays in the map.
        current.mParentId = "0";
    }

    public boolean contactersContainsKey(String key) {
        if (key == null || friendsMap == null)
            return false;
        // A key containing "@" is treated as a JID and reduced to a user name first, because
        // friendsMap is keyed by user name.
        if (key.contains("@")) {
            String serverDomain = AppConfigManager.getInstance().getCurrentServerDomain();
            if (TextUtils.isEmpty(serverDomain) || key.contains(serverDomain))
                key = getUserNameByJid(key);
            else {
                String username = getInstance().getUserNameByJid(key);
                User user = friendsMap.get(username);
                return user != null;
            }
        }

        User user = friendsMap.get(key);
        return user != null;
    }

    public void createSubscriber(String to, String name, String tips) throws XMPPException {
        AbstractXMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        Roster roster = XMPPConnectionManager.ConnectionState.getInstance().getRoster();
        BareJid jid;
        try {
            // A malformed address ends the call silently with no presence sent.
            jid = JidCreate.bareFrom(to);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return;
        }
        if (roster != null && connection != null) {
            try {
                // The tips text travels as the status of the subscribe presence.
                Presence interested = new Presence(Presence.Type.subscribe);
                interested.setTo(jid);
                interested.setStatus(tips);
                XMPPConnectionManager.ConnectionState.getInstance().sendPresence(interested);
                Log.i("UserManager", "createSubscriber tips:" + tips);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Log.w("UserManager", "roster is null");
    }

    public void delUserLocal(String userName) {
        deleteByField2("contacts", "contact_name", userName);
    }

    public int deleteOneStrangerFromDB(String stgName) {
        return deleteByField2("strangers", "stg_name", stgName);
    }

    public void deleteStrangersFromDB(ArrayList<String> strangers) {
        deleteByFieldList("strangers", "stg_name", strangers);
    }

    /**
     * dbHelper is static, so closing it affects every user of this class. Later database calls
     * here log and return -1 or null until a helper is set again.
     */
    public void destroy() {
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
        if (friendsMap != null) {
            friendsMap.clear();
            friendsMap = null;
        }
        if (strangersInRam != null) {
            strangersInRam.clear();
            strangersInRam = null;
        }
        if (stringCache != null) {
            stringCache.clear();
            stringCache = null;
        }
    }

    public boolean JudgeReadMsgCantSave(ChatMessage msg) {
        // Returns true only for messages with a read-only attachment.
        if (msg != null && msg.getAttachment() != null && msg.getAttachment().isReadOnly()) {
            return true;
        }
        return false;
    }

    private User getCustomerServiceAssistant() {
        if (getDbHelper() == null) {
            Log.w("UserManager", "db helper is null");
            return null;
        }
        User u = queryForObjectSafe(UserManager::loadCustomerServiceUser, "select * from akey_assistant where akey_assistant_name=?",
                new String[]{"customerservice"});
        return u;
    }

    private <T> List<T> queryForListSafe(DataBaseHelper.RowMapper<T> mapper, String sql) {
        if (getDbHelper() == null) {
            Log.w("UserManager", "query For List is failed for null db helper");
            return null;
        } else
            return getDbHelper().queryForList(mapper, sql, null);
    }

    private <T> T queryForObjectSafe(DataBaseHelper.RowMapper<T> mapper, String sql, String[] args) {
        if (getDbHelper() == null) {
            Log.w("UserManager", "query for obj failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        } else
            return getDbHelper().queryForObject(mapper, sql, args);
    }

    private void removeOrgNode(String orgId) {
        if (list == null)
            return;

        OrgNode org = list.get(orgId);
        list.remove(orgId);
        if (org == null)
            return;
        // After removing a node, its parent is removed too if that leaves it with no children, and
        // this repeats up the tree. Example: removing the only member of a department also drops
        // the department, and then that department's parent if it is now empty. The climb stops at
        // a parent id that is not in the map.
        List<OrgNode> childNodes = getChildNodes(org.mParentId);
        if (childNodes == null || childNodes.size() == 0)
            removeOrgNode(org.mParentId);
    }
}
