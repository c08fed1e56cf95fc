/*
 * Keeps the app's roles in a ConcurrentHashMap keyed by role id, backed by a "role" table that is
 * reached through a DataBaseHelper held in a static field. Server sync responses are merged into a
 * Role by generateARole or upDateARole, which edit the cached object in place when the id is
 * already in the map, and saveOrUpdateRoleInDBWithoutWorker then writes that Role to the table by
 * update or insert. Reads go through getRoleById, which tries the map, falls back to the table and
 * caches any hit, while initLocalRoles refills the whole map from the table. The getRoleResult
 * overloads rank a user's role against a role's allowed, need-auth and forbidden lists, and the
 * judgeSpeakLimitByRole overloads test message size against the current user's role limits.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import ak.im.module.ChatMessage;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.EmotionUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import event.MyRoleChangedEvent;
import app.handler.ExecutableTask;
import app.res.AppContextHolder;
import app.res.StringIds;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.ProtocolStringList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RoleManager {


    /**
     * Static, so every RoleManager shares one helper; insert, updateRecord and
     * deleteLocalRolesFromDb test this field directly, so it has to be filled by an earlier
     * getDbHelper call before they do any work.
     */
    private static DataBaseHelper dbHelper;
    private String tag = RoleManager.class.getSimpleName();
    /**
     * Role cache keyed by role id; it is shared by reference with anyone who got it from
     * getCurrentRoles, which is why initLocalRoles clears it in place rather than replacing it.
     */
    ConcurrentHashMap<String, Role> currentRoles;



    /**
     * Stores the given map as is; the singleton below passes in a new, empty map.
     */
    public RoleManager(ConcurrentHashMap<String, Role> currentRoles) {
        this.currentRoles = currentRoles;
    }

    /**
     * Copies the response list into a new ArrayList and swaps the first Role.SELF entry for the
     * role's own id. For example, ["a", SELF, "b"] with id "r1" gives ["a", "r1", "b"]; only the
     * first SELF is replaced, because indexOf finds a single position. The response's own list is
     * left as it was.
     */
    private ArrayList<String> replaceSelfRoleId(ProtocolStringList roleIdsList, String id) {
        ArrayList<String> roleIds = new ArrayList<>(roleIdsList);
        if (roleIds.contains(Role.SELF)) {
            roleIds.set(roleIds.indexOf(Role.SELF), id);
        }
        return roleIds;
    }

    /**
     * Fetches the helper on first use and then keeps it in the static field for later calls, until
     * a sign-in opens another account's database.
     */
    private DataBaseHelper getDbHelper() {
        // Compares by identity with the helper the class currently returns, so the field is
        // refreshed both when it is still null and when DataBaseHelper now hands back a different
        // object; otherwise the cached reference is reused.
        if (dbHelper != DataBaseHelper.getDataBaseHelper()) {
            Log.w(tag, "dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Full column set written by saveOrUpdateRoleInDBWithoutWorker. saveRoleFields picks values by
     * matching these names in its switch, so a name added here without a matching case is skipped
     * silently, and the order does not matter.
     */
    private String[] getRoleColumns() {
        return new String[]{"role_id", "name", "description", "allowed_roles_ids",
                "need_auth_roles_ids", "forbidden_roles_ids",
                "head_shot_url",
                "head_shot_name",
                "head_shot_switch",
                "allow_create_group",
                "allow_delete_friend",
                "allow_delete_message",
                "allow_remote_destroy",
                "share_invitation_code",
                "allow_group_send",
                "allow_close_receipt",
                "trustdevicelogin",
                "role_send_message_limit",
                "role_send_message_length",
                "role_send_message_rows",
                "allow_role_send_message_limit",
                "allow_role_send_message_length",
                "allow_role_send_message_rows",
                "private_info_user_visible_day",
                "private_info_user_visible_day_used_for_miyun",
                "role_force_read",
                "allow_use_smart_reply",
                "allow_role_translate",
                "allow_role_app_set_storage_day",
                "allow_role_send_voice_message"
        };
    }

    /**
     * Answers from the in-memory map first and asks the table only on a miss, so an id held in the
     * map counts as existing even if it has no row.
     */
    private boolean isRoleExists(String roleId) {
        if (currentRoles.get(roleId) != null) {
            return true;
        }
        return getDbHelper().isExistsByField("role", "role_id", roleId);
    }

    /**
     * Lazily builds the single instance through the holder class; the JVM initializes
     * InstanceHolder once, on the first call.
     */
    public static RoleManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        final static RoleManager instance = new RoleManager(new ConcurrentHashMap<>());
    }

    /**
     * Runs only when the static helper field is already set; otherwise, or when roleIds is null,
     * it just logs. It removes table rows only and leaves currentRoles untouched.
     */
    private void deleteLocalRolesFromDb(List roleIds) {
        if (dbHelper != null && roleIds != null) {
            getDbHelper().deleteByField("role", "role_id", roleIds);
        } else {
            Log.w(tag, "some var is null,del-local-roles-failed");
        }
    }

    /**
     * Maps one row of "role" to a Role. Flags are stored as text, so Boolean.valueOf turns "true"
     * (any case) into true and null or any other text into false; the three id-list columns go
     * back through role.changeStringToList, the reverse of the changeListToString that
     * saveRoleFields uses.
     */
    private static Role buildRoleFromCursor(Cursor c, int index) {
        Role role = new Role();
        role.setId(c.getString(c.getColumnIndex("role_id")));
        role.setName(c.getString(c.getColumnIndex("name")));
        role.setDescription(c.getString(c.getColumnIndex("description")));
        role.setAllowed_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("allowed_roles_ids"))));
        role.setNeed_auth_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("need_auth_roles_ids"))));
        role.setForbidden_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("forbidden_roles_ids"))));
        role.setHead_shot_url(c.getString(c.getColumnIndex("head_shot_url")));
        role.setHead_shot_name(c.getString(c.getColumnIndex("head_shot_name")));
        role.setHead_shot_switch(c.getString(c.getColumnIndex("head_shot_switch")));
        role.setAllow_create_group(Boolean.valueOf(c.getString(c.getColumnIndex("allow_create_group"))));
        role.setAllow_delete_friend(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_friend"))));
        role.setAllow_delete_message(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_message"))));
        role.setAllow_remote_destroy(Boolean.valueOf(c.getString(c.getColumnIndex("allow_remote_destroy"))));
        role.setShare_invitation_code(Boolean.valueOf(c.getString(c.getColumnIndex("share_invitation_code"))));
        role.setAllow_group_send(Boolean.valueOf(c.getString(c.getColumnIndex("allow_group_send"))));
        role.setAllow_close_receipt(Boolean.valueOf(c.getString(c.getColumnIndex("allow_close_receipt"))));
        role.setTrustdevicelogin(Boolean.valueOf(c.getString(c.getColumnIndex("trustdevicelogin"))));
        role.setAllow_role_send_message_length(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_length"))));
        role.setAllow_role_send_message_limit(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_limit"))));
        role.setAllow_role_send_message_rows(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_rows"))));
        role.setRole_send_message_length(c.getString(c.getColumnIndex("role_send_message_length")));
        role.setRole_send_message_limit(c.getString(c.getColumnIndex("role_send_message_limit")));
        role.setRole_send_message_rows(c.getString(c.getColumnIndex("role_send_message_rows")));
        // This column is read with getInt, unlike the text-stored flags, matching saveRoleFields,
        // which puts getUserVisibleDay() in directly rather than as a string.
        role.setUserVisibleDay(c.getInt(c.getColumnIndex("private_info_user_visible_day")));
        role.setUserVisibleDayUsedForMiyun(Boolean.valueOf(c.getString(c.getColumnIndex("private_info_user_visible_day_used_for_miyun"))));
        Boolean forceOnlyRead = Boolean.valueOf(c.getString(c.getColumnIndex("role_force_read")));
        role.setForce_only_read(forceOnlyRead);
        role.setAllow_use_smart_reply(Boolean.valueOf(c.getString(c.getColumnIndex("allow_use_smart_reply"))));
        role.setAllow_translate(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_translate"))));
        role.setAllow_app_set_storage_day(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_app_set_storage_day"))));
        role.setAllow_send_voice_message(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_voice_message"))));
        Log.debug("force", "all " + forceOnlyRead + "," + role.getId());
        return role;
    }

    /**
     * Same mapping as buildRoleFromCursor, except that the id comes from the caller rather than
     * the role_id column; getRoleById passes the id it queried by.
     */
    private static Role buildRoleWithIdFromCursor(String id, Cursor c, int index) {
        Role role = new Role();
        role.setId(id);
        role.setName(c.getString(c.getColumnIndex("name")));
        role.setDescription(c.getString(c.getColumnIndex("description")));
        role.setAllowed_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("allowed_roles_ids"))));
        role.setNeed_auth_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("need_auth_roles_ids"))));
        role.setForbidden_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("forbidden_roles_ids"))));
        role.setHead_shot_url(c.getString(c.getColumnIndex("head_shot_url")));
        role.setHead_shot_name(c.getString(c.getColumnIndex("head_shot_name")));
        role.setHead_shot_switch(c.getString(c.getColumnIndex("head_shot_switch")));
        role.setAllow_create_group(Boolean.valueOf(c.getString(c.getColumnIndex("allow_create_group"))));
        role.setAllow_delete_friend(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_friend"))));
        role.setAllow_delete_message(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_message"))));
        role.setAllow_remote_destroy(Boolean.valueOf(c.getString(c.getColumnIndex("allow_remote_destroy"))));
        role.setShare_invitation_code(Boolean.valueOf(c.getString(c.getColumnIndex("share_invitation_code"))));
        role.setAllow_group_send(Boolean.valueOf(c.getString(c.getColumnIndex("allow_group_send"))));
        role.setAllow_close_receipt(Boolean.valueOf(c.getString(c.getColumnIndex("allow_close_receipt"))));
        role.setTrustdevicelogin(Boolean.valueOf(c.getString(c.getColumnIndex("trustdevicelogin"))));
        role.setAllow_role_send_message_length(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_length"))));
        role.setAllow_role_send_message_limit(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_limit"))));
        role.setAllow_role_send_message_rows(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_rows"))));
        role.setRole_send_message_length(c.getString(c.getColumnIndex("role_send_message_length")));
        role.setRole_send_message_limit(c.getString(c.getColumnIndex("role_send_message_limit")));
        role.setRole_send_message_rows(c.getString(c.getColumnIndex("role_send_message_rows")));
        role.setUserVisibleDay(c.getInt(c.getColumnIndex("private_info_user_visible_day")));
        role.setUserVisibleDayUsedForMiyun(Boolean.valueOf(c.getString(c.getColumnIndex("private_info_user_visible_day_used_for_miyun"))));
        Boolean forceOnlyRead = Boolean.valueOf(c.getString(c.getColumnIndex("role_force_read")));
        role.setForce_only_read(forceOnlyRead);
        role.setAllow_use_smart_reply(Boolean.valueOf(c.getString(c.getColumnIndex("allow_use_smart_reply"))));
        role.setAllow_translate(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_translate"))));
        role.setAllow_app_set_storage_day(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_app_set_storage_day"))));
        role.setAllow_send_voice_message(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_voice_message"))));
        Log.debug("force", "one " + forceOnlyRead + "," + role.getId());
        return role;
    }

    /**
     * Gives null rather than an empty list when no helper can be obtained; otherwise it runs the
     * SQL with no bind arguments and maps each row with the given mapper.
     */
    private <T> List<T> queryRoleList(DataBaseHelper.RowMapper<T> mapper, String sql) {
        DataBaseHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            Log.w(tag, "query For List is failed for null db helper");
            return null;
        }
        return getDbHelper().queryForList(mapper, sql, null);

    }

    /**
     * Single-row counterpart of queryRoleList; sqlValue holds the bind values for the "?"
     * placeholders, and the result is null when no helper is available.
     */
    private <T> T queryRoleObject(DataBaseHelper.RowMapper<T> mapper, String sql, String[] sqlValue) {
        DataBaseHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            Log.w(tag, "query for obj failed for null db helper,sql:" + sql + ",args:" + sqlValue);
            return null;
        }
        return getDbHelper().queryForObject(mapper, sql, sqlValue);
    }

    /**
     * Returns -1 without touching the table when the static helper field is unset; otherwise it
     * returns whatever the helper's update reports.
     */
    private int updateRecord(String tableName, ContentValues cv, String s, String[] strings) {
        if (dbHelper != null) {
            return getDbHelper().update(tableName, cv, s, strings);
        } else {
            Log.w(tag, "db helper is null,update failed");
            return -1;
        }
    }

    /**
     * Builds ContentValues from only the listed columns, then updates the row for role.getId() if
     * isRoleExists says it exists, or inserts it otherwise. The result is the update or insert
     * result, 0 when no column produced a value, or -1 when the static helper is unset.
     * isRoleExists calls getDbHelper first, which fills the static field that updateRecord and
     * insert check.
     */
    private long saveRoleFields(Role role, String[] columns) {
        ContentValues contentValues = new ContentValues();
        for (String aColumn : columns) {
            switch (aColumn) {
                case "allowed_roles_ids":
                    contentValues.put(aColumn, role.changeListToString(role.getAllowed_roles_ids()));
                    break;

                case "need_auth_roles_ids":
                    contentValues.put(aColumn, role.changeListToString(role.getNeed_auth_roles_ids()));
                    break;
                case "forbidden_roles_ids":
                    contentValues.put(aColumn, role.changeListToString(role.getForbidden_roles_ids()));
                    break;
                case "name":
                    contentValues.put(aColumn, role.getName());
                    break;
                case "description":
                    contentValues.put(aColumn, role.getDescription());
                    break;
                case "role_id":
                    contentValues.put(aColumn, role.getId());
                    break;
                case "head_shot_url":
                    contentValues.put(aColumn, role.getHead_shot_url());
                    break;
                case "head_shot_name":
                    contentValues.put(aColumn, role.getHead_shot_name());
                    break;
                case "head_shot_switch":
                    // The switch is written only when the last sync carried it (hasHeadSwitch, set
                    // by generateARole or upDateARole); otherwise the column is left out, so an
                    // update keeps the stored value and an insert leaves the column to the table's
                    // default.
                    if (role.isHasHeadSwitch()) {
                        contentValues.put(aColumn, Boolean.toString(role.isHead_shot_switch()));
                    }
                    break;
                case "allow_group_send":
                    // Flags are stored as the strings "true" or "false" so that Boolean.valueOf in
                    // the cursor builders reads them back unchanged.
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_group_send()));
                    break;
                case "allow_close_receipt":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_close_receipt()));
                    break;
                case "allow_create_group":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_create_group()));
                    break;
                case "allow_delete_message":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_delete_message()));
                    break;

                case "allow_remote_destroy":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_remote_destroy()));
                    break;
                case "share_invitation_code":
                    contentValues.put(aColumn, Boolean.toString(role.isShare_invitation_code()));
                    break;
                case "allow_delete_friend":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_delete_friend()));
                    break;
                case "trustdevicelogin":
                    contentValues.put(aColumn, Boolean.toString(role.isTrustdevicelogin()));
                    break;
                case "role_send_message_length":
                    contentValues.put(aColumn, role.getRole_send_message_length());
                    break;
                case "role_send_message_limit":
                    contentValues.put(aColumn, role.getRole_send_message_limit());
                    break;
                case "role_send_message_rows":
                    contentValues.put(aColumn, role.getRole_send_message_rows());
                    break;

                case "allow_role_send_message_length":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_role_send_message_length()));
                    break;
                case "allow_role_send_message_limit":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_role_send_message_limit()));
                    break;
                case "allow_role_send_message_rows":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_role_send_message_rows()));
                    break;
                case "private_info_user_visible_day":
                    contentValues.put(aColumn, role.getUserVisibleDay());
                    break;
                case "private_info_user_visible_day_used_for_miyun":
                    contentValues.put(aColumn, Boolean.toString(role.isUserVisibleDayUsedForMiyun()));
                    break;
                case "role_force_read":
                    contentValues.put(aColumn, Boolean.toString(role.isForce_only_read()));
                    break;
                case "allow_use_smart_reply":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_use_smart_reply()));
                    break;
                case "allow_role_translate":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_translate()));
                    break;
                case "allow_role_app_set_storage_day":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_app_set_storage_day()));
                    break;
                case "allow_role_send_voice_message":
                    contentValues.put(aColumn, Boolean.toString(role.isAllow_send_voice_message()));
                    break;
            }
        }
        // An empty set of values would give the database nothing to write, so the method returns 0
        // at once.
        if (contentValues.size() == 0)
            return 0;
        // Because isRoleExists answers from currentRoles first, a role already in the map takes
        // the update path.
        if (isRoleExists(role.getId())) {
            Log.w(tag, "update a new role" + contentValues.size());
            return updateRecord("role", contentValues, "role_id=?", new String[]{role.getId()});
        }
        Log.w(tag, "insert a new role" + contentValues.size());
        return insert("role", contentValues);
    }

    /**
     * Puts the role into the map under its id, replacing any role cached with the same id; a null
     * role, a role with a null id, or a null map is only logged.
     */
    public void addRoleToRam(Role role) {
        if (currentRoles != null) {
            if (role != null && role.getId() != null) {
                currentRoles.put(role.getId(), role);
            } else {
                String roleName = role != null ? role.getName() : null;
                Log.w(tag, "user is null add into currentRoles failed:" + roleName);
            }
        } else {
            Log.w(tag, "currentRoles is null add into currentRoles failed:" + role);
        }
    }

    /**
     * Hands the task to MessageManager's database handler, so it runs later on that handler
     * instead of on the caller's thread.
     */
    public void addUserManagerWork(ExecutableTask runnable) {
        MessageManager.getInstance().addDBHandler(runnable);
    }

    /**
     * Queued deletion of table rows only; it returns before the rows are gone, and
     * removeLocalRoles is the matching call for the in-memory map.
     */
    public void batchDeleteLocalRoles(List<String> roleIds) {
        addUserManagerWork(() -> deleteLocalRolesFromDb(roleIds));

    }


    /**
     * Turns a sync response into a Role. When the id is cached, the cached object itself is
     * edited, so anyone already holding that Role sees the change before anything is saved; the
     * result is not put into the map here. Unlike upDateARole, seven permission flags that are
     * absent from the response are reset to defaults instead of keeping their old values.
     */
    public Role generateARole(Akeychat.RoleSyncResponse res) {
        if (res != null) {
            Log.i(tag, "role generate " + res);
            Role role;
            String roleId = res.getId();
            // A response without an id cannot be keyed in the map or table, so null is returned
            // before any Role is touched.
            if (TextUtils.isEmpty(roleId)) {
                Log.d(tag, "response role id is null");
                return null;
            }
            if (currentRoles != null) {
                if (currentRoles.containsKey(roleId)) {
                    role = currentRoles.get(roleId);
                } else {
                    role = new Role();
                }
            } else {
                role = new Role();
            }
            if (res.hasId()) {
                role.setId(res.getId());
            }
            if (res.hasName()) {
                role.setName(res.getName());
            }
            // The switch value is stored as its string form, and hasHeadSwitch records whether the
            // response carried it, which decides whether saveRoleFields writes the column at all.
            if (res.hasHeadShotSwitch()) {
                role.setHead_shot_switch(res.getHeadShotSwitch() + "");
                role.setHasHeadSwitch(true);
            } else {
                role.setHasHeadSwitch(false);
            }
            if (res.hasDescription()) {
                role.setDescription(res.getDescription());
            }
            if (res.hasHeadShotName()) {
                role.setHead_shot_name(res.getHeadShotName());
            }
            if (res.hasHeadShotUrl()) {
                role.setHead_shot_url(res.getHeadShotUrl());
            }
            // A clear flag beats any ids that come with it and leaves an empty list. Without the
            // flag, an empty id list in the response keeps the role's current list, so a response
            // cannot empty a list except through the clear flag.
            if (!res.getClearAllowed()) {
                if (res.getAllowedRolesIdsCount() > 0) {
                    role.setAllowed_roles_ids(replaceSelfRoleId(res.getAllowedRolesIdsList(), roleId));
                }
            } else {
                role.setAllowed_roles_ids(new ArrayList<String>());
            }
            if (!res.getClearNeedAuth()) {
                if (res.getNeedAuthRolesIdsCount() > 0) {
                    role.setNeed_auth_roles_ids(replaceSelfRoleId(res.getNeedAuthRolesIdsList(), roleId));
                }
            } else {
                role.setNeed_auth_roles_ids(new ArrayList<String>());
            }
            if (!res.getClearForbidden()) {
                if (res.getForbiddenRolesIdsCount() > 0) {
                    role.setForbidden_roles_ids(replaceSelfRoleId(res.getForbiddenRolesIdsList(), roleId));
                }

            } else {
                role.setForbidden_roles_ids(new ArrayList<String>());
            }
            // Absent in the response means true for this flag and the next five (create group,
            // delete friend, delete message, remote destroy, share invitation code, close receipt,
            // group send).
            if (res.hasAllowCreateGroup()) {
                role.setAllow_create_group(res.getAllowCreateGroup());
            } else {
                role.setAllow_create_group(true);
            }
            if (res.hasAllowDeleteFriend()) {
                role.setAllow_delete_friend(res.getAllowDeleteFriend());
            } else {
                role.setAllow_delete_friend(true);
            }
            if (res.hasAllowDeleteMessage()) {
                role.setAllow_delete_message(res.getAllowDeleteMessage());
            } else {
                role.setAllow_delete_message(true);
            }

            if (res.hasAllowGalneZa()) {
                role.setAllow_remote_destroy(res.getAllowGalneZa());
            } else {
                role.setAllow_remote_destroy(true);
            }
            if (res.hasShareInvitationCode()) {
                role.setShare_invitation_code(res.getShareInvitationCode());
            } else {
                role.setShare_invitation_code(true);
            }
            if (res.hasAllowCloseReceipt()) {
                role.setAllow_close_receipt(res.getAllowCloseReceipt());
            } else {
                role.setAllow_close_receipt(true);
            }
            if (res.hasAllowGroupSend()) {
                role.setAllow_group_send(res.getAllowGroupSend());
            } else {
                role.setAllow_group_send(true);
            }
            // trustdevicelogin is the one defaulted flag that falls back to false when absent.
            if (res.hasTrustdevicelogin()) {
                role.setTrustdevicelogin(res.getTrustdevicelogin());
            } else {
                role.setTrustdevicelogin(false);
            }
            // From here on, fields that are missing from the response keep whatever the Role
            // already held; a fresh Role keeps its own initial values.
            if (res.hasAllowRoleSendMessageLength()) {
                role.setAllow_role_send_message_length(res.getAllowRoleSendMessageLength());
            }

            if (res.hasAllowRoleSendMessageLimit()) {
                role.setAllow_role_send_message_limit(res.getAllowRoleSendMessageLimit());
            }
            if (res.hasAllowRoleSendMessageRows()) {
                role.setAllow_role_send_message_rows(res.getAllowRoleSendMessageRows());
            }
            if (res.hasRoleSendMessageRows()) {
                role.setRole_send_message_rows(res.getRoleSendMessageRows());
            }
            if (res.hasRoleSendMessageLimit()) {
                role.setRole_send_message_limit(res.getRoleSendMessageLimit());
            }
            if (res.hasRoleSendMessageLength()) {
                role.setRole_send_message_length(res.getRoleSendMessageLength());
            }
            if (res.hasRoleVisibleDayUsedForMiyun()) {
                role.setUserVisibleDayUsedForMiyun(res.getRoleVisibleDayUsedForMiyun());
            }
            if (res.hasRoleVisibleDay()) {
                role.setUserVisibleDay(res.getRoleVisibleDay());
            }

            if (res.hasForceOnlyRead()) {
                role.setForce_only_read(res.getForceOnlyRead());
            }
            if (res.hasAllowUseSmartReply()) {
                role.setAllow_use_smart_reply(res.getAllowUseSmartReply());
            }
            if (res.hasAllowUseIntelligentTranslation()) {
                role.setAllow_translate(res.getAllowUseIntelligentTranslation());
            }
            if (res.hasAllowAppSetStorageDay()) {
                role.setAllow_app_set_storage_day(res.getAllowAppSetStorageDay());
            }
            if (res.hasAllowSendVoiceMessage()) {
                role.setAllow_send_voice_message(res.getAllowSendVoiceMessage());
            }
            return role;
        }
        return null;
    }

    /**
     * Reads every row of the table through buildRoleFromCursor; null when no helper is available.
     */
    public List<Role> getAllRoleFromDB() {
        return queryRoleList(RoleManager::buildRoleFromCursor, "select * from role");
    }

    /**
     * Returns the live map itself, so changes made through it affect this manager directly.
     */
    public ConcurrentHashMap<String, Role> getCurrentRoles() {
        return currentRoles;
    }

    /**
     * 根据id获得角色
     * 1.currentRoles集合中获取
     * 2.本地数据库中查询
     * 3.都获取不到就显示空
     */
    public Role getRoleById(String rid) {
        if (TextUtils.isEmpty(rid)) {
            return null;
        }

        if (currentRoles.containsKey(rid)) {
            return currentRoles.get(rid);
        } else {
            // A database hit is stored in currentRoles so that later calls are answered from
            // memory; a miss is not cached, so a repeated lookup of an unknown id queries the
            // table again.
            Role role = queryRoleObject(((cursor, index) -> RoleManager.buildRoleWithIdFromCursor(rid, cursor, index)), "select * from role where role_id=?", new String[]{rid});
            if (role != null) {
                currentRoles.put(rid, role);
            }
            return role;
        }

    }

    /*
       从内存集合中获取当前角色信息
    */
    public Role getRoleByIdFromDam(String user_role_id) {
        // Looks only at currentRoles and never reads the table, so a role that exists only in the
        // database gives null here while getRoleById would find it; an empty map gives null at
        // once.
        Role role = null;
        if (!TextUtils.isEmpty(user_role_id)) {
            if (currentRoles == null || currentRoles.size() == 0) {
                Log.i(tag, "currentRoles is null");
                return null;
            } else {
                if (currentRoles.containsKey(user_role_id)) {
                    role = currentRoles.get(user_role_id);
                    return role;
                }
            }
        } else {
            Log.i(tag, "user_role_id is null");
        }
        return null;
    }


    /**
     * Ranks the current user's role id against the given role: 1 if the allowed list holds
     * Role.ALL or that id, else 2 for the need-auth list, else 3 for the forbidden list, else 0.
     * Lists are checked in that order, so allowed = [], need-auth = [ALL], forbidden = [myRoleId]
     * gives 2. Null lists count as empty.
     */
    public int getRoleResult(Role role) {
        int ret = 0;
        if (role != null) {
            List<String> allowd;
            List<String> needLess;
            List<String> forbid;
            // Reads the signed-in user through UserManager, so that user must be present whenever
            // role is non-null.
            String myRoleId = UserManager.getInstance().getUserMe().getUser_role_id();
            ;
            allowd = role.getAllowed_roles_ids() == null ? new ArrayList<>() : role.getAllowed_roles_ids();
            if (allowd.contains(Role.ALL) || allowd.contains(myRoleId)) {
                ret = 1;
            } else {
                needLess = role.getNeed_auth_roles_ids() == null ? new ArrayList<>() : role.getNeed_auth_roles_ids();
                if (needLess.contains(Role.ALL) || needLess.contains(myRoleId)) {
                    ret = 2;
                } else {
                    forbid = role.getForbidden_roles_ids() == null ? new ArrayList<>() : role.getForbidden_roles_ids();
                    if (forbid.contains(Role.ALL) || forbid.contains(myRoleId)) {
                        ret = 3;
                    }
                }
            }
        } else {
            //is_allow_any_friend;
            if (AppConfigManager.getInstance().isAllowAutoAddFriend()) {
                // With no role at all, the result comes from the app setting instead: 1 when
                // automatic friend adding is allowed, 2 otherwise; 0 and 3 cannot occur on this
                // path.
                ret = 1;
            } else {
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Looks up the current user's role through getRoleById, so it may read the table and cache the
     * result.
     */
    public Role getUserMeRole() {
        return getRoleById(UserManager.getInstance().getUserMe().getUser_role_id());
    }

    /**
     * Reloads the whole cache from the table. Clearing the existing map keeps references handed
     * out by getCurrentRoles valid; if two rows share an id, the later one read wins.
     */
    public void initLocalRoles() {
        if (currentRoles == null) {
            currentRoles = new ConcurrentHashMap<>();
        } else {
            currentRoles.clear();
        }
        List<Role> roles = getAllRoleFromDB();
        for (Role role : roles) {
            currentRoles.put(role.getId(), role);
        }

    }


    /**
     * Returns -1 and logs when the static helper field is unset; otherwise it returns the helper's
     * insert result for the single row.
     */
    public long insert(String tableName, ContentValues cv) {
        if (dbHelper != null) {
            return getDbHelper().insert(tableName, cv);
        } else {
            Log.w(tag, "db helper is null,insert failed");
            return -1;
        }
    }

    /**
     * Reports the role's head_shot_switch value; the role must not be null.
     */
    public boolean isOpenIdentification(Role role) {
        return role.isHead_shot_switch();
    }

    /**
     * Returns a localized message when the text breaks the current user's role limits, or null
     * when it passes or cannot be checked. The check runs only when the type is "text" or the
     * destroy value is "burn_after_read"; any other message returns null.
     */
    public String judgeSpeakLimitByRole(ChatMessage message) {
        if (message == null) {
            return null;
        }
        if (!"text".equals(message.getType()) && !"burn_after_read".equals(message.getDestroy())) {
            return null;
        }
        Role role = getUserMeRole();
        if (role == null) {
            Log.i(tag, "my role is null");
            return null;
        }
        String txt = message.getContent();
        JSONArray beAtJids = message.getmBeAtJidsList();
        int atCount = 0;
        // Mentions lower the count. If splitting the text on spaces gives more pieces than there
        // are mentioned jids, all of them are subtracted, otherwise one fewer: "@a @b hi" gives 3
        // pieces and 2 jids, so 2 is subtracted, while "@a @b" gives 2 pieces, so 1 is subtracted.
        if (beAtJids != null && beAtJids.size() > 0) {
            String[] temps = txt.split(" ");
            if (temps.length > beAtJids.size()) {
                atCount = beAtJids.size();
            } else {
                atCount = beAtJids.size() - 1;
            }
        }
        int wordCount = EmotionUtil.calculateStringCount(txt) - atCount;
        Log.i(tag, " role length is " + role.getRole_send_message_length() + "*,role rows is  " + role.getRole_send_message_rows() + "*,role limit is" + role.getRole_send_message_limit());
        //match character count.
        if (role.isAllow_role_send_message_length()) {
            String length = role.getRole_send_message_length();
            try {
                Integer num = Integer.valueOf(length);
                if (num < wordCount) {
                    Log.i(tag, "is limit length ");
                    return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.limite_size_for_msg, num);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        int lineCount = 0;
        // String.split drops trailing empty pieces, so "a\nb\n" counts as 2 lines, not 3.
        lineCount = txt.split("\n").length;
        //match line count.
        if (role.isAllow_role_send_message_rows()) {
            String rows = role.getRole_send_message_rows();
            try {
                Integer r = Integer.valueOf(rows);
                if (r < lineCount) {
                    Log.i(tag, "is limit length ");
                    return LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.limite_length_for_msg, r);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Removes ids from the in-memory map only; ids that are absent are logged and skipped, and the
     * table rows are left for batchDeleteLocalRoles.
     */
    public void removeLocalRoles(List<String> roleIds) {
        if (currentRoles != null) {
            for (String rid : roleIds) {
                if (currentRoles.containsKey((rid))) {
                    currentRoles.remove(rid);
                } else {
                    Log.w(tag, "currentRoles does not contains " + rid);
                }
            }
        } else {
            Log.w(tag, "currentRoles is null and remove failed");
        }
    }


    /**
     * Writes every column in getRoleColumns synchronously on the caller's thread, with no queued
     * task.
     */
    public long saveOrUpdateRoleInDBWithoutWorker(Role role) {
        return saveRoleFields(role, getRoleColumns());
    }

    /**
     * Swaps the map reference itself, so maps obtained earlier from getCurrentRoles are no longer
     * the one this manager uses.
     */
    public void setCurrentRoles(ConcurrentHashMap<String, Role> currentRoles) {
        this.currentRoles = currentRoles;
    }

    /*
         更新角色数据
    */
    public Role upDateARole(Akeychat.RoleSyncResponse res) {
        // Merges a sync response into the cached Role, or into a new one, like generateARole,
        // except that permission flags missing from the response keep their current values instead
        // of being reset. The Role is edited in place when cached and is not stored by this
        // method.
        if (res != null) {
            Log.i(tag, "role update " + res);
            Role role;
            String roleId = res.getId();
            if (TextUtils.isEmpty(roleId)) {
                Log.d(tag, "response role id is null");
                return null;
            }
            if (currentRoles != null) {
                if (currentRoles.containsKey(roleId)) {
                    role = currentRoles.get(roleId);
                } else {
                    role = new Role();
                }
            } else {
                role = new Role();
            }
            if (res.hasId()) {
                role.setId(res.getId());
            }
            if (res.hasName()) {
                role.setName(res.getName());
            }
            if (res.hasHeadShotSwitch()) {
                role.setHead_shot_switch(res.getHeadShotSwitch() + "");
                role.setHasHeadSwitch(true);
            } else {
                role.setHasHeadSwitch(false);
            }
            if (res.hasDescription()) {
                role.setDescription(res.getDescription());
            }
            if (res.hasHeadShotName()) {
                role.setHead_shot_name(res.getHeadShotName());
            }
            if (res.hasHeadShotUrl()) {
                role.setHead_shot_url(res.getHeadShotUrl());
            }
            // Same list rules as in generateARole: a clear flag empties the list, and an empty id
            // list without the flag keeps the existing one.
            if (!res.getClearAllowed()) {
                if (res.getAllowedRolesIdsCount() > 0) {
                    role.setAllowed_roles_ids(replaceSelfRoleId(res.getAllowedRolesIdsList(), roleId));
                }
            } else {
                role.setAllowed_roles_ids(new ArrayList<String>());
            }
            if (!res.getClearNeedAuth()) {
                if (res.getNeedAuthRolesIdsCount() > 0) {
                    role.setNeed_auth_roles_ids(replaceSelfRoleId(res.getNeedAuthRolesIdsList(), roleId));
                }
            } else {
                role.setNeed_auth_roles_ids(new ArrayList<String>());
            }
            if (!res.getClearForbidden()) {
                if (res.getForbiddenRolesIdsCount() > 0) {
                    role.setForbidden_roles_ids(replaceSelfRoleId(res.getForbiddenRolesIdsList(), roleId));
                }

            } else {
                role.setForbidden_roles_ids(new ArrayList<String>());
            }
            if (res.hasAllowCreateGroup()) {
                role.setAllow_create_group(res.getAllowCreateGroup());
            }
            if (res.hasAllowDeleteFriend()) {
                role.setAllow_delete_friend(res.getAllowDeleteFriend());
            }
            if (res.hasAllowDeleteMessage()) {
                role.setAllow_delete_message(res.getAllowDeleteMessage());
            }
            if (res.hasAllowGalneZa()) {
                role.setAllow_remote_destroy(res.getAllowGalneZa());
            }
            if (res.hasShareInvitationCode()) {
                role.setShare_invitation_code(res.getShareInvitationCode());
            }
            if (res.hasAllowGroupSend()) {
                role.setAllow_group_send(res.getAllowGroupSend());
            }
            if (res.hasAllowCloseReceipt()) {
                role.setAllow_close_receipt(res.getAllowCloseReceipt());
            }
            if (res.hasTrustdevicelogin()) {
                role.setTrustdevicelogin(res.getTrustdevicelogin());
            }
            if (res.hasAllowRoleSendMessageLength()) {
                role.setAllow_role_send_message_length(res.getAllowRoleSendMessageLength());
            }

            if (res.hasAllowRoleSendMessageLimit()) {
                role.setAllow_role_send_message_limit(res.getAllowRoleSendMessageLimit());
            }
            if (res.hasAllowRoleSendMessageRows()) {
                role.setAllow_role_send_message_rows(res.getAllowRoleSendMessageRows());
            }
            if (res.hasRoleSendMessageRows()) {
                role.setRole_send_message_rows(res.getRoleSendMessageRows());
            }
            if (res.hasRoleSendMessageLimit()) {
                role.setRole_send_message_limit(res.getRoleSendMessageLimit());
            }
            if (res.hasRoleSendMessageLength()) {
                role.setRole_send_message_length(res.getRoleSendMessageLength());
            }
            if (res.hasRoleVisibleDayUsedForMiyun()) {
                role.setUserVisibleDayUsedForMiyun(res.getRoleVisibleDayUsedForMiyun());
            }
            if (res.hasRoleVisibleDay()) {
                role.setUserVisibleDay(res.getRoleVisibleDay());
            }
            if (res.hasForceOnlyRead()) {
                role.setForce_only_read(res.getForceOnlyRead());
            }
            if (res.hasAllowUseSmartReply()) {
                role.setAllow_use_smart_reply(res.getAllowUseSmartReply());
            }
            if (res.hasAllowUseIntelligentTranslation()) {
                role.setAllow_translate(res.getAllowUseIntelligentTranslation());
            }
            if (res.hasAllowAppSetStorageDay()) {
                role.setAllow_app_set_storage_day(res.getAllowAppSetStorageDay());
            }
            // The role-change event is raised only inside this branch: a response that carries the
            // voice-message field and whose id matches the current user's role. A response without
            // that field updates the role without any event.
            if (res.hasAllowSendVoiceMessage()) {
                role.setAllow_send_voice_message(res.getAllowSendVoiceMessage());
                // getUserMeRole goes through getRoleById, so this may read the table and cache the
                // current user's role before the ids are compared.
                Role myRole = getUserMeRole();
                if (myRole != null && roleId.equals(myRole.getId())) {//自己的角色发生改变
                    Log.i(tag, "my role change send:" + MyRoleChangedEvent.class.getSimpleName());
                    EventBusUtils.sendEvent(new MyRoleChangedEvent());
                }
            }
            return role;
        }
        return null;
    }

    /**
     * Batch form of insert; when the static helper field is unset it returns a one-element array
     * holding -1 rather than one entry per row.
     */
    public long[] insert(String tableName, List<ContentValues> cvList) {
        if (dbHelper != null) {
            return getDbHelper().insert(tableName, cvList);
        } else {
            Log.w(tag, "db helper is null,insert failed");
            return new long[]{-1};
        }
    }

    /*
    获取角色的权限项
*/
    public int getRoleResult(Role role, User user) {
        // Same ranking as getRoleResult(Role), but with the given user's role id instead of the
        // signed-in user's; user must be non-null whenever role is non-null.
        int ret = 0;
        if (role != null) {
            List<String> allowd;
            List<String> needLess;
            List<String> forbid;
            String myRoleId = user.getUser_role_id();
            ;
            allowd = role.getAllowed_roles_ids() == null ? new ArrayList<>() : role.getAllowed_roles_ids();
            if (allowd.contains(Role.ALL) || allowd.contains(myRoleId)) {
                ret = 1;
            } else {
                needLess = role.getNeed_auth_roles_ids() == null ? new ArrayList<>() : role.getNeed_auth_roles_ids();
                if (needLess.contains(Role.ALL) || needLess.contains(myRoleId)) {
                    ret = 2;
                } else {
                    forbid = role.getForbidden_roles_ids() == null ? new ArrayList<>() : role.getForbidden_roles_ids();
                    if (forbid.contains(Role.ALL) || forbid.contains(myRoleId)) {
                        ret = 3;
                    }
                }
            }
        } else {
            //is_allow_any_friend;
            if (AppConfigManager.getInstance().isAllowAutoAddFriend()) {
                ret = 1;
            } else {
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Resolves the id through getRoleById (cache, then table) and ranks it as getRoleResult(Role)
     * does. An empty id or an unknown role falls through to the app-setting result of 1 or 2.
     */
    public int getRoleResult(String role_id) {
        int ret = 0;
        Log.d(tag, "the role id is " + role_id);
        Role role = getRoleById(role_id);
        if (role != null) {
            List<String> allowd;
            List<String> needLess;
            List<String> forbid;
            String myRoleId = UserManager.getInstance().getUserMe().getUser_role_id();
            ;
            allowd = role.getAllowed_roles_ids() == null ? new ArrayList<>() : role.getAllowed_roles_ids();
            if (allowd.contains(Role.ALL) || allowd.contains(myRoleId)) {
                ret = 1;
            } else {
                needLess = role.getNeed_auth_roles_ids() == null ? new ArrayList<>() : role.getNeed_auth_roles_ids();
                if (needLess.contains(Role.ALL) || needLess.contains(myRoleId)) {
                    ret = 2;
                } else {
                    forbid = role.getForbidden_roles_ids() == null ? new ArrayList<>() : role.getForbidden_roles_ids();
                    if (forbid.contains(Role.ALL) || forbid.contains(myRoleId)) {
                        ret = 3;
                    }
                }
            }
        } else {
            Log.d(tag, "the role is empty ");
            //is_allow_any_friend;
            if (AppConfigManager.getInstance().isAllowAutoAddFriend()) {
                ret = 1;
            } else {
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * 判断是否需要限制发送消息
     */
    public String judgeSpeakLimitByRole(int charNum, int lineNum) {
        // Same limit checks as the message overload, but the caller supplies the character and
        // line counts, so no mention adjustment or splitting happens here. With rows set to "5",
        // lineNum 6 returns the line message carrying 5, while 5 passes.
        Role role = getUserMeRole();
        if (role == null) {
            Log.i(tag, "my role is null");
            return null;
        }

        int wordCount = charNum;
        //match character count.
        if (role.isAllow_role_send_message_length()) {
            String length = role.getRole_send_message_length();
            try {
                Integer num = Integer.valueOf(length);
                if (num < wordCount) {
                    Log.i(tag, "is limit length ");
                    // This overload takes its resources from AKApplication.getResourceForString,
                    // while the message overload uses AppContextHolder.getResource.
                    return LocalizedStringUtil.getString(AKApplication.getResourceForString(), StringIds.limite_size_for_msg, num);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        //match line count.
        if (role.isAllow_role_send_message_rows()) {
            // A rows value that does not parse as an integer is logged and the line check skipped,
            // so the method then returns null.
            String rows = role.getRole_send_message_rows();
            try {
                Integer r = Integer.valueOf(rows);
                if (r < lineNum) {
                    Log.i(tag, "is limit length ");
                    return LocalizedStringUtil.getString(AKApplication.getResourceForString(), StringIds.limite_length_for_msg, r);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }

        return null;
    }
}
