/*
 * Holds open checks in a concurrent map keyed by name, so a check can be opened, stepped and
 * closed from different threads. A group's step list changes only under that group's lock. Each
 * step keeps its times in a flat list where even indexes are starts and odd indexes are ends.
 * Calls that would break that alternation are ignored. The order of use is initCheckAction, then
 * actionPointStart and actionPointEnd per step, then endCheckAction.
 */
package ak.im.uitls;

import ak.im.rx.CheckPointGroup;
import ak.im.rx.CheckPointStep;
import ak.im.utils.Log;
import android.os.SystemClock;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's check points and statistics log. A check (login, message send, database start, ...)
 * is a {@link CheckPointGroup} opened by name; its steps collect start/end uptime pairs and the
 * finished group is reported with {@link #aliyunLog} under a topic. Reports and exceptions are
 * written to the app's log, which the feedback upload sends with the log files.
 */
public class AKCCheckPoint {

    private static final String TAG = "AKCCheckPoint";

    /** Topics of the statistics log. */
    public enum AKCSLSLogTopic {
        AKCSLSLogTopic_LOGIN("login"),
        AKCSLSLogTopic_LOGIN_TYPE("login_type"),
        AKCSLSLogTopic_METRIC("metric"),
        AKCSLSLogTopic_MSGSEND("msg_send"),
        AKCSLSLogTopic_APPERROR("app_error"),
        AKCSLSLogTopic_APP("app"),
        AKCSLSLogTopic_APP_ACTION("app_action"),
        AKCSLSLogTopic_IDPARSENODE("id_parse_node"),
        AKCSLSLogTopic_MANUALIDPARSEDURATION("manual_id_parse_duration"),
        AKCSLSLogTopic_ACCESSNODE("access_node"),
        AKCSLSLogTopic_FRIENDSHIP("friendship"),
        AKCSLSLogTopic_IMG_RECOGNITION("img_recognition"),
        AKCSLSLogTopic_VOIP_EVENT("voip_event"),
        AKCSLSLogTopic_VOIP_PUSH("voip_push"),
        AKCSLSLogTopic_FEEDBACK("feedback"),
        AKCSLSLogTopic_FEEDBACK_AVG("feedback_avg"),
        AKCSLSLogTopic_DALY("daily"),
        AKCSLSLogTopic_CLOUD_E("cloud_e"),
        AKCSLSLogTopic_ASM("asm"),
        AKCSLSLogTopic_SYSTEMALERT("system_alert");

        private final String value;

        AKCSLSLogTopic(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Kinds of reported exceptions. */
    public enum AKCReportException {
        /**
         * reportException receives these numbers and maps them back to the names.
         */
        AKCReportExceptionDecrypt(1),
        AKCReportExceptionKeyBundle(2),
        AKCReportExceptionDBError(3),
        AKCReportExceptionDBWarnning(4),
        AKCReportException_SYNCERROR(5);

        private final int value;

        AKCReportException(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Open checks by name. */
    private static final Map<String, CheckPointGroup> checks = new ConcurrentHashMap<>();

    /** Open download error records, by the url or key they were opened with. */
    private static final Map<String, JSONObject> downloadErrors = new ConcurrentHashMap<>();

    /** Milliseconds since boot, the clock of every check point. */
    public static long systemUptime() {
        // Uptime stops while the device is in deep sleep, so a step spanning it measures only the
        // awake time.
        return SystemClock.uptimeMillis();
    }

    /** Opens the check {@code name}, replacing one still open under that name. */
    public static void initCheckAction(String name) {
        // A new id from genMessageUniqueId tells two runs of the same check apart; an earlier run
        // under the name is dropped with its steps, unreported.
        checks.put(name, new CheckPointGroup(name, ak.im.utils.StringUtils2.genMessageUniqueId(), new java.util.ArrayList<>()));
    }

    /** The id of the open check {@code name}, or null when none is open. */
    public static String isChecking(String name) {
        CheckPointGroup group = checks.get(name);
        // A non-null result means a check is open and gives the id of that run.
        return group == null ? null : group.getId();
    }

    /** Starts the step {@code step} of an open check (a new step, or a new pair of an old one). */
    public static void actionPointStart(String name, String step) {
        CheckPointGroup group = checks.get(name);
        // Steps of a check never opened, or already closed, are dropped without notice.
        if (group == null) {
            return;
        }
        // The lock keeps a start and an end of the same step on two threads from acting on the
        // same list size.
        synchronized (group) {
            CheckPointStep s = findStep(group, step);
            if (s == null) {
                group.getPoints().add(new CheckPointStep(step, new java.util.ArrayList<>(java.util.Collections.singletonList(systemUptime()))));
            } else if (s.getPs().size() % 2 == 0) {
                s.getPs().add(systemUptime());
            }
        }
    }

    /** Ends the step {@code step} of an open check; a step not started is left as it is. */
    public static void actionPointEnd(String name, String step) {
        CheckPointGroup group = checks.get(name);
        if (group == null) {
            return;
        }
        synchronized (group) {
            CheckPointStep s = findStep(group, step);
            // An odd count means an open start: [100] becomes [100, 180]. An end on [100, 180], or
            // on an unknown step, changes nothing.
            if (s != null && s.getPs().size() % 2 == 1) {
                s.getPs().add(systemUptime());
            }
        }
    }

    /** Closes the check {@code name}: the group when all its steps are complete, else null. */
    public static CheckPointGroup endCheckAction(String name) {
        // Removed before the check, so an incomplete check is discarded rather than left open.
        CheckPointGroup group = checks.remove(name);
        if (group == null || !group.isValid()) {
            return null;
        }
        return group;
    }

    /** Opens a check of one step, both named {@code name}, started now. */
    public static void initCheckActionSinglePoint(String name) {
        initCheckAction(name);
        // The step takes the check's name, which is how endCheckActionSinglePoint finds it again.
        actionPointStart(name, name);
    }

    /** Ends the one step of a single-point check and closes it, as {@link #endCheckAction}. */
    public static CheckPointGroup endCheckActionSinglePoint(String name) {
        actionPointEnd(name, name);
        return endCheckAction(name);
    }

    private static CheckPointStep findStep(CheckPointGroup group, String step) {
        for (CheckPointStep s : group.getPoints()) {
            // Exact-name search; the first step with that name is used.
            if (s.getName().equals(step)) {
                return s;
            }
        }
        return null;
    }

    /** Writes one record of {@code topic}: its fields as JSON. */
    public static void aliyunLog(Map<String, String> info, String topic) {
        // A null map writes nothing, while an empty map writes "{}".
        if (info == null) {
            return;
        }
        Log.i(TAG, "log[" + topic + "] " + JSON.toJSONString(info));
    }

    /** A record about the cloud storage (uploads, downloads): written as {@link #aliyunLog}. */
    public static void aliyunLogCloud(Map<String, String> info, String topic) {
        aliyunLog(info, topic);
    }

    /** Reports an exception of kind {@code type} (an {@link AKCReportException} value). */
    public static void reportException(int type, String message) {
        String kind = String.valueOf(type);
        // Falls back to the number when no kind matches: 3 logs as AKCReportExceptionDBError, 9
        // logs as 9.
        for (AKCReportException e : AKCReportException.values()) {
            if (e.getValue() == type) {
                kind = e.name();
            }
        }
        Log.e(TAG, "exception[" + kind + "] " + message);
    }

    /**
     * Opens ({@code start} true) the error record of a download from {@code url} and returns it,
     * to be filled by {@link #logErrorForDownload} while the download runs; closing it (false)
     * drops the record and returns what it held.
     */
    public static JSONObject logErrorForDownloadAction(String url, boolean start) {
        if (url == null) {
            return null;
        }
        // Opening again for the same url replaces the record and loses what the earlier download
        // gathered.
        if (start) {
            JSONObject record = new JSONObject();
            downloadErrors.put(url, record);
            return record;
        }
        // Closing gives null when no record was open for the url.
        return downloadErrors.remove(url);
    }

    /** Adds an error of the download of {@code path} (under {@code key}) to its open record. */
    public static void logErrorForDownload(String key, String path, Object error) {
        // The path is tried first, then the key, so the error lands under whichever of the two the
        // record was opened with.
        JSONObject record = path == null ? null : downloadErrors.get(path);
        if (record == null && key != null) {
            record = downloadErrors.get(key);
        }
        // The warning is written whether or not a record is open.
        Log.w(TAG, "download error " + key + "," + path + ":" + error);
        if (record != null) {
            // Each report overwrites p and err, so a record keeps only the last error; the lock
            // stops two reports from mixing their fields.
            synchronized (record) {
                record.put("p", path);
                // A JSONObject error is nested as it is; anything else is stored as its text, and
                // null as "null".
                record.put("err", error instanceof JSONObject ? error : String.valueOf(error));
            }
        }
    }
}
