/*
 * Reports which phone vendor and system build the app is running on, checks the state of several
 * device permissions, and opens the matching settings screens. Vendor detection in getPhoneType
 * feeds getRom, which reads a vendor-specific system property, and both steer getButtonValue to
 * the right check. getButtonValue and toSet share one set of integer codes: 3 for the battery
 * whitelist, 5 for the overlay window, 6 for notifications and 8 for a caller callback. goToOpen
 * turns a JSON description into a settings Intent or hands its "rule" to toSet. If anything in
 * goToOpen throws, it falls back to this app's details screen.
 */
package ak.im.rx

import ak.im.utils.LocalizedStringUtil
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import app.res.StringIds
import com.alibaba.fastjson.JSON
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.Properties

class DeviceUtils {

    companion object {
        /**
         * Returns true only when the build display id contains "flyme" in any letter case; an
         * empty or unreadable id, or any reflection failure, yields false.
         */
        private fun isFlymeRom(): Boolean {
            val properties = Properties()
            // Below Android O, /system/build.prop is loaded directly; from O on, the property set
            // stays empty, so the reflective lookup below is always used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                var fis: FileInputStream? = null
                try {
                    fis = FileInputStream(File(Environment.getRootDirectory(), "build.prop"))
                    properties.load(fis)
                } catch (e: Throwable) {
                    e.printStackTrace()
                } finally {
                    if (fis != null) {
                        try {
                            fis.close()
                        } catch (e: Throwable) {
                        }

                    }
                }

            }
            var rom: String? = null
            try {
                val cls = Class.forName("android.os.SystemProperties")
                val m = cls.getDeclaredMethod("get", String::class.java)
                // A value found in build.prop wins; only when it is absent is the hidden
                // SystemProperties.get(String) called through reflection.
                rom = properties.getProperty("ro.build.display.id")
                if (rom == null) {
                    try {
                        rom = m.invoke(null, "ro.build.display.id") as String
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                if (rom.isNullOrEmpty()) {
                    return false
                }
                return rom.lowercase(Locale.ROOT).contains("flyme")
            } catch (e: Throwable) {
                e.printStackTrace()
                return false
            }

        }

        private fun isMeizuBoard(): Boolean {
            // A null board yields false; only these four exact spellings match, so "Mx" or
            // "m9-plus" do not.
            val board = Build.BOARD ?: return false

            when (board) {
                "m9", "M9", "mx", "MX" -> return true
            }
            return false
        }

        /**
         * 申请白名单
         */
        fun checkBatteryOptimizations(context: Context) {
            // Does nothing below Android M; the context must be able to start an activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent()
                val packageName = context.packageName
                // When the app is already whitelisted, the general optimization list is opened,
                // because the request dialog is only useful for a package that is not yet exempt.
                if (isIgnoringBatteryOptimizations(context)) {
                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                } else {
                    intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = Uri.parse("package:$packageName")
                }
                context.startActivity(intent)
            }
        }

        //检测指定op权限状态
        fun checkOp(context: Context, op: Int): Int {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                // checkOpNoThrow is reached by reflection because this overload, taking a raw op
                // number, is not public API; its result is an AppOpsManager mode, where 0 means
                // allowed.
                val method = AppOpsManager::class.java.getDeclaredMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
                method.isAccessible = true
                // Outside an incoming binder call, getCallingUid returns this app's own uid.
                return method.invoke(manager, op, Binder.getCallingUid(), context.packageName) as Int
            } catch (e: Throwable) {
            }

            // -1 marks that the mode could not be read, for example when the method is missing on
            // this platform.
            return -1
        }

        fun checkOpForHm(context: Context): Int {
            // Result convention: 0 stays 0, any positive mode is folded to 1, and -1 means the
            // vendor class or method could not be used.
            var status = 1

            try {
                val aClass = Class.forName("com.huawei.android.app.AppOpsManagerEx")
                val aMethod = aClass.getDeclaredMethod("checkHwOpNoThrow", AppOpsManager::class.java, Integer.TYPE, Integer.TYPE, String::class.java)
                val instance = aClass.newInstance()
                // Calls the vendor extension with op number 100000, this app's uid and its package
                // name.
                status = aMethod.invoke(instance, context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager, 100000, android.os.Binder.getCallingUid(), context.packageName) as Int
                if (status > 0) {
                    status = 1
                }
            } catch (e: Exception) {
                status = -1
            }

            return status
        }

