/*
 * Holds one shared WCDB database helper for the chat data: it creates every table, moves older
 * schemas forward one version step at a time, and wraps common insert, update, delete and query
 * calls. initDBHelper must run before any helper is built, because the private constructor reads
 * the static context, name and version that initDBHelper stores; getDataBaseHelper calls it
 * itself, with the AppConfigManager usernames and version 105, when no instance exists. onUpgrade
 * calls every migration step in a fixed order, each one gated on the old version, and then calls
 * onCreate so any table a step dropped is rebuilt with the current columns. Most public data
 * methods catch exceptions, log them and return a neutral value such as 0, -1, false or null. The
 * batch variants run inside one transaction, so a failure part way through rolls back the whole
 * batch.
 */
package app.db;

import ak.im.module.ChatMessage;
import ak.im.module.QueryModel;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.res.AppContextHolder;

import com.tencent.wcdb.database.SQLiteDatabase;

import com.tencent.wcdb.database.SQLiteTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Calls the parent FallbackDatabaseHelper through super for construction, onCreate, onOpen and
 * close, and uses its getReadableDatabase, getWritableDatabase and dbPath.
 */
public class DataBaseHelper extends FallbackDatabaseHelper {
    /**
     * The one shared helper. initDBHelper replaces it when the database name changes, destroy
     * clears it, and getDataBaseHelper creates it lazily.
     */
    private static DataBaseHelper instance;

    /**
     * These three values are kept static because the no-argument private constructor cannot take
     * parameters. initDBHelper writes them before each new DataBaseHelper(), and savedDbName is
     * also how it tells whether the requested database differs from the current one.
     */
    private static Context savedContext;
    private static String savedDbName = "";
    /**
     * Starts at -1. initDBHelper only accepts versions above 0, so this value is replaced before
     * any instance is built.
     */
    private static int savedVersion = -1;

