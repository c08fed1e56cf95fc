/*
 * Keeps the client's local copy of account, contact, group, role, server, emoticon, translation
 * and block data in step with the server over XMPP. Each data section has a version code stored
 * per type name in the sync_info table. getSyncInfoVersionCode turns requested type names into a
 * numeric-keyed map of those versions, getSyncInfoResponse sends the map in one AllInfoSyncIq and
 * waits for the reply, and syncData walks the reply section by section. Most sections are applied
 * only when the remote version is above the local one, and handlers usually record the new version
 * through updateSyncInfo afterwards. Database access goes through a cached helper that is
 * refreshed whenever the global helper changes.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import ak.im.module.Emoticon;
import ak.im.module.Group;
import ak.im.module.QueryModel;
import ak.im.module.Role;
import ak.im.module.SystemFraudTipData;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils;
import app.smack.ErrorTextParser;
import app.smack.AllInfoSyncIq;
import app.smack.SeaweedfsCapacityIq;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.ProtocolStringList;

import ak.im.doc.CommonStrings;

import ak.im.event.StorageDayEvent;
import ak.im.event.UserHolder;
import ak.im.event.VisibleHolder;
import ak.im.event.StringSetHolder;
import event.FriendsListSyncEvent;

import app.res.AppConstants;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * An enum with one constant, so the whole process shares a single instance; getSingleton returns
 * that constant, and all state lives in its two fields.
 */
public enum SyncManager {
    Singleton;

    private String logTag = "SyncManager";
    /**
     * Cached database helper; it is only read through getDbHelper, which swaps it for the current
     * global helper before every use.
     */
    private DataBaseHelper dbHelper;

    /**
     * Applies the per-contact and per-group parts of a private-info reply: aliases, group focus
     * lists and push status, each only when the with-properties block exists and has entries of
     * that kind. syncData calls this after friends and groups are synced, so the contact and group
     * lookups inside see entries added earlier in the same pass.
     */
    private void syncPrivateSubItems(Akeychat.UserPrivateSyncResponse upsr) {
        boolean hasWithProperties = upsr.hasWithProperties();
        if (hasWithProperties && (upsr.getWithProperties().getAliasCount() > 0)) {
            doAliasList(upsr);
        }
        if (hasWithProperties &&(upsr.getWithProperties().getFocusListCount() > 0)){
            doFocusList(upsr);
        }
        if (hasWithProperties && (upsr.getWithProperties().getPushstatusCount() > 0)) {
            doPushStatus(upsr);
        }
    }

