/*
 * Keeps process-wide state in static fields that other code reads and writes directly, and fills
 * most of it from activity lifecycle callbacks registered in onCreate. Those callbacks keep a list
 * of weak references to activities in creation order, a count of started activities that decides
 * when the app is in the background, and a flag that shows the lock screen on the next resume
 * after that. Helpers find or finish activities by simple class name, anchor an internet time to
 * the elapsed-realtime clock, read device and process facts, and look up country entries. The
 * static helpers and start-up steps dereference appContext, so they need onCreate to have run
 * first.
 */
package ak.application;

import app.res.AppContextHolder;
import ak.im.rx.ServerResources;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.push.AKPushManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import app.res.ArrayRes;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: keeps the app-wide state (the live activities, background/foreground, login and
 * key flags, the localized strings) and the start-up steps StartActivity runs once the user has
 * agreed to the privacy terms. onCreate itself does no more than set up that state.
 */
public class AKApplication extends Application {
    private static final String TAG = "AKApplication";

    /**
     * Null until onCreate runs; the static helpers below dereference it, so any of them called
     * earlier throws a NullPointerException.
     */
    public static Context appContext;
    /** The same context as appContext. */
    public static Context sContext;
    public static ServerResources localizationManager;
    /** The same object as localizationManager. */
    public static ServerResources serverResources;

    /**
     * Taken when the class is loaded, which is before onCreate runs.
     */
    public static long appStartTime = System.currentTimeMillis();
    public static boolean appCreateStartedForScheduler = false;
    /** Below 0 until the privacy consent is answered in this process; 1 once it is given. */
    public static int sessionState = -1;

    /**
     * Starts true because no activity has started yet; onActivityStarted clears it and
     * onActivityStopped sets it again when the started count reaches zero.
     */
    public static volatile boolean isAppInBackground = true;
    public static volatile boolean isActivityReady = false;
    public static volatile boolean isAppReady = false;
    public static volatile boolean isSyncing = false;
    public static volatile boolean isLaunching = false;
    public static volatile boolean isReconnecting = false;
    public static volatile boolean isLocking = false;
    public static volatile boolean isKeyReady = false;
    public static volatile boolean isCallInProgress = false;
    public static String pendingTag;
    public static String defaultString = "";
    public static String defaultGroupName;

    /**
     * A return from the background shows the lock in onActivityResumed only while this is true.
     */
    private static volatile boolean appHadLogin = false;
    private static volatile boolean checkedAuthInfo = false;
    private static volatile boolean bnOffLine = false;
    private static volatile boolean isNeedShowAppLock = false;
    /**
     * Null means not yet worked out; isAppDebug fills it on first use through initAppDebug.
     */
    private static Boolean appDebug;
    private static String sCurrentChatUser;
    private static boolean buglyInited = false;
    /**
     * Weak references, so the list never keeps a destroyed activity alive. The copy-on-write list
     * lets the loops below remove entries while they iterate, since each loop walks a snapshot.
     * Entries stay in creation order, so the newest live one is nearest the end.
     */
    private static final List<WeakReference<Activity>> activityList = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> errorMap = new ConcurrentHashMap<>();
    /**
     * Changed only by the lifecycle callbacks. When one activity opens another, the new one starts
     * before the old one stops, so in-app navigation goes 1, 2, 1 and never reaches zero.
     */
    private static int startedActivities = 0;

