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
import com.google.protobuf.b_2;
import rx.Observable2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import common.ListItem;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.parts.Resourcepart;

public class UserManager {
    private static final String TAG = "UserManager";
    private static final String[] CONTACT_PROJECTION = new String[]{
            Phone.DISPLAY_NAME,
            Phone.NUMBER};
    private static DataBaseHelper dbHelper = null;
    private Map<String, User> strangerMap;
    private ConcurrentMap<String, OrgNode> orgNodeMap;

    ArrayList<OrgNode> orgNodes;
    ArrayList<OrgNode> departmentNodes;
    ArrayList<OrgNode> letterNodes;

    private ArrayList<Object> cachedObjects;
    public ArrayList<ListItem> itemList;
    Observable2<Akeychat.OpBaseResult> opResultObservable;

    private User userMe = null;
    private User lastCachedUser = null;

    private ConcurrentHashMap<String, User> friendsMap = null;
    private List<User> selectedUsers = null;
    private SparseArray<User> strangersInRam = null;
    private SparseArray<User> tempUsers = new SparseArray<>();
    private Map<String, String> stringCache = null;
    private SparseArray<User> departmentUserSparse = null;
    private ArrayMap<BareJid, ArrayList<Resourcepart>> resourcesByJid = new ArrayMap<>();
    private PresenceEventListener presenceListener = null;
    private BlockData blockData = null;