    /**
     * The signed-in account's helper: fetched again when a sign-in opened another account's database.
     */
    private DataBaseHelper getDbHelper(){
        // Compared by reference, so the first call (field still null) and any change of the global
        // helper both replace the cache.
        if (dbHelper != DataBaseHelper.getDataBaseHelper()){
            Log.w(logTag,"dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Row mapper for queryForObject; it reads the column named value and ignores the index
     * argument.
     */
    private static Long readValueLong(Cursor cursor,int index){
        return cursor.getLong(cursor.getColumnIndex("value"));
    }

    /**
     * Row mapper that turns one sync_info row into a pair of sync_type and sync_ver_code; the
     * index argument is unused, and a null cursor gives a pair with nothing set.
     */
    private QueryModel readSyncInfoModel(Cursor cursor,int index){
        QueryModel<String, Long> m = new QueryModel<>();
        if (cursor != null){
            String type = cursor.
                    getString(cursor.getColumnIndex("sync_type"));
            long ver = cursor.getLong(cursor.getColumnIndex("sync_ver_code"));
            m.setKey(type);
            m.setValue(ver);
            Log.i(logTag,"hkq we get sync info,type:" + type + ",ver_code:" + ver);
        }
        return m;
    }

    public static SyncManager getSingleton() {
        return Singleton;
    }

    /**
     * Resets a type's stored version to 0, inserting the row when it is missing, so the next
     * getSyncInfoVersionCode sends 0 for that type. Unlike updateSyncInfo, the update has no
     * version guard, so this is the way to lower a stored version.
     */
    public  void clearSyncInfo(String type){
        ContentValues vc = new ContentValues();
        vc.put("sync_ver_code",0);
        if (getDbHelper().isExistsByField("sync_info","sync_type",type))
            getDbHelper().update("sync_info",vc,"sync_type=? ",new String[]{type});
        else{
            vc.put("sync_type",type);
            getDbHelper().insert("sync_info",vc);
        }
    }

    /**
     * Copies each alias from the reply onto the cached contact as its remark nickname and persists
     * it through UserManager. Ids that are not current contacts are skipped, and the id is used as
     * the contact key unchanged, whereas doPushStatus looks contacts up by the part before the
     * first '@'.
     */
    public void doAliasList(Akeychat.UserPrivateSyncResponse upsr) {
        Log.i(logTag, "My Private info AliasCount :" + upsr.getWithProperties().getAliasCount());
        if (upsr.getWithProperties().getAliasCount() > 0) {
            List<Akeychat.UserPrivateWithString> aliasList = upsr.getWithProperties().getAliasList();
            for (int i = 0; i < aliasList.size(); i++) {
                Akeychat.UserPrivateWithString upws = aliasList.get(i);
                Log.i(logTag, "Alias getWithId :" + upws.getWithId() + "getValue :" + upws.getValue());
                if (UserManager.getInstance().contactersContainsKey(upws.getWithId())) {
                    User user = UserManager.getInstance().getContacterByUserName(upws.getWithId());
                    if (user != null) {
                        user.setRemarkNickName(upws.getValue());
                        UserManager.getInstance().updateContactAlias(user);
                    }
                }
            }
        }
    }

    /**
     * Replaces each known group's attention list with the JSON array carried in the entry's value,
     * then writes every changed group in one batch call. Groups not found by simple name are
     * skipped. updateList and cList are filled together, so position i of cList holds the
     * attention_list column for the group at position i of updateList.
     */
    public void doFocusList(Akeychat.UserPrivateSyncResponse upsr){
        if (upsr.getWithProperties().getFocusListCount() > 0) {
            List<Akeychat.UserPrivateWithString> focusListList = upsr.getWithProperties().getFocusListList();
            JSONArray array = null;
            ArrayList<Group> updateList = new ArrayList<>();
            ArrayList<ContentValues> cList = new ArrayList<>();
            for (int i = 0; i < focusListList.size(); i++){
                Akeychat.UserPrivateWithString upws = focusListList.get(i);
                String withId = upws.getWithId();
                String value = upws.getValue();
                Log.i(logTag,withId+"'s"+" focus list:"+value);
                // An empty value gives a new empty array; otherwise the value is parsed as a JSON
                // array, and each entry gets its own array object.
                array = StringUtils.isEmptyString(value) ? new JSONArray() : JSON.parseArray(value);
                Group group = GroupManager.getInstance().getGroupBySimpleName(withId);
                if (group != null){
                    group.setmAttentionList(array);
                    updateList.add(group);
                    ContentValues cv = new ContentValues();
                    // The column is written from the group's list after setting it, so the stored
                    // text matches what the group object now holds.
                    cv.put("attention_list",group.getmAttentionList().toString());
                    cList.add(cv);
                }
            }
            // Called even when no group matched; both lists are then empty.
            GroupManager.getInstance().batchUpdateGroupsInDB(updateList,cList);
        }
    }

    /**
     * Applies push settings from the reply, storing each value inverted: a true value sets push
     * status false and a false value sets it true. Each entry is checked against contacts and
     * against groups separately, so one id can update a contact and a group in the same pass;
     * changed groups are written in one batch at the end.
     */
    public void doPushStatus(Akeychat.UserPrivateSyncResponse upsr) {
        Log.i(logTag, "My Private info ContacterPushstatusCount :" + upsr.getWithProperties().getPushstatusCount());
        if (upsr.getWithProperties().getPushstatusCount() > 0) {
            List<Akeychat.UserPrivateWithBoolean> pushstatusList = upsr.getWithProperties().getPushstatusList();
            ArrayList<Group> updateList = new ArrayList<>();
            ArrayList<ContentValues> cList = new ArrayList<>();
            for (int i = 0; i < pushstatusList.size(); i++) {
                Akeychat.UserPrivateWithBoolean upwb = pushstatusList.get(i);
                Log.i(logTag, "Pushstatus getWithId :" + upwb.getWithId() + "getValue :" + upwb.getValue());

                // The membership test uses the whole id, while the lookups below use only the part
                // before the first '@': for "abc@host" the lookup key is "abc".
                boolean isNeedToSet = UserManager.getInstance().contactersContainsKey(upwb.getWithId());
                Log.i(logTag, "userName :" + upwb.getWithId() + " isNeedToSet :" + isNeedToSet);
                if (isNeedToSet) {
                    User user = UserManager.getInstance().getContacterByUserName(upwb.getWithId().split("@")[0]);
                    if (user != null) {
                        Log.i(logTag, "set pushStatus :" + !upwb.getValue());
                        user.setPushStatus(!upwb.getValue());
                        UserManager.getInstance().updateContactPushStatus(user);
                    }
                }
                // The group lookup runs for every entry, whether or not a contact matched.
                Group group = GroupManager.getInstance().getGroupBySimpleName(upwb.getWithId().split("@")[0]);
                if (group != null) {
                    Log.i(logTag, "set pushStatus :" + !upwb.getValue() + ",with:");
                    group.setPushStatus(!upwb.getValue());
                    updateList.add(group);

                    ContentValues cv = new ContentValues();
                    // The status is stored as the text "true" or "false".
                    cv.put("push_status",String.valueOf(group.getPushStatus()));

                    cList.add(cv);
                }
            }

            // updateList and cList stay index-aligned, one column set per changed group.
            GroupManager.getInstance().batchUpdateGroupsInDB(updateList,cList);
        }

    }

    /**
     * Copies each optional field of the private-info reply into AppLockHolder, only when that
     * field is present, so fields absent from the reply leave the stored setting as it was. The
     * one exception is the security phone, which is cleared to the empty string when absent.
     * Switches go through setPrivacySwitch under a fixed key, and counts, ids and levels through
     * setOtherPrivacy.
     */
    public void generateUserMePrivateInfoSyncResponse(Akeychat.UserPrivateSyncResponse upsr){
        AppLockHolder pim = AppLockHolder.Companion.getInstance();
        Log.i(logTag, "My Private info response :"+upsr.getVersioncode()+" "+upsr.getUsername());
        if (upsr.hasSendRecvReadReceipts()) {
            Log.i(logTag, "My Private info SendRecvReadReceipts :" + upsr.getSendRecvReadReceipts());
            pim.setPrivacySwitch(upsr.getSendRecvReadReceipts(), "sendRecvReadReceipts");
        }

        if (upsr.hasSendDestroyReceipts()) {
            pim.setPrivacySwitch(upsr.getSendDestroyReceipts(), "sendDestroyReceipts");
        }

        if (upsr.hasShowReceiptsLabel()) {
            Log.i(logTag, "My Private info ShowReceiptsLabel :" + upsr.getShowReceiptsLabel());
            pim.setPrivacySwitch(upsr.getShowReceiptsLabel(), "showReceiptsLabel");
        }

        if (upsr.hasSecurityModeAutoClose()) {
            Log.i(logTag, "My Private info SecurityModeAutoClose :" + upsr.getSecurityModeAutoClose());
            pim.setPrivacySwitch(upsr.getSecurityModeAutoClose(), "securityModeAutoClose");
        }

        // canContinue ties the lock mode to the pattern: a reply that carries appLock but no
        // pattern leaves the lock mode unchanged.
        boolean canContinue = false;
        if (upsr.hasAppLockPattern()) {
            Log.i(logTag, "My Private info AppLockPattern :" + upsr.getAppLockPattern());
            pim.setPatternUnlockCode(upsr.getAppLockPattern());
            canContinue = true;
        }
        else
            Log.i(logTag, "My Private info no AppLockPattern ");

        if (upsr.hasAppLock() && canContinue) {
            Log.i(logTag, "AppLock is " + upsr.getAppLock());
            // Converts the server's lock value into the local lock mode number before storing it.
            int mode = ak.im.sdk.manager.AKeyManager.appLockModeTransform(upsr.getAppLock());
            pim.setLockMode(mode);
        }

        if (upsr.hasSecModeSwitchHidden()) {
            Log.i(logTag, "My Private info SecModeSwitchHidden :" + upsr.getSecModeSwitchHidden());
            pim.setSecModeSwitchHidden(upsr.getSecModeSwitchHidden());
        }

        if (upsr.hasAutoScanABKey()) {
            Log.i(logTag, "My Private info AutoScanABKey :" + upsr.getAutoScanABKey());
            pim.setPrivacySwitch(upsr.getAutoScanABKey(), "autoScanABKey");
        }

        if (upsr.hasPhonesearch()) {
            Log.i(logTag, "My Private info Phonesearch :" + upsr.getPhonesearch());
            pim.setPrivacySwitch(upsr.getPhonesearch(), "phonesearch");
        }

        if (upsr.hasAkeyidsearch()) {
            Log.i(logTag, "My Private info Akeyidsearch :" + upsr.getAkeyidsearch());
            pim.setPrivacySwitch(upsr.getAkeyidsearch(), "akeyidsearch");
        }

        if (upsr.hasSecurityphone()) {
            Log.i(logTag, "My Private info Securityphone :" + upsr.getSecurityphone());
            pim.setSecurityPhone(upsr.getSecurityphone());
        }else{
            // Absent from the reply means no security phone, so the stored value is cleared rather
            // than kept.
            pim.setSecurityPhone(CommonStrings.getEmptyString());
        }

        if (upsr.hasPushsoundswitch()) {
            Log.i(logTag, "My Private info Pushsoundswitch :" + upsr.getPushsoundswitch());
            pim.setPrivacySwitch(upsr.getPushsoundswitch(), "pushsoundswitch");
        }

        if (upsr.hasPasscodeAuthTouchID()) {
            pim.setPrivacySwitch(upsr.getPasscodeAuthTouchID(), "touch_id");
        }

        if (upsr.hasPublicSwitch()) {
            Log.i(logTag, "My Private info PublicSwitch :" + upsr.getPublicSwitch());
            pim.setPrivacySwitch(upsr.getPublicSwitch(), "public_switch");
        }

        if (upsr.hasNoshotCount()){
            pim.setOtherPrivacy(upsr.getNoshotCount(),"no_shot_count");
        }

        if (upsr.hasGalneZaCount()){
            pim.setOtherPrivacy(upsr.getGalneZaCount(),"remoute_destroy_count");
        }

        if (upsr.hasUnstableSessionCount()){
            pim.setOtherPrivacy(upsr.getUnstableSessionCount(),"unstable_count");
        }

        if (upsr.hasSipCount()){
            pim.setOtherPrivacy(upsr.getSipCount(),"sip_count");
        }

        if (upsr.hasIdCard()){
            pim.setOtherPrivacy(upsr.getIdCard(), "id_no");
        }

        if (upsr.hasSignatureInfos()){
            pim.updateSignatureInfo(true,upsr.getSignatureInfos());
        }

        if (upsr.hasConfidentialityLevel()) {
            // Enum fields are stored by their constant name, not by their number.
            pim.setOtherPrivacy(upsr.getConfidentialityLevel().name(), "pri_info_user_dlp");
        }

        if (upsr.hasLevel()) {
            // The level is stored twice, as a privacy value and through setLevel61Suo, both from
            // the same constant name.
            pim.setOtherPrivacy(upsr.getLevel().name(), "pri_info_user_level");
            pim.setLevel61Suo(upsr.getLevel().name());
        }

        Log.i(logTag, "tmy " + upsr.hasUserVisibleDay());
        if (upsr.hasUserVisibleDay()) {
            Log.i(logTag, "tmy " + upsr.getUserVisibleDay());
            pim.updateUserVisibleDay(upsr.getUserVisibleDay());
            // Each visible-day field posts its own StorageDayEvent, so a reply carrying both
            // fields posts two events.
            EventBusUtils.sendEvent(new StorageDayEvent());
        }
        Log.i(logTag, "tmy " + upsr.hasUserVisibleDayUsedForMiyun());
        if (upsr.hasUserVisibleDayUsedForMiyun()) {
            Log.i(logTag, "tmy " + upsr.getUserVisibleDayUsedForMiyun());
            pim.updateUserVisibleDayForMiyun(upsr.getUserVisibleDayUsedForMiyun());
            EventBusUtils.sendEvent(new StorageDayEvent());
        }

        if (upsr.hasClosePushWhenDesktopActive()) {
            pim.updateClosePushWhenDeskTopActive((upsr.getClosePushWhenDesktopActive()));
        }

    }

    /**
     * Reads the sync_feedback entry of the simple_data key-value table, which
     * updateSyncFeedbackIntoDatabase writes; returns 0 when the lookup gives null.
     */
    public long getSyncFeedbackTime() {
        Long time = getDbHelper().
                queryForObject(SyncManager::readValueLong,
                        "SELECT * FROM simple_data WHERE key=?",
                        new String[]{"sync_feedback"});
        if (time == null) {
            Log.w(logTag, "time is null");
            return 0;
        }
        return time;
    }


    /**
     * Sends one AllInfoSyncIq carrying the given version map and blocks for up to 90 seconds
     * (30000 * 3 ms) for the reply with the same stanza id. Returns null when there is no
     * connection, sending throws, waiting throws or times out, or the reply carries an error;
     * every caller in this class treats null as a failed sync.
     */
    public AllInfoSyncIq getSyncInfoResponse(SparseArray<Long> syncArray ) {
        AllInfoSyncIq ais = new AllInfoSyncIq(syncArray);

        XMPPConnection conn = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (conn == null) {
            Log.w(logTag, "connection is null sync all failed");
            return null;
        }
        StanzaCollector collector;
        // The collector is registered before sending, so a reply that arrives quickly is not lost.
        collector = conn.createStanzaCollector(new StanzaIdFilter(ais.getStanzaId()));
        Stanza packet = null;
        try {
            conn.sendStanza(ais);
        } catch (Exception ke) {
            ke.printStackTrace();
            Log.w(logTag, "encounter excp(fail) when sync all ");
            return null;
        }
        AllInfoSyncIq response;
        try {
            // The assignment runs before the cast, so when the matching reply is some other IQ
            // type the ClassCastException is thrown with packet already set, and the catch block
            // can still read its error text.
            response = (AllInfoSyncIq) (packet = collector.nextResult(30000 * 3));
            collector.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
            Throwable e = e1;
            Log.w(logTag, "encounter excp(fail) when sync all result");
            if (packet == null){
                Log.w(logTag, "packet is null");
                return null;
            }
            // Only the parsed error text is logged; the method still returns null.
            if (e instanceof ClassCastException) {
                IQ iq = (IQ) packet;
                String text = null;
                try {
                    String errorElement = iq.getChildElementXML().toString();
                    text = ErrorTextParser.parseErrorText(errorElement);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                Log.w(logTag,"query my pro text:" + text);
            }
            return null;
        }
        // nextResult gives null when the wait times out.
        if (response == null) {
            Log.w(logTag, "response is null when  sync all result");
            return null;
        }
        if (response.getError() != null) {
            Log.w(logTag, "encounter excp (err code) when sync all:" + response.getError().toString());
            return null;
        }
        return response;
    }


    /**
     * Builds the request's version map: the stored sync_ver_code of each requested type goes under
     * that type's numeric key (my_public_info 1, my_private_info 2, akey_assistant 3, friends_list
     * 4, groups_list 5, license_info 6, channel_info 7, global_conf 8, server_list 9, global_roles
     * 11, global_emoticon 12, anti_fraud 14, session_translate 15, sync_block 16). Requested types
     * without a row get 0, names outside this list get no key, and a null or empty list returns
     * null.
     */
    public SparseArray<Long> getSyncInfoVersionCode(ArrayList<String> types) {
        SparseArray<Long> m = new SparseArray<>();
        StringBuilder sb = new StringBuilder();
        if (types == null || types.size() == 0) {
            Log.w(logTag, "type is empty ");
            return null;
        }
        int len = types.size();
        sb.append("SELECT * FROM sync_info WHERE ");
        for (int i = 0; i < len; i++) {
            // Type names are placed into the SQL text as given, joined by or. For ["friends_list",
            // "groups_list"] the query is SELECT * FROM sync_info WHERE sync_type='friends_list'
            // or sync_type='groups_list', which is why queryForList gets no arguments.
            sb.append("sync_type").append("=").append("'").
                    append(types.get(i)).append("'");
            if (i < len - 1)
                sb.append(" or ");
        }
        Log.i(logTag, "sync all-sql:" + sb.toString());
        List<QueryModel<String, Long>> ql = getDbHelper().queryForList(this::readSyncInfoModel,sb.toString(), null);
        if (ql != null && ql.size() > 0) {
            for (QueryModel<String, Long> e : ql) {
                if (e != null) {
                    String type = e.getKey();
                    if ("my_public_info".equals(type)) {
                        m.put(1, e.getValue());
                        continue;
                    }
                    if ("my_private_info".equals(type)) {
                        m.put(2, e.getValue());
                        continue;
                    }
                    if ("akey_assistant".equals(type)) {
                        m.put(3, e.getValue());
                        continue;
                    }
                    if ("friends_list".equals(type)) {
                        m.put(4, e.getValue());
                        continue;
                    }
                    if ("groups_list".equals(type)) {
                        m.put(5, e.getValue());
                        continue;
                    }
                    if ("license_info".equals(type)) {
                        m.put(6, e.getValue());
                        continue;
                    }
                    if ("channel_info".equals(type)) {
                        m.put(7, e.getValue());
                        continue;
                    }
                    if ("global_conf".equals(type)) {
                        m.put(8, e.getValue());
                        continue;
                    }
                    if ("global_roles".equals(type)) {
                        m.put(11, e.getValue());
                        continue;
                    }
                    if ("global_emoticon".equals(type)) {
                        m.put(12, e.getValue());
                        continue;
                    }
                    if("server_list".equals(type)){
                        m.put(9,e.getValue());
                        continue;
                    }
                    if ("anti_fraud".equals(type)){
                        m.put(14,e.getValue());
                        continue;
                    }
                    if ("session_translate".equals(type)) {
                        m.put(15,e.getValue());
                        continue;
                    }
                    if ("sync_block".equals(type)){
                        m.put(16,e.getValue());
                        continue;
                    }
                }
            }
        }
        // Second pass: each requested known type that had no row gets 0, so every requested known
        // type has a key after this loop.
        for(int i = 0 ; i < len; i++){
            String type = types.get(i);
           if ("my_public_info".equals(type)){
               if (m.get(1) == null){
                   m.put(1,0L);
               }
           }else if ("my_private_info".equals(type)){
               if(m.get(2) == null)
                   m.put(2,0L);
           }else if ("akey_assistant".equals(type)){
               if(m.get(3) == null)
                   m.put(3,0L);
           }else if ("friends_list".equals(type)){
               if(m.get(4) == null)
                   m.put(4,0L);
           }else if ("groups_list".equals(type)){
               if(m.get(5) == null)
                   m.put(5,0L);
           }else if ("license_info".equals(type)){
               if(m.get(6) == null)
                   m.put(6,0L);
           }else if ("channel_info".equals(type)){
               if (m.get(7)== null)
                   m.put(7,0L);
           }else if ("global_conf".equals(type)){
               if (m.get(8)== null)
                   m.put(8,0L);
           }else if ("global_roles".equals(type)){
               if (m.get(11)== null)
                   m.put(11,0L);
           }else if ("global_emoticon".equals(type)){
               if(m.get(12) == null)
                   m.put(12,0L);
           }else if ("server_list".equals(type)){
               if (m.get(9) == null){
                   m.put(9,0L);
               }
           }else if ("anti_fraud".equals(type)){
                if (m.get(14) == null){
                    m.put(14,0L);
                }
           }else if ("session_translate".equals(type)){
               if (m.get(15) == null){
                   m.put(15,0L);
               }
           }else if ("sync_block".equals(type)){
               if (m.get(16) == null){
                   m.put(16,0L);
               }
           }
        }
        // Upgrade resets: when getOlderVersion is above 0 and below a threshold, the listed keys
        // are forced to 0, and these puts add a key even if its type was not requested. Example:
        // with 0x45, the tests against 0x47, 0x48, 0x4e, 0x50, 0x51, 0x52 and 0x59 all hold, so
        // keys 1, 4, 5, 8 and 11 become 0, while 0x45 is not below 0x3a or 0x44, so key 2 keeps
        // its stored value.
        int olderVersionCode = getDbHelper().getOlderVersion();
        Log.i(logTag,"check old db ver:"+olderVersionCode);
        if (olderVersionCode > 0 && olderVersionCode < 0x3a) {
            m.put(1, 0L);
            m.put(4, 0L);
        }
        if (olderVersionCode > 0 && olderVersionCode < 0x47){
            m.put(8,0L);
        }

        if (olderVersionCode > 0 && olderVersionCode < 0x44) {
            m.put(2, 0L);
        }

        if (olderVersionCode > 0 && olderVersionCode < 0x48){
            m.put(8,0L);
        }

        if (olderVersionCode > 0 && olderVersionCode < 0x4e){
            m.put(1, 0L);
            m.put(4, 0L);
        }

        if (olderVersionCode > 0 && olderVersionCode < 0x50){
            m.put(1, 0L);
            m.put(4, 0L);
        }

        if (olderVersionCode > 0 && olderVersionCode < 0x51){
            m.put(5,0L);
        }

        if (olderVersionCode > 0 && olderVersionCode < 0x52){
            m.put(11,0L);
        }

        if (olderVersionCode > 0 && olderVersionCode < 0x59){
            m.put(8,0L);
        }

        // Key 8 is also forced to 0 when the app version code saved in MMKV is below the running
        // one and the version name starts with the prefix tested here.
        int versionCode = AKApplication.getAppVersionCode();
        int oldVersionCode = AppConfigManager.getInstance().getMMKV().getInt(AppConstants.appVersionCodeKey,0);
        if(oldVersionCode < versionCode && AppConfigManager.getInstance().getVersion().startsWith("2.8.90")){
            m.put(8,0L);
        }

        return m;
    }

    /**
     * A null sid falls back to the session id of the current user's AK session (made from the names, as
     * there may be no such session yet).
     */
    public Map.Entry<Long,Long> queryAkeyCloudCapacity(String sid){
        String sessionId;
        if (sid == null ){
            // A null sid needs getUserMe to return the signed-in user, because its JID is read
            // directly.
            User me = UserManager.getInstance().getUserMe();
            sessionId = SessionManager.getInstance().generateSessionID(me.getJID());
        }
        else
            sessionId = sid;
        return querySeaweedCapacity(sessionId);
    }


    /**
     * Asks the server for the storage capacity of one session and waits up to Smack's default
     * reply timeout. Returns (current, max) when the reply says capacity is limited, (-1, -1) when
     * it says unlimited, and null when there is no connection, the wait times out, the reply has
     * another type or anything throws. A reply without the limit flag counts as limited.
     */
    public Map.Entry<Long, Long> querySeaweedCapacity(String sessionId){
        XMPPConnection conn = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (conn == null) {
            Log.w(logTag, "connection is null");
            return null;
        }

        SeaweedfsCapacityIq qi = new SeaweedfsCapacityIq(sessionId);
        StanzaFilter filter = new StanzaIdFilter(qi.getStanzaId());
        StanzaCollector collector = conn.createStanzaCollector(filter);
        try {
            conn.sendStanza(qi);
            Stanza reply = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (reply instanceof SeaweedfsCapacityIq) {
                SeaweedfsCapacityIq sci = (SeaweedfsCapacityIq) reply;
                Akeychat.GetSeaweedfsCapacityResponse gscr = sci.getmResponse();
                boolean isLimit = true;
                if (gscr.hasIsCapacityLimit()) {
                    isLimit = gscr.getIsCapacityLimit();
                }
                Log.i(logTag, "querySeaweedCapacity is " + gscr.toString() + "_" + isLimit);
                if (isLimit) {
                    return new AbstractMap.SimpleEntry<>(gscr.getCurrentcapacity(), gscr.getMaxcapacity());
                } else {
                    return new AbstractMap.SimpleEntry<>(-1L, -1L);
                }
            } else
                Log.w(logTag, "query seaweed capacity reply time out,packet error");
        } catch (Exception ke) {
            Log.w(logTag, "query seaweed capacity failed");
            ke.printStackTrace();
        }
        return null;
    }

    /**
     * Requests only the friends section, starting from the given version, and applies it with
     * isReset true, which also removes local friends missing from the reply's added list. syncData
     * passes 0 here when the friend counts disagree. Returns -1 only when the request fails; the
     * apply result is not returned.
     */
    public int startSyncFriendsListInfo(long versionCode){
        Log.debug(logTag,"startSyncFriendsListInfo "+versionCode);
        SparseArray<Long> syncArray = new SparseArray<>();
        syncArray.put(4,versionCode);
        AllInfoSyncIq response = getSyncInfoResponse(syncArray);
        if(response == null){
            return -1;
        }
        syncFriendsListInfo(response.getmAllSyncResponse().getFriendsSyncResponse(), true);
        return 0;
    }

    /**
     * Stores the assistant contact from its own section. Returns -1 for a null section or when no
     * user can be built, and 0 without any change when the section has no username. Otherwise it
     * saves the user, adds it to the contacts and records the section's version under
     * akey_assistant.
     */
    public  int syncAkeyXiaoMiInfo(Akeychat.AkeyXiaomiSyncResponse response ){
        User user;
        if (response == null){
            Log.w(logTag,"akey xiaomi sync info is null");
            return -1;
        }
        if (!response.hasUsername()){
            Log.i(logTag,"response is empty ,skip");
            return 0;
        }
        user = UserManager.getInstance().generateAKAssistantInfoSyncResponse(response);
        if (user == null){
            Log.w(logTag,"generate xiao mi is null");
            return -1;
        }
        Log.i(logTag,"akey xiao mi:"+user.toString());
        UserManager.getInstance().saveOrUpdateCustomerServiceInDBWithoutWorker(user);
        UserManager.getInstance().addOneUserIntoContacters(user);
        updateSyncInfo("akey_assistant",response.getVersioncode());
        return 0;
    }

    /**
     * Full sync of every section in this list; license_info is not included, so key 6 is not
     * requested by this path. isLoadMoreInfo is passed on as syncData's isComplete.
     */
    public int syncAll(boolean isLoadMoreInfo){
        Log.i(logTag,"start sync all info");
        ArrayList<String> toSyncTypes = new ArrayList<>();
        toSyncTypes.add("my_public_info");
        toSyncTypes.add("my_private_info");
        toSyncTypes.add("akey_assistant");
        toSyncTypes.add("friends_list");
        toSyncTypes.add("groups_list");
        toSyncTypes.add("channel_info");
        toSyncTypes.add("global_conf");
        toSyncTypes.add("global_roles");
        toSyncTypes.add("global_emoticon");
        toSyncTypes.add("server_list");
        toSyncTypes.add("anti_fraud");
        toSyncTypes.add("session_translate");
        toSyncTypes.add("sync_block");
        return syncData(toSyncTypes,isLoadMoreInfo);
    }

    /**
     * Syncs channels only when the remote version is at least two above the local one. Remote 5
     * with local 4 gives 5 - 1 <= 4, so it returns 0 with no request; with local 3 the request is
     * made. Returns -1 when versions can't be read or the request fails; the handler's result is
     * only logged.
     */
    public int syncChannelListInfo(long verCode) {
        ArrayList<String> toSyncTypes = new ArrayList<>();
        toSyncTypes.add("channel_info");
        SparseArray<Long> versionArray = getSyncInfoVersionCode(toSyncTypes);
        if (versionArray == null)
            return -1;
        // keyAt(0) is the smallest key in the map, and the whole map is sent with the request.
        long ver = versionArray.get(versionArray.keyAt(0));
        Log.w(logTag, "remote ver code:" + verCode + ",local ver code:" + ver);
        if (verCode - 1 <= ver)
            return 0;
        AllInfoSyncIq response = getSyncInfoResponse(versionArray);
        if (response == null) {
            Log.w(logTag, "channel sync iq is null");
            return -1;
        }
        int ret = ChannelManager.getSingleton().handleSyncChannelInfoResponse(response.getmAllSyncResponse().getChannelsSyncResponse());
        Log.i(logTag, "check channel sync result:" + ret);
        return 0;
    }

    /**
     * Main sync pass: reads local versions for the types, sends one request, then handles the
     * reply in a fixed order: public info, roles, private info, assistant, servers, friends,
     * groups, private sub-items, channels, global configuration, bots, emoticons, anti-fraud tips,
     * translation and blocked users. Returns -1 when the request or the bot sync fails. Otherwise
     * the assistant, server and friends steps assign result and later steps OR into it, so a -1
     * OR-ed in stays -1.
     */
    public int syncData(ArrayList<String> types,boolean isComplete){
        Log.i(logTag,"start sync my info:"+types.toString());
        // Timing marks wrap the request ("is") and the apply phase ("is2"), and are recorded only
        // while the login checkpoint is active.
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","is");
        }
        // types must be non-empty: with an empty list versionArray is null, and the
        // versionArray.get calls below need a map.
        SparseArray<Long> versionArray = getSyncInfoVersionCode(types);
        AllInfoSyncIq response = getSyncInfoResponse(versionArray);
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","is");
        }
        if (response == null)
            return  -1;
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","is2");
        }
        int result = 0;

        Akeychat.UserPublicSyncResponse upsr = response.getmAllSyncResponse().getUserPublicSyncResponse();
        // Each versionArray.get here unboxes to long, so the key must be in the map. syncAll's
        // type list covers every key read in this method.
        long ver = versionArray.get(1);
        long remoteVer = upsr.getVersioncode();
        if (ver < remoteVer){
            syncMyPublicInfo(upsr);
        }
        // These calls run whether or not public info was applied, after any new self user has been
        // installed.
        AppConfigManager.getInstance().addCurrentLoginAccount();
        MessageManager.getInstance().addCloudHintMessage();
        UserManager.getInstance().updateVersionAndPlatformInfo();
        AKeyManager.getInstance().syncEndLoadAkey();
        Log.i(logTag,"public info "+" local-ver:"+ver+",remote-ver:"+remoteVer);

        // Roles are applied before private info and before the self-role lookup logged below.
        Akeychat.RolesSyncResponse roleResponse = response.getmAllSyncResponse().getRolesSyncResponse();
        if (roleResponse != null) {
            Log.e(logTag, roleResponse.toString());
            ver = versionArray.get(11);
            remoteVer = roleResponse.getVersioncode();
            if (ver < remoteVer) {
                syncRoleInfo(roleResponse);
            }
            Log.e(logTag,"roles info "+" local-ver:"+ver+",remote-ver:"+remoteVer);
        }else{
            Log.d(logTag,"sync role failed,response is null");
        }

        Akeychat.UserPrivateSyncResponse upsri = response.getmAllSyncResponse().getUserPrivateSyncResponse();
        ver = versionArray.get(2);
        remoteVer = upsri.getVersioncode();
        if (ver < remoteVer){
            syncMyPrivateInfo(upsri);
        }

        User me = UserManager.getInstance().getUserMe();
        if (me != null) {
            Log.i(logTag, "my role is " + RoleManager.getInstance().getRoleByIdFromDam(me.getUser_role_id()));
        }
        boolean appComplete = AKApplication.isAppHadLogin();
        boolean isAutoClose = AppConfigManager.getInstance().isSecurityAutoClose();
        boolean isIn = AKeyManager.isSecurity();
        boolean supportPlainMode = AppConfigManager.getInstance().isSupportPlainMode();
        // Plain-mode support from this reply's global parameters is OR-ed with the stored setting,
        // so the reply can turn support on for this check but never off.
        if(response.getmAllSyncResponse().hasGlobalParamsSyncResponse()){
            Akeychat.GlobalParamsSyncResponse res = response.getmAllSyncResponse().getGlobalParamsSyncResponse();
            if (res.hasSupportPlainMode())
                supportPlainMode |= res.getSupportPlainMode();
        }
        // Unsynced secure data is opened only when isComplete is false and this test fails.
        // Example: with plain mode supported, a self user, passcode switch off, not in security
        // mode and auto-close off, the test fails and data is opened; with plain mode unsupported
        // it always fails.
        if ((me == null || me.getPasscodeSwitch() || isIn || isAutoClose) && supportPlainMode){
            Log.w(logTag,"user is null?,is-complete:"+appComplete+",isn auto close:"+isAutoClose+",is-sec:"+isIn);
        }else {
            if (!isComplete){
                AKeyManager.getInstance().openSecUnSyncData();
            }
            Log.i(logTag,"user is not null,is complete:"+appComplete);
        }
        // Posted on every successful pass, carrying the current login state.
        EventBusUtils.sendEvent(new VisibleHolder(AKApplication.isAppHadLogin()));
        Log.i(logTag,"private info "+" local-ver:"+ver+",remote-ver:"+remoteVer);

        // The assistant section is applied on every pass with no version check; ver and remoteVer
        // are only logged.
        Akeychat.AkeyXiaomiSyncResponse mi = response.getmAllSyncResponse().getAkeyXiaomiSyncResponse();
        ver = versionArray.get(3);
        remoteVer = mi.getVersioncode();
        result = syncAkeyXiaoMiInfo(mi);
        Log.i(logTag,"custom-service info "+" local-ver:"+ver+",remote-ver:"+remoteVer);

        // Server-list changes are applied only when the reply has the V2 section and its version
        // is newer.
        if (response.getmAllSyncResponse().hasServersSyncResponseV2()) {

            Akeychat.ServersSyncResponseV2 serversSyncResponseV2 = response.getmAllSyncResponse().getServersSyncResponseV2();
            Log.i(logTag,"同步的数据："+serversSyncResponseV2.toString());
            ver = versionArray.get(9);
            remoteVer = serversSyncResponseV2.getVersioncode();
            if (ver < remoteVer) {
                result = syncServerSyncResult(serversSyncResponseV2);
            }
            Log.i(logTag, "server_list info  local-ver:" + ver + ",remote-ver:" + remoteVer);
        }

        AKCAppConfiguration appConfig = AKCAppConfiguration.instance;
        boolean isRepair = appConfig.dataRepair();
        // isRepair enables the count checks below: when the reply reports a friend count that
        // differs from the local contact count, a full friends resync from version 0 runs and the
        // mismatch goes into one report.
        Akeychat.FriendsSyncResponse friendsResponse = response.getmAllSyncResponse().getFriendsSyncResponse();
        ver = versionArray.get(4);
        remoteVer = friendsResponse.getVersioncode();

        if (ver < remoteVer) {
            result = syncFriendsListInfo(friendsResponse);
        }

        int localFriendSize = UserManager.getInstance().getContactCount();
        String dataErrorMsg = "";
        boolean hasFriendSize = friendsResponse.hasFriendSize();
        int serverFriendSize = friendsResponse.getFriendSize();
        // Example: server count 12, local count 11 and repair on trigger
        // startSyncFriendsListInfo(0); with hasFriendSize false no check is made, whatever the
        // counts.
        if (hasFriendSize && localFriendSize != serverFriendSize && isRepair) {
            startSyncFriendsListInfo(0);
            dataErrorMsg += "serverFriendSize " + serverFriendSize + ",localFriendSize " + localFriendSize+ ",friends info "+" local-ver:"+ver+",remote-ver:"+remoteVer;

        }

        Log.i(logTag, "friends info "+" local-ver:"+ver+",remote-ver:"+remoteVer);

        Akeychat.MucRoomSyncResponse mucResponse = response.getmAllSyncResponse().getMucRoomSyncResponse();
        ver = versionArray.get(5);
        remoteVer = mucResponse.getVersioncode();
        Log.i(logTag, "group server:" + remoteVer + ",local:"+ver);
        // When the groups version is not newer, the sort letters are still refreshed from the
        // groups already loaded.
        if (ver < remoteVer) {
            result |= GroupManager.getInstance().syncGroupsListInfo(mucResponse);

        }else{
            GroupManager.getInstance().refreshSortLettersAmongGroups();
        }

        int localGroupSize = GroupManager.getInstance().getAllGroup().size();
        int serverMucSize = mucResponse.getMucSize();
        boolean hasMucSize = mucResponse.hasMucSize();
        Log.i(logTag,"serverFriendSize "+serverFriendSize+",localFriendSize "+localFriendSize+",serverMucSize "+serverMucSize+","+localGroupSize+",dataRepair "+isRepair+","+hasMucSize+","+hasFriendSize);
        // Same repair rule for groups: a differing count with repair on resyncs the group list
        // from 0.
        if (hasMucSize && localGroupSize != serverMucSize && isRepair){
            GroupManager.getInstance().startSyncGroupList(0);
            dataErrorMsg += "serverMucSize "+serverMucSize + "," + localGroupSize + ",groups info "+" local-ver:"+ver+",remote-ver:"+remoteVer;
        }

        // A single report holding the friend and group mismatch texts, sent only when at least one
        // mismatch was found.
        if (!TextUtils.isEmpty(dataErrorMsg))
            AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_SYNCERROR.getValue(),dataErrorMsg);
        // upsri comes from this reply even when private info above was skipped because its version
        // was not newer, so the sub-items are applied on every pass.
        syncPrivateSubItems(upsri);

        Log.i(logTag,"groups info "+" local-ver:"+ver+",remote-ver:"+remoteVer);

        Akeychat.ChannelsSyncResponse channelResponse = response.getmAllSyncResponse().getChannelsSyncResponse();
        ver = versionArray.get(7);
        remoteVer = channelResponse.getVersioncode();
        if (ver < remoteVer) {
            result |= ChannelManager.getSingleton().handleSyncChannelInfoResponse(channelResponse);
        }
        Log.i(logTag,"channel info "+" local-ver:"+ver+",remote-ver:"+remoteVer);

        // Global configuration is applied whenever present, with no version comparison; the log
        // line shows the channel versions still held in ver and remoteVer.
        if (response.getmAllSyncResponse().hasGlobalParamsSyncResponse()){
            Akeychat.GlobalParamsSyncResponse res = response.getmAllSyncResponse().getGlobalParamsSyncResponse();
            result |= AppConfigManager.getInstance().handleSyncGlobalConfigureResponse(res,false);
            Log.i(logTag,"global configure"+" local-ver:"+ver+",remote-ver:"+remoteVer);
        }else{
            Log.w(logTag,"response has no global configure");
        }

        // Bots are fetched by a separate request. Its failure ends the pass with -1, skipping
        // emoticons, tips, translation and blocked users, and the "is2" mark is not ended on that
        // path.
        Akeychat.AllBotsInfoSyncResponse respBot = BotManager.getSingleton().syncBot();
        if(respBot == null) {
            Log.w(logTag, "sync  bots failed");
            return -1;
        }else {
            result |= BotManager.getSingleton().handleSyncBotInfoResponse(respBot);
        }


        Akeychat.FavouriteImagesSyncResponse emoticonResponse = response.getmAllSyncResponse().getFavouriteImagesSyncResponse();
        if (emoticonResponse != null) {

            ver = versionArray.get(12);
            remoteVer = emoticonResponse.getVersioncode();
            if (ver < remoteVer) {
                result |= syncEmoticonInfo(emoticonResponse);
            }
            Log.i(logTag,"emoticon info "+" local-ver:"+ver+",remote-ver:"+remoteVer);
        }else{
            Log.d(logTag,"sync emoticon failed,response is null");
        }

        // The silent flag is read only for logging.
        Akeychat.CurrentServerInfoResponse serverInfoResponse = response.getmAllSyncResponse().getCurrentServerInfoResponse();
        if (serverInfoResponse.hasIsCurrentSilent()){
            boolean isSilent = serverInfoResponse.getIsCurrentSilent();
            Log.i(logTag,"serverInfoResponse "+isSilent+",local server model "+AppConfigManager.getInstance().isOffServerModel());
        }

        // With the new anti-fraud flag on, tips are applied when the reply has content or
        // isOldServer returns false for the version list passed. The text "{}" clears stored tips
        // and sets an empty tip object; any other text is parsed as SystemFraudTipData. A parse or
        // read failure is logged and the pass continues.
        if (appConfig.useNewAnti()) {
            try {
                Akeychat.AntiFraudResponse antiFraudResponse = response.getmAllSyncResponse().getAntiFraudResponse();
                Log.i(logTag, "antiFraudResponse:" + antiFraudResponse.toString() + "***" + antiFraudResponse.getContent());
                if (antiFraudResponse.hasContent() || !AppConfigManager.getInstance().isOldServer(new int[]{12, 8, 109})) {
                    String content = antiFraudResponse.getContent();
                    if ("{}".equals(content)) {
                        SystemTipManger.Companion.getInstance().clearData();
                        SystemTipManger.Companion.getInstance().setTipsData(new SystemFraudTipData());
                    } else {
                        SystemFraudTipData systemFraudTipData = JSON.parseObject(content, SystemFraudTipData.class);
                        SystemTipManger.Companion.getInstance().setTipsData(systemFraudTipData);
                    }
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
        // Translate tip messages are deleted and tips and the translation map are reloaded from
        // storage before the translation section is applied on top of them.
        MessageManager.getInstance().deleteAllTranslateTipsMsg();
        SystemTipManger.Companion.getInstance().querySystemFraudTip();
        SessionManager.getInstance().initSessionTranslateMapFromDB();
        Akeychat.TranslateInfosSyncResponse translateResponse = response.getmAllSyncResponse().getTranslateSyncResponse();
        ver = versionArray.get(15);
        // The local version is passed in; syncSessionTranslateInfo makes its own version
        // comparison.
        result |= syncSessionTranslateInfo(translateResponse,ver);

        Akeychat.BlockUsersSyncResponse blockUser = response.getmAllSyncResponse().getBlockUsersSyncResponse();
        remoteVer = blockUser.getVersioncode();
        ver = versionArray.get(16);
        Log.i(logTag,"BlockUsersSyncResponse local version is:"+ver+",server:"+remoteVer);
        // Blocked users are applied only when the server's version is newer.
        if (remoteVer > ver) {
            result |= UserManager.getInstance().syncBlockUsers(blockUser);
        }
        Log.i(logTag,"end sync all info:"+result);
        if (AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","is2");
        }
        return result;
    }

    /**
     * Saves added emoticons, then deletes removed ones, then stores the version and tells the
     * sticker panel and the manage screen (EmoticonRefreshEvent, EmoticonSetChangedEvent). The save must
     * return ids with the first above 0. If not, -1 is returned before the deletions and the
     * version update, so the next sync asks again from the old version.
     */
    public int syncEmoticonInfo(Akeychat.FavouriteImagesSyncResponse emoticonResponse) {
        long[] result;
        if(emoticonResponse == null){
            return  -1;
        }
        if(emoticonResponse.getAddImagesCount() > 0){

            List<Akeychat.FavouriteImageInfo> addEmoticonList = emoticonResponse.getAddImagesList();

            if(addEmoticonList == null) {
                Log.w(logTag, "addEmoticonList is null sync failed");
                return  -1;
            }
            List<Emoticon> addEmoticonInfo = new ArrayList<>();

            for (int i = 0; i < addEmoticonList.size(); i++) {

                Akeychat.FavouriteImageInfo favouriteImageInfo = addEmoticonList.get(i);
                addEmoticonInfo.add(EmoticonManager.Companion.getInstance().generalEmoticon(favouriteImageInfo));
            }

            result =  EmoticonManager.Companion.getInstance().saveEmoticonInfoInDB(addEmoticonInfo);
            if (result == null) {
                return -1;
            }
            // Example: saved ids [5, 6] pass; [], [0] or [-1, 3] return -1 because only the first
            // id is checked and it must be above 0.
            if (!(result.length > 0 && result[0] > 0))
                return -1;
        }

        if(emoticonResponse.getDeleteImagesCount() > 0){

            List<Akeychat.FavouriteImageInfo> deleteEmoticonList = emoticonResponse.getDeleteImagesList();

            if(deleteEmoticonList == null) {
                Log.w(logTag, "deleteEmoticonList is null sync failed");
                return  -1;
            }
            List<String> deleteEmoticonInfo = new ArrayList<>();

            for (Akeychat.FavouriteImageInfo favouriteImageInfo : deleteEmoticonList) {
                deleteEmoticonInfo.add(favouriteImageInfo.getId());
            }
            // Removed emoticons are passed to the manager by id.
            EmoticonManager.Companion.getInstance().deleteEmoticonInfofromDB(deleteEmoticonInfo);
        }

        // The version is stored only after the adds succeeded and the deletions were handed off.
        updateEmoticonListSyncInfo(emoticonResponse.getVersioncode());
        // queued after the deletions (the same one-thread DB queue), so the screens read the list without them
        EmoticonManager.Companion.getInstance().addEmoticonManagerWork(() -> {
            EventBusUtils.sendEvent(new event.EmoticonRefreshEvent());
            EventBusUtils.sendEvent(new ak.im.event.EmoticonSetChangedEvent());
        });

        return 0;
    }

    /**
     * Requests with the caller's version map and applies the emoticon section. Returns 0 once the
     * request succeeds, even when applying returns -1.
     */
    public int syncEmoticonListInfo(SparseArray<Long> versionArray) {
        AllInfoSyncIq response = getSyncInfoResponse(versionArray);
        if (response == null)
            return -1;
        Akeychat.FavouriteImagesSyncResponse emoticonInfo = response.getmAllSyncResponse().getFavouriteImagesSyncResponse();
        syncEmoticonInfo(emoticonInfo);
        return 0;
    }

    /**
     * Normal incremental apply: isReset false, so local friends missing from the added list are
     * kept.
     */
    public int syncFriendsListInfo(Akeychat.FriendsSyncResponse response){
        return syncFriendsListInfo(response,false);
    }

    /**
     * Applies the reply without comparing versions, then records its version; callers make that
     * comparison.
     */
    public int syncMyPrivateInfo(Akeychat.UserPrivateSyncResponse response) {
        if (response == null){
            Log.w(logTag,"sync-pri-info response is null");
            return  -1;
        }
        generateUserMePrivateInfoSyncResponse(response);
        updateSyncInfo("my_private_info",response.getVersioncode());
        return 0;
    }

    /**
     * Builds the self user from the reply, installs it and posts UserHolder before recording the
     * version. The version stored is the one on the built user. Returns -1 for a null reply or
     * when no user can be built.
     */
    public int syncMyPublicInfo(Akeychat.UserPublicSyncResponse myRoleInfo) {
        User user = null;
        if (myRoleInfo != null) {
            user = UserManager.getInstance().generateUserMePublicInfoBySyncResponse(myRoleInfo);
            if (user == null)
                return -1;
        } else {
            return -1;
        }

        UserManager.getInstance().setUserMe(user);
        EventBus.getDefault().post(new UserHolder());

        updateSyncInfo("my_public_info", user.getVersionCode());

        return 0;
    }

    /**
     * Applies added, deleted and updated roles to both the database and the in-memory role store,
     * and records the version only when result ends true. result keeps the outcome of the latest
     * add or update step: a role that can't be built sets it false, and each save sets it to
     * whether that save returned above 0. Example: role A fails to build and role B then saves
     * with 1, so the version is still recorded.
     */
    public int syncRoleInfo(Akeychat.RolesSyncResponse response) {
        boolean result = true;
        if (response == null) {
            return -1;
        }
        Log.debug(logTag, "syncRoleInfo response is " + response);
        if (response.getAddRolesCount() > 0) {
            List<Akeychat.RoleSyncResponse> addRoles = response.getAddRolesList();
            if (addRoles == null) {
                Log.w(logTag, "addRolesList is null sync failed");
                return -1;
            }
            Role role;
            for (int i = 0; i < addRoles.size(); i++) {
                Akeychat.RoleSyncResponse rs = addRoles.get(i);
                role = RoleManager.getInstance().generateARole(rs);
                if (role == null) {
                    result = false;
                    continue;
                }

                // A save result of 0 or less counts as failure, but the role is added to memory
                // either way.
                result = !(RoleManager.getInstance().saveOrUpdateRoleInDBWithoutWorker(role) <= 0);
                RoleManager.getInstance().addRoleToRam(role);
            }
        }
        if (response.getDeleteRolesCount() > 0) {
            ProtocolStringList deleteRoles = response.getDeleteRolesList();
            if (deleteRoles == null) {
                Log.w(logTag, "deleteRolesList is null sync failed");
                return -1;
            }
            // Deleted roles are removed from memory first, then from the database in one batch.
            RoleManager.getInstance().removeLocalRoles(deleteRoles);
            RoleManager.getInstance().batchDeleteLocalRoles(deleteRoles);
        }
        if (response.getUpdateRolesCount() > 0) {
            List<Akeychat.RoleSyncResponse> updateRoles = response.getUpdateRolesList();
            if (updateRoles == null) {
                Log.w(logTag, "updateRolesList is null sync failed");
                return -1;
            }
            Role role;
            for (Akeychat.RoleSyncResponse data : updateRoles) {
                role = RoleManager.getInstance().upDateARole(data);
                if (role == null) {
                    result = false;
                    continue;
                }
                result = !(RoleManager.getInstance().saveOrUpdateRoleInDBWithoutWorker(role) <= 0);
                RoleManager.getInstance().addRoleToRam(role);
            }
        }
        // When result is false the version is not stored, so the next sync sends the old version
        // again; the method still returns 0.
        if (result)
            updateRoleListSyncInfo(response.getVersioncode());
        else
            Log.i(logTag,"syncRoleInfo failed");
        return 0;
    }

    /**
     * Same request-then-apply shape as syncEmoticonListInfo: 0 once the request succeeds, whatever
     * the role step returns.
     */
    public int syncRoleListInfo(SparseArray<Long> versionArray) {
        AllInfoSyncIq response = getSyncInfoResponse(versionArray);
        if (response == null)
            return -1;
        Akeychat.RolesSyncResponse roleInfo = response.getmAllSyncResponse().getRolesSyncResponse();
        syncRoleInfo(roleInfo);
        return 0;
    }

    /**
     * Applies server-list changes to both the in-memory server map and the database: added servers
     * are inserted in one batch, updates are merged with the cached copy, deleted ids are removed.
     * The version is then stored through AppConfigManager.updateServerVersionCode; the method
     * always returns 0.
     */
    public int syncServerSyncResult(Akeychat.ServersSyncResponseV2 serverSyncResponse ){
        if (serverSyncResponse.getAddServersCount() > 0){
            ArrayList<ContentValues> cvList = new ArrayList<>();
            for (Akeychat.ServerSyncResponseV2 v2 : serverSyncResponse.getAddServersList()){
                cvList.add(AppConfigManager.getInstance().generateServerInfoContentValues(v2));
                AppConfigManager.getInstance().addServerIntoRAM(v2);
            }
            AppConfigManager.getInstance().saveServerContentValues(cvList);
        }
        if (serverSyncResponse.getUpdateServersCount() > 0){
            ArrayList<String[]> whereArgs = new ArrayList<>();
            ArrayList<ContentValues> cvList = new ArrayList<>();
            ConcurrentHashMap<String,Akeychat.ServerSyncResponseV2> cacheMap = AppConfigManager.getInstance().getBundServers();
            // Merge rule: each of the five fields copied here (delete flag, both add-friend flags,
            // domain, id) comes from the update when present, else from the cached entry. Example:
            // an update carrying only id and domain keeps the cached delete and add-friend flags.
            // Updates for ids not in the cache are skipped, and other fields are not copied into
            // the merged entry.
            for(Akeychat.ServerSyncResponseV2 v2 : serverSyncResponse.getUpdateServersList()){
                Akeychat.ServerSyncResponseV2 cacheData = cacheMap.get(v2.getId());
                if (cacheData == null){
                    Log.i(logTag,"getUpdateServersList local not exit,id is "+v2.getId());
                    continue;
                }
                Akeychat.ServerSyncResponseV2.Builder builder = Akeychat.ServerSyncResponseV2.newBuilder();
                if(v2.hasIsDelete()){
                    builder.setIsDelete(v2.getIsDelete());
                }else{
                    builder.setIsDelete(cacheData.getIsDelete());
                }
                if(v2.hasAllowOtherAddFriend()){
                    builder.setAllowOtherAddFriend(v2.getAllowOtherAddFriend());
                }else{
                    builder.setAllowOtherAddFriend(cacheData.getAllowOtherAddFriend());
                }
                if(v2.hasAllowSelfAddFriend()){
                    builder.setAllowSelfAddFriend(v2.getAllowSelfAddFriend());
                }else{
                    builder.setAllowSelfAddFriend(cacheData.getAllowSelfAddFriend());
                }
                if(v2.hasDomain()){
                    builder.setDomain(v2.getDomain());
                }else{
                    builder.setDomain(cacheData.getDomain());
                }
                if(v2.hasId()){
                    builder.setId(v2.getId());
                }else{
                    builder.setId(cacheData.getId());
                }
                Akeychat.ServerSyncResponseV2 mv = builder.build();
                AppConfigManager.getInstance().addServerIntoRAM(mv);
                // whereArgs and cvList are filled together, so position i of each describes the
                // same server.
                whereArgs.add(new String[]{mv.getId()});
                cvList.add(AppConfigManager.getInstance().generateServerInfoContentValues(mv));
            }
            AppConfigManager.getInstance().updateServerContentValues(cvList,whereArgs);
        }

        if (serverSyncResponse.getDeleteServersCount() > 0){
            ArrayList<String> toDeleteServerIds = new ArrayList<>();
            for (Akeychat.ServerSyncResponseV2 v2 : serverSyncResponse.getDeleteServersList()){
                toDeleteServerIds.add(v2.getId());
                AppConfigManager.getInstance().removeServerFromRAM(v2.getId());
            }
            AppConfigManager.getInstance().deleteServerByIds(toDeleteServerIds);
        }
        AppConfigManager.getInstance().updateServerVersionCode(serverSyncResponse.getVersioncode());
        return 0;
    };

    /**
     * Overload with no refresh set, so no StringSetHolder event is posted.
     */
    public int syncSessionTranslateInfo(Akeychat.TranslateInfosSyncResponse response,long curVer){
        return syncSessionTranslateInfo(response,curVer,null);
    }

    /**
     * Same add, merge-update and delete steps as syncServerSyncResult, applied to a
     * ServerPresenceMessageV2; it logs the message first and always returns 0.
     */
    public int upDateServerSyncResult(Akeychat.ServerPresenceMessageV2 serverPresenceMessage){
        Log.i(logTag,"upDateServerSyncResult is "+serverPresenceMessage.toString());
        if (serverPresenceMessage.getAddServersCount() > 0){
            ArrayList<ContentValues> cvList = new ArrayList<>();
            for (Akeychat.ServerSyncResponseV2 v2 : serverPresenceMessage.getAddServersList()){
                cvList.add(AppConfigManager.getInstance().generateServerInfoContentValues(v2));
                AppConfigManager.getInstance().addServerIntoRAM(v2);
            }
            AppConfigManager.getInstance().saveServerContentValues(cvList);
        }
        if (serverPresenceMessage.getUpdateServersCount() > 0){
            ArrayList<String[]> whereArgs = new ArrayList<>();
            ArrayList<ContentValues> cvList = new ArrayList<>();
            ConcurrentHashMap<String,Akeychat.ServerSyncResponseV2> cacheMap = AppConfigManager.getInstance().getBundServers();
            for(Akeychat.ServerSyncResponseV2 v2 : serverPresenceMessage.getUpdateServersList()){
                Akeychat.ServerSyncResponseV2 cacheData = cacheMap.get(v2.getId());
                if (cacheData == null){
                    Log.i(logTag,"getUpdateServersList local not exit,id is "+v2.getId());
                    continue;
                }
                Akeychat.ServerSyncResponseV2.Builder builder = Akeychat.ServerSyncResponseV2.newBuilder();
                if(v2.hasIsDelete()){
                    builder.setIsDelete(v2.getIsDelete());
                }else{
                    builder.setIsDelete(cacheData.getIsDelete());
                }
                if(v2.hasAllowOtherAddFriend()){
                    builder.setAllowOtherAddFriend(v2.getAllowOtherAddFriend());
                }else{
                    builder.setAllowOtherAddFriend(cacheData.getAllowOtherAddFriend());
                }
                if(v2.hasAllowSelfAddFriend()){
                    builder.setAllowSelfAddFriend(v2.getAllowSelfAddFriend());
                }else{
                    builder.setAllowSelfAddFriend(cacheData.getAllowSelfAddFriend());
                }
                if(v2.hasDomain()){
                    builder.setDomain(v2.getDomain());
                }else{
                    builder.setDomain(cacheData.getDomain());
                }
                if(v2.hasId()){
                    builder.setId(v2.getId());
                }else{
                    builder.setId(cacheData.getId());
                }
                Akeychat.ServerSyncResponseV2 mv = builder.build();
                AppConfigManager.getInstance().addServerIntoRAM(mv);
                whereArgs.add(new String[]{mv.getId()});
                cvList.add(AppConfigManager.getInstance().generateServerInfoContentValues(mv));
            }
            AppConfigManager.getInstance().updateServerContentValues(cvList,whereArgs);
        }

        if (serverPresenceMessage.getDeleteServersCount() > 0){
            ArrayList<String> toDeleteServerIds = new ArrayList<>();
            for (Akeychat.ServerSyncResponseV2 v2 : serverPresenceMessage.getDeleteServersList()){
                toDeleteServerIds.add(v2.getId());
                AppConfigManager.getInstance().removeServerFromRAM(v2.getId());
            }
            AppConfigManager.getInstance().deleteServerByIds(toDeleteServerIds);
        }
        AppConfigManager.getInstance().updateServerVersionCode(serverPresenceMessage.getVersioncode());
        return 0;
    }

    public void updateEmoticonListSyncInfo(long verCode) {
        updateSyncInfo("global_emoticon", verCode);
    }

    public void updateFriendsListSyncInfo(long verCode){
        updateSyncInfo("friends_list",verCode);
    }

    public void updateRoleListSyncInfo(long verCode){updateSyncInfo("global_roles",verCode);}

    /**
     * Upserts the sync_feedback entry read back by getSyncFeedbackTime, returning the result of
     * whichever of update or insert ran.
     */
    public long updateSyncFeedbackIntoDatabase(long time) {
        ContentValues cv = new ContentValues();
        cv.put("key", "sync_feedback");
        cv.put("value", time);
        if (getDbHelper().isExistsByField("simple_data", "key", "sync_feedback"))
            return getDbHelper().update("simple_data", cv, "key=?", new String[]{"sync_feedback"});
        return getDbHelper().insert("simple_data", cv);
    }
    /**
     * Stores a type's version, but an existing row changes only when its stored version is lower,
     * so this method never lowers a version: stored 7 with new 5 keeps 7, new 9 writes 9. A
     * missing row is inserted with the given value; clearSyncInfo is the way back to 0.
     */
    public  void updateSyncInfo(String type, long versionCode) {
        ContentValues syncValue = new ContentValues();
        syncValue.put("sync_ver_code", versionCode);
        if (getDbHelper().isExistsByField("sync_info","sync_type",type))
            getDbHelper().update("sync_info",syncValue,"sync_type=? and sync_ver_code<" + versionCode,new String[]{type});
        else{

            syncValue.put("sync_type",type);
            getDbHelper().insert("sync_info",syncValue);
        }
    }

    /**
     * Applies the friends section. Added friends are put into contacts and saved; with isReset,
     * local friends returned by getFriendListExceptAKAssistantAndFeedBack but missing from the
     * added list are removed too. Deletions come from two lists, and deleted users still in a
     * group are kept as strangers. Updated friends are saved, then the version is stored and
     * FriendsListSyncEvent posted. Returns -1 only for a null response or a null list.
     */
    public int syncFriendsListInfo(Akeychat.FriendsSyncResponse friendsResponse,boolean isReset){

        User user = null;
        if(friendsResponse == null){
            return  -1;
        }
        List<Akeychat.UserPublicSyncResponse> friendsSyncResponses = friendsResponse.getAddFriendsList();
        HashSet<String> firendsList = new HashSet<>();
        List<User> needRemoveList = new ArrayList<>();

        if(friendsSyncResponses == null) {
            Log.w(logTag, "newFriends is null sync failed");
            return  -1;
        }else{
            for(int i = 0;i < friendsSyncResponses.size(); i++){
                Akeychat.UserPublicSyncResponse rs = friendsSyncResponses.get(i);
                // The assistant account is skipped here; its contact comes from its own section
                // through syncAkeyXiaoMiInfo.
                if (rs.getUsername().equals("u10000000000")) {
                    Log.w(logTag, "akey assistant in user list,ignore it");
                }else {
                    user = UserManager.getInstance().generateAFriend(rs);
                    if (user != null) {
                        if (isReset) {
                            firendsList.add(user.getName());
                        }
                        Log.i(logTag, "add one friend:" + user.getName() + ",his ver:" + user.getVersionCode());
                        NoticeManager.getInstance().refreshAddRequestAfterSubscribed(user.getJID());
                        UserManager.getInstance().addOneUserIntoContacters(user);
                        UserManager.getInstance().saveOrUpdateUserInDBWithoutWorker(user);
                    }
                }
            }
            if (isReset) {
                List<User> allFriends = new ArrayList<>(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                Log.debug(logTag,"friendList size "+allFriends.size());
                for (User user1:allFriends) {
                    if (!firendsList.contains(user1.getName())) {
                        needRemoveList.add(user1);
                    }
                }
            }
        }
        // ret is true exactly when the reset pass found local friends to remove.
        boolean ret = true;
        Log.debug(logTag,"needRemoveList size "+needRemoveList.size()+",isReset "+isReset);
        if(needRemoveList.size() > 0){
            ret = true;
        }else{
            ret = false;
        }
        // Runs when the reply lists new-style deletions or the reset found friends to remove; in
        // the second case deleteFriendsNews may be empty and only needRemoveList names are
        // deleted.
        if(friendsResponse.getDeleteFriendsNewCount() > 0 || ret) {
            List<Akeychat.DeleteFriendInfo> deleteFriendsNews = friendsResponse.getDeleteFriendsNewList();
            if(deleteFriendsNews == null) {
                Log.w(logTag, "deleteFriends is null sync failed");
                return  -1;
            }


           Log.i(logTag, "will delete friends count:" + deleteFriendsNews.size());
            ArrayList<String> toDeleteNames = new ArrayList<>();

            for (Akeychat.DeleteFriendInfo deleteFriendInfo : deleteFriendsNews) {
                String name = "";
                // A user from a different server is keyed as name#serverId: "bob" with server id
                // "s2" gives "bob#s2" when "s2" is not the current XMPP domain. Without a server
                // id, or with the current domain, the key is just "bob".
                if ((deleteFriendInfo.hasServerId()) && !(AppConfigManager.getInstance().getServer().getXmppDomain().equals(deleteFriendInfo.getServerId()))) {
                    name = deleteFriendInfo.getUsername() + "#" + deleteFriendInfo.getServerId();
                }
                else
                    name = deleteFriendInfo.getUsername();
                toDeleteNames.add(name);
                UserManager.getInstance().removeUserFromRAM(name);
            }

            if (ret){
               for(User u: needRemoveList){
                   toDeleteNames.add(u.getName());
                   UserManager.getInstance().removeUserFromRAM(u.getName());
               }
            }

            // After the batch delete, each removed name still in some group becomes a stranger:
            // the contact if it can still be found, else one fetched from the server, else a bare
            // user with only name and JID. All strangers are saved in one batch.
            List<User> strangers = new ArrayList<>();
            UserManager.getInstance().batchDeleteLocalUsersNoWork(toDeleteNames);
            List<String> requestJids = new ArrayList<>(toDeleteNames.size());
            for (String name:toDeleteNames){
                User fakeUser = UserManager.getInstance().getContacterByUserName(name);
                if(GroupManager.getInstance().isSomeBodyInGroups(name)){
                    if (fakeUser == null) {
                        fakeUser = UserManager.getInstance().getOneStrangerFormServer(name);
                        if (fakeUser == null) {
                            fakeUser = new User();
                            fakeUser.setName(name);
                            fakeUser.setJID(StringUtils.getJidByName(name));
                        }
                    }
                    UserManager.getInstance().addOneStrangerIntoRam(fakeUser);
                    strangers.add(fakeUser);
                }
                requestJids.add(StringUtils.getJidByName(name));
            }
            UserManager.getInstance().batchSaveStrangerWithoutWorker(new ArrayList<Object>(strangers));
        }

        // Plain name deletions: each name is removed from memory and then deleted in one batch,
        // with the same stranger handling for names still in a group.
        if (friendsResponse.getDeleteFriendsCount() > 0){
            List<String> deleteFriends = friendsResponse.getDeleteFriendsList();
            if(deleteFriends == null) {
                Log.w(logTag, "deleteFriends is null sync failed");
                return  -1;
            }
            Log.i(logTag, "will delete friends count:" + deleteFriends.size());
            Map<String, User> map = new HashMap<>();
            User nowUser = null;
            for (String name:deleteFriends){
                if (!GroupManager.getInstance().isSomeBodyInGroups(name)) {
                    nowUser = UserManager.getInstance().getUserInfoByName(name);
                    map.put(nowUser.getName(), nowUser);
                }
                UserManager.getInstance().removeUserFromRAM(name);
            }

            List<User> strangers = new ArrayList<>();
            UserManager.getInstance().batchDeleteLocalUsersNoWork(deleteFriends);
            List<String> requestJids = new ArrayList<>(deleteFriends.size());
            for (String name:deleteFriends){
                User fakeUser = UserManager.getInstance().getContacterByUserName(name);
                if(GroupManager.getInstance().isSomeBodyInGroups(name)){
                    if (fakeUser == null) {
                        fakeUser = UserManager.getInstance().getOneStrangerFormServer(name);
                        if (fakeUser == null) {
                            fakeUser = new User();
                            fakeUser.setName(name);
                            fakeUser.setJID(StringUtils.getJidByName(name));
                        }
                    }
                    UserManager.getInstance().addOneStrangerIntoRam(fakeUser);
                    strangers.add(fakeUser);
                }
                requestJids.add(StringUtils.getJidByName(name));
            }
            UserManager.getInstance().batchSaveStrangerWithoutWorker(new ArrayList<Object>(strangers));
            map.clear();
        }


        // Updated friends are saved to the database only; unlike added friends they are not passed
        // to addOneUserIntoContacters.
        if(friendsResponse.getUpdateFriendsCount() > 0) {
            List<Akeychat.UserPublicSyncResponse> updateFriends = friendsResponse.getUpdateFriendsList();

            if(updateFriends == null) {
                Log.w(logTag, "deleteFriends is null sync failed");
                return  -1;
            }else{

                for(int i=0 ; i<updateFriends.size(); i++){
                    Akeychat.UserPublicSyncResponse rs = updateFriends.get(i);
                    user = UserManager.getInstance().generateAFriend(rs);
                    if(user != null){
                        Log.i(logTag, "update a friend,"+rs.getUsername());
                        UserManager.getInstance().saveOrUpdateUserInDBWithoutWorker(user);
                    }
                }
            }
        }
        Log.i(logTag, "current friends list version code:" + friendsResponse.getVersioncode());
        // Stored after all three steps; updateSyncInfo ignores a version not above the stored one.
        updateFriendsListSyncInfo(friendsResponse.getVersioncode());
        EventBus.getDefault().post(new FriendsListSyncEvent());
        return 0;
    }

    /**
     * Applies translation settings when the reply's version is above curVer. Listed entries are
     * upserted by their with key and deletions removed; updateWithList collects changed keys, plus
     * "all" after a clear. StringSetHolder with that set is posted only when the caller passed
     * needRefreshSet, which also receives every upserted key. The new version is stored at the
     * end.
     */
    public int syncSessionTranslateInfo(Akeychat.TranslateInfosSyncResponse response,long curVer,HashSet<String> needRefreshSet){
        // -1 means no local version was passed in, so read it again
        if (curVer == -1) {
            curVer = UserManager.getInstance().getSyncInfoVersionCode("session_translate");
        }
        Log.i(logTag,"translateSyncResponse serverv:"+response.getVersioncode()+",local v:"+curVer+","+response);

        // Example: local 7 and server 7 return 0 with no changes; server 8 applies the reply.
        if (curVer >= response.getVersioncode()) {
            return 0;
        }

        HashSet<String> updateWithList = new HashSet<>();
        if (response.hasReceiveMsgTranslateLang()){
            String lang = response.getReceiveMsgTranslateLang();
            AppConfigManager.getInstance().setRcvTranslateLan(lang,true);
        }

        // cleanAllData runs after the receive language is set, so a reply carrying both a language
        // and cleanAllData ends with the language empty.
        if (response.hasCleanAllData() && response.getCleanAllData()) {
            SessionManager.getInstance().clearAllTranslateConfigInfo();
            AppConfigManager.getInstance().setRcvTranslateLan("",true);
            updateWithList.add("all");
        }

        // Full data clears every stored config first, so the entries listed next replace rather
        // than merge with what was there.
        if (response.hasIsFullData() && response.getIsFullData()) {
            SessionManager.getInstance().clearAllTranslateConfigInfo();
            updateWithList.add("all");
        }

        if (response.getTranslateInfoCount() > 0){
            for (Akeychat.TranslateSessionInfo info : response.getTranslateInfoList()){
                TranslateConfigData data = SessionManager.getInstance().initTranslateConfig(info);
                SessionManager.getInstance().updateTranslateConfigByWith(data.getWith(), data);
                if (needRefreshSet != null) {
                    needRefreshSet.add(data.getWith());
                }
                updateWithList.add(data.getWith());
            }
        }

        if (response.getDelTranslateInfoCount() > 0){
            for (Akeychat.DeleteTranslateSessionInfo info : response.getDelTranslateInfoList()){
                // The with key is rebuilt from the peer name and the type's number, the same form
                // used when entries are stored.
                String with = SessionManager.getTranslateConfigWithByPeer(info.getPeername(), info.getType().getNumber());
                SessionManager.getInstance().deleteTranslateConfigByWith(with);
                updateWithList.add(with);
            }
        }

        if (needRefreshSet != null){
            EventBusUtils.sendEvent(new StringSetHolder(updateWithList));
        }
        updateSyncInfo("session_translate",response.getVersioncode());

        return 0;
    }

    /**
     * Same two-above rule as syncChannelListInfo: remote 5 with local 4 returns 0 without a
     * request, local 3 syncs. Returns -1 when versions can't be read or the request fails, and 0
     * otherwise; the apply result is only logged.
     */
    public int syncMyPrivateInfo(long remoteVer) {
        ArrayList<String> syncM = new ArrayList<>();
        syncM.add("my_private_info");
        SparseArray<Long> versionArray = getSyncInfoVersionCode(syncM);
        if (versionArray == null) {
            return -1;
        }
        long ver = versionArray.get(versionArray.keyAt(0));
        Log.w(logTag, "remote ver code:" + remoteVer + ",local ver code:" + ver);
        if (remoteVer - 1 <= ver) {
            return 0;
        }
        AllInfoSyncIq response = getSyncInfoResponse(versionArray);
        if (response == null) {
            return -1;
        }
        int ret = syncMyPrivateInfo(response.getmAllSyncResponse().getUserPrivateSyncResponse());
        Log.i(logTag, "check sync my pri info ret:" + ret);
        return 0;
    }

    /**
     * Same two-above rule for the friends section, applied with isReset false. Returns -1 when
     * versions can't be read or the request fails, and 0 otherwise, whatever the apply step
     * returns.
     */
    public int syncFriendsListInfo(long remoteVer) {
        ArrayList<String> syncM = new ArrayList<>();
        syncM.add("friends_list");
        SparseArray<Long> versionArray = getSyncInfoVersionCode(syncM);
        if (versionArray == null) {
            return -1;
        }
        long ver = versionArray.get(versionArray.keyAt(0));
        Log.w(logTag, "remote ver code:" + remoteVer + ",local ver code:" + ver);
        if (remoteVer - 1 <= ver) {
            return 0;
        }
        AllInfoSyncIq response = getSyncInfoResponse(versionArray);
        if (response == null) {
            return -1;
        }
        syncFriendsListInfo(response.getmAllSyncResponse().getFriendsSyncResponse());
        return 0;
    }

}
