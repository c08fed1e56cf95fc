/*
 * Keeps the user's privacy, app-lock and signature settings as key/value rows in the
 * my_private_info table (my_private_info_type holds the key, my_private_info_typevalue the text
 * value) and copies many of them into AppConfigManager's in-memory fields. Most setters share one
 * upsert shape: build ContentValues, ask isExitsByName whether the key's row exists, then update
 * or insert, then copy the value to AppConfigManager. Readers either fetch one key through
 * queryForObject or, in getPrivacyConfig, scan the whole table once and map known keys onto a
 * PrivacyConfig. Values are stored as text, so booleans round-trip through "true"/"false" and
 * numbers through toInt/toLong. The signature set lives in signatureInfo as Base64 of a serialized
 * SignatureInfos message; loadSignatureInfo fills it from the table and checkSignatureData then
 * downloads any stamp files it lists that are not yet on disk.
 */
package ak.im.sdk.manager

import app.db.DataBaseHelper
import ak.im.doc.Base64Codec
import ak.im.module.PrivacyConfig
import ak.im.utils.FileUtil
import ak.im.utils.HttpURLTools
import ak.im.utils.ImageNameUtil
import ak.im.utils.Log
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.tencent.wcdb.Cursor as RawCursor
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import java.io.IOException

/**
 * Process-wide singleton reached through instance; no method here synchronizes access to its
 * mutable fields.
 */
class AppLockHolder {
    /**
     * Base64 text of a serialized Akeychat.SignatureInfos; empty means none is loaded yet or
     * updateSignatureInfo was given null.
     */
    var signatureInfo: String = ""
    /**
     * Starts as the NO_OFFICIAL_POST level name; getPrivacyConfig overwrites it with the stored
     * pri_info_user_level text when that row is non-empty.
     */
    var level61Suo: String = Akeychat.Level.NO_OFFICIAL_POST.name
    /**
     * Set once loadSignatureInfo reads a non-null row, so later loads skip the query;
     * updateSignatureInfo does not change it.
     */
    private var signatureLoaded:Boolean = false
    /**
     * Nested object gives lazy, JVM-initialised creation of the single instance on first access.
     */
    object InstanceHolder {
        val INSTANCE: AppLockHolder = AppLockHolder()
    }

    companion object {
        val instance: AppLockHolder
            get() = InstanceHolder.INSTANCE
        private val TAG = "MyPrivateInfoManager"
        /**
         * Shared by all callers: initDbhelper replaces it for everyone, and getDbHelper fills it
         * lazily when still null.
         */
        private var dbHelper: DataBaseHelper?= null
    }

    /**
     * If getDataBaseHelper also yields null, every caller's safe-call chain falls back: null for
     * reads, 0 rows, or false.
     */
    private fun getDbHelper(): DataBaseHelper? {
        if (dbHelper == null){
            dbHelper = DataBaseHelper.getDataBaseHelper()
        }
        return dbHelper
    }

    /**
     * Returns the typevalue of the row whose type equals key, or null when no helper is available.
     */
    private fun queryPrivacyValue(key: String): String? {
        return getDbHelper()?.queryForObject<String>({ cursor: Cursor, _: Int ->
            cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
        },
                "SELECT * FROM my_private_info WHERE my_private_info_type=?",
                arrayOf(key))
    }

    /**
     * Run after loadSignatureInfo so signatureInfo is filled. Parse errors (protobuf's
     * InvalidProtocolBufferException is an IOException) or any exception from download or save
     * leave the loop, so later entries stay unfetched.
     */
    @Throws(IOException::class)
    fun checkSignatureData(context: Context) {
        // With no signature loaded there is nothing to decode, so no files are touched.
        if (signatureInfo.isEmpty()) {
            Log.w(TAG, "empty signature")
            return
        }
        val infos = Akeychat.SignatureInfos.parseFrom(Base64Codec.decode(signatureInfo))
        val itr = infos.signatureInfoList.iterator()
        while (itr.hasNext()) {
            val data = itr.next()
            val targetPath = FileUtil.getStampPath(context, data.key)
            // Only paths that checkPathValid rejects are fetched, so repeated calls download each
            // stamp once.
            if (!FileUtil.checkPathValid(targetPath)) {
                val bytes = HttpURLTools.getBytesFromHttpsUrl(
                        FileUtil.getDownloadUrlByKey(data.key),
                        600000, AppConfigManager.getInstance().accessToken, null)
                ImageNameUtil.saveFile(bytes, targetPath)
            }
        }
    }