    // The internet time last set and the elapsed realtime it was set at.
    private long internetTime = 0;
    private long internetTimeBase = 0;
    /**
     * False until initInternetTime is called; getRightTime uses the device clock until then.
     */
    private boolean internetTimeRight = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, as everything after this line and the static helpers read these fields.
        appContext = this;
        sContext = this;
        AppContextHolder.getInstance().init(this);
        localizationManager = new ServerResources(getResources(), this);
        // Both names point to one object, so anything changed through either is seen through both.
        serverResources = localizationManager;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Appended, so the list order is the order activities were created.
                activityList.add(new WeakReference<>(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                isAppInBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isActivityReady = true;
                // Back from the background: the lock shows unless an activity result (delivered
                // just before this) cleared the flag.
                if (isNeedShowAppLock && appHadLogin) {
                    AKeyManager.getInstance().runInBackgroundStartLock(activity);
                }
                // Cleared after every resume, so one trip to the background shows the lock at most
                // once.
                isNeedShowAppLock = false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities <= 0) {
                    // Reset to zero so an unmatched stop cannot leave the count negative and throw
                    // off later counting.
                    startedActivities = 0;
                    // A rotation or other configuration change stops and recreates the activity.
                    // Without this check it would mark the app as backgrounded and show the lock
                    // when the recreated activity resumes.
                    if (!activity.isChangingConfigurations()) {
                        isAppInBackground = true;
                        isNeedShowAppLock = true;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Also drops references whose activity has already been collected, so the list
                // does not fill with dead entries.
                for (WeakReference<Activity> ref : activityList) {
                    Activity a = ref.get();
                    if (a == null || a == activity) {
                        activityList.remove(ref);
                    }
                }
            }
        });
    }

    public static String getAppName() {
        // The application's label from its package info, loaded through the package manager.
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public static boolean isAppHadLogin() {
        return appHadLogin;
    }

    public static void setAppHadLogin(boolean hadLogin) {
        appHadLogin = hadLogin;
    }

    public static boolean getCheckedAuthInfo() {
        return checkedAuthInfo;
    }

    public static void setCheckedAuthInfo(boolean checked) {
        checkedAuthInfo = checked;
    }

    public static boolean isBnOffLine() {
        return bnOffLine;
    }

    public static void setBnOffLine(boolean offLine) {
        bnOffLine = offLine;
    }

    public static void setIsNeedShowAppLock(boolean need) {
        // Setting false before an activity resumes skips the lock on that resume;
        // onActivityResumed clears it again afterwards in any case.
        isNeedShowAppLock = need;
    }

    public static String getsCurrentChatUser() {
        return sCurrentChatUser;
    }

    public static void setsCurrentChatUser(String user) {
        sCurrentChatUser = user;
    }

    public static Map<String, JSONObject> getErrorMap() {
        return errorMap;
    }

    /** Shows the lock screen now over the top activity. */
    public static void forceShowLock() {
        AKeyManager.getInstance().startNowLock();
    }

    // ---- activities ----

    public static List<WeakReference<Activity>> getActivityList() {
        // The live list, not a copy: a caller that adds or removes entries changes the list the
        // callbacks use.
        return activityList;
    }

    /** The most recently created activity still alive, or null. */
    public static Activity getTopActivity() {
        // Walks from the newest entry back and skips collected and finishing activities. For
        // example, with main then chat in the list and chat finishing, main is returned.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity a = activityList.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    public Activity getStackTopActivity() {
        return getTopActivity();
    }

    /** The context whose resources carry the chosen language: the top activity, else the app. */
    public static Context getResourceForString() {
        Activity top = getTopActivity();
        return top != null ? top : appContext;
    }

    private static Activity findActivity(String simpleName) {
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            // Matches the simple class name only, so the package does not matter. Unlike
            // getTopActivity, it returns the oldest match and does not skip finishing activities.
            if (a != null && a.getClass().getSimpleName().equals(simpleName)) {
                return a;
            }
        }
        return null;
    }

    private static void finishActivities(String... simpleNames) {
        List<String> names = Arrays.asList(simpleNames);
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            // Collected entries are removed here; finished ones stay until onActivityDestroyed
            // removes them.
            if (a == null) {
                activityList.remove(ref);
            } else if (names.contains(a.getClass().getSimpleName())) {
                a.finish();
            }
        }
    }

    public static Activity getMainActivity() {
        return findActivity("MainActivity");
    }

    public static boolean isMainActivityExist() {
        return getMainActivity() != null;
    }

    public static Activity getLaucherActivity() {
        return findActivity("AKeyLauncherActivity");
    }

    public static void finishLaucherActivity() {
        finishActivities("AKeyLauncherActivity");
    }

    public static void closeCallActivity() {
        finishActivities("CallActivity");
    }

    public static void closeChooseMemberActivity() {
        finishActivities("UserListActivity", "GroupListActivity");
    }

    public static void closeComplainActivity() {
        finishActivities("ComplainActivity");
    }

    public static void finishDeviceActivity() {
        finishActivities("NewManageOnlineDeviceActivity");
    }

    public static void removeAndCloseTransitionActivity() {
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            // Unlike finishActivities, matching entries leave the list at once rather than on
            // destroy, together with any collected entries.
            if (a == null || a.getClass().getSimpleName().equals("TransitionActivity")) {
                activityList.remove(ref);
                if (a != null) a.finish();
            }
        }
    }

    public static void finishAllActivity() {
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            if (a != null) a.finish();
        }
        // Cleared right away, so the later onActivityDestroyed calls find nothing left to remove.
        activityList.clear();
    }

    public static void clearActivityList() {
        finishAllActivity();
    }

    public boolean isActivitiesDestroyedExceptForActivity(Activity keep) {
        // True when every other entry is collected or destroyed; a null keep means no activity is
        // spared. Activities that are finishing but not yet destroyed count as still alive.
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            if (a != null && a != keep && !a.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same check, with UserConflictActivity spared by class name, matching what
     * doPreparedWorkBeforeExit leaves open.
     */
    public boolean isActivitiesDestroyedExceptUserConflictActivity() {
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            if (a != null && !a.getClass().getSimpleName().equals("UserConflictActivity") && !a.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    // ---- exit ----

    public void disconnectXmppRelatedAndMiPush() {
        AKPushManager.Companion.getInstance().unregisterPush();
        XMPPConnectionManager.Companion.getInstance().disconnect();
    }

    /**
     * Before an exit: the app is no longer ready and every activity but the given one and
     * UserConflictActivity is finished; callers then wait for them to be destroyed.
     */
    public void doPreparedWorkBeforeExit(int exitType, Activity keep) {
        Log.i(TAG, "prepare exit, type:" + exitType);
        // The ready and syncing flags drop before any activity is asked to finish, so anything
        // reading them during the finishing already sees false.
        isAppReady = false;
        isSyncing = false;
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            // Only finish is requested here. The entries stay in the list until each
            // onActivityDestroyed, which is what isActivitiesDestroyedExceptForActivity and
            // isActivitiesDestroyedExceptUserConflictActivity look at.
            if (a != null && a != keep && !a.getClass().getSimpleName().equals("UserConflictActivity")) {
                a.finish();
            }
        }
    }

    // ---- time ----

    public void initInternetTime(long it) {
        internetTime = it;
        // Anchored to elapsed realtime, which keeps counting through deep sleep and is not moved
        // by changes to the device clock.
        internetTimeBase = SystemClock.elapsedRealtime();
        internetTimeRight = true;
    }

    public boolean isInternetTimeRight() {
        return internetTimeRight;
    }

    /** The internet time once it has been set, moved on by the time elapsed since; else the clock. */
    public long getRightTime() {
        if (!internetTimeRight) {
            return System.currentTimeMillis();
        }
        // For example, set to 1,000,000 at elapsed 5,000 and read at elapsed 8,000, this gives
        // 1,003,000.
        return internetTime + (SystemClock.elapsedRealtime() - internetTimeBase);
    }

    // ---- device and process ----

    public static int getAppVersionCode() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero is returned when the package info cannot be found.
            return 0;
        }
    }

    public static String getAsimPackageName() {
        return appContext.getPackageName();
    }

    public static boolean isAppDebug() {
        if (appDebug == null) {
            // If appContext is still null here, false is stored and kept until initAppDebug is
            // called again.
            initAppDebug();
        }
        return appDebug;
    }

    public static void initAppDebug() {
        appDebug = appContext != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getProgressName(Context context) {
        // From API 28 the process name comes straight from Application. Before that it is found by
        // matching this process's pid among the running processes, and null means no match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) return info.processName;
            }
        }
        return null;
    }

    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Matched on the full class name of the running service's component.
                if (info.service.getClassName().equals(className)) return true;
            }
        }
        return false;
    }

    public static boolean isCoreServiceRunning() {
        return isServiceRunning("ak.im.service.AKCoreService");
    }

    public static String getCPUArchecture() {
        // The first supported ABI is the device's preferred one; CPU_ABI is used only when the
        // list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public static boolean isX86() {
        return getCPUArchecture().startsWith("x86");
    }

    public static boolean isEMUI() {
        return "huawei".equals(getRealPushType());
    }

    /** The push channel of the device maker: huawei, xiaomi, oppo, vivo, meizu, else "other". */
    public static String getRealPushType() {
        // A null manufacturer becomes empty and so falls through to "other". Matching is by
        // substring on the lower-cased name, checked in this order, so the first brand found wins.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) return "huawei";
        if (maker.contains("xiaomi") || maker.contains("redmi")) return "xiaomi";
        if (maker.contains("oppo")) return "oppo";
        if (maker.contains("vivo")) return "vivo";
        if (maker.contains("meizu")) return "meizu";
        return "other";
    }

    public static String getPushType() {
        return getRealPushType();
    }

    /** True while the calculator mask stands in for the app's launcher. */
    public static boolean judgeCalculator() {
        try {
            // Only an explicit enabled state counts; a component still in its default state gives
            // false even if the manifest enables it.
            return appContext.getPackageManager().getComponentEnabledSetting(
                    new ComponentName(appContext, "ak.im.MaskCalcActivity"))
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            // No such component in this build.
            return false;
        }
    }

    public static void printMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Without an ActivityManager the system fields are logged as zeros; the heap figures come
        // from the runtime either way.
        if (am != null) am.getMemoryInfo(info);
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG, "memory avail:" + info.availMem + ",total:" + info.totalMem + ",low:" + info.lowMemory
                + ",heap max:" + rt.maxMemory() + ",heap used:" + (rt.totalMemory() - rt.freeMemory()));
    }

    public static void clearAllNotices() {
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    // ---- start-up steps (run by StartActivity after the privacy consent) ----

    /** Crash reporting has no outside service here: it is recorded once and left to the log. */
    public static void initBugly() {
        // Repeat calls return at once and do nothing.
        if (buglyInited) return;
        buglyInited = true;
        Log.i(TAG, "crash reporting: local log only");
    }

    /** Makes this install's local key on the first start: 32 random bytes, kept in its preferences. */
    public static void initLocalKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences("local_key", Context.MODE_PRIVATE);
        // A key is made only when none is stored or the stored one is empty, so later starts keep
        // the same key.
        if (TextUtils.isEmpty(sp.getString("local_key", null))) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            // Base64 without line breaks gives 44 characters for 32 bytes; apply updates the
            // preferences in memory at once and writes to disk asynchronously.
            sp.edit().putString("local_key", Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
        }
    }

    /** Makes the app's root folder (external files if there are any, else internal). */
    public static void initRootPath() {
        File dir = appContext.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null.
        if (dir == null) dir = appContext.getFilesDir();
        if (!dir.exists() && !dir.mkdirs()) {
            // A failure is only logged; callers are not told.
            Log.w(TAG, "cannot make root path " + dir);
        }
    }

    public static void initAppConfig() {
        // Called only so the singleton gets created; the returned object is not kept.
        AppConfigManager.getInstance();
    }

    public static void initAkLogUtil() {
        Log.setLogLevel(isAppDebug() ? 6 : 4);
    }

    // ---- countries ----

    /** The entry of country_code_list ("name,code[,region]" each) whose field matches value. */
    private static List<String> countryEntry(int field, String value) {
        if (value == null) return null;
        for (String item : appContext.getResources().getStringArray(ArrayRes.country_code_list)) {
            // The two extra commas and the -1 limit make sure index 2 exists even for an entry
            // with only a name and a code, where the region comes out empty.
            String[] parts = (item + ",,").split(",", -1);
            // Both sides are trimmed and compared ignoring case. An empty field never matches, so
            // a blank value finds nothing rather than the first entry without a region.
            if (parts[field].trim().equalsIgnoreCase(value.trim()) && !parts[field].trim().isEmpty()) {
                return new ArrayList<>(Arrays.asList(parts[0].trim(), parts[1].trim(), parts[2].trim()));
            }
        }
        return null;
    }

    /** [name, code, region] of a calling code; an unknown code gives the code with no name or region. */
    public static List<String> getCountryDate(String code) {
        List<String> entry = countryEntry(1, code);
        // An unknown or null code still gives three items, with an empty name and region.
        return entry != null ? entry : new ArrayList<>(Arrays.asList("", code, ""));
    }

    /** [name, code, region] of a region such as "CN", or null when it is unknown. */
    public static List<String> getCountryDateByRegion(String region) {
        // Null for a null or unknown region; unlike getCountryDate, there is no fallback list.
        return countryEntry(2, region);
    }
}
