/*
 * Keeps the app's view of users: the signed-in account (userMe), friends in a concurrent map keyed
 * by user name, strangers in a sparse array keyed by the name's hash, and an organisation tree of
 * department and user nodes. Each of these is backed by SQLite tables (contacts, strangers,
 * my_info, akey_assistant) and refreshed from the server over XMPP with Smack IQs. Server sync
 * replies become User objects through the generate methods, which copy new values into the cached
 * objects rather than replacing them, so objects already held by screens see the changes. Lookups
 * try friends first, then the signed-in account, then strangers; an unknown name gets a name-only
 * user, which a background checkStrangers run later fills in from the server. Most database writes
 * are queued on MessageManager's database handler. A presence listener on the roster records the
 * online resources of each JID and restarts the friend or group sync when subscriptions or groups
 * change.
 */
package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.BlockData;
import ak.im.module.OrgDepBean;
import ak.im.module.OrgNode;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.uitls.AKCCheckPoint;
import ak.im.uitls.GsonUtil;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.smack.ChangeBlockUserIQ;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import common.ListItem;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jivesoftware.smack.roster.SubscribeListener;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.parts.Resourcepart;
import ak.im.module.IQException;
import ak.im.module.Server;
import app.smack.ApprovalListIQ;
import app.smack.JidPair;
import app.smack.PublicUserDepartmentIq;
import app.smack.UserStatusIq;
import app.smack.UsersBasicInfoQueryIQ;
import androidx.annotation.Nullable;
import app.res.StringIds;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import ak.im.module.AKStrException;
import ak.im.module.ChatMessage;
import ak.im.module.GroupUser;
import ak.im.utils.EventBusUtils;
import app.smack.ErrorTextParser;
import app.smack.AddFriendIQ;
import app.smack.UserPropertiesIq;
import app.smack.UserPublicInfoQuery;
import com.alibaba.fastjson.JSONObject;
import ak.im.event.NoteText;
import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import com.google.protobuf.MessageLite;
import ak.im.doc.CommonStrings;
import app.user.DisplayNameHelper;
import ak.im.event.ToastEvent;
import ak.im.event.UserFlagState;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;
import app.handler.ExecutableTask;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import ak.im.module.Role;
import ak.im.utils.ContactComparator;
import ak.im.utils.OrgNodeComparator;
import app.smack.UserBasicIQ;
import ak.im.doc.Base64Codec;
import java.util.Collections;
import ak.im.module.Group;
import ak.im.utils.ResourceUtils;
import app.res.AppContextHolder;
import ak.im.listener2.UserSelectListener;
import ak.im.module.AddressBookInfo;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.DateUtils;
import ak.im.utils.LocalizedStringUtil;
import app.smack.UserSearchIQ;
import app.smack.ContactInfo;
import app.smack.FeedbackUserInfoIq;
import app.smack.FriendKeyBundleQueryIQ;
import app.smack.PublicUserPhoneQueryIq;
import app.smack.PublicUserQueryIq;
import app.smack.UserSearchIq;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import ak.im.event.TextHolder;
import java.util.Set;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.parts.Localpart;
import ak.im.module.Notice;
import ak.im.module.TempSaveMessage;
import app.smack.AllInfoSyncIq;
import app.smack.UserExPropertiesIq;
import ak.im.event.BlockSyncDoneEvent;
import ak.im.event.TipsDialogParams;
import ak.im.event.UserRef;
import org.jivesoftware.smack.SmackException;
import org.pjsip.pjsua2.app.VoIpManager;
import event.OnlineStatusEvent;
import ak.im.listener2.ErrorInfoListener;
import org.jxmpp.jid.FullJid;

public class UserManager {
    private static final String TAG = "UserManager";

    /**
     * Columns read from the phone's contacts provider. initPhoneContacts reads them by position, 0
     * as the display name and 1 as the number, so the order of this array matters.
     */
    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * Static, so it is shared by every use of the singleton. destroy closes it and sets it to
     * null. After that, getDbHelper fetches a helper again, but insert, updateDbRow and the other
     * methods that test the field directly refuse to write until getDbHelper or initDbhelper has
     * set it again.
     */
    private static DataBaseHelper dbHelper = null;
    /**
     * The check map: strangers whose details still have to be asked of the server. It is created
     * on the first addStgIntoCheckMap, and checkStrangers empties it.
     */
    private Map<String, User> strangerMap;

    /**
     * The organisation tree stored as a flat map. Department nodes are keyed by department id and
     * user nodes by user name. Each node points up through mParentId, where "0" means top level.
     */
    private ConcurrentMap<String, OrgNode> orgNodeMap;

    /**
     * Scratch buckets for getAllOrgList. It recreates all three on every call and classifyOrgNode
     * fills them, so they only hold data from the latest call.
     */
    ArrayList<OrgNode> orgNodes, letterNodes, departmentNodes;


    private ArrayList<Object> cachedObjects;
    public ArrayList<ListItem> itemList;
    Observable<Akeychat.OpBaseResult> opResultObservable;

    /**
     * The signed-in account. loadMyInfo, setUserMe and updateUserMeInRam copy new values into this
     * object instead of replacing it, so callers that hold it see the changes.
     */
    private User userMe = null;
    /**
     * User for the private cloud chat, built on first use by getPrivateCloud and then kept, so
     * later changes to the configured account do not reach it.
     */
    private User lastCachedUser = null;
    /**
     * 存放好友信息hashmap
     */
    private ConcurrentHashMap<String, User> friendsMap = null;
    private List<User> selectedUsers = null;
    /**
     * Strangers in memory, keyed by name.hashCode(). Two names with the same hash share one slot,
     * and the later put replaces the earlier one. getUserSparseArray fills it lazily from the
     * strangers table.
     */
    private SparseArray<User> strangersInRam = null;
    private SparseArray<User> tempUsers = new SparseArray<>();//记录用户在线的资源，包括设备名称

    /**
     * Phone contacts: normalised number mapped to contact name, filled by initPhoneContacts and
     * returned by getPhoneContacters.
     */
    private Map<String, String> stringCache = null;
    private SparseArray<User> departmentUserSparse =  null;

    /**
     * Online resources per bare JID, kept up to date by UserPresenceListener. A JID with no entry,
     * or with an empty list, counts as offline in getAvailablePlatform and isDesktopOnLine.
     */
    private ArrayMap<BareJid, ArrayList<Resourcepart>> resourcesByJid = new ArrayMap<>();
    private UserPresenceListener presenceListener = null;

    /**
     * Blocked user names together with their sync versions. getBlockData builds an empty one when
     * nothing has set it.
     */
    private BlockData blockData = null;

    /**
     * Writes the named columns of a user to the contacts table. It updates the row for the user's
     * name when one exists and inserts a row otherwise. Returns -1 for a null user or a missing
     * database, 0 when none of the named columns produces a value, and otherwise the result of the
     * update or insert. Only names with a branch below add a value; others, such as member_level
     * and expired_time from getContactColumns, add nothing.
     */
    private long updateUserFields(User user, String... columns) {
        if (user == null) {
            Log.w(TAG, "update user failed,user is null");
            return -1;
        }

        if (dbHelper == null) {
            Log.w("UserManager", "update user failed,db is null,name:" + user.getName());
            return -1;
        }
        if (columns == null || columns.length == 0) {
            Log.w(TAG, "column is empty,update user failed,u:" + user.getName());
            return 0;
        }

        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            if ("contact_name".equals(column)) {
                values.put("contact_name", user.getName());
            } else if ("contact_nickname".equals(column)) {
                // An empty nickname is reported through logException but is still written.
                if (TextUtils.isEmpty(user.getNickName())) {
                    AkeyChatUtils.logException(new Exception("check user name is empty"));
                }
                values.put("contact_nickname", user.getNickName());
            } else if ("contact_namepy".equals(column)) {
                values.put("contact_namepy", user.getNamepy());
            } else if ("contact_namefirstchar".equals(column)) {
                values.put("contact_namefirstchar", user.getNameFirstChar());
            } else if ("contact_sortletters".equals(column)) {
                values.put("contact_sortletters", user.getSortLetters());
            } else if ("contact_remark".equals(column)) {
                values.put("contact_remark", user.getRemark());
            } else if ("contact_gender".equals(column)) {
                values.put("contact_gender", user.getGender().toString());
            } else if ("contact_location".equals(column)) {
                values.put("contact_location", user.getRegion());
            } else if ("contact_publickey".equals(column)) {
                // this column is not written here
            } else if ("contact_bindingid".equals(column)) {
                values.put("contact_bindingid", user.getBindingID());
            } else if ("passcode_switch".equals(column)) {
                // Booleans are stored as the text "true" or "false", which cursorToUser reads back
                // with getDBSwicth or Boolean.parseBoolean.
                values.put("passcode_switch", user.getPasscodeSwitch() + "");
            } else if ("app_ver".equals(column)) {
                values.put("app_ver", user.getAppVer());
            } else if ("alias".equals(column)) {
                values.put("alias", user.getRemarkNickName());
            } else if ("original_avatar_url".equals(column)) {
                values.put("original_avatar_url", user.getHeadImgOrignal());
            } else if ("platform".equals(column)) {
                values.put("platform", user.getmPlatform());
            } else if ("thumbnail_url".equals(column)) {
                values.put("thumbnail_url", user.getHeadImgThumb());
            } else if ("contact_namecode".equals(column)) {
                values.put("contact_namecode", user.getNamecode());
            } else if ("show_phone_switch".equals(column)) {
                values.put("show_phone_switch", user.isShowPhoneNumber() + "");
            } else if ("akey_id".equals(column)) {
                values.put("akey_id", user.getAkeyId());
            } else if ("ver_code".equals(column)) {
                values.put("ver_code", user.getVersionCode());
            } else if ("push_status".equals(column)) {
                values.put("push_status", user.getPushStatus() + "");
            } else if ("screen_shot_punish".equals(column)) {
                values.put("screen_shot_punish", user.isScreenShotPunish() + "");
            } else if ("department".equals(column)) {
                values.put("department", user.getmDepartment());
            } else if ("contact_group".equals(column)) {
                values.put("contact_group", user.getmGroup());
            } else if ("contact_sort_number".equals(column)) {
                values.put("contact_sort_number", user.getmSortNumber());
            } else if ("pub_key".equals(column)) {
                // The key bundle is stored as protobuf bytes. Without a bundle the column is left
                // out of the values, so an update keeps whatever bytes the row already holds.
                MessageLite bundle = user.getmPubKeyBundle();
                if (bundle != null) {
                    values.put("pub_key", bundle.toByteArray());
                } else {
                    Log.w(TAG, "user:" + user.getName() + "\'s pub-key is null pls check code");
                }
            } else if ("duty".equals(column)) {
                values.put("duty", user.getDuty());
            } else if ("label".equals(column)) {
                values.put("label", user.getLabel());
            } else if ("phone".equals(column)) {
                values.put("phone", user.getPhone());
            } else if ("mimo_email".equals(column)) {
                values.put("mimo_email", user.getEmailAddress());
            } else if ("mimo_wechat".equals(column)) {
                values.put("mimo_wechat", user.getWeChatNick());
            } else if ("mimo_bd".equals(column)) {
                values.put("mimo_bd", user.getBdsId());
            } else if ("mimo_thuraya".equals(column)) {
                values.put("mimo_thuraya", user.getThurayaId());
            } else if ("mimo_whatsapp".equals(column)) {
                values.put("mimo_whatsapp", user.getWhatsAppId());
            } else if ("new_group".equals(column)) {
                // The department list is stored as JSON. cursorToUser skips an empty value or "[]"
                // when reading it back.
                values.put("new_group", GsonUtil.akGson().toJson(user.getNewGroup()));
            } else if ("role_id".equals(column)) {
                values.put("role_id", user.getUser_role_id());
            } else if ("user_status".equals(column)) {
                values.put("user_status", user.getAccountStatus());
            } else if ("custom_use_local_nickname".equals(column)) {
                values.put("custom_use_local_nickname", user.isCustomShowServerName() + "");
            }
        }