        /**
         * 获取Android版本
         */
        fun getAndroidVersion(): String {
            return Build.VERSION.RELEASE
        }

        /**
         * Returns 0 when the permission for the given code is granted, 1 when it is not, and -1
         * when no check applies. Vendor checks run first, then codes 3, 5 and 6 override them on
         * every vendor. For example, fromApp 2 on a Xiaomi device returns checkOp(context, 10021),
         * while on a vivo device it returns the provider state for "start_bg_activity".
         */
        fun getButtonValue(fromApp: Int, context: Context, f: (Int) -> Unit): Int {
            var permissionStatus = -1
            val phoneType = getPhoneType()
            if (phoneType == "xiaomi") {
                when (fromApp) {
                    1 -> permissionStatus = checkOp(context, 10008)
                    2 -> permissionStatus = checkOp(context, 10021)
                    7 -> permissionStatus = checkOp(context, 10020)
                    else -> {
                    }
                }
            } else if (phoneType == "vivo") {
                when (fromApp) {
                    1 -> permissionStatus = getVivoBgStartPermissionStatus(context, "bg_start_up_apps")
                    2 -> permissionStatus = getVivoBgStartPermissionStatus(context, "start_bg_activity")
                    7 -> permissionStatus = getVivoBgStartPermissionStatus(context, "control_locked_screen_action")
                    else -> {
                    }
                }
            } else if (getRom().startsWith("hw_sc.build.platform.version")) {
                // This branch is reached only when getRom found a non-empty
                // hw_sc.build.platform.version value, so that its result starts with that key.
                if (fromApp == 2) {
                    permissionStatus = checkOpForHm(context)
                }
            }
            if (3 == fromApp) {// 白名单
                permissionStatus = if (isIgnoringBatteryOptimizations(context)) 0 else 1
            }
            if (5 == fromApp) {
                permissionStatus = if (ownFloatWindowPermission(context)) 0 else 1
            }
            if (6 == fromApp) {
                permissionStatus = if (isAllowSendNotification(context)) 0 else 1
            }
            // No branch above handles code 8, so f always receives -1 here and -1 is returned.
            if (8 == fromApp) {
                f(permissionStatus)
            }
            return permissionStatus
        }

        fun getLanguage(): String {
            val s = Locale.getDefault().language
            // Only plain "zh" is expanded, so a Chinese locale gives "zh-CN" and an English one
            // gives "en".
            return if ("zh" == s) "zh-CN" else s
        }

        fun getOem(context: Context): String = context.packageName