    /**
     * Passes the stored context, name and version to the parent, with null as the third argument.
     * Anything other than initDBHelper that called this constructor would get whatever values
     * those fields hold at that moment.
     */
    private DataBaseHelper() {
            super(savedContext,savedDbName,null,savedVersion);
    }
    /**
     * For databases older than version 65, this adds stg_status to strangers. The table and column
     * checks make the step do nothing when an earlier step dropped the table or the column already
     * exists, so running it again does not fail on a duplicate ALTER.
     */
    private void upgradeStrangersStatus(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 65) {
            if (tableExists(db, "strangers")) {
                if (!columnExists(db, "strangers", "stg_status")) {
                    db.execSQL("ALTER TABLE strangers ADD COLUMN stg_status TEXT");
                }
            }
        }
    }

    /**
     * For databases older than version 67, this adds two mimo columns to im_msg_his and five to
     * each of my_info and contacts. Each column has its own existence check, so a partly migrated
     * table gets only the columns it lacks. For example, if contacts already has mimo_wechat and
     * mimo_email, only the last three ALTERs run for that table.
     */
    private void upgradeImMsgHisMimo(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 67) {
            if (tableExists(db, "im_msg_his") &&
                    !columnExists(db, "im_msg_his", "mimo_type")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN mimo_type TEXT");
            }
            if (tableExists(db, "im_msg_his") &&
                    !columnExists(db, "im_msg_his", "mimo_address")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN mimo_address TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_wechat")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_wechat TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_email")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_email TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_thuraya")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_thuraya TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_bd")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_bd TEXT");
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_whatsapp")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN mimo_whatsapp TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_wechat")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_wechat TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_email")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_email TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_thuraya")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_thuraya TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_bd")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_bd TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_whatsapp")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN mimo_whatsapp TEXT");
            }
        }
    }

    /**
     * For databases older than version 69, this adds forbidden_check_mem_info, which defaults to 0
     * so existing group rows read as false, and ban_speak_mems, which has no default so existing
     * rows read NULL.
     */
    private void upgradeGroupsForbiddenCheck(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 69) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "forbidden_check_mem_info")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN forbidden_check_mem_info BOOLEAN DEFAULT 0");
            }
            if (tableExists(db, "groups") && !columnExists(db, "groups", "ban_speak_mems")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN ban_speak_mems TEXT");
            }
        }
    }

    /**
     * For databases older than version 70, this adds forbidden_burn to groups. Existing rows take
     * the default of 0.
     */
    private void upgradeGroupsForbiddenBurn(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 70) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "forbidden_burn")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN forbidden_burn BOOLEAN DEFAULT 0");
            }
        }
    }

    /**
     * For databases older than version 73, this adds the un-synced sequence range column to
     * msg_session. Existing sessions read NULL here, unlike the empty-string default that onCreate
     * gives a fresh table.
     */
    private void upgradeMsgSessionUnSyncRange(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 73) {
            if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "session_un_sync_2_local_seq_range")) {
                db.execSQL("ALTER TABLE msg_session ADD COLUMN session_un_sync_2_local_seq_range TEXT");
            }
        }
    }

    /**
     * For databases older than version 74, this adds group_info_prohibited, defaulting to 0.
     */
    private void upgradeGroupsInfoProhibited(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 74) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "group_info_prohibited")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN group_info_prohibited BOOLEAN DEFAULT 0");
            }
        }
    }

    /**
     * Unlike its neighbours, this step runs only when the old version is exactly 74, not for every
     * version below a threshold. It drops groups, strangers and sync_info, and onUpgrade's closing
     * onCreate recreates all three empty.
     */
    private void dropGroupsStrangersSyncInfo(SQLiteDatabase db, int oldVersion) {
        if (oldVersion == 74) {
            // 删除 群列表，陌生人列表
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS strangers");
            // 删除 sync 表
            db.execSQL("DROP TABLE IF EXISTS sync_info");
        }
    }

    /**
     * For databases older than version 77, this adds group_info_allow_members_vote with a default
     * of 0.
     */
    private void upgradeGroupsAllowMembersVote(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 77) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "group_info_allow_members_vote")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN group_info_allow_members_vote BOOLEAN DEFAULT 0");
            }
        }
    }

    /**
     * For databases older than version 78, this adds a new-group text column to my_info, strangers
     * and contacts. The strangers column uses the table's stg_ prefix, so its name differs from
     * the other two.
     */
    private void upgradeNewGroupColumns(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 78) {// 增加了 新的公共 group
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "new_group")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN new_group TEXT");
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_new_group")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN stg_new_group TEXT");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "new_group")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN new_group TEXT");
            }
        }
    }

    /**
     * For databases older than version 79, this adds group_nickname_prohibited, defaulting to 0.
     */
    private void upgradeGroupsNicknameProhibited(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 79) {
            if (tableExists(db, "groups") && !columnExists(db, "groups",
                    "group_nickname_prohibited")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN group_nickname_prohibited BOOLEAN DEFAULT 0");
            }
        }

    }

    /**
     * For databases older than version 80, this drops my_info and contacts and removes their
     * sync_info rows, so no stored sync_ver_code is left for those two sync types. The sync
     * cleanup sits in a try so a failure there is only logged, but the two DROPs above it are
     * outside the try and would end the upgrade. role_id is then added to strangers.
     */
    private void dropMyInfoContactsV80(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 80) {
            // 删除自己信息、联系人
            db.execSQL("DROP TABLE IF EXISTS my_info");
            db.execSQL("DROP TABLE IF EXISTS contacts");
            // 删除 sync 中自己公共信息、联系人列表的值
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_public_info'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'friends_list'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
            // 增加陌生人 role_id 字段
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "role_id")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN role_id TEXT");
            }
        }

    }

    /**
     * For databases older than version 81, this drops groups outright. onCreate recreates it at
     * the end of onUpgrade with every current column.
     */
    private void dropGroupsV81(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 81) {
            // 删除群信息
            db.execSQL("DROP TABLE IF EXISTS groups");
        }

    }

    /**
     * For databases older than version 82, this drops groups and deletes the groups_list sync row,
     * so the table and its stored sync version are cleared together.
     */
    private void dropGroupsSyncListV82(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 82) {
            db.execSQL("DROP TABLE IF EXISTS groups");
            // 删除 sync 中群列表的记录
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }

    }

    /**
     * For databases older than version 83, this adds leave_group_remind. Its default is 1, so
     * every existing group row reads as true once the column is added.
     */
    private void upgradeGroupsLeaveRemind(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 83) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "leave_group_remind")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN leave_group_remind BOOLEAN DEFAULT 1");
            }
        }
    }

    /**
     * For databases older than version 84, this drops role and its global_roles sync row. The step
     * at 85 has the same body, so a database older than 84 runs both. DROP IF EXISTS and a DELETE
     * that matches nothing make the second run do nothing.
     */
    private void dropRoleTableV84(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 84) {
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }

    }

    /**
     * Same work as the version 84 step, with a threshold of 85, so databases at exactly 84 also
     * get role and its sync row cleared.
     */
    private void dropRoleTableV85(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 85) {
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 86, this drops role and deletes both the global_roles and
     * global_conf sync rows.
     */
    private void dropRoleAndGlobalConfV86(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 86) {
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Repeats the groups drop and groups_list cleanup for databases older than version 87.
     * Versions 82 through 86 were not covered by the earlier groups drops.
     */
    private void dropGroupsSyncListV87(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 87) {
            db.execSQL("DROP TABLE IF EXISTS groups");
            // 删除 sync 中群列表的记录
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 88, this does the same groups drop and groups_list cleanup,
     * and also writes the exception message to the debug log before passing it to AkeyChatUtils.
     */
    private void dropGroupsSyncListLogV88(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 88) {
            db.execSQL("DROP TABLE IF EXISTS groups");
            // 删除 sync 中群列表的记录
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                }

            } catch (Exception e) {
                Log.d("dbg", "error is " + e.getMessage());
                AkeyChatUtils.logException(e);
            }
        }

    }

    /**
     * Two blocks, both gated on versions below 89. The first adds storage to im_msg_his and
     * user_status to contacts, then drops role and clears its sync row. The second, in its own
     * try, drops simple_data and clears global_conf. An error in the second block is only logged,
     * but the first block's ALTERs and DROP run outside any try.
     */
    private void upgradeStorageAndDropSimpleData(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 89) {
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "storage")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN storage TXT ");
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "user_status")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN user_status TXT ");
            }
            // 删除 role
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }

        // This block has a try of its own, so a failure dropping simple_data or deleting the
        // global_conf row does not undo or stop the column work above.
        if (oldVersion < 89) {
            try {
                db.execSQL("DROP TABLE IF EXISTS simple_data");
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                Log.d("DataBaseHelper", "update data error is " + e.getMessage());
                AkeyChatUtils.logException(e);
            }
        }

    }

    /**
     * For databases older than version 90, this drops role and deletes the global_roles and
     * global_conf sync rows.
     */
    private void dropRoleAndGlobalConfV90(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 90) {
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 91, this adds session_read_status to msg_session,
     * defaulting to 0, and deletes the global_conf sync row. Both are inside the try, so an error
     * in either is only logged.
     */
    private void upgradeMsgSessionReadStatus(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 91) {
            try {
                if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "session_read_status")) {
                    db.execSQL("ALTER TABLE msg_session ADD COLUMN session_read_status INTEGER DEFAULT 0 ");
                }
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 92, this drops role and groups and deletes four sync_info
     * rows, all inside one try. An error at any statement skips the ones after it and is only
     * logged.
     */
    private void dropRoleGroupsSyncV92(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 92) {
            try {
                db.execSQL("DROP TABLE IF EXISTS role");
                db.execSQL("DROP TABLE IF EXISTS groups");
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_private_info'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 93, this drops groups and deletes the groups_list and
     * my_private_info sync rows.
     */
    private void dropGroupsSyncV93(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 93) {
            try {
                db.execSQL("DROP TABLE IF EXISTS groups");
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_private_info'");

                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Unlike most steps, the version check itself sits inside the try, so even an exception from
     * tableExists is logged rather than thrown. New allow_group_muc values default to 1.
     */
    private void upgradeGroupsAllowGroupMuc(SQLiteDatabase db, int oldVersion) {
        try {
            if (oldVersion < 94) {
                if (tableExists(db, "groups") && !columnExists(db, "groups",
                        "allow_group_muc")) {
                    db.execSQL("ALTER TABLE groups ADD COLUMN allow_group_muc BOOLEAN DEFAULT 1");
                }
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * For databases older than version 95, this clears three table and sync-row pairs in turn:
     * role with global_roles and global_conf, then my_info with my_public_info, then groups with
     * groups_list. Each sync cleanup has its own try, but the three DROPs do not.
     */
    private void dropRoleMyInfoGroupsV95(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 95) {
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }

            db.execSQL("DROP TABLE IF EXISTS my_info");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_public_info'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
            db.execSQL("DROP TABLE IF EXISTS groups");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 105, this drops my_info and my_private_info and deletes
     * each one's sync row. onCreate rebuilds both tables empty afterwards.
     */
    private void dropMyInfoPrivateInfoV105(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 105) {
            db.execSQL("DROP TABLE IF EXISTS my_info");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_public_info'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
            db.execSQL("DROP TABLE IF EXISTS my_private_info");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_private_info'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 105, this drops bots and role and deletes the global_roles
     * sync row.
     */
    private void dropBotsRoleV105(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 105) {
            db.execSQL("DROP TABLE IF EXISTS bots");
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * For databases older than version 105, this adds bot_type and bot_msg to im_msg_his, each
     * only if it is missing.
     */
    private void upgradeImMsgHisBotColumns(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 105) {
            try {
                if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "bot_type")) {
                    db.execSQL("ALTER TABLE im_msg_his ADD COLUMN bot_type TXT ");
                }
                if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "bot_msg")) {
                    db.execSQL("ALTER TABLE im_msg_his ADD COLUMN bot_msg TXT ");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Closes the current helper, if any, and clears the reference. The next getDataBaseHelper call
     * then builds a fresh one through initDBHelper.
     */
    public static void destroy() {
        if(instance != null) {
            instance.close();
        }
        instance = null;
    }


    /**
     * Tells whether a column exists by reading the column names of an empty result set. Any query
     * error, such as a missing table, makes it return false instead of throwing.
     */
    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still gives the cursor the table's column list, so
            // getColumnIndex can be checked without reading any data. The table name is joined
            // into the SQL text rather than bound.
            String sql = "SELECT * FROM " + table + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            // getColumnIndex returns -1 for a name not in the result, so a column counts as
            // present only when its index is not -1.
            return cursor != null && cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            Log.e("DataBaseHelper", "check ColumnExists1..." + e.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the shared helper, building it on first use from AppConfigManager's current and
     * previous usernames. If the current username is null or empty, initDBHelper rejects it and
     * this returns null.
     */
    public static DataBaseHelper getDataBaseHelper() {
        if (instance == null) {
            Log.w("DataBaseHelper", "you should invoke init method firstly");
            String ownerName = AppConfigManager.getInstance().getUsername();
            //获取当前登陆的用户的登陆前的用户名
            String oldOwnerName = AppConfigManager.getInstance().getOldUsername();
            // The current username becomes the database name and the previous one is passed as
            // dbNameOld, at a fixed version of 105, which is the highest threshold used by the
            // migration steps.
            DataBaseHelper.initDBHelper(AppContextHolder.get(), oldOwnerName, ownerName, 105);
        }
        return instance;
    }

    /**
     * Builds the full current schema. Every statement uses CREATE TABLE IF NOT EXISTS, so
     * onUpgrade can call this on an existing database: existing tables keep their rows and
     * columns, and only missing or dropped tables are created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the parent's table setup first, so its tables exist before the ones below are
        // added.
        super.onCreate(db);
        // im_msg_his表
        StringBuilder sql;
        //--------消息
        String createIMHisTableSql = "CREATE TABLE IF NOT EXISTS im_msg_his(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,unique_id NVARCHAR UNIQUE, status NVARCHAR,readStatus NVARCHAR, content NVARCHAR, content_translate NVARCHAR, original_content NVARCHAR, source_lan TEXT, translate_status INTEGER DEFAULT 0, with NVARCHAR, src NVARCHAR, type NVARCHAR, dir NVARCHAR, chatType NVARCHAR, security NVARCHAR, destroy NVARCHAR, attachment NVARCHAR,attention_msg NVARCHAR,at_msg NVARCHAR,src_hd NVARCHAR, timestamp LONG,replyInfo NVARCHAR, enc_ver LONG DEFAULT 0, e2e_head TEXT, mimo_type TEXT, mimo_address TEXT, storage TEXT, bot_type TEXT, bot_msg TEXT, seq_no LONG DEFAULT 0);";
        // Main message table. unique_id is UNIQUE, so inserting a second row with the same value
        // conflicts. The multi-row insert replaces the old row in that case, and the single-row
        // insert returns -1.
        db.execSQL(createIMHisTableSql);

        // The StringBuilder only serves the log line below. It prefixes the im_msg_ref statement
        // with a tag before printing it.
        sql = new StringBuilder();
        sql.append("createRefMsgTable:");
        // im_msg_ref表
        createIMHisTableSql = "CREATE TABLE IF NOT EXISTS im_msg_ref(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,unique_id NVARCHAR UNIQUE, status NVARCHAR,readStatus NVARCHAR, content NVARCHAR, with NVARCHAR, src NVARCHAR, type NVARCHAR, dir NVARCHAR, chatType NVARCHAR, security NVARCHAR, destroy NVARCHAR, attachment NVARCHAR,attention_msg NVARCHAR,at_msg NVARCHAR,src_hd NVARCHAR, timestamp LONG,replyInfo NVARCHAR, enc_ver LONG DEFAULT 0, e2e_head TEXT, mimo_type TEXT, mimo_address TEXT, storage TEXT, bot_type TEXT, bot_msg TEXT, seq_no LONG DEFAULT 0);";
        // im_msg_ref has the same columns as im_msg_his except the four translation columns:
        // content_translate, original_content, source_lan and translate_status.
        sql.append(createIMHisTableSql);
        Log.i("DataBaseHelper", sql.toString());
        db.execSQL(createIMHisTableSql);

        String createIMNoticeTableSql = "CREATE TABLE IF NOT EXISTS im_notice(_id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,type  NVARCHAR,dispStatus  NVARCHAR,readStatus  NVARCHAR,title  NVARCHAR,content  NVARCHAR,with  NVARCHAR,src  NVARCHAR,addtional  NVARCHAR,time  NVARCHAR,timestamp  LONG,status  NVARCHAR,avatar_url NVARCHAR);";
        // Notice table. Its spelled-as-is addtional column and its timestamp column match the ones
        // the version 52 and version 56 steps add to older databases.
        db.execSQL(createIMNoticeTableSql);
        // 创建用户联系人表
        String createContactsTableSql = "CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_name TEXT UNIQUE,contact_nickname TEXT ,contact_remark TEXT,contact_gender TEXT,contact_location TEXT,contact_namepy TEXT,contact_namefirstchar TEXT,contact_sortletters TEXT,contact_namecode TEXT,contact_publickey TEXT,contact_bindingid TEXT,passcode_switch TEXT,app_ver TEXT,alias TEXT,original_avatar_url TEXT,platform TEXT,ver_code LONG DEFAULT 0,thumbnail_url TEXT,show_phone_switch TEXT,akey_id TEXT,push_status TEXT,screen_shot_punish TEXT,member_level TEXT,expired_time LONG DEFAULT 0,department LONG DEFAULT 0,stick LONG DEFAULT 0,pub_key TEXT DEFAULT '',contact_group TEXT,duty TEXT,label TEXT,phone TEXT,mimo_wechat TEXT,mimo_email TEXT,mimo_thuraya TEXT,mimo_bd TEXT,mimo_whatsapp TEXT,contact_sort_number FLOAT DEFAULT 0,user_status TEXT ,role_id TEXT ,custom_use_local_nickname TEXT ,new_group TEXT);";
        // contact_name is UNIQUE, so there is one row per contact name. The table holds every
        // column the contact migration steps add one by one, so a dropped and rebuilt contacts
        // table needs no ALTERs.
        db.execSQL(createContactsTableSql);
        // 创建群
        String createGroupTableSql = "CREATE TABLE IF NOT EXISTS groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,group_name TEXT UNIQUE,group_nickname TEXT NOT NULL,group_owner TEXT,group_security TEXT,group_news TEXT,group_avatarurl TEXT,group_simplename TEXT,members_info TEXT,manager_info TEXT,group_only_owner_voice TEXT,group_only_audio TEXT,attention_list TEXT,akey_id TEXT,ver_code LONG DEFAULT 0,screen_punish TEXT DEFAULT 'false',read_screen_punish TEXT DEFAULT 'true',allow_search_by_akey_id TEXT,push_status TEXT,public_group TEXT,join_direct BOOLEAN DEFAULT 0,mem_hide BOOLEAN DEFAULT 0,forbidden_check_mem_info BOOLEAN DEFAULT 0,ban_speak_mems TEXT,stick BOOLEAN DEFAULT 0,allow_r_destroy BOOLEAN DEFAULT 1,forbidden_burn BOOLEAN DEFAULT 0,keys TEXT DEFAULT '',black_board TEXT,group_info_prohibited BOOLEAN DEFAULT 0,group_info_allow_members_vote BOOLEAN DEFAULT 1,sign_in_auto TEXT,sign_in_message TEXT,sign_in_public TEXT,sign_in_switch TEXT,group_allow_send_card TEXT,group_speak_frequency INTEGER DEFAULT 0,group_message_store_day INTEGER DEFAULT -1,group_nickname_prohibited BOOLEAN DEFAULT 0,allow_group_muc BOOLEAN DEFAULT 1,leave_group_remind BOOLEAN DEFAULT 1,group_info_storage_day_type INTEGER DEFAULT 1);";
        // group_name is UNIQUE and group_nickname is NOT NULL, so an insert without a nickname
        // fails. Several flags default to true: allow_r_destroy, group_info_allow_members_vote,
        // allow_group_muc and leave_group_remind. group_message_store_day defaults to -1.
        db.execSQL(createGroupTableSql);

        String createStrangersSql = "CREATE TABLE IF NOT EXISTS strangers (_id INTEGER PRIMARY KEY AUTOINCREMENT,stg_name TEXT unique,stg_nick_name TEXT NOT NULL,stg_remark TEXT,stg_gender TEXT,stg_location TEXT,stg_name_py TEXT,stg_name_initial TEXT,stg_sort_letter TEXT,stg_name_code TEXT,stg_org_avt_url TEXT,stg_thumb_url TEXT,stg_akey_id TEXT,stg_member_level TEXT,stg_department LONG DEFAULT 0,stg_group TEXT,stg_duty TEXT,stg_status TEXT,stg_sort_number FLOAT DEFAULT 0,stg_pub_key TEXT,role_id TEXT,stg_new_group TEXT);";
        // stg_name is unique and stg_nick_name is NOT NULL. Every column the stranger migrations
        // add, such as stg_status, stg_pub_key, role_id and stg_new_group, is already present
        // here.
        db.execSQL(createStrangersSql);

        String createSyncInfoTableSql = "CREATE TABLE IF NOT EXISTS sync_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,sync_type TEXT UNIQUE DEFAULT '' ,sync_ver_code LONG DEFAULT 0 );";
        // One row per sync_type, holding its version code. The migration steps delete rows here by
        // sync_type, so the next sync for that type starts without a stored version.
        db.execSQL(createSyncInfoTableSql);

        // 创建自己的表
        String createMyInfoTableSql = "CREATE TABLE IF NOT EXISTS my_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,my_info_name TEXT UNIQUE,my_info_nickname TEXT ,my_info_remark TEXT,my_info_gender TEXT,my_info_location TEXT,my_info_headimg INTEGER,my_info_namepy TEXT,my_info_namefirstchar TEXT,my_info_sortletters TEXT,my_info_publickey TEXT,my_info_bindingid TEXT,my_info_passcode TEXT,my_info_app_ver TEXT,my_info_avatar_url TEXT,my_info_platform TEXT,my_info_ver_code LONG DEFAULT 0,my_info_thumbnail_url TEXT,my_info_show_phone_switch TEXT,my_info_akey_id TEXT,my_info_screenshot_punish TEXT,my_info_expired_time LONG DEFAULT 0,my_info_department LONG DEFAULT 0,my_info_group TEXT DEFAULT '',duty TEXT ,label TEXT ,pub_key TEXT DEFAULT '',phone TEXT,mimo_wechat TEXT,mimo_email TEXT,mimo_thuraya TEXT,mimo_bd TEXT,mimo_whatsapp TEXT,my_info_sort_number FLOAT DEFAULT 0,my_info_f_friend_list TEXT,my_info_f_no_read_friend_list TEXT,my_info_role TEXT,new_group TEXT);";
        // my_info carries the same extra contact fields as contacts (duty, label, the mimo
        // columns, new_group) plus friend-list and role columns of its own.
        db.execSQL(createMyInfoTableSql);

        String createRoleTableSql = "CREATE TABLE IF NOT EXISTS role (_id INTEGER PRIMARY KEY AUTOINCREMENT,role_id TEXT UNIQUE,name TEXT,description TEXT,need_auth_roles_ids TEXT,allowed_roles_ids TEXT,forbidden_roles_ids TEXT,head_shot_name TEXT,head_shot_url TEXT,head_shot_switch TEXT,allow_delete_friend TEXT,allow_create_group TEXT,allow_remote_destroy TEXT,allow_delete_message TEXT,share_invitation_code TEXT,allow_group_send TEXT,allow_close_receipt TEXT,trustdevicelogin TEXT,role_send_message_limit TEXT,role_send_message_length TEXT,role_send_message_rows TEXT,allow_role_send_message_limit TEXT,allow_role_send_message_length TEXT,allow_role_send_message_rows TEXT,private_info_user_visible_day INTEGER DEFAULT -1,private_info_user_visible_day_used_for_miyun TEXT,role_force_read TEXT,allow_use_smart_reply TEXT DEFAULT 'true',allow_role_translate TEXT DEFAULT 'false',allow_role_app_set_storage_day TEXT DEFAULT 'false',allow_role_send_voice_message TEXT DEFAULT 'true',version_code LONG DEFAULT 0);";
        // role holds per-role permission flags as text, with some defaults already set, such as
        // allow_use_smart_reply 'true' and allow_role_translate 'false'. Many migration steps drop
        // this table so it is rebuilt here.
        db.execSQL(createRoleTableSql);

        String createAkeyAssistantTableSql = "CREATE TABLE IF NOT EXISTS akey_assistant (_id INTEGER PRIMARY KEY AUTOINCREMENT,akey_assistant_name TEXT UNIQUE,akey_assistant_nickname TEXT ,akey_assistant_remark TEXT ,akey_assistant_gender TEXT,akey_assistant_location TEXT,akey_assistant_avatar_url TEXT,akey_assistant_ver_code LONG DEFAULT 0,stick LONG DEFAULT 0,akey_assistant_thumbnail_url TEXT);";
        // Assistant table with a stick column. upgradeContactsGroupsStick adds that column to
        // older copies on every upgrade.
        db.execSQL(createAkeyAssistantTableSql);

        String createMyPrivateInfoTableSql = "CREATE TABLE IF NOT EXISTS my_private_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,my_private_info_type TEXT UNIQUE,my_private_info_typevalue TEXT);";
        // A key/value table for the user's private settings, keyed by the unique
        // my_private_info_type.
        db.execSQL(createMyPrivateInfoTableSql);
        // 创建会话表
        String createSessionTableSql = "CREATE TABLE IF NOT EXISTS msg_session (_id INTEGER PRIMARY KEY AUTOINCREMENT,with TEXT UNIQUE DEFAULT '',unread INTEGER DEFAULT 0,premier_time LONG DEFAULT 0,last_uid_security TEXT DEFAULT '',session_last_msg_real_seq LONG DEFAULT 0,last_multi_uid_security TEXT DEFAULT '',session_id TEXT DEFAULT '',chat_type TEXT DEFAULT '',first_message_seq_no LONG DEFAULT 0,last_message_seq_no LONG DEFAULT 0,fetch_first_seq LONG DEFAULT -1,fetch_last_seq LONG DEFAULT -1,last_local_message_seq LONG DEFAULT 0,session_read_status INTEGER DEFAULT 0,session_read_seq_local LONG DEFAULT -1,session_read_msg_time LONG DEFAULT -1,session_read_seq_server LONG DEFAULT -1,session_read_seq_local_ui_top INTEGER DEFAULT 0,session_un_sync_2_local_seq_range TEXT DEFAULT '' );";
        // One session per with value. Several read and fetch sequence columns default to -1, which
        // sets them apart from real sequence numbers. The un-synced range column defaults to an
        // empty string here.
        db.execSQL(createSessionTableSql);
        // 创建存储表
        String createSimpleTableSql = "CREATE TABLE IF NOT EXISTS simple_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT UNIQUE DEFAULT '' ,value TEXT DEFAULT '' );";
        // Plain key/value store. querySimpleData maps its key and value columns into QueryModel
        // objects, and the version 105 cleanup deletes its sync_feedback key.
        db.execSQL(createSimpleTableSql);
        //创建广播消息表
        String createBroadcastTableSql = "CREATE TABLE IF NOT EXISTS broadcast_msg(_id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,msg_content_type  NVARCHAR,timestamp  LONG,destroy  NVARCHAR,broadcast_attach  NVARCHAR,targets NVARCHAR);";
        // Broadcast messages. This table has an _id column, and no later migration step changes
        // it.
        db.execSQL(createBroadcastTableSql);
        String creatChannelTable = "CREATE TABLE IF NOT EXISTS channels (_id INTEGER PRIMARY KEY AUTOINCREMENT,version_code LONG DEFAULT 0,inner_id TEXT UNIQUE NOT NULL,nick TEXT,channel_id TEXT,avatar_key TEXT,description TEXT,org TEXT,org_des TEXT,manager TEXT,create_time LONG DEFAULT 0,update_time LONG DEFAULT 0,stick_time LONG DEFAULT 0,is_public BOOLEAN DEFAULT 1,is_default BOOLEAN DEFAULT 0);";
        // inner_id is UNIQUE NOT NULL. New channels default to public and not default, the same
        // defaults the version 62 step gives old tables.
        db.execSQL(creatChannelTable);

        //创建话题表
        String createTopicTable = "CREATE TABLE IF NOT EXISTS topics (id INTEGER PRIMARY KEY AUTOINCREMENT,tp TEXT NOT NULL,with TEXT  NOT NULL,ts LONG  DEFAULT 0,count INTEGER DEFAULT 1);";
        // topics uses id rather than _id as its key, so deleteById, updateById and updateByIds,
        // which match on _id, do not apply to it.
        db.execSQL(createTopicTable);
        //创建机器人表
        String creatBotTable = "CREATE TABLE IF NOT EXISTS bots (_id INTEGER PRIMARY KEY AUTOINCREMENT,version_code LONG DEFAULT 0,inner_id TEXT UNIQUE NOT NULL,nick TEXT,bot_id TEXT,avatar_key TEXT,description TEXT,manager TEXT,menu TEXT,stick_time LONG DEFAULT 0,create_time LONG DEFAULT 0,update_time LONG DEFAULT 0,is_public BOOLEAN DEFAULT 1,is_default BOOLEAN DEFAULT 0,is_customer_bot BOOLEAN DEFAULT 0,generate_time LONG DEFAULT 0,is_enable BOOLEAN DEFAULT 1);";
        // bots is keyed by the unique inner_id, and is_enable and is_public default to 1. The
        // version 105 step drops this table, so older databases get it back from here.
        db.execSQL(creatBotTable);
        String createDownloadHisTableSql = "CREATE TABLE IF NOT EXISTS download_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT UNIQUE DEFAULT '',name TEXT DEFAULT '',readStatus INTEGER DEFAULT 0,dlStatus INTEGER DEFAULT 0,mimeType TEXT DEFAULT '',totalBytes LONG DEFAULT 0,url TEXT DEFAULT '',timestamp LONG DEFAULT 0,other TEXT DEFAULT '');";
        // Download records, unique per key, with status fields defaulting to 0 and text fields to
        // an empty string.
        db.execSQL(createDownloadHisTableSql);
        // 表情的创建
        String creatEmoticonTable = "CREATE TABLE IF NOT EXISTS emoticon (emoticon_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,emoticon_time LONG DEFAULT 0,emoticon_id TEXT DEFAULT '', emoticon_location_url TEXT DEFAULT '', emoticon_url TEXT DEFAULT '' );";
        // The key column here is emoticon_auto_id, not _id, so the _id-based helpers do not match
        // its rows.
        db.execSQL(creatEmoticonTable);

        // 创建 servers 表
        String createServersSql = "CREATE TABLE IF NOT EXISTS servers (server_id TEXT UNIQUE DEFAULT '' ,data TEXT );";
        // servers has no _id column at all, only a unique server_id and a data blob of text.
        db.execSQL(createServersSql);
        // 创建同步反馈session 信息表
        String createFeedbackTableSql = "CREATE TABLE IF NOT EXISTS sync_feedback_table (feedback_session_table_id INTEGER PRIMARY KEY AUTOINCREMENT,feedback_session_table_session_id TEXT DEFAULT '' ,feedback_session_table_firstMessageSeqNo LONG DEFAULT 0 ,feedback_session_table_lastMessageSeqNo LONG DEFAULT 0 ,feedback_session_table_unread BOOLEAN DEFAULT 0 ,feedback_session_table_lastMessage_timestamp LONG DEFAULT 0 ,feedback_session_table_phone TEXT DEFAULT '' ,feedback_session_table_nickname TEXT DEFAULT '' ,feedback_session_table_f_f LONG DEFAULT 0 ,feedback_session_table_f_l LONG DEFAULT 0 ,feedback_session_table_local_l LONG DEFAULT 0 ,feedback_session_table_content TEXT DEFAULT '' ,feedback_session_table_akeyid TEXT DEFAULT '' ,feedback_session_table_ai BOOLEAN DEFAULT 0 ,feedback_session_table_head TEXT DEFAULT '' ,feedback_session_table_head_thumb TEXT DEFAULT '' );";
        // Per-session feedback snapshot columns, all with non-null defaults. The version 105 step
        // drops this table and its sync and simple_data entries, and this line recreates it empty.
        db.execSQL(createFeedbackTableSql);
        // 会话翻译表
        String createSessionTranslateTableSql = "CREATE TABLE IF NOT EXISTS session_translate_table (session_translate_id INTEGER PRIMARY KEY AUTOINCREMENT,session_translate_with TEXT DEFAULT '' ,session_translate_seq LONG DEFAULT 0 ,session_translate_sent TEXT DEFAULT 'false' ,session_translate_rcv TEXT DEFAULT 'false' ,session_translate_to_lan TEXT DEFAULT '' ,session_translate_with_lan TEXT DEFAULT '' ,session_translate_with_lan_seq LONG DEFAULT 0 ,session_translate_type INTEGER DEFAULT -1 ,session_translate_had_set TEXT DEFAULT 'false' );";
        // One translation-settings row per session_translate_id. session_translate_type defaults
        // to -1, and the boolean-like fields are stored as the text 'false'.
        db.execSQL(createSessionTranslateTableSql);
    }

    /**
     * Adds nothing beyond the parent's onOpen. It is kept as an override point.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Counts sqlite_master entries of type table with the given name. The name is a bound
     * parameter here, unlike the string-built SQL in columnExists.
     */
    private boolean tableExists(SQLiteDatabase db, String table) {
        String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
        String[] arg = {table};
        Cursor cursor = db.rawQuery(sql, arg);
        // count(*) without GROUP BY returns exactly one row, so moveToFirst lands on it whether
        // the table exists or not.
        cursor.moveToFirst();
        boolean result = false;
        try {
            // A count of 0 means absent. Any positive count, which can only be 1 for a unique
            // table name, means present.
            result = !(cursor.getInt(0) == 0);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        cursor.close();
        return result;
    }

    /**
     * Runs every migration step in a fixed order. The steps run from the oldest version threshold
     * to the newest, so column additions and table drops happen in the order the schema evolved.
     * Each step checks oldVersion itself, so a database at 104 skips every step except the ones
     * gated at 105.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // A downgrade, where the stored version is higher than the requested one, is only logged.
       // The method returns before any step and before onCreate, so the schema is left untouched.
       if(oldVersion > newVersion){
           Log.w("DataBaseHelper","error database upgrade,new ver:" + newVersion + ",old ver:" + oldVersion);
           return;
       }
       // Steps gated below 48 drop my_info, contacts, groups, strangers and sync_info. That is why
       // several later steps that alter those tables only run from version 48 up.
       upgradeImMsgHisEncryption(db,oldVersion);
       upgradeContactsGroupsStick(db,oldVersion);
       upgradeContactsDutyLabel(db,oldVersion);
       upgradeImNoticeAddtional(db,oldVersion);
       upgradeBotsIsPublic(db,oldVersion);
       upgradeImNoticeTimestamp(db,oldVersion);
       upgradeGroupsMemHide(db,oldVersion);
       dropContactsForOldVersion(db,oldVersion);
       upgradeStrangersPubKey(db,oldVersion);
       upgradeChannelsBotsFlags(db,oldVersion);
       upgradeMsgSessionFetchSeq(db,oldVersion);
       upgradeStrangersStatus(db, oldVersion);
       upgradeImMsgHisMimo(db,oldVersion);
       upgradeGroupsForbiddenCheck(db,oldVersion);
       upgradeGroupsForbiddenBurn(db,oldVersion);
       upgradeMsgSessionUnSyncRange(db,oldVersion);
       upgradeGroupsInfoProhibited(db,oldVersion);
       // This is the step gated on exactly 74, so it sits between the below-74 and below-77 steps,
       // and its drops come after the version 74 ALTER on groups.
       dropGroupsStrangersSyncInfo(db,oldVersion);
       upgradeGroupsAllowMembersVote(db,oldVersion);
       upgradeNewGroupColumns(db,oldVersion);
       upgradeGroupsNicknameProhibited(db,oldVersion);
       dropMyInfoContactsV80(db,oldVersion);
       dropGroupsV81(db,oldVersion);
       dropGroupsSyncListV82(db,oldVersion);
       upgradeGroupsLeaveRemind(db,oldVersion);
       dropRoleTableV84(db,oldVersion);
       dropRoleTableV85(db,oldVersion);
       dropRoleAndGlobalConfV86(db,oldVersion);
       dropGroupsSyncListV87(db,oldVersion);
       dropGroupsSyncListLogV88(db,oldVersion);
       upgradeStorageAndDropSimpleData(db,oldVersion);
       dropRoleAndGlobalConfV90(db,oldVersion);
       upgradeMsgSessionReadStatus(db,oldVersion);
       dropRoleGroupsSyncV92(db,oldVersion);
       dropGroupsSyncV93(db,oldVersion);
       upgradeGroupsAllowGroupMuc(db,oldVersion);
       dropRoleMyInfoGroupsV95(db,oldVersion);
       dropMyInfoPrivateInfoV105(db,oldVersion);
       dropBotsRoleV105(db,oldVersion);
       upgradeImMsgHisBotColumns(db,oldVersion);
       dropRoleSyncFeedbackV105(db, oldVersion);
       upgradeContactsCustomNickname(db, oldVersion);
       upgradeImMsgHisTranslate(db, oldVersion);
       upgradeGroupsStorageDayType(db, oldVersion);
       upgradeMsgSessionReadSeq(db, oldVersion);
       upgradeMsgSessionReadSeqUiTop(db, oldVersion);

        // Recreates every table the steps above dropped, using the current column set. Tables that
        // were not dropped are left as they are by CREATE TABLE IF NOT EXISTS.
        onCreate(db);
    }

    //data_upgreade_for_msg_encryption
    private void upgradeImMsgHisEncryption(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 48) {
            if (!columnExists(db, "im_msg_his", "enc_ver")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN enc_ver LONG DEFAULT 0");
            }
            if (!columnExists(db, "im_msg_his", "e2e_head")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN e2e_head TEXT ");
            }
            // 删除自己信息，联系人信息表
            db.execSQL("DROP TABLE IF EXISTS my_info");
            // These drops happen before the later ALTER steps run, so for such old databases those
            // steps find no table and skip. onCreate then builds these tables with all their
            // columns.
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS strangers");
            db.execSQL("DROP TABLE IF EXISTS sync_info");
        }
    }

    /**
     * The contacts and groups stick columns are only added when the old version is exactly 48. The
     * akey_assistant stick check below is outside any version gate, so it runs on every upgrade.
     */
    private void upgradeContactsGroupsStick(SQLiteDatabase db, int oldVersion) {
        //data_upgreade_for_contact_stick and group_notify
        if (oldVersion == 48) {
            if (!columnExists(db, "contacts", "stick")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN stick LONG DEFAULT 0");
            }
            //data_upgreade_for_group_Stick
            if (!columnExists(db, "groups", "stick")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN stick TEXT ");
            }
        }
        //data_upgreade_for_assistant_stick
        if (!columnExists(db, "akey_assistant", "stick")) {
            // Runs for any old version. The column check keeps it from adding the column twice.
            db.execSQL("ALTER TABLE akey_assistant ADD COLUMN stick TEXT ");
        }
    }

    /**
     * Only for versions 48 and 49. Below 48 these tables were just dropped by the encryption step,
     * and from 50 on they already have duty and label.
     */
    private void upgradeContactsDutyLabel(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 50 && oldVersion >=48)
        {
            if (tableExists(db, "contacts") &&
                    !columnExists(db, "contacts", "duty")){
                db.execSQL("ALTER TABLE contacts ADD COLUMN duty TEXT");
            }
            if (tableExists(db, "contacts") &&
                    !columnExists(db, "contacts", "label")){
                db.execSQL("ALTER TABLE contacts ADD COLUMN label TEXT");
            }
            if (tableExists(db, "my_info") &&
                    !columnExists(db, "my_info", "duty")){
                db.execSQL("ALTER TABLE my_info ADD COLUMN duty TEXT");
            }
            if (tableExists(db, "my_info") &&
                    !columnExists(db, "my_info", "label")){
                db.execSQL("ALTER TABLE my_info ADD COLUMN label TEXT");
            }
            if (tableExists(db, "strangers") &&
                    !columnExists(db, "strangers", "stg_duty")){
                db.execSQL("ALTER TABLE strangers ADD COLUMN stg_duty TEXT ");
            }
        }
    }

    /**
     * For databases older than version 52, this adds addtional to im_notice. The column name is
     * kept as spelled because the create statement uses the same spelling.
     */
    private void upgradeImNoticeAddtional(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 52) {
            if (tableExists(db, "im_notice") &&
                    !columnExists(db, "im_notice", "addtional")){
                db.execSQL("ALTER TABLE im_notice ADD COLUMN addtional NVARCHAR");
            }
        }
    }

    /**
     * Only for versions 51 and 52. Older databases get bots with is_public from onCreate instead.
     */
    private void upgradeBotsIsPublic(SQLiteDatabase db, int oldVersion) {
        //data_upgreade_for_bots_public
        if (oldVersion >= 51 && oldVersion < 53) {
            if (tableExists(db, "bots") &&
                    !columnExists(db, "bots", "is_public")) {
                db.execSQL("ALTER TABLE bots ADD COLUMN is_public BOOLEAN DEFAULT 1");
            }
        }
    }

    /**
     * For databases older than version 56, this adds the notice timestamp column.
     */
    private void upgradeImNoticeTimestamp(SQLiteDatabase db, int oldVersion) {
        //data for notice his
        if (oldVersion < 56) {
            if (tableExists(db, "im_notice") &&
                    !columnExists(db, "im_notice", "timestamp")){
                // The default is the value DateUtils.getRightTime() returns during the upgrade,
                // written into the SQL text as a literal. Every notice row that already exists
                // therefore gets that single upgrade-time value.
                db.execSQL("ALTER TABLE im_notice ADD COLUMN timestamp LONG DEFAULT " + DateUtils.getRightTime());
            }
        }
    }

    /**
     * Only for versions 48 through 56. Older databases already lost groups in the encryption step.
     */
    private void upgradeGroupsMemHide(SQLiteDatabase db, int oldVersion) {
        //data_upgreade_for_groups_mem_hide
        if (oldVersion < 57 && oldVersion >= 48) {
            if (tableExists(db, "groups") &&
                    !columnExists(db, "groups", "mem_hide")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN mem_hide BOOLEAN DEFAULT 0");
            }
        }
    }

    /**
     * For versions 48 through 57, this drops my_info and contacts through the dropTable(db, ...)
     * overload, which logs and swallows errors instead of ending the upgrade.
     */
    private void dropContactsForOldVersion(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 58 && oldVersion >= 48) {
            Log.w("DataBaseHelper", "we drop contact table for ver:" + oldVersion);
            dropTable(db, "my_info");
            dropTable(db, "contacts");
        }
    }

    /**
     * Only for versions 48 through 60. stg_pub_key is added to strangers if it is missing.
     */
    private void upgradeStrangersPubKey(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 61&& oldVersion >= 48) {
            if (tableExists(db, "strangers") &&
                    !columnExists(db, "strangers", "stg_pub_key")){
                db.execSQL("ALTER TABLE strangers ADD COLUMN stg_pub_key TEXT ");
            }
        }
    }

    /**
     * For databases older than version 62, this adds is_public, which defaults to 1, and
     * is_default, which defaults to 0, to channels, and is_default to bots.
     */
    private void upgradeChannelsBotsFlags(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 62){
            if (tableExists(db, "channels") &&
                    !columnExists(db, "channels", "is_public")){
                db.execSQL("ALTER TABLE channels ADD COLUMN is_public BOOLEAN DEFAULT 1");
            }
            if (tableExists(db, "channels") &&
                    !columnExists(db, "channels", "is_default")){
                db.execSQL("ALTER TABLE channels ADD COLUMN is_default BOOLEAN DEFAULT 0");
            }
            if (tableExists(db, "bots") &&
                    !columnExists(db, "bots", "is_default")){
                db.execSQL("ALTER TABLE bots ADD COLUMN is_default BOOLEAN DEFAULT 0");
            }
        }
    }

    /**
     * For databases older than version 64, this adds fetch_first_seq and fetch_last_seq to
     * msg_session, both defaulting to -1, the same as onCreate.
     */
    private void upgradeMsgSessionFetchSeq(SQLiteDatabase db, int oldVersion) {
        if(oldVersion<64){
            if (tableExists(db, "msg_session") && !columnExists(db,"msg_session","fetch_first_seq")){
                db.execSQL("ALTER TABLE msg_session ADD COLUMN fetch_first_seq LONG DEFAULT -1");
            }
            if (tableExists(db, "msg_session") && !columnExists(db,"msg_session","fetch_last_seq")){
                db.execSQL("ALTER TABLE msg_session ADD COLUMN fetch_last_seq LONG DEFAULT -1");
            }
        }
    }
    /**
     * Closes the helper through super.close() first, then the cursor passed in, if any. Being
     * synchronized keeps two threads from running this at once on the same helper.
     */
    public  synchronized  void closeDatabase(Cursor cursor){
        super.close();
        if (cursor!=null)
            cursor.close();
    }

    /**
     * Deletes every row but keeps the table. The name is joined into the SQL text, and any error
     * is printed and swallowed.
     */
    public void deleteAllDataInTable(@NonNull String tableName){
        try {
            String strSql = "DELETE FROM " + tableName;
            getWritableDatabase().execSQL(strSql);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Deletes the rows that match a bound where clause and returns the count. The first bind
     * argument is read for the log line, so the call expects at least one argument. Any exception
     * returns 0.
     */
    public int deleteByCondition(String table, String whereClause, String[] params) {
        try {
            Log.i("DataBaseHelper","delete table name:"+table+",where clause:"+whereClause+", where args[0]:"+params[0]);
            int eft = getWritableDatabase().delete(table, whereClause, params);
            Log.w("DataBaseHelper","delete end normally,result is:"+eft);
            return eft;
        } catch (Exception e) {
            Log.w("DataBaseHelper","delete by condition encounter exception,"+e.getMessage());
            e.printStackTrace();
        }
        Log.d("DataBaseHelper","delete end unnormally,result 0");
        return 0;
    }

    /**
     * where 条件一样
     * @param tableName
     * @param whereClause
     * @param conditionList
     */
    public void deleteByConditions(String tableName,String whereClause,List<String> conditionList){
        // A null list returns at once. An empty list opens and commits an empty transaction and
        // deletes nothing.
        if(conditionList == null){
            Log.w("DataBaseHelper", "whereArgs is null return");
            return;
        }
        SQLiteDatabase database =null;
        // The start time is taken before the transaction, so the final log line reports the time
        // for the whole batch, including opening the database.
        long nowTime = System.currentTimeMillis();
        try{
            Log.d("DataBaseHelper","delete table name:"+tableName+",where clause:"+whereClause);
            database = getWritableDatabase();
            // All deletes share one transaction. If any delete throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every delete back.
            database.beginTransaction();
            for(String str:conditionList){
                // Each list entry is bound as the only argument, so whereClause must contain
                // exactly one placeholder. With the clause "with=?" and entries [a, b], two
                // deletes run, one for each value.
                int eft = database.delete(tableName, whereClause, new String[]{str});
                Log.d("DataBaseHelper","delete end normally,"+str+",result is:"+eft);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Log.e("DataBaseHelper","delete by condition encounter exception,"+e.getMessage());
            e.printStackTrace();
        }finally {
            if(database != null){
                // Reached on success and on failure, so the transaction opened above is always
                // ended, committing or rolling back.
                database.endTransaction();
            }
        }
        Log.i("DataBaseHelper", "delete end normally over,consume time:"+(System.currentTimeMillis()-nowTime)+",size:"+conditionList.size());
    }
    /**
     * Deletes the rows where a single field equals value and returns the count, or 0 on any
     * exception. The field name is joined into the SQL text, and only the value is bound.
     */
    public synchronized int deleteByField(String table, String field, String value) {
       int ret = 0;
        try {
            ret = getWritableDatabase().delete(table, field + "=?", new String[] { value});
            Log.i("DataBaseHelper", "delete by filed,table:" + table + ",field:" + field + ",value:" + value + ",ret:"+ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 按多个字段删除数据。
     * @param fields 数据库表字段名称数组。
     * @param values 数据库表字段值数组。
     * @param table 数据库表的名称
     * @return 受影响的行数。
     */
    public int deleteByFields(String table, String[] fields, String[] values) {
        // Builds "f1=? AND f2=? ..." from the field names. The values array must list the matching
        // values in the same order and count.
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder filedsSql = new StringBuilder();
            // The single-field and multi-field branches produce the same start. For ["a","b"] the
            // clause becomes "a=? AND b=?". An empty array throws on fields[0], and the catch
            // turns that into a 0 return.
            if(fields.length==1){
                filedsSql.append(fields[0]);
                filedsSql.append("=?");

            }
            else{
                filedsSql.append(fields[0]);
                filedsSql.append("=?");
                for (int i = 1; i < fields.length; i++) {
                    filedsSql.append(" AND ");
                    filedsSql.append(fields[i]);
                    filedsSql.append("=?");
                }
            }

            // The values are bound in order to the placeholders. A count mismatch makes delete
            // throw, which ends in a 0 return.
            int ret = db.delete(table, filedsSql.toString(), values);
            Log.i("DataBaseHelper", "delete by Fields,table:" + table + ",filed:" + filedsSql.toString() + ",ret" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 通过 id 删除一条数据。
     * @param table
     *            表名
     * @param id
     *            id
     * @return 受影响的行数，异常时为 0
     */
    public int deleteById(String table, String id) {
        try {
            // Matches the table's _id column through idColumn, so it does not fit tables keyed
            // otherwise, such as topics, emoticon or servers.
            return deleteByField(table, idColumn, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Opens the writable database and drops the table by name. Errors are printed and swallowed.
     */
    public void dropTable(@NonNull String table){
        try {
            dropTable(getWritableDatabase(),table);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the named table on the given database. The migration steps call this overload with the
     * database handle they are already working on.
     */
    public void dropTable(@NonNull SQLiteDatabase db,@NonNull String table){
        try {
            String sql = "DROP TABLE IF EXISTS " + table;
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs any statement on the writable database. Failures are printed and never reach the
     * caller.
     */
    public void execSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计 sql 查询结果的行数
     *
     * @param sql
     * @return 行数，异常时为 0
     */
    public int getCount(String sql, String[] args) {
        Cursor cursor = null;
        try {
            // Wraps the caller's SELECT as a subquery and counts its rows. The args bind to the
            // placeholders inside the inner query. For "select * from groups" this runs "select
            // count(*) from (select * from groups)".
            cursor = getReadableDatabase().rawQuery("select count(*) from (" + sql + ")", args);
            if (cursor.moveToNext()) {
                // count(*) returns a single row, so this branch runs on success. The 0 at the end
                // is reached only when the query throws.
                Integer count = cursor.getInt(0);
                cursor.close();
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null&&!cursor.isClosed())
                cursor.close();
        }
        return 0;
    }

    /**
     * An instance method that hands back the static shared helper, which need not be the object it
     * is called on.
     */
    public DataBaseHelper getInstance(){
        return instance;
    }

    /**
     * For each map entry, sets status to 'hide' on the im_msg_his rows whose with equals the key
     * and whose src equals one of the listed values. A null or empty map does nothing.
     */
    public void hideMessage(HashMap<String,ArrayList<String>> onlyVisibleMsg) {
        if (onlyVisibleMsg != null && onlyVisibleMsg.size() != 0) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                Iterator<String> iterator = onlyVisibleMsg.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A key whose list is null throws here. The catch then skips
                    // setTransactionSuccessful, so endTransaction rolls back every update made so
                    // far.
                    Iterator<String> ite = onlyVisibleMsg.get(key).iterator();
                    while (ite.hasNext()) {
                        String next = ite.next();
                        // Both values are bound, so one with and src pair per statement. Each pair
                        // can touch many rows.
                        db.execSQL("update im_msg_his set status='hide' where with=? and src=?",
                                new Object[]{key, next});
                        Log.i("DataBaseHelper", "hide group:" + key + ",member:" + next + "'s message");
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * insert to table
     *
     * @param table
     * @param values
     * @return
     */
    public long insert(String table, final ContentValues values) {
        // A null ContentValues returns -1 without touching the database, the same value as a
        // failed insert.
        if (values == null) {
            Log.w("DataBaseHelper", "content is null");
            return -1;
        }
        try {
            // insertOrThrow raises on a constraint conflict, such as a duplicate unique_id, and
            // the catch turns that into -1. On success the new row id is returned.
            return getWritableDatabase().insertOrThrow(table, null, values);
        } catch (Exception e) {
            Log.w("DataBaseHelper", "insert message encounter exception,in Exception branch:" + e.getMessage());
            e.printStackTrace();

        }
        return -1;
    }

    /**
     * 根据给定字段查询数据库检查给定字段的记录时候存在。
     * @param table 表名
     * @return 存在：true，不存在：false
     */
    public boolean isExistsByField(String table, String field, String value) {
        // Builds a COUNT query on one field and hands it to isExistsBySQL. The table and field
        // names are joined into the text, and only the value is bound.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(field);
        sql.append(" =?");
        try {
            // isExistsBySQL catches its own query errors and returns false, so this normally gets
            // an ordinary true or false back.
            return isExistsBySQL(sql.toString(), new String[] { value});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据给定多个字段检查当前给定的多个字段的记录是否存在。
     * @param table 数据库表名。
     * @param fields 字段数组。
     * @param values 值数组。
     * @return 存在：true，不存在：false。异常：null.
     */
    public synchronized Boolean isExistsByFields(String table, String[] fields, String[] values) {
        // Builds "SELECT COUNT(*) ... WHERE f1 =? AND f2 =?" the same way deleteByFields builds
        // its clause. The values must line up with the fields.
        StringBuilder sql = new StringBuilder();
        if(fields.length==1){
            sql.append("SELECT COUNT(*) FROM ");
            sql.append(table);
            sql.append(" WHERE ");
            sql.append(fields[0]);
            sql.append(" =?");

        }
        else{
            sql.append("SELECT COUNT(*) FROM ");
            sql.append(table);
            sql.append(" WHERE ");
            sql.append(fields[0]);
            sql.append(" =?");
            for (int i = 1; i < fields.length; i++) {
                sql.append(" AND ");
                sql.append(fields[i]);
                sql.append(" =?");
            }
        }

        // Returns a Boolean. isExistsBySQL already turns query errors into false, so an error in
        // the query shows up here as false.
        try {
            return isExistsBySQL(sql.toString(), values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查给定的 sql 语句对应的数据在数据库中是否存在
     * @param sql
     * @return 存在：true，不存在：false
     */
    public boolean isExistsBySQL(String sql, String[] where) {
        // Expects a query whose first column is a count. Any value above 0 means present, and an
        // empty cursor or any exception means false.
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, where);
            // The cursor is closed on each path before returning. The finally block only closes it
            // if an exception left it open.
            if (cursor.moveToFirst()) {
                // Reads column 0 as an int. For a COUNT query that returns 3, this gives true.
                boolean ret = cursor.getInt(0) > 0;
                cursor.close();
                return ret;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据 sql 查询数据，以 unique 列的值为键。
     *
     * @param sql
     * @param bindArgs
     * @return
     */
    public <T> HashMap<String, T> queryForHashMap(RowMapper<T> rowMapper, String sql, String[] bindArgs, String unique) {
        // Maps each row with rowMapper and stores it under the value of the unique column in that
        // row. Rows the mapper turns into null are skipped.
        Cursor cursor = null;
        T object = null;
        HashMap<String, T> objectHashMap = null;
        try {
            // If rawQuery throws, the map has not been created yet, so the method returns null
            // rather than an empty map.
            cursor = getReadableDatabase().rawQuery(sql, bindArgs);
            objectHashMap = new HashMap<>();
            while (cursor.moveToNext()) {
                object = rowMapper.mapRow(cursor, cursor.getPosition());
                if (object != null) {
                    // A later row with the same unique value overwrites the earlier one, so the
                    // last row wins.
                    objectHashMap.put(cursor.getString(cursor.getColumnIndex(unique)), object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objectHashMap;
    }

    /**
     * 根据 sql 查询数据
     * @param sql
     * @param bindArgs
     * @return
     */
    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] bindArgs) {
        // Maps rows in cursor order and skips nulls. If rawQuery throws, this returns null. If a
        // later row fails, it returns the list built so far.
        Cursor cursor = null;
        T object = null;
        List<T> objectList = null;
        try {
            // The list is created only after the query succeeds, which is why a query failure
            // leaves objectList null.
            cursor = getReadableDatabase().rawQuery(sql, bindArgs);
            objectList = new ArrayList<>();
            while (cursor.moveToNext()) {
                object = rowMapper.mapRow(cursor, cursor.getPosition());
                if (object != null) {
                    objectList.add(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objectList;
    }

    /**
     * Collects messages until it has at least size of them carrying a positive sequence number,
     * ending on such a row. Messages without a sequence number are kept but do not count toward
     * size.
     */
    public List<ChatMessage> queryForNormalMessageWithSize(RowMapper<ChatMessage> rowMapper,
                                                           String sql, String[] bindArgs, int size) {
        Cursor cursor = null;
        ChatMessage object = null;
        List<ChatMessage> objectList = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, bindArgs);
            objectList = new ArrayList<>();
            // count tracks every non-null message and withSeqNoCount tracks only those with a
            // positive mSeqNO.
            int count = 0,withSeqNoCount = 0;
            while (cursor.moveToNext()) {
                object = rowMapper.mapRow(cursor, cursor.getPosition());
                if (object != null) {
                    objectList.add(object);
                    count++;
                    if(object.getmSeqNO()>0){
                        withSeqNoCount++;
                    }
                    // The break needs the current row's sequence to be positive. For size 3 and
                    // sequences [5, 0, 4, 3], the loop stops after the fourth row and returns all
                    // four messages, one of them without a sequence number.
                    if(size <= count && withSeqNoCount >= size && object.getmSeqNO() > 0){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objectList;
    }

    /**
     * Maps only the first row. The mapper receives cursor.getCount(), the total row count, as its
     * position argument, unlike queryForList, which passes the row position. It returns null if
     * there are no rows or the query fails.
     */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] bindArgs) {
        Cursor cursor = null;
        T object = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, bindArgs);
            if (cursor.moveToFirst()) {
                object = rowMapper.mapRow(cursor, cursor.getCount());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return object;
    }

    /**
     * @param sql "select key , value from simple_data"
     * @return
     */
    public List<QueryModel<String, String>> querySimpleData(String sql) {
        // The SQL must return columns named key and value, as in the example in the javadoc,
        // because toQueryModel looks them up by name.
        return queryForList((cursor, index)-> toQueryModel(cursor,index), sql, null);
    }

    /**
     * The callback the query helpers use to turn the current cursor row into an object. Returning
     * null makes the list and map helpers skip the row.
     */
    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int posistion);
    }

    /**
     * Copies the key and value columns of the current row into a new QueryModel. With a null
     * cursor, the model is returned without its key or value set.
     */
    private static QueryModel toQueryModel(Cursor cursor, int index) {
        QueryModel queryModel = new QueryModel<String, String>();
        String key = "";
        String value = "";
        if (cursor != null) {
            key = cursor.getString(cursor.getColumnIndex("key"));
            value = cursor.getString(cursor.getColumnIndex("value"));
            queryModel.setKey(key);
            queryModel.setValue(value);
        }
        return queryModel;
    }




    /**
     * * 根据给定的 where 子句修改指定表里面的值。
     * @param strTable
     * @param values the new value
     * @param strWhere
     * @param saArgs
     * @return 受影响的行数。异常情况下返回-1
     */
    public int update(String strTable, ContentValues values, String strWhere, String[] saArgs) {
        // Updates the rows matching a bound where clause and returns the affected count. Any
        // exception returns -1, which callers can tell apart from 0 matched rows.
        try {
            return getWritableDatabase().update(strTable, values, strWhere, saArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * * 根据给定的 id 修改具体的表里面的值
     *
     * * @param strTable
     * * @param strId
     * * @param strMap the new value
     * * @return
     */
    public synchronized int updateById(String strTable, String strId, ContentValues strMap) {
        // Stays 0 when the update throws, so 0 means either no row with that _id or a failure.
        int iReturn = 0;
        try {
            // Matches on the _id column through idColumn, with the id bound as text.
            iReturn = getWritableDatabase().update(strTable, strMap, this.idColumn + "=?", new String[]{strId});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iReturn;
    }

    /**
     * * 根据给定的 ids 修改具体的表里面的值
     *
     * * @param strTable
     * * @param strId
     * * @param strMap the new value
     */
    public boolean updateByIds(String strTable, List<String> strId, ContentValues strMap) {
        // Applies the same ContentValues to every listed _id inside one transaction. It returns
        // true once the loop finishes, even if some ids matched no row.
        boolean bResult = false;
        // getWritableDatabase is called outside the try, so an error opening the database reaches
        // the caller. The null check is a guard for a helper that returns null.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return bResult;
        }

        try {
            db.beginTransaction();
            for (int iCount = 0; iCount < strId.size(); ++iCount) {
                db.update(strTable, strMap, this.idColumn + "=?", new String[]{strId.get(iCount)});
            }
            // Set only after every update in the loop has run. An exception jumps to the catch
            // first, so the result stays false and the updates roll back.
            bResult = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bResult;
    }

    /**
     * 执行 sql 更新表数据
     *
     * @param sql
     */
    public void updateTableBySql(String sql) {
        // Runs the given statement. Errors are printed and swallowed, so the caller cannot tell
        // whether it succeeded.
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key column that deleteById, updateById and updateByIds match on. Fields are initialized
     * at construction, so it holds "_id" before those methods run, even though it is declared
     * after them.
     */
    private String idColumn = "_id";


    /**
     * 按同一 where 条件批量更新指定数据库表
     *
     * @param strTable 目标数据表
     * @param values 要更新字段以及对应的值。
     * @param where 更新的where限定条件。
     * @param whereArgs 绑定指定where限定条件
     * @return 每条更新受影响的行数
     */
    public int[] update(String strTable, List<ContentValues> values, String where, ArrayList<String[]> whereArgs) {
        // Runs one update per ContentValues in a single transaction. The i-th where arguments go
        // with the i-th values.
        SQLiteDatabase db = null;
        int[] update = null;
        try {
            // The result array has the size of values. If whereArgs is shorter, get throws, the
            // transaction rolls back, and the array holds the counts filled so far followed by
            // zeros.
            update = new int[values.size()];
            db = getWritableDatabase();
            db.beginTransaction();
            for (int iCount = 0; iCount < values.size(); ++iCount) {
                // The name id is misleading: db.update returns the number of rows affected, and
                // that number is what each array slot holds.
                int id = db.update(strTable, values.get(iCount), where, whereArgs.get(iCount));
                update[iCount] = id;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        // Returns null only if values itself is null, because the array is created first.
        return update;
    }

    /**
     * Inserts every row in one transaction. A row whose unique key matches an existing row
     * replaces it. The result holds each new row id in list order, and a null list returns null.
     */
    public long [] insert(String table, List<ContentValues> contents){
        if(contents == null){
            Log.w("DataBaseHelper","contents is null,return");
            return null;
        }
        SQLiteDatabase database = null;
        // Allocated before the transaction, so a failure still returns an array of the same
        // length.
        long [] insertRows = new long[contents.size()];
        try{
            database = getWritableDatabase();
            database.beginTransaction();
            int count = 0;
            for (ContentValues value:contents
                 ) {
                // CONFLICT_REPLACE removes the row that clashes on a unique column, such as
                // unique_id, before inserting, so a repeated key yields a new row id instead of an
                // error.
                insertRows[count]= database.insertWithOnConflict(table, null, value,SQLiteDatabase.CONFLICT_REPLACE);
                count++;
            }

            database.setTransactionSuccessful();
        }catch (Exception e) {
            // After any failure, every slot is set to -1, matching the rollback below. That
            // includes slots whose inserts had succeeded before the failure.
            Arrays.fill(insertRows, -1);
            Log.w("DataBaseHelper", "insert message encounter exception,in Exception branch:" + e.getMessage());
            e.printStackTrace();
        }finally {
            if (database != null) {
                database.endTransaction();
            }
        }
        return insertRows;
    }

    /**
     * 根据给定字段删除记录。
     * @param table 操作的数据库表名
     * @param field 删除记录的指定字段
     * 具体删除key值
     */
    public void deleteByField(String table, String field, List<String> values) {
        // Deletes the rows where field equals each listed value, inside one transaction. A null
        // list throws in the loop, the catch handles it, and the transaction rolls back.
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // Each value runs as its own bound delete. For the values [a, b], two deletes run and
            // each logs its own count.
            for(String str: values) {
                int id = db.delete(table, field + "=?", new String[] { str});
                Log.i("DataBaseHelper", "delete by filed,table:" + table + ",field:" + field + ",value:" + str + ",ret:"+id);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 初始化 DataBaseHelper
     */
    public static synchronized void initDBHelper(Context context,String dbNameOld,String dbName,int dbVersion)
    {
        // Stored even when the name or version is rejected below, so the next constructor call
        // uses this context.
        savedContext = context;
        // A null or empty name, or a version of 0 or less, is only logged, and any existing
        // instance is left as it was.
        if(dbName != null && !dbName.equals("") && dbVersion > 0) {
            Log.i("DataBaseHelper", "database name is:" + dbName);
            // First use: the name and version are stored, then the helper is built from them.
            if(instance == null){
                Log.i("DataBaseHelper", "DataBaseHelper intance is null !!!");
                // The private constructor reads savedDbName and savedVersion, so both must be assigned
                // before each new DataBaseHelper().
                savedDbName = dbName;
                savedVersion = dbVersion;
                instance = new DataBaseHelper();

            }else if(dbName.equals(savedDbName)){
                // Same database name with an instance already present: the existing helper is kept
                // and only the stored version is updated, so a new version number takes effect at
                // the next construction.
                Log.i("DataBaseHelper", "DataBaseHelper mDBName is not change : " + savedDbName);
                savedDbName = dbName;
                savedVersion = dbVersion;
            }else{
                // A different database name builds a new helper, which replaces the previous
                // reference in instance.
                Log.i("DataBaseHelper", "DataBaseHelper mDBName is  change oldDbName: " + savedDbName + " new DBname : " + dbName);
                savedDbName = dbName;
                savedVersion = dbVersion;
                instance = new DataBaseHelper();
            }
            // Sets the inherited dbPath field to the previous username on whichever instance is
            // current, on all three branches.
            instance.dbPath = dbNameOld;
            // getWritableDatabase is called right away to install the trace callback, so the
            // database is opened during init rather than on the first query.
            instance.getWritableDatabase().setTraceCallback(new SQLiteTrace() {
                @Override
                public void onDatabaseCorrupted(SQLiteDatabase db) {
                    // A corruption event is reported once through AKCCheckPoint under the database
                    // error code.
                    Log.e("DataBaseHelper", "Database corrupted!");
                    AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDBError.getValue(),
                            "DatabaseCorrupted");
                }

                @Override
                public void onConnectionPoolBusy(SQLiteDatabase db, String reason, List<String> args, String sql) {
                    Log.w("DataBaseHelper", "onConnectionPoolBusy!");
                }

                @Override
                public void onSQLExecuted(SQLiteDatabase db, String reason, int sqlArgsCount, long timeElapse) {
                    // Only statements that take 5000 ms or more are reported, under the warning
                    // code, with the trace reason in the message. Faster statements are ignored.
                    if (timeElapse >= 5000) {
                        AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDBWarnning.getValue(),
                                "Execute " + reason + " >5000ms");
                    }
                }

                @Override
                public void onConnectionObtained(SQLiteDatabase db, String reason, long timeElapse, boolean acquired) {

                }
            });
        }else{
            Log.w("DataBaseHelper","db name "+dbName+", ver "+dbVersion+", invalid!");
        }
    }

    /**
     * For databases older than version 105, this drops role and sync_feedback_table and removes
     * their sync_info rows, the global_conf row and the sync_feedback key in simple_data.
     * Everything is in one try, so the first failure skips the rest.
     */
    private void dropRoleSyncFeedbackV105(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 105) {
            try {
                db.execSQL("DROP TABLE IF EXISTS role");
                if (tableExists(db,"sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
                db.execSQL("DROP TABLE IF EXISTS sync_feedback_table");
                if (tableExists(db,"sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'sync_feedback'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
                if (tableExists(db,"simple_data")) {
                    db.execSQL("DELETE FROM simple_data WHERE key = 'sync_feedback'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }
    /**
     * For databases older than version 105, this adds custom_use_local_nickname to contacts if it
     * is missing.
     */
    private void upgradeContactsCustomNickname(SQLiteDatabase db, int oldVersion) {
        if(oldVersion<105){
            if(tableExists(db,"contacts")&& !columnExists(db ,"contacts",
                   "custom_use_local_nickname")){
                db.execSQL("ALTER TABLE contacts ADD COLUMN custom_use_local_nickname TXT ");
            }
        }
    }
    /**
     * For databases older than version 105, this adds the four translation columns to im_msg_his,
     * each one checked separately, then drops role and clears its sync rows. The ALTERs and the
     * DROP are outside the try, so an error there ends the upgrade.
     */
    private void upgradeImMsgHisTranslate(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 105) {
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his",
                    "content_translate")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN content_translate NVARCHAR ");
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his",
                    "translate_status")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN translate_status  INTEGER DEFAULT 0 ");
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his",
                    "source_lan")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN source_lan TEXT ");
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his",
                    "original_content")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN original_content NVARCHAR ");
            }
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db,"sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }
    /**
     * For databases older than version 105, this drops role, clears global_roles, and adds
     * group_info_storage_day_type to groups with a default of 1. Everything after the DROP is
     * caught and logged.
     */
    private void upgradeGroupsStorageDayType(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 105) {
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db,"sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
                if(tableExists(db,"groups")&& !columnExists(db ,"groups",
                        "group_info_storage_day_type")){
                    db.execSQL("ALTER TABLE groups ADD COLUMN group_info_storage_day_type INTEGER DEFAULT 1");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }
    /**
     * For databases older than version 105, this drops role and clears global_roles. It then adds
     * four read and sequence columns to msg_session in one go, using session_last_msg_real_seq as
     * the check for all four.
     */
    private void upgradeMsgSessionReadSeq(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 105) {
            db.execSQL("DROP TABLE IF EXISTS role");
            try {
                if (tableExists(db,"sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
                if(tableExists(db,"msg_session") && !columnExists(db ,"msg_session",
                        "session_last_msg_real_seq")){
                    // The four ALTERs run only when session_last_msg_real_seq is missing. The
                    // three read columns default to -1, and the last real sequence defaults to 0,
                    // the same as onCreate.
                    db.execSQL("ALTER TABLE msg_session ADD COLUMN session_read_seq_server LONG DEFAULT -1");
                    db.execSQL("ALTER TABLE msg_session ADD COLUMN session_read_seq_local LONG DEFAULT -1");
                    db.execSQL("ALTER TABLE msg_session ADD COLUMN session_read_msg_time LONG DEFAULT -1");
                    db.execSQL("ALTER TABLE msg_session ADD COLUMN session_last_msg_real_seq LONG DEFAULT 0");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }
    /**
     * The version check sits inside the try, as in upgradeGroupsAllowGroupMuc, so any error here
     * is logged rather than thrown. The new UI-top column defaults to 0.
     */
    private void upgradeMsgSessionReadSeqUiTop(SQLiteDatabase db ,int oldVersion){
        try {
            if (oldVersion < 105) {
                if (tableExists(db, "msg_session") && !columnExists(db, "msg_session",
                        "session_read_seq_local_ui_top")) {
                    db.execSQL("ALTER TABLE msg_session ADD COLUMN session_read_seq_local_ui_top INTEGER DEFAULT 0");
                }
            }
        }catch (Exception e){
            AkeyChatUtils.logException(e);
        }
    }

}