        if (values.size() == 0) {
            Log.w(TAG, "update user:" + user.getName() + "\'s nothing");
            return 0;
        }
        // Rows are matched on contact_name, so the name is always written, even when not asked
        // for, and an inserted row gets its key.
        if (!values.containsKey("contact_name")) {
            values.put("contact_name", user.getName());
        }
        if (isContactExists(user.getName())) {
            return updateDbRow("contacts", values,
                    "contact_name=?", new String[]{user.getName()});
        } else {
            return insert("contacts", values);
        }
    }


    /**
     * Builds a new User from the current contacts row. The JID is not stored in the row; it is
     * derived from the name through getJidByName, so it follows the current server settings.
     * Thumbnail, original avatar and akey id are set only when the column is not null, so a null
     * column leaves the value a new User starts with.
     */
    @NonNull
    private User cursorToUser(Cursor cursor) {
        User user = new User();
        user.setUser_role_id(cursor.getString(cursor.getColumnIndex("role_id")));
        user.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
        // The name must be set before this line, because the JID is built from it.
        user.setJID(getJidByName(user.getName()));
        user.setVersionCode(cursor.getLong(cursor.getColumnIndex("ver_code")));
        user.loadNicknameAndNamePY(cursor.getString(cursor
                        .getColumnIndex("contact_nickname")),
                cursor.getString(cursor.getColumnIndex("contact_namepy")),
                cursor.getString(cursor
                        .getColumnIndex("contact_sortletters")),
                cursor.getString(cursor
                        .getColumnIndex("contact_namecode")),
                cursor.getString(cursor
                        .getColumnIndex("contact_namefirstchar")),
                cursor.getString(cursor
                        .getColumnIndex("alias"))
        );
        user.setGender(cursor.getString(cursor
                .getColumnIndex("contact_gender")));
        user.setRemark(cursor.getString(cursor
                .getColumnIndex("contact_remark")));

        user.setRegion(cursor.getString(cursor
                .getColumnIndex("contact_location")));
        if (cursor.getString(cursor
                .getColumnIndex("thumbnail_url")) != null) {
            user.setHeadImgThumb(cursor.getString(cursor
                    .getColumnIndex("thumbnail_url")));
        }
        if (cursor.getString(cursor
                .getColumnIndex("original_avatar_url")) != null) {
            user.setHeadImgOrignal(cursor.getString(cursor
                    .getColumnIndex("original_avatar_url")));
        }
        user.setBindingID(cursor.getString(cursor
                .getColumnIndex("contact_bindingid")));
        user.setmPlatform(cursor.getString(cursor
                .getColumnIndex("platform")));
        user.setAppVer(cursor.getString(cursor
                .getColumnIndex("app_ver")));
        user.setShowPhoneNumber(cursor.getString(cursor
                .getColumnIndex("show_phone_switch")));
        if (cursor.getString(cursor.getColumnIndex("akey_id")) != null) {
            user.setAkeyId(cursor.getString(cursor.getColumnIndex("akey_id")));
        }
        user.setPasscodeSwitch(StringUtils2.getDBSwicth(cursor.getString(cursor
                .getColumnIndex("passcode_switch"))));
        user.setScreenShotPunish(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("screen_shot_punish"))));
        user.setmDepartment(cursor.getLong(cursor.getColumnIndex("department")));
        // stick is read here but written only by updateStick, never by updateUserFields.
        user.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        user.setmGroup(cursor.getString(cursor.getColumnIndex("contact_group")));
        user.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("contact_sort_number")));
        // A null or unparsable key blob leaves the user without a key bundle. A parse error is
        // dropped without any log.
        byte[] pub_key = cursor.getBlob(cursor.getColumnIndex("pub_key"));
        try {
            if (pub_key != null) {
                Akeychat.E2EKeysPublicBundle bundle = Akeychat.E2EKeysPublicBundle.parseFrom(pub_key);
                user.setmPubKeyBundle(bundle);
            } else {
                Log.w(TAG, "illegal pub-key,need check code:" + user.getName());
            }
        } catch (InvalidProtocolBufferException e) {
        }
        user.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
        // formatLabels runs only when the label string is not empty.
        String labels = cursor.getString(cursor.getColumnIndex("label"));
        if (!TextUtils.isEmpty(labels)) {
            user.setLabel(labels);
            user.formatLabels();
        }
        user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        String mimo_wechat = cursor.getString(cursor.getColumnIndex("mimo_wechat"));
        String mimo_email = cursor.getString(cursor.getColumnIndex("mimo_email"));
        String mimo_thuraya = cursor.getString(cursor.getColumnIndex("mimo_thuraya"));
        String mimo_bd = cursor.getString(cursor.getColumnIndex("mimo_bd"));
        String mimo_whatsapp = cursor.getString(cursor.getColumnIndex("mimo_whatsapp"));
        String contactNewGroup = cursor.getString(cursor.getColumnIndex("new_group"));
        user.setWeChatNick(mimo_wechat);
        user.setEmailAddress(mimo_email);
        user.setThurayaId(mimo_thuraya);
        user.setBdsId(mimo_bd);
        user.setWhatsAppId(mimo_whatsapp);
        // An empty value or "[]" leaves the department list as a new User has it.
        if (!TextUtils.isEmpty(contactNewGroup) && !"[]".equals(contactNewGroup)) {
            user.setNewGroup(GsonUtil.akGson().fromJson(contactNewGroup, new TypeToken<List<OrgDepBean>>() {
            }.getType()));
        }
        user.setPushStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("push_status"))));
        user.setAccountStatus(cursor.getString(cursor.getColumnIndex("user_status")));
        user.setCustomShowServerName(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("custom_use_local_nickname"))));
        return user;
    }


    /**
     * Saves a stick time. The customer service account lives in the akey_assistant table and every
     * other name in contacts. Returns what the helper's update returns.
     */
    private int updateStick(final String name, final long stick) {
        ContentValues values = new ContentValues();
        if ("customerservice".equals(name)) {
            values.put("stick", stick);
            return getDbHelper().update("akey_assistant", values,
                    "akey_assistant_name=?", new String[]{name});
        }
        values.put("stick", stick);
        return getDbHelper().update("contacts", values,
                "contact_name=?", new String[]{name});
    }

    /**
     * Gets the stranger for this row through getOneStrangerByName with continueAfterAdd set. A
     * name not yet in memory becomes a name-only user: it is put into memory and into the check
     * map, and a background checkStrangers run is scheduled. The row's fields are then written
     * onto that same object, which is how loading the strangers table fills strangersInRam.
     */
    private User cursorToStranger(Cursor cursor) {
        String stg_name = cursor.getString(cursor.getColumnIndex("stg_name"));
        User stranger = getOneStrangerByName(stg_name, true);
        stranger.loadNicknameAndNamePY(cursor.getString(cursor
                        .getColumnIndex("stg_nick_name")),
                cursor.getString(cursor.getColumnIndex("stg_name_py")),
                cursor.getString(cursor
                        .getColumnIndex("stg_sort_letter")),
                cursor.getString(cursor
                        .getColumnIndex("stg_name_code")),
                cursor.getString(cursor
                        .getColumnIndex("stg_name_initial")),
                null);
        stranger.setGender(cursor.getString(cursor
                .getColumnIndex("stg_gender")));
        stranger.setRemark(cursor.getString(cursor
                .getColumnIndex("stg_remark")));
        stranger.setRegion(cursor.getString(cursor
                .getColumnIndex("stg_location")));
        stranger.setHeadImgThumb(cursor.getString(cursor
                .getColumnIndex("stg_thumb_url")));
        stranger.setHeadImgOrignal(cursor.getString(cursor
                .getColumnIndex("stg_org_avt_url")));
        stranger.setAkeyId(cursor.getString(cursor.getColumnIndex("stg_akey_id")));
        stranger.setmDepartment(cursor.getLong(cursor.getColumnIndex("stg_department")));
        stranger.setGroup(cursor.getString(cursor.getColumnIndex("stg_group")), true);
        stranger.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("stg_sort_number")));
        stranger.setDuty(cursor.getString(cursor.getColumnIndex("stg_duty")));
        stranger.setUser_role_id(cursor.getString(cursor.getColumnIndex("role_id")));
        stranger.setUserStatus(cursor.getString(cursor.getColumnIndex("stg_status")));
        byte[] pub_key = cursor.getBlob(cursor.getColumnIndex("stg_pub_key"));
        if (pub_key != null) {
            try {
                stranger.setmPubKeyBundle(Akeychat.E2EKeysPublicBundle.parseFrom(pub_key));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        String strangerNewGroup = cursor.getString(cursor.getColumnIndex("stg_new_group"));
        if (!TextUtils.isEmpty(strangerNewGroup) && !"[]".equals(strangerNewGroup)) {
            stranger.setNewGroup(GsonUtil.akGson().fromJson(strangerNewGroup, new TypeToken<List<OrgDepBean>>() {
            }.getType()));
        }
        return stranger;
    }


    /**
     * Sends one block or unblock request and waits for the reply. A ChangeBlockUserIQ reply that
     * carries a response is returned whatever its return code, after success or failure is logged
     * through AKCCheckPoint. Any other reply, or one without a response, is logged and gives null.
     * Exceptions are logged and then rethrown to the caller.
     */
    private Akeychat.ChangeBlockUserResponse sendBlockRequest(ArrayList<String> user, boolean isBlock) throws Exception {
        Map<String, String> params;
        params = new HashMap<>();
        try{
            ChangeBlockUserIQ blockIq = new ChangeBlockUserIQ(user, isBlock);
            Stanza ret = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(blockIq);
            if (ret instanceof ChangeBlockUserIQ) {
                Akeychat.ChangeBlockUserResponse response = ((ChangeBlockUserIQ) ret).getMResponse();
                if (response != null) {
                    // A non-zero return code is logged as an app error but the response is still
                    // returned, so callers must check the code themselves, as blockUsers does.
                    if (response.getResult().getReturnCode() != 0) {
                        params.put("t", "3025");
                        params.put("msg", "isBlock:" + isBlock + ",response:" + JSON.toJSONString(response));
                        AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    } else {
                        params.put("t", isBlock ? "91" : "92");
                        params.put("tex", JSON.toJSONString(user));
                        AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
                    }
                    return response;
                }
            }else{
                Log.w(TAG,"illegal pack");
            }
            params.put("t", "3025");
            params.put("msg", "isBlock:" + isBlock + ",Stanza:" + JSON.toJSONString(ret));
            AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            return null;
        }catch (Exception e){
            params.put("t", "3025");
            params.put("msg", "isBlock:" + isBlock+",error:"+e.getMessage());
            AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            throw e;
        }

    }

    /**
     * Places a user in the organisation tree under the node of his department. The user's node is
     * created the first time he is seen, and updateDepartmentNode adds any missing department
     * nodes above it. Example: a user in department 12, where 12's parent is 3 and 3's parent is
     * 0, gets mParentId "12", and updateDepartmentNode adds node 12 under 3 and node 3 under 0.
     * Department 0 puts the user at the top and adds no department nodes.
     */
    private void updateOrgNode(User user) {
        if (orgNodeMap == null) orgNodeMap = new ConcurrentHashMap<>();
        if (user == null) {
            Log.w(TAG, "user is null");
            return;
        }
        // The signed-in account is never placed in the tree, whatever the trailing comment on this
        // line says.
        if (AppConfigManager.getInstance().getUsername().equals(user.getName())) {//not me
            return;
        }
        String id = Long.toString(user.getmDepartment());
        OrganizationBean bean = OrganizationManager.getInstance().getOrganizationById(id);

        OrgNode node = orgNodeMap.get(user.getName());
        if (node == null) {
            node = new OrgNode(user.getName());
            orgNodeMap.put(user.getName(), node);
        }
        if ("0".equals(id)) {//顶级，无父节点
            node.mParentId = "0";
            node.setmUser(user);
            return;
        }
        // An unknown department puts the user at the top. updateDepartmentNode still adds a node
        // for that id, with parent "0" and no name.
        if (bean != null) {
            node.mParentId = bean.mId;
        } else {
            node.mParentId = "0";
        }
        node.setmUser(user);
        updateDepartmentNode(id);
    }

    /**
     * Returns 0 without deleting anything when no database helper can be obtained.
     */
    private int deleteByField(String tableName, String fieldName, String value) {
        if (getDbHelper() == null) {
            Log.w(TAG, "delete by field is failed for null db helper");
            return 0;
        }
        return getDbHelper().deleteByField(tableName, fieldName, value);

    }

    private void deleteByFieldList(String tableName, String fieldName, ArrayList<String> lists) {
        if (getDbHelper() == null) {
            Log.w(TAG, "delete by field is failed for null db helper");
            return;
        }
        getDbHelper().deleteByField(tableName, fieldName, lists);
    }

    /** One contacts row as a User; the row index is not read. */
    private User mapContactRow(Cursor cursor, int i) {
        return cursorToUser(cursor);
    }

    /** One strangers row as a User; the row index is not read. */
    private User mapStrangerRow(Cursor cursor, int i) {
        return cursorToStranger(cursor);
    }

    /**
     * All contacts rows as users, or null when there is no database helper.
     */
    private List<User> getAllContacts() {
        return queryForListSafe((cursor, i) -> UserManager.this.mapContactRow(cursor, i), "SELECT * FROM contacts");
    }

    /**
     * Reads every strangers row. Each row goes through cursorToStranger, which stores the user in
     * strangersInRam, so getUserSparseArray calls this only for that side effect and drops the
     * returned list. A null result from a missing helper becomes an empty list.
     */
    private List<User> queryAllStrangers() {
        long startTime = System.currentTimeMillis();
        Log.i(TAG, "start query all strangers:" + Thread.currentThread().getName());
        List<User> list = queryForListSafe((cursor, i) -> UserManager.this.mapStrangerRow(cursor, i), "select * from strangers");
        if (list == null) {
            return new ArrayList<>();
        }
        Log.i(TAG,
                "query all strangers over,consume time:" + (System.currentTimeMillis() - startTime) + ",count:"
                + list.size());
        return list;
    }

    /**
     * Scans the whole tree map for nodes whose mParentId equals the given id, so the cost grows
     * with the size of the tree. A null id or a missing map gives an empty list.
     */
    private List<OrgNode> getChildNodes(String id) {
        List<OrgNode> list = new ArrayList<>();
        if (id == null || orgNodeMap == null) return list;
        for (String key : orgNodeMap.keySet()) {
            OrgNode node = orgNodeMap.get(key);
            if (id.equals(node.mParentId)) {
                list.add(node);
            }
        }
        return list;
    }

    /**
     * Fetches the shared helper again when it was never set or destroy cleared it. It may still
     * return null if that fetch fails.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Log.w(TAG, "dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Every contacts column that saveOrUpdateUserInDBWithoutWorker asks updateUserFields to write.
     * Names with no branch in updateUserFields are ignored there.
     */
    private String[] getContactColumns() {
        return new String[]{
                "contact_name",
                "contact_nickname",
                "contact_remark",
                "contact_gender",
                "contact_location",
                "contact_namepy",
                "contact_namefirstchar",
                "contact_sortletters",
                "contact_namecode",
                "contact_publickey",
                "contact_bindingid",
                "passcode_switch",
                "app_ver",
                "ver_code",
                "alias",
                "original_avatar_url",
                "platform",
                "thumbnail_url",
                "show_phone_switch",
                "akey_id",
                "push_status",
                "screen_shot_punish",
                "member_level",
                "expired_time",
                "department",
                "contact_group",
                "duty",
                "label",
                "contact_sort_number",
                "pub_key",
                "phone",
                "mimo_wechat",
                "mimo_email",
                "mimo_thuraya",
                "mimo_bd",
                "mimo_whatsapp",
                "new_group",
                "role_id",
                "user_status",
                "custom_use_local_nickname"
        };
    }

    /**
     * Creates the strangers array on first use and then loads the strangers table into it. The
     * array is assigned before the load because each row's cursorToStranger calls back into this
     * method; it must find the array there instead of starting another load.
     */
    private SparseArray<User> getUserSparseArray() {
        if (strangersInRam == null) {
            strangersInRam = new SparseArray<>(50);
            queryAllStrangers();
        }
        return strangersInRam;
    }

    private boolean isAssistantExists(String name) {
        return getDbHelper().isExistsByField("akey_assistant", "akey_assistant_name",
                name);
    }

    private boolean isMyInfoExists(String name) {
        return getDbHelper()
                .isExistsByField("my_info", "my_info_name", name);
    }

    /**
     * Same check as isStrangerExists.
     */
    private boolean isStrangerInDB(String name) {
        return isStrangerExists(name);
    }

    /**
     * Adds the department and the departments above it, up to the top ("0"), to the organisation
     * tree, each under its parent.
     */
    private void updateDepartmentNode(String departmentId) {
        String id = departmentId;
        // Stops at the top, at a null parent, or at an id already in the map, so departments added
        // earlier are not walked again. Even if parent ids form a cycle, the loop ends when it
        // reaches a node it has just added.
        while (id != null && !"0".equals(id) && !orgNodeMap.containsKey(id)) {
            OrganizationBean bean = OrganizationManager.getInstance().getOrganizationById(id);
            OrgNode node = new OrgNode(id);
            // An unknown department, or one without a parent id, is hung at the top.
            node.mParentId = bean == null || bean.mParentId == null ? "0" : bean.mParentId;
            if (bean != null) {
                node.setmName(bean.mDepartment);
                node.setmPriority(bean.getmPriority());
            }
            orgNodeMap.put(id, node);
            id = node.mParentId;
        }
    }

    private void saveUserWithoutWorker(User user) {
        saveOrUpdateUserInDBWithoutWorker(user);
    }

    /** Sets when the chat with the friend was stuck on top (0: not stuck); -1 when not a friend. */
    private int stickFriendSession(String jid, long time) {
        return setUserStickTime(StringUtils2.getUserNameByJid(jid), time);
    }

    /**
     * Emits the stick result and completes. stickFriendSessionWithRx wraps this in an Observable,
     * so the database write runs on whatever thread subscribes.
     */
    private void emitStickFriendSession(String jid, long time, ObservableEmitter<Integer> emitter) {
        emitter.onNext(stickFriendSession(jid, time));
        emitter.onComplete();
    }

    private boolean isStrangerExists(String name) {
        return getDbHelper()
                .isExistsByField("strangers", "stg_name", name);
    }

    private boolean isContactExists(String name) {
        return getDbHelper()
                .isExistsByField("contacts", "contact_name", name);
    }

    private void batchSaveStrangers(ArrayList<Object> stringObjs) {
        batchSaveStrangerWithoutWorker(stringObjs);
    }

    /**
     * Always blocks. Only the first list is sent. Once blocked, the app's own list is synced from
     * the server (BlockSyncDoneEvent tells the screens that show it).
     */
    private Akeychat.ChangeBlockUserResponse blockUsers(ArrayList<String> user, ArrayList<String> arrayList) throws Exception {
        Akeychat.ChangeBlockUserResponse response = sendBlockRequest(user,true);
        if (response != null && response.getResult().getReturnCode() == 0) syncBlockData();
        return response;
    }

    /**
     * Unblocks a single name. Unlike blockUsers, it does not resync the block list afterwards.
     */
    private Akeychat.ChangeBlockUserResponse unblockUser(String user) throws Exception{
        ArrayList<String> users = new ArrayList<>();
        users.add(user);
        return sendBlockRequest(users,false);
    }
    /**
     * Cold request built by requestAutoAddFriend: each subscription sends the add-friend request
     * again. checkRequestAddFriend subscribes to it once the app is online.
     */
    Observable<Akeychat.OpBaseResult> autoAddFriendObservable;

    /**
     * Holder idiom: the JVM creates the singleton once, on the first call to getInstance.
     */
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
        Log.i(TAG,"check auto add friend,-1,"+ Thread.currentThread().getName());
        boolean online=false;
        // Blocks the calling thread. An interrupt during the sleep is printed and polling goes on,
        // so only going online ends the loop.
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
     * Ignores its argument and returns the stored add-friend request. The flatMap that calls this
     * subscribes to the request, which is what sends it.
     */
    private ObservableSource<Akeychat.OpBaseResult> getResponseSubject(String s) throws Exception {
        return autoAddFriendObservable;
    }

    /**
     * Holds the result for 1.5 s on the emitting thread before passing it on.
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
     * Reads the row with cursorToUser, the reader for contacts rows.
     */
    private User loadStrangerFromCursor(Cursor c, int srcid){
        return cursorToUser(c);
    }

    /**
     * Reads the row with cursorToStranger, the reader for strangers rows.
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
        // The cached userMe object is reused so that references to it stay valid; a new object is
        // made only when none exists.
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
        // The name-code argument is passed as null and the alias as an empty string.
        u.loadNicknameAndNamePY(nickName, namePY,sortLetters,null,nameForIndex,"");
        String gender = c.getString(c.getColumnIndex("my_info_gender"));
        u.setGender(gender);
        u.setRemark(remark);
        u.setRegion(c.getString(c.getColumnIndex("my_info_location")));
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
        // Gson's fromJson gives null for a null or empty string, so an empty column leaves the
        // department list null.
        u.setNewGroup(GsonUtil.akGson().fromJson(newGrugr,type ));
        String friendList = c.getString(c.getColumnIndex("my_info_f_friend_list"));
        String noReadFriendList = c.getString(c.getColumnIndex("my_info_f_no_read_friend_list"));
        // setUserMe stores the friend lists comma-joined. Example: "a,b" gives {"a","b"}. An empty
        // column splits into one empty string, so the set then holds "".
        String[] friendListSet = friendList.split(",");
        String[] noReadFriendListSet= noReadFriendList.split(",");
        u.setfFriendList(new HashSet<String>(Arrays.asList(friendListSet)));
        u.setfRFriendList(new HashSet<String>(Arrays.asList(noReadFriendListSet)));
        return u;
    }

    private static String getSyncVerCode(Cursor c, int srcid){
        return c.getString(c.getColumnIndex("sync_ver_code"));
    }

    /**
     * Builds the customer service user from an akey_assistant row. Its JID is fixed to
     * customerservice at the current server domain and its department to 0. Its sort number is the
     * lowest float, so it comes before every user in an ascending sort on that number.
     */
    private static User loadCustomerServiceUser(Cursor c,int srcid){
        User customer = new User();
        customer.setName(c.getString(c.getColumnIndex("akey_assistant_name")));
        customer.setJID("customerservice@"+ AppConfigManager.getInstance().getServer().getXmppDomain());
        customer.setGender(c.getString(c.getColumnIndex("akey_assistant_gender")));
        // Fixed pinyin, sort letters and index of "@", and a name code of "1", instead of values
        // derived from the nickname.
        customer.loadNicknameAndNamePY(c.getString(c.getColumnIndex(
                "akey_assistant_nickname"))
                , "@","@","1" ,"@", null);
        customer.setRemark(c.getString(c.getColumnIndex("akey_assistant_remark")));
        customer.setRegion(c.getString(c.getColumnIndex("akey_assistant_location")));
        customer.setHeadImgOrignal(c.getString(c.getColumnIndex("akey_assistant_avatar_url")));
        customer.setHeadImgThumb(c.getString(c.getColumnIndex("akey_assistant_thumbnail_url")));
        customer.setVersionCode(c.getLong(c.getColumnIndex("akey_assistant_ver_code")));
        customer.setStick(c.getLong(c.getColumnIndex("stick")));
        customer.setmDepartment(0L);
        customer.setmSortNumber(-Float.MAX_VALUE);
        return customer;
    }

    /**
     * Decides whether a one-to-one message may be sent. It returns the starting marker string when
     * no rule blocks the message, and a localized reason otherwise. Messages from the assistant
     * are refused for burn-after-read, cards, files, articles and any type other than text, audio,
     * video and image. For anyone else, everything is refused outside security mode, and
     * burn-after-read is refused when the sender is the signed-in account. The assistant must be
     * in the friend map, because its nickname fills the reason text.
     */
    public static String checkSendSingleMessage(String from, String chatType,String who){
        String msg="C-S-M-P";
        if (AkeyChatUtils.isAKeyAssistant(from)){
            User userLb = UserManager.getInstance().getUserIncontacters("customerservice");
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

    /**
     * A reply without a response completes without emitting an item. A reply of any other type
     * errors with SERVER_INTERNAL_ERR.
     */
    private static void handleApprovalListResponse(Stanza pack, ObservableEmitter<List<Akeychat.StrangerInfo>> emitter)
            throws Exception{
        if (pack instanceof ApprovalListIQ){
            ApprovalListIQ iq = (ApprovalListIQ) pack;
            Akeychat.GetApprovalListResponse response= iq.getMResponse();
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
        return Observable.create(emitter->{
            handleApprovalListResponse(pack,emitter);
        });
    }

    /**
     * Turns approval entries into users. generateAStranger is called with a null friend name, so
     * each user is also put into the check map and into strangers in memory. Null results are
     * dropped.
     */
    private List generateStrangers(List<Akeychat.StrangerInfo> originalStrangerList) throws Exception{
        List ret= new ArrayList();
        for (Akeychat.StrangerInfo strangerInfo:originalStrangerList){
            User stranger = generateAStranger(strangerInfo,null);
            if (stranger!=null)
                ret.add(stranger);
        }
        return ret;
    }

    /**
     * Fetches one page of a department: its direct sub-departments as OrganizationBean items and
     * its users as User items. It blocks until the reply arrives or the default reply timeout
     * passes. The emitted IQ carries the list in extraItems and the adjusted total in totalCount.
     * Its pageOffset holds the sum of the listed sub-departments' counts plus the number of users
     * in the reply.
     */
    private void queryPublicUserDepartments(long departmentId,int offset,int size
            ,boolean includeSelf,ObservableEmitter<PublicUserDepartmentIq> emitter)
            throws Exception{
        Stanza  queryDepIQ = new PublicUserDepartmentIq(departmentId,offset,size,includeSelf);
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (connection==null){
            Log.w(TAG,"connection is null query public user failed");
            emitter.onError(new RuntimeException("bad network"));
            return;
        }
        // The collector is created before the stanza is sent so that a fast reply is not missed;
        // the same pattern is used by every blocking query in this class.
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
            // A timeout gives null, and an error reply of another IQ type throws in the cast; both
            // cases end as TIMEOUT below.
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
                String depId = department.getDepartmentId()+CommonStrings.getEmptyString();
                // The bean returned by OrganizationManager, when there is one, is overwritten in
                // place from the reply before the parent check, so even a department skipped below
                // gets its bean refreshed.
                OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(depId);
                if (organizationBean ==null)
                    organizationBean = new OrganizationBean();
                organizationBean.mId = depId;
                organizationBean.mCount = department.getCount();
                organizationBean.mParentId = department.getParentDepartmentId()+CommonStrings.getEmptyString();
                organizationBean.mDepartment = department.getName();
                organizationBean.setmPriority(department.getPriority());
                organizationBean.setVirtual(department.getIsVirtual());
                // Only direct children of the requested department are listed, and their counts
                // are added to both depCount and totalCount. Example: a reply total of 10 and one
                // child with count 5 give totalCount 15 and depCount 5 before any users are
                // counted.
                if (department.getParentDepartmentId()!=departmentId)
                    continue;
                localMap.put(organizationBean.mId,organizationBean);
                organizationBean.setExpanded(false);
                depCount+=department.getCount();
                totalCount+=department.getCount();
                ret.add(organizationBean);
            }
        }
        List<Akeychat.StrangerInfo> userList = response.getPublicUserListList();
        // Each user is built with generateAStranger and a null friend name, so he also enters the
        // check map and strangers in memory. He takes his org names from a listed child department
        // when his department is one of them.
        for (Akeychat.StrangerInfo si:userList){
            if (si==null)
                continue;
           User u = generateAStranger(si,null);
           OrganizationBean orgBean = localMap.get(u.getmDepartment()+CommonStrings.getEmptyString());
            if (orgBean!=null){
                u.setSimpleOrgName(orgBean.getSimpleOrgDisplayName());
                u.setDetailOrgName(orgBean.getDetailOrgName());
                u.setmOrgName(orgBean.getOrgDisplayName());
            }
            // Every user in the reply is counted, including those the filter below removes.
            depCount++;
            ret.add(u);
        }
        // Second filter: keeps only beans whose parent is the requested department and users who
        // sit directly in it.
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
        depIQ.setmTotalCount(totalCount);
        depIQ.pageOffset = depCount;
        depIQ.totalCount = totalCount;
        depIQ.extraItems = ret;
        emitter.onNext(depIQ);
        emitter.onComplete();
    }

    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null when the string is not a valid JID.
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

    /**
     * Returns null when the own JID string cannot be parsed.
     */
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
        if (TextUtils.isEmpty(jid)){
            Log.w(TAG,"jid is null get domain is failed");
            new Exception("check jid invoke").printStackTrace();
            return null;
        }
        if (jid.contains("@")){
            String[] parts = jid.split("@");
            // Example: "a@b" gives "b"; "a@" splits into one part and gives null.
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
        if (jid.contains("feedback"))
            return jid;
        if (jid.contains("@")){
            String[] parts = jid.split("@");
            // A JID with more than one "@" does not split into two parts, so it falls through to
            // the append below.
            if (parts.length==2)
                return parts[0]+"@feedback."+parts[1];
        }
        return jid+"@feedback."+AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * Uses the part after the first underscore. Example: "x_bob@D_y" gives
     * getFeedBackWithByJid("bob@D"). A null or empty id, or one without an underscore, is returned
     * unchanged.
     */
    public static String getWithByFeedbackSessionId(String sessionId){
        return !TextUtils.isEmpty(sessionId)&&sessionId.contains("_")
                ?getFeedBackWithByJid(sessionId.split("_")[1]):sessionId;
    }

    /**
     * Pair used to address IQs: the own bare JID as sender and the current server's domain as
     * receiver.
     */
    public static JidPair getIQFromTo(){
        DomainBareJid domainJid = getDomainJid(AppConfigManager.getInstance().getServer().getXmppDomain());
        BareJid myJid = getMyJid();
        return new JidPair(myJid,domainJid);
    }

    /**
     * A null server id, or one with no bound server, targets the current server's domain.
     */
    public static JidPair getIQFromToByServerId(String serverId){
        Server server = AppConfigManager.getInstance().getServer();
        DomainBareJid domainJid;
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
        // Falls back to building the JID from the configured user name when no user object can be
        // obtained.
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
        // Returns null when there is no server, no domain or no name.
        if ((server == null) || (username == null)||(server.getXmppDomain() == null))
            return null;
        // Names of the form name#serverId belong to another bound server. When the config cannot
        // map such a name, it falls through to the current domain with the "#" kept.
        if (username.contains("#")){
            String jid = manager.getJidByNameForOtherServer(username);
            if (!TextUtils.isEmpty(jid))
                return jid;
        }
        return username + "@" + server.getXmppDomain();
    }

    /**
     * Emits the status when the return code is zero; a non-zero code is only logged. A reply of
     * another type, or an exception while reading the reply, goes to onError.
     */
    private static void handleFeedbackStatusResponse(Stanza pack, ObservableEmitter emitter)
            throws Exception {
        try {
            if (pack instanceof UserStatusIq){
                UserStatusIq iq = (UserStatusIq) pack;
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
        return Observable.create(emitter -> {
            handleFeedbackStatusResponse(pack,emitter);
        });
    }

    /**
     * Emits the users in the reply. When the first requested name has the form name#serverId and
     * that server is bound, the reply's from is set to that server's domain before the users are
     * read. Only the first name decides this.
     */
    private static void handlePublicUsersResponse(Stanza pack, List users, ObservableEmitter<List<User>> emitter)
            throws Exception {
        if (pack instanceof UsersBasicInfoQueryIQ){
            UsersBasicInfoQueryIQ iq= (UsersBasicInfoQueryIQ) pack;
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

    private static ObservableSource<List<User>> createPublicUsersObservable(List users, Stanza pack)
            throws Exception {
        return Observable.create(emitter -> {
            handlePublicUsersResponse(pack,users,emitter);
        });
    }

    /**
     * Items picked in a selection screen: Group, GroupUser or User objects, matched by name in
     * isUserSelected and removeSelectedUser.
     */
    private ArrayList<Object> selectedObjects;
    private ConcurrentMap<String, OrgNode> list;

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
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(msg.getStanzaId()));
        Stanza result = null;
        AddFriendIQ r = null;
        // The same stanza, with the same id, is sent again in each round, so the collector created
        // once catches a reply to any of them.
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
                // Stops on a successful reply or after the third round. Example: a timeout, then a
                // failed reply, then another failed reply end the loop holding the last failed
                // reply, which is still emitted below.
                if (run >= maxRepeat || (r != null && r.isSuccess())) {
                    collector.cancel();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An error reply is a different IQ type, so the cast fails and the request ends
                // with SERVER_INTERNAL_ERR.
                if (e instanceof ClassCastException) {
                    emitter.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                    return;
                }
                Log.w("UserManager", "encounter excp(fail) when send add user result");
                break;
            }
        } while (true);
        // Every round timed out.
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

    /**
     * Merges a stranger into memory, keeping the existing object when there is one, then queues
     * the database write. Nothing happens for a null user, a null name or the signed-in account.
     */
    public void addOrUpdateStrangerInRamAndDB(final User stranger) {
        if (stranger == null || stranger.getName() == null || stranger.getName().equals(AppConfigManager.getInstance().getUsername()))
            return;
        User u = getOneStrangerByName(stranger.getName(), false);
        if (u == null)
            addOneStrangerIntoRam(stranger);
        else
            updateOldUserByNewUser(u, stranger);
        // The queued write saves the fields of the object passed in, not those of the merged
        // object in memory.
        saveStrangerIntoDB(stranger);
    }

    /**
     * Sends private properties and maps the outcome to a string: "success", a localized or server
     * message, or null when no reply could be read. On success the sync version for
     * my_private_info is raised to the one in the reply.
     */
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
            // An error reply is not a UserPropertiesIq, so the cast fails and the reply's error
            // condition picks the message. internal_server_error gives the server's text,
            // feature_not_implemented counts as success, and jid_malformed gives a localized
            // try-later message.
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
                    return StringUtils2.getStrByResId(StringIds.server_error_try_later);
                }
            }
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
        if (ret.isSuccess())
            SyncManager.getSingleton().updateSyncInfo("my_private_info", ret.getVersionCode());
        else
            return StringUtils2.getStrByResId(StringIds.unkown_error);
        return "success";
    }

    /**
     * Pushes the listed public fields of the signed-in account. It then stores the returned
     * version in the user, in sync info and, through setUserMe, in my_info, and posts a
     * PublicSetResult. A failed request does nothing further.
     */
    public void updateMyPublicInfo(ArrayList<Integer> is) {
        Akeychat.UserPublicSetResponse r = updateUserPublicInfo(userMe, is, null);
        if (r != null) {
            long versionCode = r.getVersioncode();
            userMe.setVersionCode(versionCode);
            SyncManager.getSingleton().updateSyncInfo("my_public_info", versionCode);
            setUserMe(userMe);
            EventBusUtils.sendEvent(new ak.im.event.PublicSetResult(true, 0, r));
        }
    }

    private void saveOrUpdateUserToDB(User nu) {
        saveOrUpdateUserInDBWithoutWorker(nu);
    }

    /**
     * Sorts a top-level user node into a bucket: a non-zero sort number goes to departmentNodes,
     * sort letter "#" to orgNodes, and any other letter to letterNodes. It needs the buckets that
     * getAllOrgList creates.
     */
    private void classifyOrgNode(OrgNode orgNode) {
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
        emitter.onNext(ret);
        emitter.onComplete();
    }

    /**
     * Any reply of another type is read as an error whose text holds JSON with a description. That
     * description is thrown as AKStrException, which reaches the subscriber's onError through map.
     */
    private static Akeychat.UserPublicSetResponse parseUserPublicSetResponse(Stanza r) throws Exception {
        if (!(r instanceof UserPublicInfoQuery)) {
            String text = ErrorTextParser.parseErrorText(((IQ) r).getChildElementXML().toString());
            JSONObject obj = JSON.parseObject(text);
            throw new AKStrException(obj.getString("description"));
        }
        return ((UserPublicInfoQuery) r).getUserPublicSetResponse();
    }

    /**
     * Only friends can be stuck to the top; any other name gives -1. The copy in memory changes
     * and the stick event is posted before the database write, so screens may redraw before the
     * row is saved.
     */
    private int setUserStickTime(String name, long time) {
        User contacterUser = getContacterByUserName(name);
        if (contacterUser == null) {
            Log.w("UserManager", "the user is not friend:" + name);
            return -1;
        }

        contacterUser.setStick(time);
        EventBusUtils.sendEvent(new NoteText("stick-user-event"));
        int ret = updateStick(name, time);
        Log.i("UserManager", "check update user stick time ret:" + ret + ",time:" + time + ",name:" + name);
        return ret;
    }

    /**
     * Synchronized, like getOneStrangerByName, so a lookup and an add on this instance do not
     * interleave. A later user with the same name hash replaces the earlier one.
     */
    public synchronized void addOneStrangerIntoRam(User stranger) {
        if (stranger == null || stranger.getName() == null) {
            Log.w("UserManager", "u or name is null add failed");
            return;
        }

        getUserSparseArray().put(stranger.getName().hashCode(), stranger);
    }

    /**
     * Returns -1 for null, for the signed-in account and for a user with no display name;
     * otherwise it returns the result of the update or insert.
     */
    public long addOneStrangerOrUpdateInDB(User stranger) {
        if (stranger == null || AppConfigManager.getInstance().getUsername().equals(stranger.getName())) {
            Log.w("UserManager", "user is null or its me so save stranger failed.");
            return -1L;
        }
        boolean exists = isStrangerInDB(stranger.getName());
        ContentValues values = getStrangerContentValues(stranger);
        // a stranger without a display name is not stored
        if (TextUtils.isEmpty(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(stranger)))
            return -1L;
        if (exists)
            return updateDbRow("strangers", values, "stg_name=?", new String[]{stranger.getName()});
        return insert("strangers", values);
    }

    /**
     * Keyed by the name's hash, like the strangers array.
     */
    public void addOneTempUser(User u) {
        if (u == null || u.getName() == null) {
            Log.w("UserManager", "u or user name is null");
            return;
        }
        tempUsers.put(u.getName().hashCode(), u);
    }

    /**
     * Does nothing until initLocalFriends, the constructor or getUserIncontacters has created the
     * map.
     */
    public void addOneUserIntoContacters(final User u) {
        if (friendsMap == null) {
            Log.w("UserManager", "mFriendsMap is null add into mFriendsMap failed:" + u);
            return;
        }

        if (u == null || u.getName() == null) {
            Log.w("UserManager", "user is null add into mFriendsMap failed:" + ((u != null) ? u.getName() : null));
            return;
        }
        friendsMap.put(u.getName(), u);

        // Every named user enters the friend map, but the assistant, when its UI is hidden, and
        // the feedback account "operator" stay out of the organisation tree.
        if (AppConfigManager.isNeedHideCustomServiceUI() && AkeyChatUtils.isAKeyAssistant(u.getJID()))
            return;

        if (u.getName().equals("operator"))
            return;

        updateOrgNode(u);
    }

    /**
     * Tests the field directly, so unlike the query helpers it never fetches a helper again;
     * returns -1 when there is none.
     */
    private int updateDbRow(String table, ContentValues values, String where, String[] args) {
        int ret = -1;
        if (dbHelper != null) {
            ret = getDbHelper().update(table, values, where, args);
        } else
            Log.w("UserManager", "db helper is null,update failed");
        return ret;
    }

    /**
     * Calling this again removes the listener before adding it, so the roster holds it only once.
     */
    public void addPresenceListener() {
        Roster roster = XMPPConnectionManager.ConnectionState.getInstance().getRoster();
        if (roster == null) {
            Log.w("UserManager", "roster is null");
            return;
        }
        if (presenceListener == null)
            presenceListener = new UserPresenceListener();
        else
            roster.removePresenceEventListener(presenceListener);
        roster.addPresenceEventListener(presenceListener);
        // Smack's default (reject_all) would answer every friend request itself; with a subscribe
        // listener the roster leaves it to the user, through the notice list.
        roster.removeSubscribeListener(presenceListener);
        roster.addSubscribeListener(presenceListener);
    }

    /**
     * An item already in the list, by equals, is not added twice.
     */
    public void addSelectedUserIntoList(Object user) {
        if (selectedObjects == null)
            selectedObjects = new ArrayList<>();
        if (!selectedObjects.contains(user))
            selectedObjects.add(user);
    }

    /**
     * A null user is ignored. The name must not be null, because a concurrent map rejects null
     * keys.
     */
    public void addStgIntoCheckMap(User stg) {
        if (strangerMap == null)
            strangerMap = new ConcurrentHashMap<>();
        if (stg == null)
            return;
        strangerMap.put(stg.getName(), stg);
    }

    /**
     * Asks the server at once for the strangers in the check map (name-only users, as made for a
     * group member who is not a friend) and takes them out; each one answered is brought up to
     * date in place, and a UserFlagState tells the open screens (a group chat redraws his name).
     */
    public void checkStrangers() {
        // strangerMap must already exist; addStgIntoCheckMap creates it.
        List<String> names = new ArrayList<>(strangerMap.keySet());
        if (names.isEmpty())
            return;
        // The names are removed before the query is sent, so a later call does not ask for them
        // again, and a failed query drops them.
        strangerMap.keySet().removeAll(names);
        queryStrangerUser(names).subscribe(users -> {
            for (User u : users) {
                addOrUpdateStrangerInRamAndDB(u);
                EventBusUtils.sendEvent(new UserFlagState(false, u));
            }
        }, e -> Log.w("UserManager", "check strangers failed:" + e.getMessage()));
    }

    /**
     * Runs the task on MessageManager's database handler instead of the caller's thread.
     */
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
        addUserManagerWork(() -> batchSaveStrangers(strangers));
    }

    /**
     * The type of the first element decides how every element is read, so the list must be all
     * User or all GroupUser. A list of any other type inserts an empty batch.
     */
    public void batchSaveStrangerWithoutWorker(ArrayList<Object> strangers) {
        if (dbHelper == null || strangers == null || strangers.size() <= 0)
            return;
        long start = System.currentTimeMillis();
        ArrayList<ContentValues> values = new ArrayList<>();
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

    /**
     * The request is sent at subscription, on the subscribing thread, and blocks there. An
     * exception from it reaches onError.
     */
    public Observable<Akeychat.ChangeBlockUserResponse> blockUser(ArrayList<String> users) {
        return Observable.just(users).map((ArrayList<String> u) -> blockUsers(users, u));
    }

    /**
     * Same as blockUser for one name, without the block-list resync afterwards.
     */
    public Observable<Akeychat.ChangeBlockUserResponse> cancelBlockUser(String name) {
        return Observable.just(name).map((String u) -> unblockUser(u));
    }

    /**
     * Replays the stored add-friend request once the app is online. It waits on an IO thread,
     * subscribes to the request, holds the result 1.5 s, and hands it to the shared observer on
     * the main thread; after 30 s it fails with a timeout. It does nothing when either the request
     * or the observer is missing.
     */
    public void checkRequestAddFriend() {
        if (autoAddFriendObservable == null || AkeyChatUtils.opBaseResultObserver == null)
            return;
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
        // now configured, into a new object: none of the other account's fields are kept.
        if (userMe == null || !getJidByName(username).equals(userMe.getJID())) {
            Log.w("UserManager", "userMe is null or should be reinitialize!");
            userMe = null;
            userMe = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
    }

    public void clearAllSelectedUserInList() {
        if (selectedObjects != null)
            selectedObjects.clear();
    }

    /**
     * The observer is dropped only when it holds a disposable; the stored request is always
     * dropped.
     */
    public void clearAutoAddFriendRequest() {
        if (AkeyChatUtils.opBaseResultObserver != null) {
            if (AkeyChatUtils.opBaseResultObserver.disposable != null) {
                if (!AkeyChatUtils.opBaseResultObserver.disposable.isDisposed())
                    AkeyChatUtils.opBaseResultObserver.disposable.dispose();
                AkeyChatUtils.opBaseResultObserver = null;
            }
        }
        autoAddFriendObservable = null;
    }

    /**
     * Removes the department nodes, which are those without a user, and keeps the user nodes;
     * updateOrgNode later rebuilds their parents.
     */
    public void clearOrgNodes() {
        if (orgNodeMap == null)
            return;
        for (Iterator<Map.Entry<String, OrgNode>> it = orgNodeMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, OrgNode> item = it.next();
            if (item.getValue().getmUser() == null)
                it.remove();
        }
    }

    public void clearSelectedUserList() {
        if (selectedObjects != null) {
            selectedObjects.clear();
            selectedObjects = null;
        }
    }

    public void clearSelectedUsers() {
        selectedUsers = null;
    }

    /**
     * Moves the user's node to the top level without removing it.
     */
    public void clearUserOrgByUser(String jid) {

        if (TextUtils.isEmpty(jid) || orgNodeMap == null)
            return;
        OrgNode current = orgNodeMap.get(getUserNameByJid(jid));
        if (current == null)
            return;

        current.mParentId = "0";
    }

    /**
     * Looks up a name or a JID in the friend map. A JID of the current server becomes its bare
     * name. Any other JID becomes name#serverId through getUserNameByJid, which is the key friends
     * of other servers are stored under.
     */
    public boolean contactersContainsKey(String key) {
        if (key == null || friendsMap == null)
            return false;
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

    /**
     * Sends a subscribe presence that carries tips as its status. Nothing is sent without both a
     * roster and a connection, and an invalid address returns without any error.
     */
    public void createSubscriber(String to, String name, String tips) throws XMPPException {
        AbstractXMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        Roster roster = XMPPConnectionManager.ConnectionState.getInstance().getRoster();
        BareJid jid;
        try {
            jid = JidCreate.bareFrom(to);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return;
        }
        if (roster != null && connection != null) {
            try {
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
        deleteByField("contacts", "contact_name", userName);
    }

    public int deleteOneStrangerFromDB(String stgName) {
        return deleteByField("strangers", "stg_name", stgName);
    }

    public void deleteStrangersFromDB(ArrayList<String> strangers) {
        deleteByFieldList("strangers", "stg_name", strangers);
    }

    /**
     * Closes and drops the database helper and empties the friends, strangers and phone-contacts
     * caches; the signed-in user, the tree and the block data stay. Friend calls then see a null
     * map until initLocalFriends runs.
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
        if (msg != null && msg.getAttachment() != null && msg.getAttachment().isReadOnly()) {
            return true;
        }
        return false;
    }

    /**
     * The assistant's row is the one named customerservice.
     */
    private User getCustomerServiceAssistant() {
        if (getDbHelper() == null) {
            Log.w("UserManager", "db helper is null");
            return null;
        }
        User u = queryForObjectSafe(UserManager::loadCustomerServiceUser, "select * from akey_assistant where akey_assistant_name=?",
                new String[]{"customerservice"});
        return u;
    }

    /**
     * Returns null without a helper; getDbHelper tries to fetch one first.
     */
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

    /**
     * Removes a node, then climbs: when its parent has no children left, the parent is removed
     * too, and so on upward. Example: removing the only user in department 12 removes 12, then
     * also 3 if 12 was its last child. At the top, the parent "0" has no node, so the climb stops
     * there.
     */
    private void removeOrgNode(String orgId) {
        if (orgNodeMap == null || orgId == null)
            return;

        OrgNode org = orgNodeMap.get(orgId);
        orgNodeMap.remove(orgId);
        if (org == null)
            return;
        List<OrgNode> childNodes = getChildNodes(org.mParentId);
        if (childNodes == null || childNodes.size() == 0)
            removeOrgNode(org.mParentId);
    }

    /**
     * a friends,means that a contacter
     *
     * @param din packet comes from server
     * @return NULL when the packet is null or older than the cached version.
     */
    public User generateAFriend(Akeychat.UserPublicSyncResponse din) {
        if (din == null) {
            return null;
        }
        String username = din.getUsername();
        // Friends of another server are stored as name#serverId.
        if (din.hasServerId()) {
            username += "#" + din.getServerId();
        }
        User f = getContacterByUserName(username);
        if (f == null) {
            // A new friend takes the stranger object from memory, or a name-only one queued for a
            // server check, so the same object ends up in both caches.
            f = getOneStrangerByName(username, true);
            addOneUserIntoContacters(f);
        }
        if (din.hasVersioncode()) {
            // A reply older than the cached copy is ignored; a reply with an equal version is
            // applied.
            if (f.getVersionCode() > din.getVersioncode()) {
                Log.w("UserManager", "give up update,cur ver_code:"
                        + f.getVersionCode() + ",targer ver-code:"
                        + din.getVersioncode());
                return null;
            }
            f.setVersionCode(din.getVersioncode());
        }

        if (din.hasUsername()) {
            // The bare name is set here; the #serverId suffix is added back at the end.
            f.setName(din.getUsername());
            f.setJID(getJidByName(f.getName()));
        }
        if (din.hasNickname()) {
            f.setNickName(din.getNickname());
        }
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
            f.setShowPhoneNumber(Boolean.toString(din
                    .getShowPhoneSwitch()));
        }
        // The akey id keeps its old value only when the field is absent and no clear flag is set.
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
            // Also moves the user's node in the organisation tree.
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
        // An empty department list in the reply keeps the current one.
        if (din.getNewGroupList().size() > 0) {
            List<Akeychat.GroupInfo> langs = din.getNewGroupList();
            List<OrgDepBean> newGroup = new ArrayList<>();
            for (Akeychat.GroupInfo l : langs) {
                newGroup.add(new OrgDepBean(l.getDepartmentId(), l.getDuty()));
            }
            f.setNewGroup(newGroup);
        }
        if (din.hasServerId()) {
            String serverId = din.getServerId();
            // Example: username bob with server id 7 ends up named bob#7, with the JID the config
            // gives for that name.
            f.setName(f.getName() + "#" + serverId);
            f.setJID(AppConfigManager.getInstance().getJidByNameForOtherServer(f.getName()));
        }
        return f;
    }

    /**
     * Builds or updates the customer service user from its sync reply. Returns null for a null
     * reply or one without a user name. The JID is fixed, and the version is taken without
     * comparing it to the cached one.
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

        // -Float.MAX_VALUE + 2 rounds back to -Float.MAX_VALUE, because 2 is far below a float's
        // step at that size, so this user sorts level with the value loadCustomerServiceUser sets.
        f.setmSortNumber(-Float.MAX_VALUE + 2);
        Log.d("UserManager", "Customer Service :" + f.toString());
        return f;
    }

    /**
     * Protobuf parses by field number, so this works to the extent that User's fields share
     * numbers and types with StrangerInfo's. A parse failure gives null.
     */
    public User generateAStranger(Akeychat.User din, String pFriendName) {
        if (din == null) return null;
        try {
            return generateAStranger(Akeychat.StrangerInfo.parseFrom(din.toByteString()), pFriendName);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            return null;
        }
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
        // Both branches build a fresh User, so with a null friend name an existing stranger in
        // memory is replaced rather than updated.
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
        // An absent or empty role becomes Role.DEFAULT.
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
        // A stranger already known gives null, so nothing is saved twice. An unknown one is put
        // into memory at once, before its fields are set, but not into the check map.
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
        // Applies a sync reply to the cached signed-in user, creating the object if it is missing.
        // Fields absent from the reply keep their values. Returns null for a null reply or one
        // without a user name.
        if (res == null) {
            return null;
        }
        new ArrayList<>();
        if (userMe == null) {
            userMe = new User();
            Log.i("UserManager", "new user me obj in sync-me:" + userMe.hashCode());
        }
        if (res.hasUsername()) {
            userMe.setName(res.getUsername());
            // The JID here is always built on the current domain, not through getJidByName.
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
            // Only a Base64 form of the akey id is logged.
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

        // An absent role resets to Role.DEFAULT, unlike generateAFriend, which keeps a role
        // already set.
        if (res.hasUserRoleId()) {
            userMe.setUser_role_id(res.getUserRoleId());

        } else {
            userMe.setUser_role_id(Role.DEFAULT);
        }


        Log.debug("dev值", res.toString());
        // Per-friend read-only entries: a true value removes the friend's name from the
        // getfRFriendList set, and a false value adds it.
        if (res.getFriendReadonlyScreenshotPunishCount() > 0) {


            for (Akeychat.FriendReadonlyScreenshotPunish fRSP : res.getFriendReadonlyScreenshotPunishList()) {
                Log.debug("dev值", fRSP.toString());
                if (fRSP.getValue()) {
                    userMe.getfRFriendList().remove(fRSP.getUsername());
                } else {
                    userMe.getfRFriendList().add(fRSP.getUsername());
                }

            }


        }
        // Per-friend screenshot entries: a true value adds the name to the getfFriendList set, and
        // a false value removes it.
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
     * Blocking query for one user's basic info. Returns null without a connection, on a send or
     * read failure, or when the reply times out.
     */
    public UserBasicIQ getAStrangerFromServer(String uName) {
        UserBasicIQ xiq = new UserBasicIQ(uName);
        XMPPConnection conn = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (conn == null) {
            Log.w("UserManager", "connection is null query user failed");
            return null;
        }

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
            // An error reply is not a UserBasicIQ, so the assignment fails and the catch returns
            // null.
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
        if (map == null) {
            Log.w("UserManager", "contacter is null get null push status list");
            return lst;
        }

        Iterator<String> iterator = map.keySet().iterator();
        Akeychat.UserPrivateWithString.Builder b = Akeychat.UserPrivateWithString.newBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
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
            if (TextUtils.isEmpty(rName)) {
                continue;
            }
            b.clear();
            // Each entry pairs the friend's JID with his remark nickname; friends without one are
            // left out.
            b.setWithId(getJidByName(key));
            b.setValue(rName);
            lst.add(b.build());
        }
        return lst;
    }

    /**
     * get organisation list from map list
     *
     * @return organisation nodes
     */
    public ArrayList<OrgNode> getAllOrgList() {
        ArrayList<OrgNode> root = new ArrayList<>();
        if (orgNodeMap == null) {
            Log.w("UserManager", "empty nodes");
            return root;
        }
        ArrayList<OrgNode> realNodes = new ArrayList<>();
        ArrayList<OrgNode> sortedOrgNodes = new ArrayList<>();
        String current = "";
        Iterator<String> iterator = orgNodeMap.keySet().iterator();
        departmentNodes = new ArrayList<>();
        orgNodes = new ArrayList<>();
        letterNodes = new ArrayList<>();
        // Department nodes go to root, users inside a department go to realNodes, and top-level
        // users are sorted into the three buckets by classifyOrgNode.
        while (iterator.hasNext()) {
            current = iterator.next();
            OrgNode info = orgNodeMap.get(current);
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
        // Final order: users inside departments, then departments, then top-level users with a
        // sort number, then by letter, then those filed under "#".
        sortedOrgNodes.addAll(realNodes);
        sortedOrgNodes.addAll(root);
        sortedOrgNodes.addAll(departmentNodes);
        sortedOrgNodes.addAll(letterNodes);
        sortedOrgNodes.addAll(orgNodes);
        return sortedOrgNodes;
    }

    /**
     * getAllOrgList runs when this method is called, before its result is handed to Flowable.just.
     */
    public Flowable<ArrayList<OrgNode>> getAllOrgListWithRx() {
        return Flowable.just(getAllOrgList());
    }

    public ArrayList<UserSelectListener> userSelectListeners;

    /**
     * check whether user is online,its can be {@code null} or empty.
     *
     * @return {@link  String} eg:
     * <ol>
     * <li>if user is {@code null} or empty or has no known resource,your get "offline" string by transform through language</li>
     * <li>if user has a desktop resource,your get "desktop online" string by transform through language</li>
     * <li>else if user has another named resource,your get "mobile online" string by transform through language</li>
     * <li>else your get "online" string by transform through language</li>
     * </ol>
     */
    public String getAvailablePlatform(String jid) {
        String availablePlatformStr;
        if (TextUtils.isEmpty(jid)) {
            availablePlatformStr = StringUtils2.getStrByResId(StringIds.offline);
        } else {
            ArrayList<Resourcepart> resources = resourcesByJid.get(getBareJid(jid));
            if (resources == null)
                return StringUtils2.getStrByResId(StringIds.offline);
            boolean hasMobile = false, hasDesktop = false, hasUnknowOnline = false;
            // A resource starting with "desktop." counts as desktop, any other non-empty resource
            // as mobile, and an empty one as online without a device. Desktop wins over mobile,
            // and mobile over plain online.
            for (Resourcepart resource : resources) {
                String name = resource.toString();
                if (name.startsWith("desktop."))
                    hasDesktop = true;
                else if (!TextUtils.isEmpty(name))
                    hasMobile = true;
                else hasUnknowOnline = true;
            }

            if (hasDesktop)
                availablePlatformStr = StringUtils2.getStrByResId(StringIds.desktop_online);
            else if (hasMobile) availablePlatformStr = StringUtils2.getStrByResId(StringIds.phone_online);
            else if (hasUnknowOnline) availablePlatformStr = StringUtils2.getStrByResId(StringIds.online);
            else availablePlatformStr = StringUtils2.getStrByResId(StringIds.offline);
        }
        return availablePlatformStr;
    }

    /**
     * Created empty, with versions 0, when nothing has set it, so callers never get null.
     */
    public BlockData getBlockData() {
        if (blockData == null) {
            blockData = new BlockData(0, 0, new HashSet<>());
        }
        return blockData;
    }

    /**
     * Counts friends, leaving out the assistant and the feedback account when the custom-service
     * UI is hidden. Example: 10 entries including "operator" give 8, and 10 without it give 9. An
     * empty map gives 0 rather than -1.
     */
    public int getContactCount() {
        if (friendsMap == null)
            return 0;
        if (AppConfigManager.isNeedHideCustomServiceUI() && friendsMap.keySet().size() == 0) {
            return friendsMap.keySet().size();
        }else
            return AppConfigManager.isNeedHideCustomServiceUI() ? (friendsMap.containsKey("operator") ? (friendsMap.keySet().size() - 2) : (friendsMap.keySet().size() - 1)) : friendsMap.keySet().size();
    }

    @Nullable
    public User getContacterByUserName(String userName) {
        User result;
        if (friendsMap == null || userName == null) {
            Log.w("UserManager","some var is null get user failed:" + friendsMap + ",name:"+userName);
            result = null;
        }else
            result = friendsMap.get(userName);
        return result;
    }

    public User getCurrentUserMeObject() {
        return userMe;
    }

    public int getFriendCount() {
        if(friendsMap ==null)
            return 0;
        return friendsMap.size();
    }

    /**
     * Builds one sync record per friend from the cached fields, leaving out the assistant and the
     * signed-in account. Returns null before the map exists. Empty optional strings are left unset
     * rather than sent empty.
     */
    public List<Akeychat.UserPublicSyncResponse> getFriendInfoList() {
        if (friendsMap == null) {
            Log.w("UserManager","mFriendsMap is null in get  friend info list");
            return null;
        }
        List<Akeychat.UserPublicSyncResponse> list = new ArrayList<>();
        Iterator<String> it = friendsMap.keySet().iterator();
        Akeychat.UserPublicSyncResponse.Builder builder = Akeychat.UserPublicSyncResponse.newBuilder();
        while (it.hasNext()) {
            String uName = it.next();
            User uc = friendsMap.get(uName);
            if (uc == null) {
                Log.w("UserManager", "user info is null:" + uName);
                continue;
            }
            if ("customerservice".equals(uc.getName())) {
                Log.w("UserManager", "its akey-xiaomi do not check in friends list ");
                continue;
            }

            if (AppConfigManager.getInstance().getUsername().equals(uc.getName())) {
                Log.w("UserManager", "its me do not check in friends list ");
                continue;
            }
            builder.clear();
            uc.getName();
            builder.setUsername(uc.getName());
            builder.setVersioncode(uc.getVersionCode());
            builder.setNickname(uc.getNickName());
            builder.setSex(User.transformSex(uc.getGender()));
            if (!TextUtils.isEmpty(uc.getRemark())) {
                builder.setRemark(uc.getRemark());
            }
            if (!TextUtils.isEmpty(uc.getRegion())) {
                builder.setRegion(uc.getRegion());
            }
            if (!TextUtils.isEmpty(uc.getHeadImgThumb())) {
                builder.setPhotoThumbUrl(uc.getHeadImgThumb());
            }
            if (!TextUtils.isEmpty(uc.getHeadImgOrignal())) {
                builder.setPhotoOriginalUrl(uc.getHeadImgOrignal());
            }
            if (!TextUtils.isEmpty(uc.getBindingID())) {
                builder.setBindingId(uc.getBindingID());
            }
            builder.setAppPlt(User.transformPlatform(uc.getmPlatform()));
            if (!TextUtils.isEmpty(uc.getAppVer())) {
                builder.setAppVer(uc.getAppVer());
            }

            builder.setShowPhoneSwitch(uc.isShowPhoneNumber());

            String akId = uc.getAkeyId();
            if (!TextUtils.isEmpty(akId))
                builder.setAkeyid(akId);

            builder.setPasscode(uc.getPasscodeSwitch());
            builder.setScreenshotPunish(uc.isScreenShotPunish());
            builder.setDepartmentId(uc.getmDepartment());
            String mGroup = uc.getmGroup();
            if (!TextUtils.isEmpty(mGroup))
                builder.setGroup(mGroup);
            builder.setSortNumber(uc.getmSortNumber());
            list.add(builder.build());
        }
        return list;
    }

    /**
     * Throws when the map does not exist yet. The signed-in account is left out by JID.
     */
    public List<User> getFriendList() {
        if (friendsMap == null) {
            throw new RuntimeException("mFriendsMap is null");
        }
        List<User> userList = new ArrayList<>();
        Map<String, User> c = friendsMap;
        for (String key : c.keySet()) {
            User u = c.get(key);
            if (u != null) {
                if (!isUserMebyJID(u.getJID()))
                    userList.add(u);
            }
        }
        return userList;
    }

    /**
     * get user list,exclude akey assistant and feedback master
     *
     * @return {@link  List}
     */
    public List<User> getFriendListExceptAKAssistantAndFeedBack() {
        if (friendsMap == null) {
            throw new RuntimeException("mFriendsMap is null");
        }
        List<User> userList = new ArrayList<>();
        List<String> uniqueName = new ArrayList<>();
        Map<String, User> c = friendsMap;
        for (String key : c.keySet()) {
            User user = c.get(key);
            if (AkeyChatUtils.isAKeyAssistant(user.getName()))
                continue;
            if (user.isFeedBackMaster())
                continue;
            if (!uniqueName.contains(user.getJID())) {
                userList.add(user);
            }
        }
        return userList;
    }

    /**
     * Reads the my_info row for the name through loadMyInfo, which fills the cached userMe object
     * when there is one. Without a helper it returns the cached user, and with no row it returns
     * null. A security phone from AppLockHolder is copied onto the result.
     */
    public User getLocalUserMe(String myname) {
        DataBaseHelper db = getDbHelper();
        if (db == null) {
            Log.w("UserManager", "db helper is null");
            return userMe;
        }
        User me = queryForObjectSafe((cursor, i) -> loadMyInfo(myname, cursor, i), "select * from my_info where my_info_name=?", new String[]{myname});
        String securityPhone = AppLockHolder.Companion.getInstance().getSecurityPhone();
        if (securityPhone != null && me != null) {
            me.setSecurityPhone(securityPhone);
        }
        return me;
    }

    /**
     * Goes through getOneStrangerByName with continueAfterAdd set, so an unknown JID gives a
     * name-only user queued for a server check.
     */
    public User getOneStrangerByJid(String jid) {
        return getOneStrangerByName(getUserNameByJid(jid),true);
    }

    public synchronized User getOneStrangerByName(String name,boolean continueAfterAdd) {
        if (name == null) {
            new Exception("check invoke stack-user name is null").printStackTrace();
            return null;
        }
        User user = getUserSparseArray().get(name.hashCode());
        // With continueAfterAdd set, an unknown name gets a placeholder user holding only the name
        // and JID, put in the check map, whose strangers are then asked of the server
        // (checkStrangers). Callers passing true therefore get null only for a null name.
        if ((user == null)&&continueAfterAdd) {
            user = new User();
            user.setName(name);
            user.setJID(getJidByName(name));
            addStgIntoCheckMap(user);
            addOneStrangerIntoRam(user);
            Schedulers.io().scheduleDirect(this::checkStrangers);
        }
        return user;
    }

    public User getOneStrangerFormServer(String userName) {
        HashMap<String, User> usermap = getStrangerFromServer(userName);
        if (usermap != null)
            return usermap.get(userName);
        return null;
    }

    public User getOneTempUser(String name) {
        User user;
        if (name == null) {
            Log.w("UserManager", "name is null get tmp user fialed");
            user = null;
        } else
            user = tempUsers.get(name.hashCode());
        return user;
    }

    public OrgNode getOrgNode(String departmentId){
        return orgNodeMap.get(departmentId);
    }


    public Map<String, String> getPhoneContacters() {
        return stringCache;
    }

    /**
     * The own account shown as the private cloud chat: own name and JID, the localized cloud
     * nickname, and no organisation or group names.
     */
    @NonNull
    public User getPrivateCloud() {
        if (lastCachedUser == null) {
            lastCachedUser = new User();
            lastCachedUser.setName(AppConfigManager.getInstance().getUsername());
            lastCachedUser.setJID(getJidByName(lastCachedUser.getName()));
            lastCachedUser.setNickName(ResourceUtils.getString(AppContextHolder.get(),StringIds.ak_cloud));
            lastCachedUser.setmOrgName(null);
            lastCachedUser.setSimpleOrgName(null);
            lastCachedUser.setDetailOrgName(null);
            lastCachedUser.setmGroup(null);
        }
        return lastCachedUser;
    }

    /**
     * Each entry's value is the negation of the friend's push status. The assistant and null
     * entries are skipped.
     */
    public List<Akeychat.UserPrivateWithBoolean> getPushSwitchList() {
        List<Akeychat.UserPrivateWithBoolean> mList = new ArrayList<>();
        if (friendsMap == null) {
            Log.w("UserManager", "contacter is null get null push status list");
            return mList;
        }
        Iterator<String> it = friendsMap.keySet().iterator();

        Akeychat.UserPrivateWithBoolean.Builder builder = Akeychat.UserPrivateWithBoolean.newBuilder();
        while (it.hasNext()) {
            String uName = it.next();
            if ("customerservice".equals(uName)) {
                Log.w("UserManager", "akey xiaomi do not need caculate push status");
                continue;
            }
            User user = friendsMap.get(uName);
            if (user == null) {
                Log.w("UserManager", "sorry his(" + uName + ") info is null,skit him/her");
                continue;
            }
            builder.clear();
            builder.setWithId(getJidByName(uName));
            builder.setValue(!user.getPushStatus());
            mList.add(builder.build());
        }
        return mList;
    }

    /**
     * Synchronized; creates the list on first use so callers always get one.
     */
    public synchronized ArrayList<Object> getSelectedUserList() {
        if(selectedObjects==null)
            selectedObjects = new ArrayList<>();
        return selectedObjects;
    }

    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Example: user bob#7 with akey id A gives "A:7". Names without a server suffix, and a null
     * user, give "".
     */
    public String getShowServerIdWithAkeyIdByUserName(@Nullable User user){
        String showStr = "";
        if (user == null) return "";
        String userName = user.getName();
        if (!TextUtils.isEmpty(userName) && userName.contains("#") && userName.split("#").length > 1) {
            showStr = user.getAkeyId() + ":" + userName.split("#")[1];
        }
        return showStr;
    }

    /**
     * Maps a user onto the strangers columns. The key bundle is left out when it is missing, so an
     * update keeps the stored one. The department list is written as JSON, which cursorToStranger
     * reads back.
     */
    public ContentValues getStrangerContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("stg_name", user.getName());
        values.put("stg_nick_name", user.getNickName());
        values.put("stg_remark", user.getRemark());
        values.put("stg_gender", user.getGender());
        values.put("stg_location", user.getRegion());
        values.put("stg_name_py", user.getNamepy());
        values.put("stg_name_initial", user.getNameFirstChar());
        values.put("stg_sort_letter", user.getSortLetters());
        values.put("stg_name_code", user.getNamecode());
        values.put("stg_org_avt_url", user.getHeadImgOrignal());
        values.put("stg_thumb_url", user.getHeadImgThumb());
        values.put("stg_akey_id", user.getAkeyId());
        values.put("stg_department", user.getmDepartment());
        values.put("stg_group", user.getmGroup());
        values.put("stg_status", user.getUserStatus());
        values.put("stg_sort_number", user.getmSortNumber());
        values.put("stg_new_group", GsonUtil.akGson().toJson(user.getNewGroup()));
        values.put("role_id",user.getUser_role_id());
        MessageLite pubKeyBundle = user.getmPubKeyBundle();
        if(pubKeyBundle!=null) {
            values.put("stg_pub_key", pubKeyBundle.toByteArray());
        }else{
            Log.w("UserManager","user:"+user.getName()+"'s pub-key is null pls check code");
        }
        return values;
    }

    /**
     * Asks the given bound server (or the current one, for a null or unknown id) for a user's
     * basic info. Returns the reply's users keyed by name, or null on any failure.
     */
    public HashMap<String, User> getStrangerFromOtherServer(String strangerName, String serverId) {
        JidPair iqFromSerTo = getIQFromToByServerId(serverId);
        Stanza iq = new UserBasicIQ(strangerName, iqFromSerTo);
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if(connection==null){
            Log.w("UserManager","connection is null query user failed");
            return null;
        }
        StanzaCollector collector = connection
                .createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when query user ");
            return null;
        }

        UserBasicIQ iq1;
        try {
            iq1 = (UserBasicIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) whenquery user result");
            return null;
        }
        if (iq1 != null) {
            return iq1.getmQueryedUsers();
        } else {
            Log.w("UserManager", "response is null when  query user result");
            return null;
        }
    }

    /**
     * Looks a user up on the server and returns the reply's users keyed by name, or null on
     * failure. A name#serverId is searched on that server through queryOtherBoxUser. Each user
     * found there who is neither a friend nor the signed-in account is put into memory.
     */
    public HashMap<String, User> getStrangerFromServer(String strangername) {
        Log.i("UserManager","getStrangerFromServer key is "+strangername);
        if (StringUtils2.isContainsSplicer(strangername)) {
            String[] splits = strangername.split("#");
            // The search term is the part before "#" and the server id is the part after it.
            ArrayList<User> strangerList = queryOtherBoxUser(splits[0], splits[1], null);
            if (strangerList == null||strangerList.size()==0) {
                Log.w("UserManager", "response is null when queryOtherBoxUser result");
                return null;
            } else {
                HashMap<String, User> users = new HashMap<>();
                for (User strengerUser : strangerList) {
                    users.put(strengerUser.getName(), strengerUser);
                    if (!UserManager.getInstance().contactersContainsKey(strengerUser.getJID()) && !AppConfigManager.getInstance().getUsername().equals(strengerUser.getName())) {
                        UserManager.getInstance().addOneStrangerIntoRam(strengerUser);
                    }
                }
                return users;
            }
        } else {
            // Plain names go to the current server as a blocking basic-info IQ.
            Stanza iq = new UserBasicIQ(strangername);
            XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
            if (connection == null) {
                Log.w("UserManager", "connection is null query user failed");
                return null;
            }
            StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
            try {
                connection.sendStanza(iq);
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) when query user ");
                return null;
            }

            UserBasicIQ result;
            try {
                result = (UserBasicIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                collector.cancel();
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.w("UserManager", "encounter excp(fail) whenquery user result");
                return null;
            }
            if (result != null) {
                if(StringUtils2.isContainsSplicer(strangername)){
                    String[] splits = strangername.split("#");
                    Akeychat.ServerSyncResponseV2 serverInfo = AppConfigManager.getInstance().getServerById(splits[1]);
                    if(serverInfo!=null)
                        result.setTo(serverInfo.getDomain());
                }
                return result.getmQueryedUsers();
            } else {
                Log.w("UserManager", "response is null when  query user result");
                return null;
            }
        }
    }

    /**
     * A missing row or an empty value counts as version 0; a non-numeric value throws
     * NumberFormatException.
     */
    public long getSyncInfoVersionCode(String type) {
        DataBaseHelper helper = getDbHelper();
        String value = helper.queryForObject((cursor, i) -> getSyncVerCode(cursor, i),
                "select * from sync_info where sync_type=?", new String[]{type});
        return Long.parseLong(StringUtils2.isEmptyString(value) ? "0" : value);
    }

    /**
     * Fetches one user from the server; a reply without a JID or nickname counts as not found.
     * With isNeedSave set, the user is merged into memory and saved as a stranger.
     */
    public User getUserByName(String name, boolean isNeedSave) {
        User u;
        HashMap<String, User> usersMap = getStrangerFromServer(name);
        if (usersMap != null) {
            u = usersMap.get(name);
        } else {
            u = null;
        }
        if (u == null || u.getJID() == null || u.getNickName() == null) {
            Log.w("UserManager", "get one user from server failed,name:" + name);
            u = null;
        } else if (isNeedSave) {
            addOrUpdateStrangerInRamAndDB(u);
        }
        return u;
    }

    /**
     * Checks the signed-in account first, then friends, then strangers; an unknown name gives a
     * name-only user queued for a server check.
     */
    public User getUserByNameFromLoacl(String userName) {
        if(TextUtils.isEmpty(userName)){
            Log.w("UserManager","user name is null pls check your code");
            return null;
        }
        if(userMe!=null&&userName.equals(userMe.getName()))
            return userMe;
        User res = getContacterByUserName(userName);
        if(res!=null)
            return res;
        res = getOneStrangerByName(userName,true);
        Log.i("UserManager","return user info in strangers br.");
        return res;
    }

    /**
     * Returns the first friend whose phone equals the given number. friendsMap and phone must not
     * be null.
     */
    public User getUserByPhone(String phone) {
        User result = null;
        for (Map.Entry<String, User> stringUserEntry : friendsMap.entrySet()) {
            User value = stringUserEntry.getValue();
            if (phone.equals(value.getPhone())) {
                result = value;
                break;
            }
        }
        return result;
    }

    /**
     * Looks only at the signed-in account and friends; strangers are not searched.
     */
    @Nullable
    public User getUserForReport(String userName) {
        if(TextUtils.isEmpty(userName)){
            Log.w("UserManager","user name is null pls check your code");
            return null;
        }
        if(userMe!=null&&userName.equals(userMe.getName()))
            return userMe;
        return getContacterByUserName(userName);
    }

    public User getUserIn_unsubscribe_contacters_cahe(String jid) {
        return departmentUserSparse.get(getUserNameByJid(jid).hashCode());
    }

    /**
     * Accepts a user name or a JID. A JID goes through getUserNameByJid, so friends of other
     * servers are found under name#serverId. When the map does not exist, it is created empty and
     * null is returned.
     */
    public User getUserIncontacters(String jid)
    {
        if(StringUtils2.empty(jid)) {
            Log.e("UserManager","jid is empty.");
            return null;
        }
        if(friendsMap != null)
        {
            if(jid.contains("@")) {
                jid = getUserNameByJid(jid);
            }
            if(jid == null)
            {
                Log.e("UserManager","user name is null.");
                return null;
            }
            return friendsMap.get(jid);
        }
        else
        {
            Log.e("UserManager","mFriendsMap is null.");
            friendsMap = new ConcurrentHashMap<>();
            return null;
        }
    }

    /**
     * Tries friends, then strangers in memory, then the server. The stranger step creates a
     * name-only user for an unknown name.
     */
    @Nullable
    public User getUserInfoByJid(String jid) {
        User user;
        if(jid==null){
            Log.w("UserManager","jid is null ,return null user");
            return null;
        }
        user = getContacterByUserName(getUserNameByJid(jid));
        if(user!=null)
            return user;
        user = getOneStrangerByJid(jid);
        if(user!=null)
            return user;
        else {
            user = getUserByName(getUserNameByJid(jid), true);
        }
        return user;
    }

    /**
     * Tries the signed-in account, friends, and strangers in memory (creating a name-only one for
     * an unknown name), then the server.
     */
    @Nullable
    public User getUserInfoByName(String userName) {
        if(TextUtils.isEmpty(userName)){
            Log.w("UserManager","user name is null pls check your code");
            return null;
        }
        if(userMe!=null&&userName.equals(userMe.getName()))
            return userMe;
        User userInFriends = getContacterByUserName(userName);
        if(userInFriends!=null){
            return userInFriends;
        }
        User userInStrangers = getOneStrangerByName(userName,true);
        if(userInStrangers!=null){
            Log.i("UserManager","return user info in strangers br."+userName);
            return userInStrangers;
        }
        return getUserByName(userName,true);
    }

    @Nullable
    public User getUserInfoByNameForGroup(String userName){
        User userInFriends = getContacterByUserName(userName);
        if(userInFriends!=null){
            return userInFriends;
        }
        User userInStrangers = getOneStrangerByName(userName,true);
        if(userInStrangers!=null){
            return userInStrangers;
        }
        return  null;
    }

    /**
     * Passes false twice, so only users already cached are returned; names not in memory are left
     * out and logged.
     */
    public ArrayList<User> getUserListByNameList(ArrayList<String> names) {
        ArrayList<User> users = new ArrayList<>();
        if(names==null)
            return users;
        for (int i = 0; i < names.size(); i++) {
            User userInfo = getUserInfoByName(names.get(i), false, false);
            if (userInfo != null) {
                users.add(userInfo);
            } else {
                Log.w("UserManager", "user is null:" + names.get(i));
            }
        }
        return users;
    }


    /**
     * Returns the cached user, else the one in my_info, else a user with only the name and JID
     * built from the configured user name. Returns null only when no user name is configured.
     */
    public User getUserMe() {
        if (userMe == null) {
            Log.w("UserManager", "userme is null,get from db");
            userMe = getLocalUserMe(AppConfigManager.getInstance().getUsername());
        }
        if (userMe == null) {
            String username = AppConfigManager.getInstance().getUsername();
            if (!StringUtils2.isEmptyString(username)) {
                userMe = new User();
                userMe.setName(username);
                userMe.setJID(getJidByName(username));
            }
        }
        return userMe;
    }

    /**
     * 通过jid得到用户名
     *
     * @param JID {String} 用户的JID
     * @return {String} 用户的名字
     */
    public String getUserNameByJid(String JID) {
        // Example: "bob@D" with D the current domain gives "bob"; with D another bound server's
        // domain it gives "bob#" plus that server's id; "bob" gives "bob". The JID must not be
        // null.
        String[] splits = JID.split("@");
        //if JID is like conference.,feedback and @bot.,JID will not split by ServerId
        if (splits.length > 1 && !JID.contains("@conference.") && !splits[1].equals(AppConfigManager.getInstance().getServer().getXmppDomain()) && !JID.contains("feedback") && !JID.contains("@bot.")) {
            return splits[0] + "#" + AppConfigManager.getInstance().getServerIdByDomain(splits[1]);
        }
        return splits[0];
    }


    public ArrayList<UserSelectListener> getUserSelectListeners() {
        return userSelectListeners;
    }

    /**
     * Anything that is not a Group or GroupUser is read as a User.
     */
    public String getUserSelectedNickName(Object object)
    {
        if(object==null)
            return "";
        String result;
        if(object instanceof Group)
        {
            result = ((Group)object).getNickName();
        }
        else if(object instanceof GroupUser)
        {
            result = ((GroupUser)object).getmNickname();
        }
        else
        {
            result = ((User)object).getNickName();
        }
        return result;
    }

    public ConcurrentHashMap<String, User> getmFriendsMap() {
        return friendsMap;
    }


    /**
     * Copies the department's display names onto the user and, when asked, moves his node in the
     * tree. A department of 0 or less returns at once, leaving the old names and the tree place
     * untouched. An unknown department leaves the names unchanged but still moves the node.
     */
    public void inflateUserDepartmentInfoAfterSetDepartmentId(User user, boolean update_org_tree) {
        if (user == null) {
            Log.w("UserManager","null user");
            return;
        }
        if (user.getmDepartment()<=0){
            return;
        }

        OrganizationBean d_i = OrganizationManager.getInstance().getOrganizationById(Long.toString(user.getmDepartment()));
        if (d_i != null){
            user.setmOrgName(d_i.getOrgDisplayName());
            user.setSimpleOrgName(d_i.getSimpleOrgDisplayName());
            user.setDetailOrgName(d_i.getDetailOrgName());
        }
        if (update_org_tree) {
            // Removal first drops the old node and any departments it leaves empty; updateOrgNode
            // then hangs a new node under the current department.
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


    /**
     * Rebuilds the friend map. It clears the map, makes sure the signed-in user is loaded, then
     * adds every contacts row except the own account, and finally the assistant row. For a
     * feedback login the map stays empty.
     */
    public void initLocalFriends() {
        if (friendsMap != null) {
            friendsMap.clear();
        } else {
            friendsMap = new ConcurrentHashMap<String, User>();
        }
        checkUserMe();
        if (AppConfigManager.getInstance().isLoginByFeedBack()) return;
        List<User> users = getAllContacts();
        if (users != null) {
            for (User user : users) {
                if(AppConfigManager.getInstance().getUsername().equals(user.getName())){
                    continue;
                }
                addOneUserIntoContacters(user);
            }
            Log.i("UserManager","load friends count:" + users.size());
        } else {
            Log.i("UserManager","load empty friends list");
        }
        // The assistant comes from its own table, so it is added even though it has no contacts
        // row.
        User user = getCustomerServiceAssistant();
        if(user!=null) {
            addOneUserIntoContacters(user);
        }
    }

    public void initLocalStrangers(){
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
            // A failed query leaves the map empty.
            try {
                cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        CONTACT_PROJECTION, null, null, null);
            } catch (Exception e) {//出现异常
                e.printStackTrace();
            }
            if (null != cur) {
                while (cur.moveToNext()) {
                    // Numbers lose their dashes, spaces and every "+86". Example: "+86 12-34"
                    // becomes "1234". A number seen twice keeps the last name.
                    String number = cur.getString(1);//手机号
                    if (TextUtils.isEmpty(number) || TextUtils.isEmpty(number.trim())) {
                        continue;
                    }
                    String name = cur.getString(0);//联系人姓名
                    if (number.contains("-")) {
                        number = number.replace("-", "");
                    }
                    if (number.contains(" ")) {
                        number = number.replace(" ", "");
                    }
                    if (number.contains("+86")) {
                        number = number.replace("+86", "");
                    }
                    stringCache.put(number, name);
                }
                cur.close();
            }

            Log.i("UserManager","init phone  end on " + DateUtils.getCurDateStr());
        }
    }

    /**
     * Tests the field, not getDbHelper, so no helper is fetched; returns -1 without one.
     */
    public long insert(String table, ContentValues params) {
        if (dbHelper != null) {
            return getDbHelper().insert(table, params);
        } else {
            Log.w("UserManager","db helper is null,insert failed");
        }
        return -1;
    }

    /**
     * Finds the roster entry whose local part equals the name and returns whether its subscription
     * is still pending. Returns false without a roster, without entries, or without a match.
     * Entries that throw, such as one without a local part, are skipped.
     */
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
                    return rosterEntry.isSubscriptionPending();
                }
            } catch (Exception ae) {
            }
        }
        return false;
    }


    /**
     * Decided by prefix only: strings starting with "bot" or "channel".
     */
    public boolean isBotOrChannel(String jid){
        if(TextUtils.isEmpty(jid)) return false;
        return jid.startsWith("bot")||jid.startsWith("channel");
    }

    /**
     * True when any online resource starts with "desktop.".
     */
    public boolean isDesktopOnLine(String jid) {
        if (TextUtils.isEmpty(jid)) return false;
        ArrayList<Resourcepart> resources = resourcesByJid.get(getBareJid(jid));
        if (resources == null) return false;
        boolean isOnline = false;
        for (Resourcepart r : resources) {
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

        // Matches the name as a friend key or JID first, then against every friend's phone number.
        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager","name is empty:" + name);
            return false;
        }
        if (contactersContainsKey(name)) {
            return true;
        } else {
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
            // Needs the build to allow translation, the user's role to allow it and the server
            // config to support it; any exception counts as no.
            if(!AKCAppConfiguration.instance.supportTranslate()){
                return  result[0];
            }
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
            // Strings containing "_" are never treated as the own account; otherwise the part
            // before "@" is compared with the configured name.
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
        // Compares by name: a group's simple name, otherwise the user name. Items other than Group
        // and GroupUser are read as User.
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
        // Fetches the user from the server, adds him to friends and queues the contacts write.
        // Returns 0 on success and -1 when he is not found.
        String uname = StringUtils2.getUserNameByJid(jid);
        HashMap<String, User> users = getStrangerFromServer(uname);
        User user = users == null ? null : users.get(uname);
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
        // Builds the fixed user "operator" at the feedback subdomain, titled with the enterprise
        // id, at the top level and with the lowest sort number. Its stick time comes from the
        // config.
        User feedBackUser = new User();
        feedBackUser.setName("operator");
        feedBackUser.setJID("operator" + "@"
                + "feedback" +
                "."
                + AppConfigManager.getInstance().getServer().getXmppDomain());
        feedBackUser.setGender("Male");


        String feedback_name = LocalizedStringUtil.getString(AppContextHolder.getResource(),
                StringIds.feedback_session_title, AppConfigManager.getInstance().getServer().getEnterpriseId());
        feedBackUser.loadNicknameAndNamePY(feedback_name,"@","@","1","@",null);
        feedBackUser.setmDepartment(0L);//feedBack 部门ID 是0
        feedBackUser.setmSortNumber(-Float.MAX_VALUE);
        feedBackUser.setStick(AppConfigManager.getInstance().getFeedbackStickTime());
        return feedBackUser;
    }


    /**
     * organizations 数据集更新后，刷新自己、好友和陌生人的部门信息
     */
    public void notifyOrganizationsDataSetUpdated() {
        // Department nodes are dropped first. Friends then get fresh parents through updateOrgNode
        // and new display names; friends whose department is unknown keep their old names and no
        // node is rebuilt for them. Strangers get names only, not tree nodes. getUserMe must
        // return a user.
        clearOrgNodes();
        User user = getUserMe();
        String departmentId = Long.toString(user.getmDepartment());
        OrganizationBean d_i = OrganizationManager.getInstance().getOrganizationById(departmentId);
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
                if (value != null && value.getmDepartment() >= 1L) {
                    String everyDepartId = Long.toString(value.getmDepartment());
                    OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(everyDepartId);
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
                    OrganizationBean organizationBean = OrganizationManager.getInstance().getOrganizationById(everyDepartId);
                    if (organizationBean != null) {
                        u.setmOrgName(organizationBean.getOrgDisplayName());
                        u.setSimpleOrgName(organizationBean.getSimpleOrgDisplayName());
                        u.setDetailOrgName(organizationBean.getDetailOrgName());
                    }
                }
            }
        }
    }

    /**
     * Requests one page of the approval list. The users built from it also enter the check map and
     * strangers in memory.
     */
    public Observable<List<User>> queryApprovalList(String pageKey){
        JidPair r = getIQFromTo();
        ApprovalListIQ approvalListIQ = new ApprovalListIQ(r,pageKey);
        return XMPPConnectionManager.ConnectionSingleton.getInstance().sendIQWithRx(approvalListIQ).flatMap(
                stanza -> createApprovalListObservable(stanza)
        ).map(approvalSingleInfoList -> generateStrangers(approvalSingleInfoList));
    }

    /**
     * Runs queryPublicUserDepartments at subscription, on the subscribing thread, which it blocks
     * on the network.
     */
    public Observable<PublicUserDepartmentIq> queryDepartment(long departmentId,int pageIndex,int pageLength,boolean needPageInfo){
        return Observable.<PublicUserDepartmentIq>create(
                e -> queryPublicUserDepartments(departmentId,pageIndex,pageLength,needPageInfo,e));
    }


    /**
     * 查询对方的基本信息
     * @param feedback 对方的jid
     */
    public Akeychat.SimpleUserInfo queryFeedbackUserInfo(String feedback){
        // Blocking. Returns null on any failure, on a non-zero return code or on an unexpected
        // reply.
        FeedbackUserInfoIq feedbackUserInfoIq = new FeedbackUserInfoIq(feedback);
        Stanza resp = null;
        Akeychat.SimpleUserInfo ret = null;
        try {
            resp = XMPPConnectionManager.ConnectionSingleton.getInstance().sendIQDirectly(feedbackUserInfoIq);
            if(resp instanceof FeedbackUserInfoIq){
                FeedbackUserInfoIq feedbackUserInfoReturn = (FeedbackUserInfoIq)resp;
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


    public Observable<Akeychat.UserStatusType> queryFeedbackUserStatus(String userName){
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
        // Searches a bound server, picked by the id in msgId, and returns the users found. Returns
        // null when the server is unknown, when there is no reply or when the reply is an error. A
        // non-zero return code posts its description as a TextHolder but still returns the users.
        String box = null;
        try{
            Map srvMap = AppConfigManager.getInstance().getBundServers();
            Akeychat.ServerSyncResponseV2 srv = (Akeychat.ServerSyncResponseV2) srvMap.get(msgId);
            // An unknown id gives a null server, and the resulting exception ends the call with
            // null.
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
            // The reply's from is set to the searched server's domain.
            if (!TextUtils.isEmpty(msgId)) {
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
        // Pages through the public address book on the server picked by msgId, or the current
        // server for null. Returns null when there is no reply or the reply is an error.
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
            if (!TextUtils.isEmpty(msgId)) {
                // For another server, the reply's from is set to the request's target.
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
        addressBookInfo.mTotalCount = result.getTotalCount();
        Log.i("UserManager","total address book count:" + addressBookInfo.mTotalCount);
        addressBookInfo.mUsers = result.getPublicUsers();
        return addressBookInfo;
    }

    /**
     * Same as queryPublicUser, but for a list of phone numbers and always on the current server.
     */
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

    /**
     * The reply is handled by handlePublicUsersResponse, which sets the reply's from for names on
     * another server.
     */
    public Observable<List<User>> queryStrangerUser(List<String> userNames)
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
        XMPPConnection connection = XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection();
        if (connection == null) {
            Log.w("UserManager", "connection is null query user failed");
            return null;
        }
        User result = null;
        Stanza request = new UserSearchIQ(asimID);
        StanzaCollector resultCollector = connection.createStanzaCollector(
                new StanzaIdFilter(request.getStanzaId()));

        try {
            connection.sendStanza(request);
            UserSearchIQ userSearchIQResult =
                    (UserSearchIQ) resultCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            resultCollector.cancel();
            if (userSearchIQResult == null) {
                Log.w("UserManager","server_unavaiable");
            } else {
                List<ContactInfo> ids = userSearchIQResult.getAsimIdAndPhoneNumbers();
                if (ids != null && ids.size() > 0) {
                    for (int i = 0; i < ids.size(); ++i) {
                        String idname = ids.get(i).getmName();
                        String id = ids.get(i).getmAsimId();
                        // Only entries whose id equals the one asked for are used. A friend gives
                        // the cached friend, the signed-in account gives getUserMe, and anyone
                        // else triggers a fresh server lookup. With several matches, the last one
                        // wins.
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
        if (resp instanceof FriendKeyBundleQueryIQ) {
            Akeychat.E2EKeysPublicBundle publicBundle = ((FriendKeyBundleQueryIQ) resp).getProtoResponse().getKeybundle();
            // The bundle is also stored on the user, then saved to contacts for a friend or to
            // strangers otherwise. getUserInfoByName may itself go to the server.
            User user = getUserInfoByName(tobePeer);
            if(user!=null) {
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
            userSelectListeners = new ArrayList<UserSelectListener>();
        }
        userSelectListeners.add(listener);
    }

    /**
     * 移除反馈user
     */
    public void removeFeedbackUser() {
        if(friendsMap==null) return;
        friendsMap.remove("operator");
    }

    /**
     * Sends extended properties and returns "success", a message, or null. On success the
     * my_private_info sync version is raised to the one in the reply.
     */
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
            response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            exProIq = (UserExPropertiesIq) response;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager", "encounter excp(fail) when set ex-properties result");
            // An error reply fails the cast. internal_server_error gives its text and
            // jid_malformed gives a localized try-later message; otherwise the description inside
            // the descriptive text's JSON is returned when present, else null.
            if (e instanceof ClassCastException) {
                IQ iq = (IQ) response;
                if (iq != null && iq.getError() != null) {
                    if (iq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                        String errMsg = iq.getError().getConditionText();
                        Log.w("UserManager", "query user ex pro text:" + errMsg);
                        return errMsg;
                    }
                    if (iq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
                        return StringUtils2.getStrByResId(StringIds.server_error_try_later);
                    }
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
            // Lock mode 0 maps to "ABKey", 1 to "pattern", and anything else to "close". The
            // pattern code is always sent along with it.
            int lock = AppConfigManager.getInstance().getLockMode();
            String value = "close";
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
        } else if ("pushsoundswitch".equals(key)) {
            ex.put("pushsoundswitch", AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch() ? "on" : "off");
        } else if ("close_push_when_desktop_active".equals(key)) {
            // Sent under the camel-case name closePushWhenDesktopActive, with the value "close"
            // when the switch is on.
            ex.put("closePushWhenDesktopActive", AppConfigManager.getInstance().isClosePushWhenDesktopActive() ? "close" : "open");
        }
        // An unknown key, or "appLockPattern", sends an empty property object.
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
        String countStr = "" + count;
        // Keys map to the server's names: no_shot_count to noshot_count, remoute_destroy_count to
        // remote_destroy_count, and unstable_count to unstable_session_count.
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
            return "unkown";
        }
        return setMyProperties(ex);
    }

    /**
     * Keeps a user that has a nickname and a JID as the signed-in user and writes it to my_info.
     * The first such user becomes the cached object, given the default role if it has none. Later
     * ones are copied into the cached object.
     */
    public void setUserMe(User userMe) {
        if (userMe == null || userMe.userNickNameIsempty() || userMe.getJID() == null) {
            Log.w("UserManager", "Invalid user, can not put into local db");
            return;
        }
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

        // The row is built from the argument, not from the cached object, so the argument's values
        // are stored even when updateOldUserByNewUser refused them as an older version.
        ContentValues values = new ContentValues();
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
        // Both friend lists are stored comma-joined; loadMyInfo splits them back into sets.
        values.put("my_info_f_no_read_friend_list", TextUtils.join(",", userMe.getfRFriendList()));
        String um;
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

    /**
     * Replaces the cached object without any checks or database write.
     */
    public void setUserMeTemp(User userMe) {
        this.userMe = userMe;
    }

    public void setSelectedUsers(List<User> selectedUsers) {
        new ArrayList<>();
        this.selectedUsers = selectedUsers;
    }

    /**
     * Sets a friend's alias on the server, then in memory on success; friends of other servers are
     * named by their full JID. A failure message is shown as a toast. Nothing is written to the
     * database here.
     */
    public boolean setUserRemarkNickName(String jid, String remark) {
        Log.i("UserManager", "setRemarkNickName IN > jid :" + jid + " newname remark :" + remark);
        if (!StringUtils2.empty(jid) && remark != null) {
            if (contactersContainsKey(jid)) {
                User friend = getUserIncontacters(jid);
                if (friend != null) {
                    JSONObject ex = new JSONObject();
                    ex.put("name", StringUtils2.isContainsSplicer(friend.getName()) ? friend.getJID() : friend.getName());
                    ex.put("alias", remark);
                    String result = setUserExtendProperties(ex);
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
    public Observable<Akeychat.OpBaseResult> requestAutoAddFriend(String centerJid, String jid, String nickName) {
        // Stores the request for checkRequestAddFriend and returns it. Nothing is sent until
        // something subscribes, and each subscription sends the request again.
        Log.i("UserManager", "check auto add friend,add user:" + centerJid);
        autoAddFriendObservable = Observable.create(observable -> sendAddUserRequest(centerJid, jid, nickName, observable));
        return autoAddFriendObservable;
    }

    /**
     * Deletes a friend locally. He is first saved as a stranger; then his notices, contact row,
     * chat history and draft are cleared, and all unstable messages are deleted when there is an
     * unstable chat with him. Finally VoIpManager is told and the roster entry is removed.
     */
    public void safeDeleteAFriend(User delUser) {
        if (delUser == null) {
            Log.w("UserManager", "user not exist in list,delete user encounter error");
            return;
        }
        getInstance().addOrUpdateStrangerInRamAndDB(delUser);
        String deledUserJid = delUser.getJID();
        String userName = delUser.getName();
        NoticeManager.getInstance().clearIMMessageNotify(userName);
        UserManager.getInstance().delUserLocal(userName);
        MessageManager.getInstance().delChatHisByName(deledUserJid);
        if (UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), deledUserJid) != null) {
            NoticeManager.getInstance().clearUnstableMessageNotify();
            UnstableChatManager.getIntance().deleteAllUnstableMessage();
        }
        Map<String, CharSequence> tempMap = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempMap != null) tempMap.remove(deledUserJid);
        // The in-memory removal and the UserRef event happen only when he is in the roster and
        // still a friend. removeFriendFromRoster below drops him from the friend map and the tree
        // either way.
        if (XMPPConnectionManager.ConnectionSingleton.getInstance().getRoster()
                .getEntry(getBareJid(deledUserJid)) == null
                || !contactersContainsKey(deledUserJid)) {
            Log.i("UserManager", "here reject(ed) jid:" + deledUserJid);
        } else {
            List<Notice> noticeList = NoticeManager.getInstance().getNoticeByWith(deledUserJid);
            if (noticeList != null && noticeList.size() > 0) {
                // A pending "wait_accept" notice triggers a notice refresh broadcast.
                if ("wait_accept".equals(noticeList.get(0).getStatus()))
                    AppContextHolder.sendRefreshNoticeBroadcast();
            }
            removeUserFromRAM(delUser.getJID());
            EventBusUtils.sendEvent(new UserRef(delUser));
            Log.i("UserManager", "remove : " + deledUserJid);
        }
        //handle user delete in sip
        VoIpManager.getInstance().handleUserDelete(delUser);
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

    /**
     * Queued on the database handler; the result is dropped.
     */
    public void stickFriendSessionAsync(String jid, long time) {
        addUserManagerWork(() -> stickFriendSession(jid, time));
    }

    public Observable<Integer> stickFriendSessionWithRx(String jid, long time) {
        return Observable.create(emitter -> emitStickFriendSession(jid, time, emitter));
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

    /**
     * Accepts a friend request by sending "subscribed". When the server acknowledges it, a
     * "subscribe" is sent back so that the subscription runs both ways; otherwise a tips dialog
     * event is posted.
     */
    public void sendSubscribeWithResponse(String jid) throws Exception {
        Presence subscribe = new Presence(Presence.Type.subscribed);
        subscribe.setTo(JidCreate.bareFrom(jid));
        if (XMPPConnectionManager.ConnectionSingleton.getInstance().sendPresenceWithResponse(subscribe)) {
            Presence subscribed2 = new Presence(Presence.Type.subscribe);
            subscribed2.setTo(JidCreate.bareFrom(jid));
            XMPPConnectionManager.ConnectionSingleton.getInstance().sendPresence(subscribed2);
        } else {
            EventBusUtils.sendEvent(new TipsDialogParams());
        }
    }

    public void removeFriendFromRoster(String jid) throws XMPPException {
        // Removes the roster entry unless the build disables roster removal; the friend map entry
        // and the tree node are removed in every case.
        Roster roster = Roster.getInstanceFor(XMPPConnectionManager.ConnectionSingleton.getInstance().getConnection());
        if (roster == null) {
            Log.w("UserManager", "roster is null");
            return;
        }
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
        friendsMap.remove(userName);
    }

    public void removeOneStrangerFromRam(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.w("UserManager", "user name is empty,do not delete stranger");
            return;
        }
        getUserSparseArray().delete(name.hashCode());
    }

    /**
     * Tries removal by equals first, then by name as isUserSelected matches. Only the first match
     * by name is removed.
     */
    public void removeSelectedUser(Object selected) {
        ArrayList<Object> selectedObjects = this.selectedObjects;
        if (selectedObjects == null || selected == null) return;
        if (selectedObjects.remove(selected)) return;
        // 对象不同时按名称查找并移除
        int size = this.selectedObjects.size();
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

    /**
     * Removes the tree node and, when the friend map exists, the draft and the friend entry.
     */
    public void removeUserFromRAM(String jid) {
        if (jid == null) return;
        String userName = getUserNameByJid(jid);
        removeOrgNode(userName);
        if (friendsMap == null) return;
        Map<String, CharSequence> tempmap = TempSaveMessage.getInstance().getTempSaveMapList();
        if (tempmap != null) tempmap.remove(jid);
        friendsMap.remove(userName);
    }

    /**
     * Writes every listed assistant column, inserting the row if it is missing.
     */
    public long saveOrUpdateCustomerServiceInDBWithoutWorker(final User user) {
        return updateSpecifiedCustomerServiceInDB(user, "akey_assistant_name", "akey_assistant_nickname"
                , "akey_assistant_remark", "akey_assistant_gender", "akey_assistant_location",
                "akey_assistant_avatar_url", "akey_assistant_ver_code", "akey_assistant_thumbnail_url");
    }

    public long saveOrUpdateUserInDBWithoutWorker(User user) {
        return updateUserFields(user, getContactColumns());
    }

    /**
     * Applies a block-list delta: additions first, then deletions, so a name in both lists ends up
     * unblocked. It then stores both versions, persists the data and posts BlockSyncDoneEvent.
     * Always returns 0.
     */
    public int syncBlockUsers(Akeychat.BlockUsersSyncResponse resp) {
        long bv = resp.getVersioncode();
        long smv = resp.getUserVersionCode();
        BlockData blockData = UserManager.getInstance().getBlockData();
        HashSet<String> users = blockData.getData();
        List<String> addUsers = resp.getAddUsersList();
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
        return 0;
    }

    /**
     * Asks the server for the block list from the stored sync_block version and applies only that
     * part. Returns -1 when there is no reply.
     */
    public int syncBlockData() {
        ArrayList<String> syncIqClinetVsionList = new ArrayList<>();
        syncIqClinetVsionList.add("sync_block");
        SparseArray<Long> res = SyncManager.getSingleton().getSyncInfoVersionCode(syncIqClinetVsionList);
        AllInfoSyncIq allInfoSyncIq = SyncManager.getSingleton().getSyncInfoResponse(res);
        if (allInfoSyncIq == null) return -1;
        //这里仅仅更新黑名单的信息
        Akeychat.BlockUsersSyncResponse blockUsersSyncResponse = allInfoSyncIq.getmAllSyncResponse().getBlockUsersSyncResponse();
        return syncBlockUsers(blockUsersSyncResponse);
    }

    /**
     * Keeps the data in memory, stores it in the app config as JSON, and saves its big version as
     * sync_block's version, which syncBlockData sends next time.
     */
    public void saveBlockData(BlockData blockData) {
        setBlockData(blockData);
        AppConfigManager.getInstance().updateSimpleData("block_data", JSON.toJSONString(blockData));
        SyncManager.getSingleton().updateSyncInfo("sync_block", blockData.getBigVersion());
    }

    public void setBlockData(BlockData blockData) {
        this.blockData = blockData;
    }

    /**
     * 注销用户选择器
     */
    public void unregisterUserSelectListener(UserSelectListener listener){
        if(userSelectListeners == null)
            return;
        userSelectListeners.remove(listener);
    }

    /**
     * 更新联系人昵称
     */
    public long updateContactAlias(User user){
        ContentValues cv = new ContentValues();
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
        cv.put("push_status",""+user.getPushStatus());
        return updateDbRow("contacts",cv,"contact_name=?",new String[]{user.getName()});
    }

    /**
     * Copies a newer user's fields into an existing object, keeping that object. Returns -1 for
     * null input or when the new version is older; the name and JID are copied even then.
     */
    public int updateOldUserByNewUser(User oldUser,User newUser){
        if(oldUser == null || newUser == null){
            Log.w("UserManager","old or new user is null");
            return -1;
        }

        oldUser.setName(newUser.getName());
        oldUser.setJID(newUser.getJID());
        if(oldUser.getVersionCode() > newUser.getVersionCode()){
            Log.w("UserManager","old-ver-code:"+oldUser.getVersionCode()+",new-ver-code:"+newUser.getVersionCode());
            return -1;
        }

        oldUser.setVersionCode(newUser.getVersionCode());
        // The nickname and avatars change only to non-empty values, the akey id only to a non-null
        // value, and the own account's platform is never overwritten. Most other fields are copied
        // as they are, empty or not.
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
        if(!AppConfigManager.getInstance().getUsername().equals(newUser.getName()))
            oldUser.setmPlatform(newUser.getmPlatform());
        oldUser.setAppVer(newUser.getAppVer());
        oldUser.setShowPhoneNumber(""+newUser.isShowPhoneNumber());
        if(newUser.getAkeyId() != null)
            oldUser.setAkeyId(newUser.getAkeyId());
        oldUser.setPasscodeSwitch(newUser.getPasscodeSwitch());
        oldUser.setScreenShotPunish(newUser.isScreenShotPunish());
        // A department change also moves the node in the organisation tree.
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
        // A non-empty new role wins. When both roles are empty, both get Role.DEFAULT; otherwise
        // the old role stays.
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
        // Returns -1 for a null user or database, 0 when there is nothing to write, and otherwise
        // the result of the update or insert.
        ContentValues cv = new ContentValues();
        for(int index = 0;index < includes.length; ++index){
            String col = includes[index];
            if("akey_assistant_name".equals(col)){
                cv.put("akey_assistant_name",user.getName());
            }else if("akey_assistant_nickname".equals(col)){
                cv.put("akey_assistant_nickname", user.getNickName());
            }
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
            if(!cv.containsKey("akey_assistant_name"))
                cv.put("akey_assistant_name",user.getName());
            if(isAssistantExists(user.getName())){
                return updateDbRow("akey_assistant",cv,"akey_assistant_name=?",new String[]{user.getName()});
            }
            return insert("akey_assistant",cv);
        }
    }

    /**
     * The first user becomes the cached object; later ones are copied into it.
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
        // Single-field form of the list overload.
        List<Integer> whats = new ArrayList<>();
        whats.add(what);
        return this.updateUserPublicInfo(user,whats,listener);
    }

    /**
     * Builds a public-info update from field codes mapped to values and sends it at subscription;
     * the reply becomes a response or an AKStrException. Codes 1 and 4 throw while the request is
     * built, that is when this method is called, not through the Observable. Each value must have
     * the type its case casts to.
     */
    public Observable<Akeychat.UserPublicSetResponse> updateUserPublicInfoWithRX(Map<Integer,Object> log) {
        Akeychat.UserPublicSetRequest.Builder builder = Akeychat.UserPublicSetRequest.newBuilder();
        for(Map.Entry<Integer,Object> kv:log.entrySet()) {
            int key = kv.getKey();
            switch (key) {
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
                    // Code 35 sends the screenshot entry and, when its value is true, also a
                    // read-only entry set to true for the same friend.
                    Akeychat.FriendScreenshotPunish friendValue = (Akeychat.FriendScreenshotPunish) kv.getValue();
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
        // Compares the signed-in user's app version and platform with the running app, updates the
        // cached user, and queues a server update with code 9 and/or 8 for whatever differs.
        // userMe must already be loaded.
        ArrayList<Integer> log = new ArrayList<>();
        boolean update = false;
        Log.w("UserManager", "current version:" + ((AppConfigManager.getInstance().getVersion() + ",user ver:" + userMe.getAppVer())));
        if (!AppConfigManager.getInstance().getVersion().equals(userMe.getAppVer())) {
            log.add(9);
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
     * Private; the instance comes from InstanceHolder. strangersInRam, orgNodeMap and strangerMap
     * are created later, on first use.
     */
    private UserManager() {
        friendsMap = new ConcurrentHashMap<>();
        stringCache = new HashMap<>();
        departmentUserSparse = new SparseArray<>();
    }

    /**
     * Blocking update of the listed public fields, read from the user. Returns the server's
     * response, or null on any failure. Codes without a case add nothing. Example: [9, 8] sends
     * the app version and the Android platform.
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
            response = resultCollecotr.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            result = (UserPublicInfoQuery)response;
            resultCollecotr.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("UserManager","encounter exception(fail) when u-info");
            if(e instanceof ClassCastException){
                // the reply is an error IQ, its error text carries the server's code and description
                try{
                    JSONObject object = JSON.parseObject(ErrorTextParser.parseErrorText(response.getChildElementXML().toString()));
                    int errorCode = object.getInteger("return_code");
                    String errMsg = object.getString("description");
                    // A listener receives the code and the message; without one, the message is
                    // shown as a toast.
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
        // Example: "bob@D" targets D; an address without a domain targets the current server.
        if (!TextUtils.isEmpty(address) && address.contains("@") && address.split("@").length > 1){
            domainStr = address.split("@")[1];
        }else{
            domainStr = AppConfigManager.getInstance().getServer().getXmppDomain();
        }
        domainJid = getDomainJid(domainStr);
        BareJid selfJid = getMyJid();
        return new JidPair(selfJid, domainJid);
    }

    /**
     * 查找一个用户,从缓冲中获取
     * @param name
     * @param querryFromDb 在数据库中搜索
     * @param queryFromServer 在服务器中搜索
     */
    public User getUserInfoByName(String name, boolean querryFromDb, boolean queryFromServer){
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
        // queryFromServer is passed as continueAfterAdd: with it set, an unknown name gets a
        // name-only user queued for a server check.
        User destUser = getOneStrangerByName(name,queryFromServer);
        if(destUser != null)
            return destUser;
        // querryFromDb triggers a blocking server fetch that also saves the user; it does not
        // query the database.
        if(querryFromDb)
            return getUserByName(name,true);
        return null;
    }

    /**
     * 保存陌生人
     */
    public void batchSaveStrangerWithoutWorker(List<ContentValues> destData) {
        // Inserts rows already in the form getStrangerContentValues builds, in one call.
        getDbHelper().insert("strangers",destData);
    }

    private void ignore(String log){

    }

    /**
     * Roster listener. It records online resources per bare JID in resourcesByJid, refreshes the
     * desktop status for the own account, and restarts the group sync on conference presence. It
     * restarts the friend sync when a subscription is granted or withdrawn, and turns subscribe
     * requests into friend-request notices.
     */
    class UserPresenceListener implements PresenceEventListener, SubscribeListener {
        /** Friends whose "subscribed" started a friends sync that has not finished. */
        private final Set<BareJid> subscribing = ConcurrentHashMap.newKeySet();

        /**
         * Only the own account's presences trigger the desktop status query.
         */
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
            if (jid.getDomain().toString().startsWith("conference.")) {
                // the server's word that a group of ours changed: the group list comes again
                Schedulers.io().scheduleDirect(() -> GroupManager.getInstance().startSyncGroupList(0));
                return;
            }
            if ("feedback".equals(presence.getStatus())) {
                Log.i("UserManager", "presenceAvailable " + presence.getStatus() + ",drop online");
                return;
            }
            // Each available presence appends its resource, so a resource reported twice is listed
            // twice until two unavailable presences remove it.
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
        public SubscribeListener.SubscribeAnswer processSubscribe(Jid from, Presence presence) {
            NoticeManager.getInstance().newFriendRequestNotice(from.asBareJid().toString(), presence.getStatus());
            // Returning null leaves the request unanswered; the notice created above lets the user
            // accept or refuse later.
            return null;
        }

        @Override
        public void presenceSubscribed(BareJid jid, Presence presence) {
            Log.i("UserManager", "check subscribed:" + jid);
            // Accepting sends "subscribed" then the reverse "subscribe", and the server answers each with a
            // "subscribed": the sync the first started reads the friendship, so the second starts none
            // (two at once both inserted the friend's contacts row).
            if (subscribing.add(jid))
                resyncFriends();
        }

        @Override
        public void presenceUnavailable(FullJid jid, Presence presence) {
            // Removes one occurrence of the resource. The list stays in the map even when empty,
            // and getAvailablePlatform reads an empty list as offline.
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
            // Every unsubscribed starts a resync; unlike subscribed, there is no guard against
            // repeats.
            resyncFriends();
        }

        /** A friendship began or ended: the friend list comes again from the server, and the contact list redraws. */
        private void resyncFriends() {
            // The sync runs on an IO thread. The guard set is cleared after
            // startSyncFriendsListInfo returns, so a later subscribed from the same friend can
            // start a new sync.
            Schedulers.io().scheduleDirect(() -> {
                SyncManager.getSingleton().startSyncFriendsListInfo(0);
                subscribing.clear();
                AppContextHolder.sendRefreshNoticeBrocastForAddFreindOver(null);
            });
        }
    }
}