        fun getPhoneType(): String {
            // Kotlin's lowercase() uses the root locale, so the comparisons do not depend on the
            // device language.
            val brand = Build.BRAND.lowercase()
            val phoneType = Build.MANUFACTURER.lowercase()
            // Order matters: the manufacturer check for Xiaomi runs before any brand test. A brand
            // such as "HONOR" maps to "huawei", and "realme" or "oneplus" map to "oppo".
            if (Build.MANUFACTURER.lowercase() == "xiaomi") {
                return "xiaomi"
            } else if (brand.contains("huawei") || brand.contains("honor")) {
                return "huawei"
            }
            if (brand.contains("vivo") || brand.contains("bbk")) {
                return "vivo"
            } else if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) {
                return "oppo"
            }
            if (isFlymeRom() || isMeizuBoard()) {
                return "meizu"
            }
            // Any other device returns its lowercased manufacturer, for example "samsung", which
            // getRom handles in its else branch.
            return phoneType
        }

        /**
         * Runs the shell command "getprop <key>" and returns the first line of its output. A
         * failed command, a read error or a missing line is swallowed, and the initial empty
         * string is returned.
         */
        fun getPropValue(key: String): String {
            var input: BufferedReader? = null
            var line = ""
            try {
                val p = Runtime.getRuntime().exec("getprop $key")
                input = BufferedReader(InputStreamReader(p.inputStream), 1024)
                line = input.readLine()
            } catch (e: Throwable) {
            } finally {
                try {
                    input?.close()
                } catch (e: Throwable) {
                }

            }

            return line
        }

        /**
         * Returns "<property key>***<value>" for the property that identifies the vendor system
         * version, for example "ro.miui.ui.version.name***" followed by the MIUI version string.
         */
        fun getRom(): String {
            val phoneType = getPhoneType()
            val key: String
            val value: String
            when (phoneType) {
                "huawei" -> {
                    key = "hw_sc.build.platform.version"
                    value = getPropValue(key)
                    // On Huawei devices without hw_sc.build.platform.version, the EMUI key is
                    // reported instead, giving "ro.build.version.emui***<value>"; the inner key
                    // and value shadow the outer ones.
                    if (TextUtils.isEmpty(value)) {
                        val key = "ro.build.version.emui"
                        val value = getPropValue(key)
                        return "$key***$value"
                    } else {
                        return "$key***$value"
                    }

                }
                "xiaomi" -> {
                    key = "ro.miui.ui.version.name"
                    value = getPropValue(key)
                    return "$key***$value"
                }
                "oppo" -> {
                    key = "ro.build.version.opporom"
                    value = getPropValue(key)
                    // When the older opporom property is empty, the oplusrom key is reported
                    // instead.
                    if (TextUtils.isEmpty(value)) {
                        val key = "ro.build.version.oplusrom"
                        val value = getPropValue(key)
                        return "$key***$value"
                    } else {
                        return "$key***$value"
                    }

                }
                "vivo" -> {
                    key = "ro.vivo.os.version"
                    value = getPropValue(key)
                    return "$key***$value"
                }
                "meizu" -> {
                    key = "ro.build.display.id"
                    value = getPropValue(key)
                    return "$key***$value"
                }
                else -> {
                    key = "ro.build.version.release"
                    value = getPropValue(key)
                    return "$key***$value"
                }
            }
        }

        fun getVivoBgStartPermissionStatus(context: Context, action: String): Int {
            // Queries the vivo permission provider for the row of this package, where the action
            // names the permission table.
            val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/" + action)
            var currentState = 1
            val selection = arrayOf(context.packageName)
            val cursor: Cursor?
            try {
                cursor = context.contentResolver.query(uri, null, "pkgname = ?", selection, null)
                // If the cursor is null, the row is missing or the column is absent, the exception
                // is caught and printed, and the default of 1 is returned.
                cursor!!.moveToFirst()
                currentState = cursor.getInt(cursor.getColumnIndex("currentstate"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return currentState
        }


        /**
         * Expected keys are ComponentName (holding ComponentName_pkg and ComponentName_cls),
         * action, extra_pkg, extra_list, rule and value. With a rule present, no Intent is started
         * and toSet takes over; for example {"rule":6} calls toSet(6, -1, ...) and opens
         * notification settings.
         */
        fun goToOpen(json: String, context: Context, f: (Int) -> Unit) {
            try {
                val jsonObject = JSON.parseObject(json)
                val intent = Intent()
                if (jsonObject.containsKey("ComponentName")) {
                    val componentName_pkg = jsonObject.getJSONObject("ComponentName")["ComponentName_pkg"] as String
                    val componentName_cls = jsonObject.getJSONObject("ComponentName")["ComponentName_cls"] as String
                    val componentName = ComponentName(componentName_pkg, componentName_cls)
                    intent.component = componentName
                }
                if (jsonObject.containsKey("action")) {
                    val action = jsonObject.getString("action") as String
                    intent.action = action
                }
                if (jsonObject.containsKey("extra_pkg")) {
                    val extra_pkg = jsonObject.getString("extra_pkg") as String
                    // extra_pkg names an extra key whose value is always this app's package name.
                    intent.putExtra(extra_pkg, context.packageName)
                }
                try {
                    // Failures in extra_list only skip the extras not yet added; the Intent is
                    // still started. For example, a non-string value fails the String? cast and
                    // stops the loop.
                    if (jsonObject.containsKey("extra_list")) {
                        val extraList = jsonObject.getJSONObject("extra_list")
                        for (key in extraList.keys) {
                            val jsonKey = extraList[key] as String?
                            if (key == "key_need_flags") {
                                // The string under key_need_flags is parsed as a decimal number
                                // and added as Intent flags; a non-numeric value aborts the rest
                                // of the extras.
                                intent.addFlags(jsonKey!!.toInt())
                            } else {
                                // The placeholder strings value_need_pg, value_need_name and
                                // value_need_id are replaced by the package name, the localized
                                // app name and the app uid; any other value is copied as written.
                                val jsonValue: String? = when (jsonKey) {
                                    "value_need_pg" -> context.packageName
                                    "value_need_name" -> LocalizedStringUtil.getString(context, StringIds.app_name)
                                    "value_need_id" -> context.applicationInfo.uid.toString() + ""
                                    else -> jsonKey
                                }
                                intent.putExtra(key, jsonValue)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                if (jsonObject.containsKey("rule")) {
                    var value = -1
                    if (jsonObject.containsKey("value")) {
                        // The rule and value must be JSON integers, because a string would fail
                        // the Int cast and send control to the fallback below.
                        value = jsonObject["value"] as Int
                    }
                    val key = jsonObject["rule"] as Int
                    toSet(key, value, context, f)
                } else {
                    context.startActivity(intent)
                }
            } catch (e: Throwable) {
                // Any failure, including a malformed JSON string or no activity for the built
                // Intent, opens this app's system details page. FLAG_ACTIVITY_NEW_TASK lets that
                // work from a non-activity context.
                val logicIntent = Intent()
                logicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                logicIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                logicIntent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(logicIntent)
            }

        }

        /**
         * 判断应用是否开启通知
         */
        fun isAllowSendNotification(context: Context): Boolean {
            val ns = NotificationManagerCompat.from(context)

            return ns.areNotificationsEnabled()
        }

        /**
         * 判断app是否在电池白名单中
         */
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            // Always false below Android M, where the whitelist does not exist.
            var isIgnoring = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var powerManager: PowerManager? = null
                val packageName = context.packageName
                powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                //强制转成 PowerManager 对象，然后调用他的 isIgnoringBatteryOptimizations 方法查看当前 App 是不是白名单用户
                if (powerManager != null) {
                    isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName)
                }
            }
            return isIgnoring
        }

        fun ownFloatWindowPermission(context: Context): Boolean {
            // Below Android M, overlay permission is treated as granted.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(context) else true
        }

        /**
         * The keys match the codes in getButtonValue, and only one branch can run per call. The
         * method returns an error message for code 3 when the device cannot support it, and an
         * empty string otherwise. Activity-start failures for code 6 are not caught here, so they
         * reach the caller; from goToOpen they end in the details-page fallback.
         */
        fun toSet(key: Int, value: Int, context: Context, deal: (Int) -> Unit): String {
            if (6 == key) {
                val localIntent = Intent()
                localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // The package is supplied under three extra names because different platform
                // levels read different keys.
                localIntent.putExtra("app_package", context.packageName)
                localIntent.putExtra("app_uid", context.applicationInfo.uid)
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                context.startActivity(localIntent)
            }
            if (5 == key) {
                //悬浮窗权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            if (3 == key) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Code 3 needs Android M; below it, a localized message is returned instead of
                    // opening anything.
                    return LocalizedStringUtil.getString(context, StringIds.android_m_can_use_only)
                } else {
                    try {
                        checkBatteryOptimizations(context)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return LocalizedStringUtil.getString(context, StringIds.sorry_device_cannot_support)
                    }

                }
            }
            // Code 8 does not touch the system; it passes the value from the JSON, or -1, to the
            // caller's handler.
            if (8 == key) {
                deal(value)
            }
            return ""
        }

    }
}