    /**
     * Upserts the named columns of one user into the contacts table, keyed by contact_name. It
     * returns -1 when the user or the static dbHelper is null; this checks the field directly and
     * does not fetch a helper through getDbHelper(). It returns 0 when no column is given.
     * Otherwise it returns the result of updateDbRow or insert.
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
        // Column names that match no branch are skipped without a warning. Passing
        // getContactColumns() therefore writes only the columns handled below.
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            if ("contact_name".equals(column)) {
                values.put("contact_name", user.getName());
            } else if ("contact_nickname".equals(column)) {
                // An empty nickname is only reported. The empty value is still written.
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
                // Boolean and flag fields are stored as text such as "true" or "false".
                // cursorToUser reads the boolean ones back with Boolean.parseBoolean, which yields
                // false for null or any other text.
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
                // The bundle is stored as its protobuf bytes and parsed back as
                // E2EKeysPublicBundle on read. When it is null, the column is left out, so an
                // update keeps the stored key.
                b_2 bundle = user.getmPubKeyBundle();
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
                // Stored as JSON. On read, an empty string or "[]" leaves the user's new group
                // unset.
                values.put("new_group", GsonUtil.akGson().toJson(user.getNewGroup()));
            } else if ("role_id".equals(column)) {
                values.put("role_id", user.getUser_role_id());
            } else if ("user_status".equals(column)) {
                values.put("user_status", user.getAccountStatus());
            } else if ("custom_use_local_nickname".equals(column)) {
                values.put("custom_use_local_nickname", user.isCustomShowServerName() + "");
            }
        }

        // This is checked before contact_name is added. A request made only of unknown columns
        // then returns 0 instead of writing a row that holds just the name.
        if (values.size() == 0) {
            Log.w(TAG, "update user:" + user.getName() + "\'s nothing");
            return 0;
        }
        // Ensures an inserted row carries its key column even when the caller did not ask for
        // contact_name.
        if (!values.containsKey("contact_name")) {
            values.put("contact_name", user.getName());
        }
        // The existence check and the write are two separate calls. Another writer between them
        // could insert the same name first.
        if (isContactExists(user.getName())) {
            return updateDbRow("contacts", values,
                    "contact_name=?", new String[]{user.getName()});
        } else {
            return insert("contacts", values);
        }
    }


    /**
     * Builds a User from one contacts row. The cursor must hold every column read here, including
     * stick, which is not in getContactColumns(). Queries feeding this use SELECT *.
     */
    @NonNull
    private User cursorToUser(Cursor cursor) {
        User user = new User();
        user.setUser_role_id(cursor.getString(cursor.getColumnIndex("role_id")));
        user.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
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
        // A null URL column leaves the User's own default in place instead of setting null.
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
        user.setStick(cursor.getLong(cursor.getColumnIndex("stick")));
        user.setmGroup(cursor.getString(cursor.getColumnIndex("contact_group")));
        user.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("contact_sort_number")));
        // A missing key only logs. Bytes that fail to parse are ignored silently, and the user is
        // returned without a key bundle.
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
        String labels = cursor.getString(cursor.getColumnIndex("label"));
        // formatLabels runs only when a label string is present.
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
        if (!TextUtils.isEmpty(contactNewGroup) && !"[]".equals(contactNewGroup)) {
            user.setNewGroup(GsonUtil.akGson().fromJson(contactNewGroup, new TypeToken<List<OrgDepBean>>() {
            }.getType()));
        }
        // parseBoolean yields false for a null column, so rows without these values read as false.
        user.setPushStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("push_status"))));
        user.setAccountStatus(cursor.getString(cursor.getColumnIndex("user_status")));
        user.setCustomShowServerName(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("custom_use_local_nickname"))));
        return user;
    }


    /**
     * Writes the stick value for one name and returns the number of rows updated. The name
     * "customerservice" is kept in akey_assistant, not contacts.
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
     * Fills the instance returned by getOneStrangerByName(stg_name, true) instead of creating a
     * new User. Unlike cursorToUser, it sets the avatar URLs even when they are null and passes no
     * alias. The role column here is role_id, without the stg_ prefix.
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
        // Unlike cursorToUser, a missing key is not logged. Parse failures print a stack trace and
        // leave the key unset.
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
     * Sends one ChangeBlockUserIQ for all names, either blocking or unblocking. Any response is
     * returned, including one with a non-zero return code, so callers must check
     * getResult().getReturnCode().
     */
    private Akeychat.ChangeBlockUserResponse sendBlockRequest(ArrayList<String> user, boolean isBlock) {
        Map<String, String> params;
        params = new HashMap<>();
        try{
            ChangeBlockUserIQ blockIq = new ChangeBlockUserIQ(user, isBlock);
            Stanza ret = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(blockIq);
            // A reply of another type, or a reply with no response, falls through to the error log
            // below and returns null.
            if (ret instanceof ChangeBlockUserIQ) {
                Akeychat.ChangeBlockUserResponse response = ((ChangeBlockUserIQ) ret).getMResponse();
                if (response != null) {
                    if (response.getResult().getReturnCode() != 0) {
                        params.put("t", "3025");
                        params.put("msg", "isBlock:" + isBlock + ",response:" + JSON.toJSONString(response));
                        AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    } else {
                        // On success it logs action 91 for block and 92 for unblock, with the name
                        // list as JSON.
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
     * Creates or refreshes the OrgNode for a user, keyed by user name, and links it to a parent
     * department id. The map is created before the null check, so it exists even after an early
     * return.
     */
    private void updateOrgNode(User user) {
        if (orgNodeMap == null) orgNodeMap = new ConcurrentHashMap<>();
        if (user == null) {
            Log.w(TAG, "user is null");
            return;
        }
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
        // Department id "0" returns here without calling updateDepartmentNode.
        if ("0".equals(id)) {//顶级，无父节点
            node.mParentId = "0";
            node.setmUser(user);
            return;
        }
        if (bean != null) {
            node.mParentId = bean.mId;
        } else {
            node.mParentId = "0";
        }
        node.setmUser(user);
        updateDepartmentNode(id);
    }

    /**
     * Returns 0 when no helper can be obtained. Otherwise it returns what deleteByField returns.
     */
    private int deleteByField2(String tableName, String fieldName, String value) {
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

    private List<User> getAllContacts() {
        return queryForListSafe((cursor, i) -> UserManager.this.mapContactRow(cursor, i), "SELECT * FROM contacts");
    }

    /**
     * Never returns null. A null query result becomes an empty list.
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
     * Scans every node on each call. It returns an empty list for a null id or before any node has
     * been added.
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
     * Fetches the helper on first use and keeps it in the static field, which is shared by all
     * instances.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Log.w(TAG, "dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * The full list of contacts columns that callers may pass to updateUserFields. member_level
     * and expired_time have no branch there, and contact_publickey writes nothing, so those three
     * are ignored. stick is absent; it is written only through updateStick.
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
     * The array is assigned before queryAllStrangers runs, so the query is started only once. Its
     * returned list is not stored here.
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
     * Always blocks. Only the first list is sent.
     */
    private Akeychat.ChangeBlockUserResponse blockUsers(ArrayList<String> user, ArrayList<String> arrayList) throws Exception {
        return sendBlockRequest(user,true);
    }

    /**
     * Wraps one name in a list so it can use the same request as bulk blocking.
     */
    private Akeychat.ChangeBlockUserResponse unblockUser(String user) throws Exception{
        ArrayList<String> users = new ArrayList<>();
        users.add(user);
        return sendBlockRequest(users,false);
    }
}