    /**
     * A missing helper or row (null hits !! and throws) or non-numeric text all land in the catch
     * and yield 3; e.g. stored "1" gives 1, no row gives 3.
     */
    fun getLockMode(): Int {
        val result = getDbHelper()?.queryForObject<String>({ cursor: Cursor, _: Int ->
            val string = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            Log.i(TAG, "string :" + string)
            string
        },
                "select * from my_private_info where my_private_info_type=?", arrayOf("appLock"))
        Log.i(TAG, "result :$result")
        return try {
            result!!.toInt()
        } catch (e: Exception) {
            3
        }

    }

    /**
     * Returns the raw appLockPattern value, or null when absent; unlike getPrivacySwitch, nothing
     * is written as a default.
     */
    fun getPatternUnlockCode(): String? {
        val result = getDbHelper()?.queryForObject<String>({ cursor: Cursor, _: Int ->
            val string: String = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            Log.d(TAG, "string :" + string)
            string
        },
                "select * from my_private_info where my_private_info_type=?", arrayOf("appLockPattern"))
        Log.d(TAG, "result :$result")
        return result
    }

    /**
     * Scans every row once and copies recognised keys into a fresh PrivacyConfig, ignoring unknown
     * keys; empty values leave PrivacyConfig's own defaults. Some keys go to level61Suo or
     * AppConfigManager instead of the config.
     */
    fun getPrivacyConfig(): PrivacyConfig {
        val config = PrivacyConfig()
        var result: RawCursor? = getDbHelper()?.readableDatabase?.query("my_private_info", null, null, null, null, null, null)
        // Records whether the row exists at all, so a missing row can default to true after the
        // loop.
        var publicSwitchFound = false
        try {
        while (result != null && result.moveToNext()) {
            val key = result.getString(result.getColumnIndex("my_private_info_type"))
            // A null column becomes "", so the isEmpty checks below skip it.
            val value = result.getString(result.getColumnIndex("my_private_info_typevalue")) ?: ""
            when (key) {
                "sendRecvReadReceipts" -> if (!TextUtils.isEmpty(value)) {
                    // toBoolean gives true only for "true" in any letter case; any other text
                    // gives false.
                    config.isRecvAndReadReceipts = value.toBoolean()
                }
                "sendDestroyReceipts" -> if (!TextUtils.isEmpty(value)) {
                    config.isDestroyReceipts = value.toBoolean()
                }
                "showReceiptsLabel" -> if (!TextUtils.isEmpty(value)) {
                    config.isShowReceipts = value.toBoolean()
                }
                "pushsoundswitch" -> if (!TextUtils.isEmpty(value)) {
                    config.isMessageNoticeVoice = value.toBoolean()
                }
                "akeyidsearch" -> if (!TextUtils.isEmpty(value)) {
                    config.isSearchAsimIds = value.toBoolean()
                }
                "phonesearch" -> if (!TextUtils.isEmpty(value)) {
                    config.isSearchPhoneNums = value.toBoolean()
                }
                "public_switch" ->
                {
                    publicSwitchFound  = true
                    if (!TextUtils.isEmpty(value)) {
                        config.isPublicSwitch = value.toBoolean()
                    }
                }
                "touch_id" -> if (!TextUtils.isEmpty(value)) {
                    config.isTouchId = value.toBoolean()
                }
                "no_shot_count" -> if (!TextUtils.isEmpty(value)) {
                    // No local try here: text such as "abc" throws NumberFormatException out of
                    // the method, after finally closes the cursor.
                    config.noShotCount = value.toLong()
                }
                "remoute_destroy_count" -> if (!TextUtils.isEmpty(value)) {
                    config.galneZaCount = value.toLong()
                }
                "unstable_count" -> if (!TextUtils.isEmpty(value)) {
                    config.unstableCount = value.toLong()
                }
                "sip_count" -> if (!TextUtils.isEmpty(value)) {
                    config.sipCount = value.toLong()
                }
                "id_no" -> if (!TextUtils.isEmpty(value)) {
                    config.idNO = value
                }
                "pri_info_user_dlp" -> if (!TextUtils.isEmpty(value)) {
                    config.userDLPLevel = value
                }
                  "pri_info_user_level" -> if (!TextUtils.isEmpty(value)) {
                    level61Suo = value
                }
                "private_info_user_visible_day" -> {
                    // Parse failures are caught here and replaced by -1, so one bad row does not
                    // end the scan; "7" gives 7, "x" gives -1.
                    try {
                        if (!key.isNullOrEmpty()) {
                            AppConfigManager.getInstance().userVisibleDay = value.toInt()
                        }
                    } catch (e: Throwable) {
                        Log.e("lwxerr", e.message)
                        e.printStackTrace()
                        AppConfigManager.getInstance().userVisibleDay = -1
                    }
                }

                "private_info_user_visible_day_used_for_miyun" -> {
                    try {
                        if (!key.isNullOrEmpty()) {
                            // On an exception the fallback below is false.
                            AppConfigManager.getInstance().userVisibleForMiyun = value.toBoolean()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        AppConfigManager.getInstance().userVisibleForMiyun = false
                    }
                }
                "close_push_when_desktop_active" -> {
                    try {
                        if (!key.isNullOrEmpty()) {
                            // On an exception the fallback below is true.
                            AppConfigManager.getInstance().closePushWhenDesktopActive = value.toBoolean()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        AppConfigManager.getInstance().closePushWhenDesktopActive = true
                    }
                }
            }
        }
        } finally {
            // Closed in finally so the cursor is released even when a conversion above throws.
            result?.close()
        }
        // Absent public_switch row means true; a present row with empty value keeps
        // PrivacyConfig's default.
        if (!publicSwitchFound){
            config.isPublicSwitch = true
        }
        return config
    }

    /**
     * Accepts only exact, case-sensitive "true" or "false". Any other value or a missing row
     * writes a default through setPrivacySwitch and returns it: false for autoScanABKey and
     * touch_id, true for every other key. E.g. missing phonesearch inserts "true", updates
     * AppConfigManager and returns true.
     */
    fun getPrivacySwitch(typeValue: String): Boolean {
        val result = getDbHelper()?.queryForObject<String>({ cursor: Cursor, _: Int ->
            val string: String = cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
            Log.d(TAG, "string :" + string)
            string
        },
                "select * from my_private_info where my_private_info_type=?", arrayOf(typeValue))
        Log.d(TAG, "result :$result")
        if ("true" == result) {
            return true
        } else if ("false" == result) {
            return false
        } else {
            if ("autoScanABKey" == typeValue || "touch_id" == typeValue) {
                setPrivacySwitch(false, typeValue)
                return false
            }
        }
        setPrivacySwitch(true, typeValue)
        return true
    }

    /**
     * Plain read of securityphone; null when the row is absent.
     */
    fun getSecurityPhone(): String? {
        return getDbHelper()?.queryForObject<String>({ cursor: Cursor, _: Int ->
            cursor.getString(cursor.getColumnIndex("my_private_info_typevalue"))
        },
                "select * from my_private_info where my_private_info_type=?", arrayOf("securityphone"))
    }

    fun initDbhelper(helper: DataBaseHelper) {
        dbHelper = helper
    }

    /**
     * Returns the helper's insert result, or 0 when no helper exists.
     */
    fun insert(table: String, content: ContentValues): Long {
        return getDbHelper()?.insert(table, content) ?: 0L
    }

    /**
     * Every setter here uses this to choose update or insert, so they never add a second row for a
     * key that already exists.
     */
    fun isExitsByName(type: String): Boolean {
        return getDbHelper()?.isExistsByField("my_private_info", "my_private_info_type", type)
                ?: false
    }

    /**
     * The map body runs on subscription, on whatever scheduler the subscriber uses. A non-empty
     * signatureInfo is emitted without querying. A missing row emits "" and leaves signatureLoaded
     * false, so the next subscription queries again.
     */
    fun loadSignatureInfo(): Observable<String> {
        return Observable.just("start-load singnature")
                .map{
                    if  (!signatureLoaded && signatureInfo.length == 0 ) {
                        val result = queryPrivacyValue("8F4B1BA73EF2DE06");
                        if (result!= null) {
                            signatureInfo = result
                            signatureLoaded = true
                        }
                        result?: ""
                    }
                    else{
                        signatureInfo
                    }
                }
    }

    /**
     * Stored as an integer value; getLockMode reads it back as text and parses it.
     */
    fun setLockMode(mode: Int) {
        val values = ContentValues()
        values.put("my_private_info_type", "appLock")
        values.put("my_private_info_typevalue", mode)
        if (isExitsByName("appLock")) {
            update("my_private_info", values, "my_private_info_type=?", arrayOf("appLock"))
        } else {
            insert("my_private_info", values)
        }
        AppConfigManager.getInstance().lockMode = mode
    }

    /**
     * Stores the decimal text through the String overload, then copies the value into
     * AppConfigManager for the four counter keys only; other keys are just stored.
     */
    fun setOtherPrivacy(value: Long, key: String) {
        setOtherPrivacy("" + value, key)
        if ("no_shot_count" == key) {
            AppConfigManager.getInstance().noShotCount = value
        } else if ("remoute_destroy_count" == key) {
            AppConfigManager.getInstance().galneZaCount = value
        } else if ("unstable_count" == key) {
            AppConfigManager.getInstance().unstableCount = value
        } else if ("sip_count" == key) {
            AppConfigManager.getInstance().sipCount = value
        }
    }

    /**
     * A null unlockCode is stored as a null value and copied as null to AppConfigManager.
     */
    fun setPatternUnlockCode(unlockCode: String?) {
        val values = ContentValues()
        values.put("my_private_info_type", "appLockPattern")
        values.put("my_private_info_typevalue", unlockCode)
        if (isExitsByName("appLockPattern")) {
            update("my_private_info", values, "my_private_info_type=?", arrayOf("appLockPattern"))
        } else {
            insert("my_private_info", values)
        }
        AppConfigManager.getInstance().patternUnlockCode = unlockCode
    }

    /**
     * Stores "true"/"false" and copies the value to AppConfigManager for the keys listed below;
     * other keys, such as touch_id or autoScanABKey, are only written to the table.
     */
    fun setPrivacySwitch(switch: Boolean, typeValue: String) {
        val values = ContentValues()
        values.put("my_private_info_type", typeValue)
        values.put("my_private_info_typevalue", switch.toString() + "")
        if (isExitsByName(typeValue)) {
            update("my_private_info", values, "my_private_info_type=?", arrayOf(typeValue))
        } else {
            insert("my_private_info", values)
        }
        when (typeValue) {
            "sendRecvReadReceipts" -> {
                AppConfigManager.getInstance().privacyRecvAndReadSwitch = switch
                Log.d(TAG, "PrivacyRecvAndReadSwitch :" + AppConfigManager.getInstance().privacyRecvAndReadSwitch)
            }
            "sendDestroyReceipts" -> {
                AppConfigManager.getInstance().privacyDestroySwitch = switch
                Log.d(TAG, "PrivacyDestroySwitch :" + AppConfigManager.getInstance().privacyDestroySwitch)
            }
            "showReceiptsLabel" -> {
                AppConfigManager.getInstance().privacyShowSwitch = switch
                Log.d(TAG, "PrivacyShowSwitch :" + AppConfigManager.getInstance().privacyShowSwitch)
            }
            "phonesearch" -> {
                AppConfigManager.getInstance().setPrivacySearchPhoneNum(switch)
                Log.d(TAG, "PrivacySearchPhoneNum :" + AppConfigManager.getInstance().searchPhoneNum)
            }
            "akeyidsearch" -> {
                AppConfigManager.getInstance().setPrivacySearchAsimId(switch)
                Log.d(TAG, "PrivacySearchAsimId :" + AppConfigManager.getInstance().searchAsimId)
            }
            "pushsoundswitch" -> {
                AppConfigManager.getInstance().setPrivacyMessageNoticeVoice(switch)
                Log.d(TAG, "PrivacyMessageNoticeVoice :" + AppConfigManager.getInstance().privacyMessageNoticeVoiceSwitch)
            }
            "securityModeAutoClose" ->
            {
                AppConfigManager.getInstance().setSecurityAutoClose(switch)
                Log.d(TAG, "SecurityAutoClose :" + AppConfigManager.getInstance().isSecurityAutoClose)
            }
            "public_switch"->
            {
                AppConfigManager.getInstance().publicSwitch = switch
            }
        }
    }

    /**
     * Same upsert as the other setters, then mirrored to secModeSwitchHide.
     */
    fun setSecModeSwitchHidden(switch: Boolean) {
        val values = ContentValues()
        values.put("my_private_info_typevalue", switch.toString() + "")
        values.put("my_private_info_type", "secModeSwitchHidden")
        if (isExitsByName("secModeSwitchHidden")) {
            update("my_private_info", values, "my_private_info_type=?", arrayOf("secModeSwitchHidden"))
        } else {
            insert("my_private_info", values)
        }
        AppConfigManager.getInstance().secModeSwitchHide = switch
    }

    /**
     * Update and insert results are only logged; the in-memory userMe is set whatever they return.
     */
    fun setSecurityPhone(securityPhone: String?) {
        val values = ContentValues()
        values.put("my_private_info_type", "securityphone")
        values.put("my_private_info_typevalue", securityPhone)
        if (this.isExitsByName("securityphone")) {
            val ret = update("my_private_info", values, "my_private_info_type=?",
                    arrayOf("securityphone"))
            Log.i(TAG, "update security phone:$securityPhone,ret:$ret")
        } else {
            val ret = insert("my_private_info", values)
            Log.i(TAG, "insert security phone:$securityPhone,ret:$ret")
        }
        // Mirrors the value to the current user object so reads need not hit the table.
        UserManager.getInstance().userMe.securityPhone = securityPhone
    }

    /**
     * Returns the helper's affected-row count, or 0 when no helper exists.
     */
    fun update(table: String, values: ContentValues, whereClause: String,
               whereArgs: Array<String>): Int {
        return getDbHelper()?.update(table, values, whereClause, whereArgs) ?: 0
    }

    /**
     * Memory is set before the table write, so the new value is visible even if the write affects
     * no row.
     */
    fun updateClosePushWhenDeskTopActive(value:Boolean){
        AppConfigManager.getInstance().closePushWhenDesktopActive = value
        updatePrivacyToDB("close_push_when_desktop_active",value.toString())
    }

    /**
     * Generic upsert that leaves AppConfigManager alone; callers set any in-memory copy
     * themselves.
     */
    fun updatePrivacyToDB(key:String, value:String)
    {
        val values = ContentValues()
        values.put("my_private_info_type", key)
        values.put("my_private_info_typevalue", value)
        if (isExitsByName(key)) {
            update("my_private_info", values, "my_private_info_type=?", arrayOf(key))
        } else {
            insert("my_private_info", values)
        }
    }

    /**
     * Null info clears signatureInfo, and with update true also writes "" to the row. With update
     * false only the in-memory value changes.
     */
    fun updateSignatureInfo(update: Boolean, info: Akeychat.SignatureInfos?) {
        var toSave = ""
        if ( info == null) {
            signatureInfo = ""
        }
        else {
            toSave = Base64Codec.encodeBytes(info.toByteArray())
            signatureInfo = toSave
        }
        if (update) {
            updatePrivacyToDB("8F4B1BA73EF2DE06",toSave)
        }
    }

    /**
     * Copies the day count to AppConfigManager and stores it as decimal text, which
     * getPrivacyConfig parses back with toInt.
     */
    fun updateUserVisibleDay(i: Int) {
        AppConfigManager.getInstance().userVisibleDay = i
        updatePrivacyToDB("private_info_user_visible_day",i.toString()+"")
    }

    /**
     * Copies the flag to AppConfigManager and stores "true"/"false", which getPrivacyConfig reads
     * back with toBoolean.
     */
    fun updateUserVisibleDayForMiyun(value: Boolean) {
        AppConfigManager.getInstance().userVisibleForMiyun = value
        updatePrivacyToDB("private_info_user_visible_day_used_for_miyun",value.toString()+"")
    }

    /**
     * Upsert by key; only id_no is also copied to AppConfigManager.
     */
    fun setOtherPrivacy(value: String, key: String) {
        val values = ContentValues()
        values.put("my_private_info_type", key)
        values.put("my_private_info_typevalue", value)
        if (isExitsByName(key)) {
            update("my_private_info", values, "my_private_info_type=?", arrayOf(key))
        } else {
            insert("my_private_info", values)
        }
        if ("id_no" == key) {
            AppConfigManager.getInstance().setIDNO(value)
        }
    }
}
