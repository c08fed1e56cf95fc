/*
 * Keeps, as one process-wide instance, the app's runtime configuration: the sign-in data in a
 * LoginConfig, the chosen server and the URLs derived from it, feature switches set from server
 * answers, and per-minute group speaking counts. Values live in fields, and many are also written
 * to the app_config SharedPreferences file, to MMKV or to the servers table of the database.
 * Getters that cache (version, account list, country table, language packs) read storage once, on
 * their first call. Server requests are XMPP IQs sent through XMPPConnectionManager. Most are
 * wrapped in Observable.fromCallable so they run only when subscribed, while a few block the
 * calling thread. initDBHelper must be called before the server-table methods do anything.
 */
package ak.im.sdk.manager;

import ak.im.module.SupportTranslateLanInfo;
import app.res.AppConstants;
import ak.im.module.AccountInfo;
import ak.im.module.ChatMessage;
import ak.im.module.CountryBean;
import ak.im.module.EnterpriseConfig;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LoginConfig;
import ak.im.module.OpenReportData;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.Server;

import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.FileUtil;
import ak.im.utils.StringUtils2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import app.db.DataBaseHelper;
import app.res.AppContextHolder;

import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's configuration: the signed-in account, its server, and the switches the server and
 * the user set.
 */
public class AppConfigManager {
    /**
     * Created eagerly when the class loads, so every caller shares this one instance and its
     * fields.
     */
    private static final AppConfigManager sInstance = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return sInstance;
    }

    /**
     * Final, so setters change its contents but never the object, and a reference taken from
     * getmLoginCfg stays current.
     */
    private final LoginConfig mLoginCfg = new LoginConfig();
    private final EnterpriseConfig mEnterpriseCfg = new EnterpriseConfig();
    /**
     * Null until initDBHelper is called; while it is null, the servers-table methods return early
     * or read nothing.
     */
    private DataBaseHelper dbHelper;
    /** Words the server marks as sensitive: a text holding one is not sent as it is. */
    private final List<String> sensitiveWords = new ArrayList<>();
    /** Group name to the send times (minute text) of its messages in the current minute. */
    private final Map<String, List<String>> groupSpeakTimes = new HashMap<>();
    /**
     * Days of chat history shown; a value of 0 or less makes getChatLongTime return empty text.
     */
    public int userVisibleDay;
    /**
     * The default of 500 is what getmMaxMemberCount returns.
     */
    private int maxMemberCount = 500;
    private boolean hideComplain;
    private boolean normalFeedback;
    /**
     * The default of 5000 is what contentSizeLimit returns.
     */
    private int contentSizeLimit = 5000;
    private boolean limitDownload;
    private boolean feedbackMapHadUnRead;
    private long feedbackMapLastTime;
    private long feedbackStickTime;
    private int loginStatus;
    private boolean openForeground;
    private String rcvTranslateLan;
    private boolean stopDownloadOver;
    private String mUserNameFromIntent;

    /**
     * Called each time instead of being cached; Android hands back the same cached instance for
     * the same file name, so repeated calls are cheap and every key here shares one file.
     */
    private SharedPreferences prefs() {
        return AppContextHolder.get().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /** The most messages a member may send to the group in a minute; 0 for no limit. */
    private int speakLimitOf(String groupName) {
        // The group is looked up by the user part of the JID, and a group that is not found has no
        // limit.
        Group g = GroupManager.getInstance().getGroupBySimpleName(StringUtils2.getUserNameByJid(groupName));
        if (g == null) return 0;
        // Frequency 1 gives 10 messages a minute and 2 gives 5. Frequency 0 defers to the user's
        // role, and any other value gives 0, meaning no limit.
        if (g.getSpeakFrenquency() == 1) return 10;
        if (g.getSpeakFrenquency() == 0) {
            // an account the server gave no role has no role limit
            ak.im.module.Role role = RoleManager.getInstance().getUserMeRole();
            String roleLimit = role == null ? null : role.getRole_send_message_limit();
            // A role value of "20" gives 20. A value that is not a number throws
            // NumberFormatException to the caller.
            return TextUtils.isEmpty(roleLimit) ? 0 : Integer.parseInt(roleLimit);
        }
        return g.getSpeakFrenquency() == 2 ? 5 : 0;
    }

    /**
     * Records one message to the group when its minute still has room, and gives 0; otherwise the
     * seconds left until the next minute, when sending is allowed again.
     */
    public synchronized int CheckGroupSpeakBeans(GroupSpeakBean bean) {
        // The method is synchronized because callers on different threads share groupSpeakTimes,
        // which is a plain HashMap.
        int limit = speakLimitOf(bean.getGroupName());
        List<String> times = groupSpeakTimes.get(bean.getGroupName());
        if (times == null) {
            times = new ArrayList<>();
            groupSpeakTimes.put(bean.getGroupName(), times);
        }
        // Drops every recorded time that is not this message's minute text, so the list only
        // counts the current minute. For example, ["10:01", "10:01"] with a bean time of "10:02"
        // becomes empty.
        times.retainAll(java.util.Collections.singleton(bean.getTime()));
        // With a limit of 5 and five entries for "10:02", a sixth call at second 40 returns 20 and
        // is not recorded.
        if (limit > 0 && times.size() >= limit) {
            // Uses the device clock rather than the bean's time, and gives a value from 1 to 60.
            return 60 - java.util.Calendar.getInstance().get(java.util.Calendar.SECOND);
        }
        // Only allowed messages are recorded, so refused attempts never fill the minute.
        times.add(bean.getTime());
        return 0;
    }

    /**
     * Static, so it is read without the instance; loadLicenseInfoFromServer sets it.
     */
    public static boolean licenseInnerConnectOpen;
    public String currentServerId;
    public String mainDevLoginInfo;
    public String serverMessage;
    public boolean needAccountRestore;
    public static int lastConnectReqCount;
    public static ak.im.module.ConnectRequestBean lastConnectRequest;
    public String oneKeyLoginToken;
    public boolean loginInProgress;
    public boolean autoLoginEnabled;
    private boolean onlyReadSession;
    private boolean publicDisplayMucroomCount;
    private boolean supportRedPacket;
    private ReadOnlyInfo readOnlyInfo;
    private String boxMasterName;
    private boolean offServerModel;
    private String currentServerStatus;
    private boolean feedBackMaster;
    private boolean allowAutoAddFriend;
    private static boolean supportChannel;
    private static boolean supportBot;
    /**
     * Keyed by server id; isOnlineBoxByJid and getServerIdByDomain read it.
     */
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> friendServers = new ConcurrentHashMap<>();
    private int limitNumForFriend;
    private boolean normalMessageSwitch;
    private boolean sipMessageSwitch;
    private String version;
    private String temp_token;
    private int getLoginCodeTimes;
    private boolean oneKeyLogin;
    private boolean chosenLogin;
    private String currentDeviceIp;
    private OpenReportData openReportData;
    private boolean feedbackModel;
    private boolean loginByFeedBack;
    private String currentServerDomain;
    private String accessToken;
    private String yLTBaseURL;
    private String downloadUrl;
    private String proxyDownload;
    private String ossCenterHost;
    private String resource;
    private boolean privacyRecvAndReadSwitch;
    private boolean supportBurnFeature;
    private boolean globalSupportVoip;
    private boolean showAddress;
    private String tempPic;
    private boolean canMucAudio;
    private boolean supportGroupReceipt;
    private boolean showOnlyReadIcon;
    /** The app lock: 0 the ABKey lock, 1 the pattern lock, 3 none (as the lock screens and settings read it). */
    private int lockMode = 3;
    private String patternUnlockCode;
    private boolean supportFileSend = true;
    private String discoveryId;
    private String m5MBase;
    private boolean masterDevice;
    private boolean supportDLP;
    private float fontSize;
    private boolean securityAutoClose;
    private boolean showNumberToFriendBySystem;
    private boolean allowShowNumberToFriendByUser;
    private boolean privacyDestroySwitch;
    private boolean privacyShowSwitch;
    /**
     * Boxed, so isAkeyIdSwitch gives null until a value is assigned, and callers that unbox it
     * must allow for that.
     */
    private Boolean akeyIdSwitch;
    private boolean searchAsimId;
    private boolean searchUserByPhoneSystem;
    private boolean allowSearchUserByPhoneDefined;
    private boolean searchPhoneNum;
    private static boolean asim;
    private String bigVersion;
    private boolean supportCustomService;
    private boolean supportPlainMode;
    private boolean scanABKey;
    private boolean secModeSwitchHide;
    private boolean scanning;
    private boolean supportABKey;
    private int chooseLan;
    private boolean fixedTopChat;
    private boolean projectMode;
    private boolean supportGroupWatermark;
    private boolean hadClosedSysTemNotify;
    private boolean hadSysTemNotify;
    /**
     * queryDesktopStatus replaces it with a fresh copy, and kickDeskTop removes entries from it.
     */
    private List<Akeychat.DesktopStatusInfo> desktopStatusInfos = new ArrayList<>();
    private boolean closePushWhenDesktopActive;
    private boolean boxOffLine;
    private long warningTipsTime;
    private ArrayList<SupportTranslateLanInfo> supportTranslateLanList = new ArrayList<>();
    /**
     * Null until getAccountInfos or addAccount fills it.
     */
    private ArrayList<AccountInfo> accountInfos;
    private boolean publicSwitch;
    private boolean signUp;
    private boolean constraintUnSec;
    private String ossCenterHostNew;
    private boolean userHadOpenReadStatus;
    private boolean sign;
    private boolean ignoreCanLeave;
    private boolean hadAutoCloseFrontTask;
    private boolean hadStartForeground;
    private long logTimeForCheckLocalCert;
    private long logTimeForCheckServerCert;
    private CountryBean countryBean;
    private boolean useNewEncryptFile;
    private String baseURL;
    /**
     * Null until loadServersFromDB or addServerIntoRAM creates it.
     */
    private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> bundServers;
    private boolean displayCustomerBot;
    private boolean privacyMessageNoticeVoiceSwitch;
    /**
     * A static cache that getCountServerURL fills from a string resource on its first call.
     */
    private static String countServerURL;
    private long internetTime;
    private int currentFeedbackCode;
    private ArrayList<String> feedbackMasterReplyList;
    private String currentMd5Pwd;
    /**
     * Sign-in values that are not fields here are read through LoginConfig, so they follow its
     * changes.
     */
    public String getUsername() { return mLoginCfg.getUsername(); }
    public boolean isOnlyReadSession() { return onlyReadSession; }
    public boolean isPublicDisplayMucroomCount() { return publicDisplayMucroomCount; }
    /** Also when the server's discovery answer names a red packet address (its yilian section) other than the built-in one. */
    public boolean isSupportRedPacket() { return supportRedPacket || getServer() != null && !getServer().getRedPacketBaseUrl().equals(new Server().getRedPacketBaseUrl()); }
    public boolean isOnlineBoxByJid(String value) {
        String serverId = getServerIdByJid(value);
        // Online requires that the server id resolves, that the box is not marked offline and that
        // the id is a known friend server. The null check comes first because containsKey on a
        // ConcurrentHashMap throws for a null key.
        return serverId != null && !isBoxOffLine() && getFriendServers() != null && getFriendServers().containsKey(serverId);
    }
    public String getServerIdByJid(String value) {
        // A spliced name is "user#serverId"; a plain name belongs to this server.
        String name = StringUtils2.getUserNameByJid(value);
        if (name != null && name.contains(StringUtils2.SPLICER)) {
            // Everything after the first splicer is the server id, so "alice#s2" in the format
            // above gives "s2".
            return name.substring(name.indexOf(StringUtils2.SPLICER) + 1);
        }
        return getServerId();
    }
    /**
     * MMKV's default instance holds the ai_reply, chosen_account, session_list_auto_reply and
     * skip_version keys, apart from the app_config preferences.
     */
    public MMKV getMMKV() { return MMKV.defaultMMKV(); }
    public ReadOnlyInfo getReadOnlyInfo() { return readOnlyInfo; }
    public String getBoxMasterName() { return boxMasterName; }
    public boolean isOffServerModel() { return offServerModel; }
    public String getCurrentServerStatus() { return currentServerStatus; }
    public boolean isFeedBackMaster() { return feedBackMaster; }
    public List<String> getCountryBeanByPhone(String value) {
        // The country of a phone shown as "+code phone": [name, code], or this account's own.
        List<String> result = new ArrayList<>();
        // The result always has two entries, name then code, taken from the account's LoginConfig.
        result.add(getCountryName());
        result.add(getCountryCode());
        return result;
    }
    public boolean isAllowAutoAddFriend() { return allowAutoAddFriend; }
    public String getCountryCode() { return mLoginCfg.getCountryCode(); }
    public String getCountryRegion() { return mLoginCfg.getCountryRegion(); }
    public String getCountryName() { return mLoginCfg.getCountryName(); }
    public static boolean isSupportChannel() { return supportChannel; }
    public static boolean isSupportBot() { return supportBot; }
    public ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> getFriendServers() { return friendServers; }
    public int getLimitNumForFriend() { return limitNumForFriend; }
    public String getServerId() { return getServer().getEnterpriseId(); }
    public Server getServer() { return mLoginCfg.getServer(); }
    public boolean isNormalMessageSwitch() { return normalMessageSwitch; }
    public boolean isSipMessageSwitch() { return sipMessageSwitch; }
    /** The app's version name, as its package declares it ("" when it can't be read). */
    public String getVersion() {
        // Read once from PackageManager and cached. A failed read returns "" without caching it,
        // so the next call tries again.
        if (version == null) {
            try {
                String name = AppContextHolder.get().getPackageManager().getPackageInfo(AppContextHolder.get().getPackageName(), 0).versionName;
                // A null versionName is cached as "", and that is the text getBigVersion then
                // works from.
                version = name == null ? "" : name;
            } catch (Exception e) {
                return "";
            }
        }
        return version;
    }
    public void setCountryCode(String value) { mLoginCfg.setCountryCode(value); }
    public void setPhone(String value) { mLoginCfg.setPhone(value); }
    public void setTemp_token(String value) { temp_token = value; }
    public String getTemp_token() { return temp_token; }
    public void setLoginKey(String value) { mLoginCfg.setLoginKey(value); }
    public void savePhone(String value) {
        setPhone(value);
        // The field is set first, so readers in this process see the new phone at once while apply
        // writes to disk later.
        prefs().edit().putString("phone", value).apply();
    }
    public void setUsername(String value) { mLoginCfg.setUsername(value); }
    public void saveLoginKeyAndCategory() {
        // Stores the login key and category currently held by LoginConfig, so set both before
        // calling this.
        prefs().edit().putString("login_key", getLoginKey()).putInt("login_category", getLoginCategory()).apply();
    }
    public void setToken(boolean value) { mLoginCfg.setToken(value); }
    public void setPassword(String value) { mLoginCfg.setPassword(value); }
    public void putMD5Password(String value) {
        // The value is kept both here and as LoginConfig's password, so getCurrentMd5Pwd and
        // getPassword agree after this call.
        currentMd5Pwd = value;
        setPassword(value);
    }
    public String getLoginKey() { return mLoginCfg.getLoginKey(); }
    public int getLoginCategory() { return mLoginCfg.getLoginCategory(); }
    public int getGetLoginCodeTimes() { return getLoginCodeTimes; }
    public boolean isOneKeyLogin() { return oneKeyLogin; }
    public String getPhone() { return mLoginCfg.getPhone(); }
    public String getPurePhone(String value) {
        // The phone without its "+code" country prefix and separators.
        if (value == null) return null;
        // Spaces and dashes go first. With country code 86, "+86 12-34" becomes "+861234" and then
        // "1234". A "+" followed by a different code loses only the "+".
        String p = value.replaceAll("[\\s-]", "");
        String code = getCountryCode();
        if (code != null && p.startsWith("+" + code)) p = p.substring(code.length() + 1);
        else if (p.startsWith("+")) p = p.substring(1);
        return p;
    }
    public String getPassword() { return mLoginCfg.getPassword(); }
    public boolean isChosenLogin() { return chosenLogin; }
    /** Whether feedback sessions take the bot's automatic replies (the user's AI-reply switch). */
    public boolean isAiReply() { return getMMKV().getBoolean("ai_reply", false); }
    /** Remembers the account (its unit id) picked in the account switcher, for the next sign-in. */
    public void setChosenAccount(String unitId) { getMMKV().putString("chosen_account", unitId); }
    public String getChosenAccount() { return getMMKV().getString("chosen_account", null); }
    /** Whether the bot answers in all customer-service sessions by itself (as last set here). */
    public boolean isAppSessionListAutoReply() { return getMMKV().getBoolean("session_list_auto_reply", false); }
    /** Whether the automatic-reply switch is offered: bots are supported and the server lets them answer. */
    public boolean showAiAutoReply() { return isSupportBot() && getMMKV().getBoolean("ai_reply", false); }
    /**
     * Turns the bot's automatic replies on or off for a customer-service session ("all": every
     * one, and remembered for isAppSessionListAutoReply once the server accepts it).
     */
    public Observable<Akeychat.FeedbackAiReplySetResponse> setFeedbackAi(String sessionId, boolean on) {
        // Nothing is sent until subscription, and the IQ call blocks the subscribing thread, so
        // subscribe on a background scheduler.
        return Observable.fromCallable(() -> {
            app.smack.FeedbackAiReplyIQ iq = (app.smack.FeedbackAiReplyIQ) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.FeedbackAiReplyIQ(sessionId, on));
            Akeychat.FeedbackAiReplySetResponse response = iq.getmResponse();
            // Only the session id "all" with return code 0 updates the stored flag; other sessions
            // and failures leave it as it was.
            if ("all".equals(sessionId) && response.getResult().getReturnCode() == 0) {
                getMMKV().putBoolean("session_list_auto_reply", on);
            }
            return response;
        });
    }
    /** The license of the PDF signing kit, handed to the PDF preview with a document to sign. */
    private String almeTixLicenseInfo = "";
    public String getAlmeTixLicenseInfo() { return almeTixLicenseInfo; }
    /**
     * Null is turned into "", so the getter never returns null.
     */
    public void setAlmeTixLicenseInfo(String value) { almeTixLicenseInfo = value == null ? "" : value; }
    public String getCurrentDeviceIp() { return currentDeviceIp == null ? "" : currentDeviceIp; }
    public void setCurrentDeviceIp(String value) { currentDeviceIp = value; }
    public OpenReportData getOpenReportData() { return openReportData; }
    public boolean supportFeedback() { return supportNormalFeedback() || isSupportCustomService(); }
    public boolean isFeedbackModel() { return feedbackModel; }
    public boolean isLoginByFeedBack() { return loginByFeedBack; }
    /**
     * p1 decides whether the value is also written to prefs; false changes it for this process
     * only.
     */
    public void setLoginByFeedBack(boolean value, boolean p1) {
        loginByFeedBack = value;
        if (p1) prefs().edit().putBoolean("login_by_feedback", value).apply();
    }
    public void setOpenReportData(OpenReportData value, boolean p1) {
        openReportData = value;
        // Stored as Gson JSON that updateAndInitReportBean reads back. Null removes the key,
        // because putString with null acts as a remove.
        if (p1) prefs().edit().putString("open_report_data", value == null ? null : new Gson().toJson(value)).apply();
    }
    public void setCurrentFeedbackCode(int value) { currentFeedbackCode = value; }
    public String getServerIdByDomain(String value) {
        if (value == null) return null;
        // The account's own server is checked first, then each friend server by its domain; null
        // when none matches.
        if (value.equals(getServer().getXmppDomain())) return getServerId();
        if (getFriendServers() != null) {
            for (String id : getFriendServers().keySet()) {
                if (value.equals(getFriendServers().get(id).getDomain())) return id;
            }
        }
        return null;
    }
    public String getJidByNameForOtherServer(String value) {
        // "user#serverId" becomes user@ that server's domain; a name of this server gives null.
        if (value == null || !value.contains(StringUtils2.SPLICER)) return null;
        // In the format above, "bob#s3" splits into "bob" and "s3", and the result joins the user
        // to the domain of server s3. An unknown server gives null.
        String[] parts = value.split(StringUtils2.SPLICER);
        Akeychat.ServerSyncResponseV2 server = getServerById(parts[1]);
        return server == null ? null : parts[0] + "@" + server.getDomain();
    }
    /** Whether this server predates the newer features, judged as every caller of isOldServer(int[]) does. */
    public boolean isOldServer() {
        // Passes the shared counter array from AppConstants, so the answer depends on what that
        // array holds at call time.
        return isOldServer(AppConstants.zeroCounters);
    }
    public boolean isOldServer(int[] value) {
        // Every counter that the server reports as zero marks a server older than these features.
        if (value == null) return false;
        // Null gives false, and an empty array gives true because no counter in it is non-zero.
        for (int v : value) if (v != 0) return false;
        return true;
    }
    public Akeychat.ServerSyncResponseV2 getServerById(String value) {
        if (value == null) return null;
        // A bound server wins over a friend server with the same id.
        if (getBundServers() != null && getBundServers().containsKey(value)) return getBundServers().get(value);
        return getFriendServers() == null ? null : getFriendServers().get(value);
    }
    public String getCurrentServerDomain() { return currentServerDomain; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String value) { accessToken = value; }
    /** The wallet (red packet) service of the server signed in to. */
    public String getYLTBaseURL() { return getServer() == null ? yLTBaseURL : getServer().getRedPacketBaseUrl(); }
    public LoginConfig getmLoginCfg() { return mLoginCfg; }
    public Pair<String, Integer> getKeyByUrl(String value) {
        // Which host of the server a url is under: its prefix and its kind (0 none, 1 download,
        // 2 oss centre).
        if (value != null) {
            // The download url is tested as a prefix before the oss host, and the oss host matches
            // anywhere in the url, not only at its start.
            if (!TextUtils.isEmpty(getDownloadUrl()) && value.startsWith(getDownloadUrl())) return new Pair<>(getDownloadUrl(), 1);
            if (!TextUtils.isEmpty(getOssCenterHost()) && value.contains(getOssCenterHost())) return new Pair<>(getOssCenterHost(), 2);
        }
        // A null url, or one that matches neither host, gives ("", 0).
        return new Pair<>("", 0);
    }
    public String getDownloadUrl() { return downloadUrl; }
    public String getProxyDownload() { return proxyDownload; }
    public String getOssCenterHost() { return ossCenterHost; }
    public boolean changeNewOssCenterHost() {
        // Switches to the next oss centre host, if the server gave one that differs.
        if (TextUtils.isEmpty(ossCenterHostNew) || ossCenterHostNew.equals(ossCenterHost)) return false;
        // Only the field changes here; saveNewOssCenterHost stores it.
        ossCenterHost = ossCenterHostNew;
        return true;
    }
    public void saveNewOssCenterHost() { prefs().edit().putString("oss_center_host", ossCenterHost).apply(); }
    public String getResource() { return resource; }
    public boolean getPrivacyRecvAndReadSwitch() { return privacyRecvAndReadSwitch; }
    public void setEncryptedPassword(String value) { mLoginCfg.setEncryptedPassword(value); }
    public String getEncryptedPassword() { return mLoginCfg.getEncryptedPassword(); }
    public void setCountryDate(String value, String p1, String p2) {
        mLoginCfg.setCountryCode(value);
        mLoginCfg.setCountryName(p1);
        mLoginCfg.setCountryRegion(p2);
    }
    /**
     * Updates LoginConfig and then writes the whole sign-in config, not just this one value.
     */
    public void saveCollect_log(String value) { mLoginCfg.setCollect_log(value); saveLoginConfig(); }
    public void saveReSendCollectLogNotice(String value) { mLoginCfg.setReSendCollectLogNotice(value); saveLoginConfig(); }
    public void saveLoginConfig() {
        saveLoginConfig(true);
    }
    /** Saves the sign-in config; async false writes it at once (before the process is killed). */
    public void saveLoginConfig(boolean async) {
        // Every call writes all the sign-in keys together, so a field that is null removes its
        // key.
        SharedPreferences.Editor editor = prefs().edit()
                .putString("username", getUsername())
                .putString("password", getPassword())
                .putString("phone", getPhone())
                .putString("login_key", getLoginKey())
                .putInt("login_category", getLoginCategory())
                .putString("country_code", getCountryCode())
                .putString("country_name", getCountryName())
                .putString("country_region", getCountryRegion())
                .putString("collect_log", mLoginCfg.getCollect_log())
                .putString("resend_collect_log_notice", mLoginCfg.getReSendCollectLogNotice());
        // commit blocks until the data is written, while apply returns at once and writes later.
        if (async) editor.apply(); else editor.commit();
    }
    public boolean isOnline() { return mLoginCfg.isOnline(); }
    public String getOldUsername() { return mLoginCfg.getOldUserName(); }
    public boolean isSupportBurnFeature() { return supportBurnFeature; }
    public String getChatLongTime(boolean value, boolean p1, Group p2) {
        // How long chat history is kept, in days, as text; empty when it is kept for ever.
        int days = userVisibleDay;
        // userVisibleDay 30 gives "30"; 0 or -1 gives "".
        return days <= 0 ? "" : String.valueOf(days);
    }
    public boolean isGlobalSupportVoip() { return globalSupportVoip; }
    public boolean isShowAddress() { return showAddress; }
    public String getTempPic() { return tempPic; }
    /** Also when the server offers audio conferences (its discovery's functioninfo audiomcu). */
    public boolean isCanMucAudio() { return canMucAudio || getServer() != null && getServer().isAudioMcu(); }
    public boolean isSupportGroupReceipt() { return supportGroupReceipt; }
    public int getmMaxMemberCount() { return maxMemberCount; }
    public boolean isShowOnlyReadIcon() { return showOnlyReadIcon; }
    public boolean needHideComplain() { return hideComplain; }
    /** The lock modes are kept in the private info table (AppLockHolder); each switch gives whether the table now holds it. */
    public boolean openABKeyLockSwitch() {
        // Writes the mode through AppLockHolder and reads it back; the result is whether the
        // stored mode is now 0.
        AppLockHolder.Companion.getInstance().setLockMode(0);
        return AppLockHolder.Companion.getInstance().getLockMode() == 0;
    }
    public boolean closeLockSwitch() {
        // The pattern code is cleared before mode 3 is set.
        AppLockHolder.Companion.getInstance().setPatternUnlockCode(null);
        AppLockHolder.Companion.getInstance().setLockMode(3);
        return AppLockHolder.Companion.getInstance().getLockMode() == 3;
    }
    public int getLockMode() { return lockMode; }
    public String getPatternUnlockCode() { return patternUnlockCode; }
    public boolean openPatternLockSwitch(String value) {
        // An empty or null pattern is refused before anything is written.
        if (TextUtils.isEmpty(value)) return false;
        AppLockHolder.Companion.getInstance().setPatternUnlockCode(value);
        AppLockHolder.Companion.getInstance().setLockMode(1);
        // True only when both the stored mode and the stored code read back as they were written.
        return AppLockHolder.Companion.getInstance().getLockMode() == 1 && value.equals(AppLockHolder.Companion.getInstance().getPatternUnlockCode());
    }
    public boolean canDealFeedback() { return isFeedBackMaster() && supportFeedback(); }
    public boolean isSupportFileSend() { return supportFileSend; }
    /**
     * Read-only features count as on whenever read-only info is set, whatever it holds.
     */
    public boolean readOnlyFuncIsOpean() { return readOnlyInfo != null; }
    public String getDiscoveryId() { return discoveryId; }
    public void setDiscoveryId(String discoveryId) { this.discoveryId = discoveryId; }
    public String getM5MBase() { return m5MBase; }
    public boolean supportNormalFeedback() { return normalFeedback; }
    public boolean isMasterDevice() { return masterDevice; }
    public boolean isSupportDLP() { return supportDLP; }
    public float getFontSize() { return fontSize; }
    public void setFontSize(Float value) { fontSize = value; }
    public void saveFontSize(float value) { fontSize = value; prefs().edit().putFloat("font_size", value).apply(); }
    public boolean isSecurityAutoClose() { return securityAutoClose; }
    public boolean isShowNumberToFriendBySystem() { return showNumberToFriendBySystem; }
    public boolean isAllowShowNumberToFriendByUser() { return allowShowNumberToFriendByUser; }
    /**
     * A null message is never sensitive; otherwise its content is checked.
     */
    public boolean checkSensitive(ChatMessage value) { return value != null && checkSensitive(value.getContent()); }
    public boolean checkSensitive(String value) {
        if (TextUtils.isEmpty(value)) return false;
        // A case-sensitive substring match where the first hit wins; an empty word list never
        // matches.
        for (String word : sensitiveWords) {
            if (value.contains(word)) return true;
        }
        return false;
    }
    public boolean getPrivacyDestroySwitch() { return privacyDestroySwitch; }
    public boolean getPrivacyShowSwitch() { return privacyShowSwitch; }
    public Boolean isAkeyIdSwitch() { return akeyIdSwitch; }
    public boolean getSearchAsimId() { return searchAsimId; }
    public boolean isSearchUserByPhoneSystem() { return searchUserByPhoneSystem; }
    public boolean isAllowSearchUserByPhoneDefined() { return allowSearchUserByPhoneDefined; }
    public boolean getSearchPhoneNum() { return searchPhoneNum; }
    public static boolean isAsim() { return asim; }
    /** The app's version to its third part ("1.2.3" of "1.2.3.45"). */
    public String getBigVersion() {
        // Cached after the first call and derived by UpdateManager from getVersion.
        if (bigVersion == null) bigVersion = UpdateManager.Companion.getInstance().getBigVersion(getVersion());
        return bigVersion;
    }
    public boolean isSupportCustomService() { return supportCustomService; }
    public boolean isSupportPlainMode() { return supportPlainMode; }
    /** Whether the chosen server sends SMS codes (its discovery's smsmessage). */
    public static boolean isSupportSmsService() { return getInstance().getServer() != null && getInstance().getServer().isSupportSmsMsg(); }
    public boolean isScanABKey() { return scanABKey; }
    public boolean isSecModeSwitchHide() { return secModeSwitchHide; }
    public boolean isScanning() { return scanning; }
    public boolean isSupportABKey() { return supportABKey; }
    public void setScanABKey(boolean value) { scanABKey = value; }
    public void setSecModeSwitchHide(boolean value) { secModeSwitchHide = value; }
    public void saveSecurityConfig() {
        // Uses the same three keys loadSecurityConfig reads, so key names must change on both
        // sides together.
        prefs().edit().putBoolean("security_auto_close", securityAutoClose)
                .putBoolean("scan_abkey", scanABKey)
                .putBoolean("sec_mode_switch_hide", secModeSwitchHide).apply();
    }
    public void loadSecurityConfig() {
        // The current field values serve as defaults, so a missing key leaves its field as it was.
        securityAutoClose = prefs().getBoolean("security_auto_close", securityAutoClose);
        scanABKey = prefs().getBoolean("scan_abkey", scanABKey);
        secModeSwitchHide = prefs().getBoolean("sec_mode_switch_hide", secModeSwitchHide);
    }
    public int getChooseLan() { return chooseLan; }
    public void setChooseLan(int value) { chooseLan = value; }
    public boolean isFixedTopChat() { return fixedTopChat; }
    public void setFixedTopChat(boolean value) { fixedTopChat = value; }
    /**
     * value is the key and p1 the text; getSimpleData and loadSimpleData read such keys back.
     */
    public void updateSimpleData(String value, String p1) { prefs().edit().putString(value, p1).apply(); }
    public boolean isProjectMode() { return projectMode; }
    public int contentSizeLimit() { return contentSizeLimit; }
    public boolean needLimitDownload() { return limitDownload; }
    public boolean isSupportGroupWatermark() { return supportGroupWatermark; }
    public boolean isHadClosedSysTemNotify() { return hadClosedSysTemNotify; }
    public boolean isHadSysTemNotify() { return hadSysTemNotify; }
    public void setFeedbackMapHadUnRead(boolean value) { feedbackMapHadUnRead = value; }
    public void setFeedbackMapLastTime(long value) { feedbackMapLastTime = value; }
    public List<Akeychat.DesktopStatusInfo> getDesktopStatusInfos() { return desktopStatusInfos; }
    public boolean isClosePushWhenDesktopActive() { return closePushWhenDesktopActive; }
    /**
     * Relies on getBaseURL having no trailing slash.
     */
    public String NetErrorHintWeb() { return getBaseURL() + "/app/net_error_hint.html"; }
    public void setHadClosedSysTemNotify(boolean value) { hadClosedSysTemNotify = value; }
    public void setFeedbackStickTime(long value) { feedbackStickTime = value; }
    public boolean isBoxOffLine() { return boxOffLine; }
    public void setHadSysTemNotify(boolean value) { hadSysTemNotify = value; }
    public long getWarningTipsTime() { return warningTipsTime; }
    public void setWarningTipsTime(long value) { warningTipsTime = value; }
    public void setOssCenterHost(String value) { ossCenterHost = value; }
    /** Asks the server for the speaking limits of the groups (session ids); throws when it refuses. */
    public void queryGroupFrequency(ArrayList value) throws Exception {
        // Blocks the calling thread for the IQ round trip, so call it off the main thread.
        app.smack.SpeechFrequencyIQ iq = (app.smack.SpeechFrequencyIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.SpeechFrequencyIQ(value));
        Akeychat.OpBaseResult result = iq.getMResponse() == null ? null : iq.getMResponse().getResult();
        // A missing response or result throws "no answer"; a non-zero return code throws with the
        // server's description.
        if (result == null || result.getReturnCode() != 0) throw new Exception(result == null ? "no answer" : result.getDescription());
    }
    public ArrayList<SupportTranslateLanInfo> getSupportTranslateLanList() { return supportTranslateLanList; }
    public void resetUserInfoForExist() {
        // Clears only the in-memory sign-in data; stored prefs keep their values until
        // saveLoginConfig or clearPwdInSharedPref changes them.
        setUsername(null);
        setPassword(null);
        mLoginCfg.setEncryptedPassword(null);
        setOnline(false);
    }
    public void clearPhoneAndLoginKey() {
        setPhone(null);
        setLoginKey(null);
        // Clears both the fields and their stored keys.
        prefs().edit().remove("phone").remove("login_key").apply();
    }
    /** The saved accounts, read back at first from where saveAccountInfos keeps them. */
    public ArrayList<AccountInfo> getAccountInfos() {
        if (accountInfos == null) {
            // Gson returns null for a null string, so with nothing stored the list starts empty.
            // Arrays.asList is wrapped in an ArrayList so the list can grow.
            AccountInfo[] saved = new Gson().fromJson(prefs().getString("account_infos", null), AccountInfo[].class);
            accountInfos = saved == null ? new ArrayList<>() : new ArrayList<>(java.util.Arrays.asList(saved));
        }
        return accountInfos;
    }
    public void clearPwdInSharedPref() { prefs().edit().remove("password").apply(); }
    public boolean getPublicSwitch() { return publicSwitch; }
    /**
     * With public display on and a limit of 200, the text is "/200"; otherwise it is empty.
     */
    public String showContacrsUi() { return isPublicDisplayMucroomCount() ? "/" + getLimitNumForFriend() : ""; }
    public boolean isSignUp() { return signUp; }
    public EnterpriseConfig getmEnterpriseCfg() { return mEnterpriseCfg; }
    public Observable<Server> startDiscover(String value, boolean p1, boolean p2) {
        // The server found at the discovery address becomes this account's server.
        return Observable.fromCallable(() -> {
            // No server is contacted here: the current server takes value as its XMPP domain only
            // when it has none, and is then emitted.
            Server s = getServer();
            if (TextUtils.isEmpty(s.getXmppDomain())) s.setXmppDomain(value);
            return s;
        });
    }
    /** Closes the lock when it is the Bluetooth key's (mode 0); another lock stays. */
    public boolean closeABKeyLockSwitch() { return getLockMode() != 0 || closeLockSwitch(); }
    public void setScanning(boolean value) { scanning = value; }
    public boolean isConstraintUnSec() { return constraintUnSec; }
    public String getOssCenterHostNew() { return ossCenterHostNew; }
    public boolean changeNewOssCenterHostNew() { return changeNewOssCenterHost(); }
    public void saveNewOssCenterHostNew() { saveNewOssCenterHost(); }
    /** This device (its resource) is the master when the device list marks it the account's main trusted device. */
    public void queryMasterDevice() {
        try {
            // The resource part of this connection's full JID. Without a signed-in connection the
            // call fails into the catch below, which logs and leaves masterDevice unchanged.
            String self = XMPPConnectionManager.getInstance().getConnection().getUser().getResourcepart().toString();
            // blockingFirst runs the device-list IQ on this thread. Every entry with this device
            // id sets masterDevice, so the last matching entry decides.
            for (Akeychat.AuthDeviceInfo d : getDeviceList().blockingFirst().getAuthDeviceListList())
                if (self.equals(d.getDeviceid())) masterDevice = d.getAuthDeviceType() == Akeychat.AuthDeviceType.MainTrustDevice;
        } catch (Exception e) {
            ak.im.utils.Log.w("AppConfigManager", "query master device failed: " + e.getMessage());
        }
    }
    public void backupData() { saveLoginConfig(); saveSecurityConfig(); }
    public boolean getUserHadOpenReadStatus() { return userHadOpenReadStatus; }
    public void setLoginStatus(int value) { loginStatus = value; }
    public void updateAndInitReportBean() {
        String json = prefs().getString("open_report_data", null);
        // Reads what setOpenReportData(..., true) stored; with nothing stored it becomes null.
        openReportData = json == null ? null : new Gson().fromJson(json, OpenReportData.class);
    }
    public boolean isSign() { return sign; }
    public void setOnline(boolean value) { mLoginCfg.setOnline(value); }
    public void loadPrivacyConfig() {
        // The current values serve as defaults for keys that were never stored.
        privacyShowSwitch = prefs().getBoolean("privacy_show", privacyShowSwitch);
        privacyDestroySwitch = prefs().getBoolean("privacy_destroy", privacyDestroySwitch);
        privacyRecvAndReadSwitch = prefs().getBoolean("privacy_recv_and_read", privacyRecvAndReadSwitch);
        privacyMessageNoticeVoiceSwitch = prefs().getBoolean("privacy_notice_voice", privacyMessageNoticeVoiceSwitch);
    }
    /** The account's friend servers as kept in table servers (saveServerContentValues). */
    public void loadServersFromDB() {
        if (getBundServers() == null) bundServers = new ConcurrentHashMap<>();
        // Without a db helper nothing is read, but the map above is still created, so
        // getBundServers is non-null afterwards.
        List<Akeychat.ServerSyncResponseV2> rows = dbHelper == null ? null : dbHelper.queryForList((cursor, i) -> {
            try {
                // Each row's data column is the Base64 of the protobuf bytes that
                // generateServerInfoContentValues wrote. A row that fails to decode or parse
                // yields null.
                return Akeychat.ServerSyncResponseV2.parseFrom(ak.im.doc.Base64Codec.decode(cursor.getString(cursor.getColumnIndex("data"))));
            } catch (Exception e) {
                return null;
            }
        }, "SELECT data FROM servers", null);
        // Each decoded row is put in bundServers under its id, replacing any entry with the same
        // id.
        if (rows != null) for (Akeychat.ServerSyncResponseV2 row : rows) addServerIntoRAM(row);
    }
    /**
     * Stored as text because updateSimpleData writes strings, so it is parsed back with
     * parseBoolean; anything but "true" reads as false.
     */
    public void loadSimpleData() { fixedTopChat = Boolean.parseBoolean(prefs().getString("simple_fixed_top_chat", String.valueOf(fixedTopChat))); }
    public void setOpenForeground(boolean value) { openForeground = value; }
    public void setHadStartForeground(boolean value) { hadStartForeground = value; }
    public void setHadAutoCloseFrontTask(boolean value) { hadAutoCloseFrontTask = value; }
    public void initDBHelper(DataBaseHelper value) { dbHelper = value; }
    public void setBoxOffLine(boolean value) { boxOffLine = value; }
    public boolean isIgnoreCanLeave() { return ignoreCanLeave; }
    /** Asks the server for its licence (LicenseInfoIQ): the cross-server features open only when it answers with one. */
    public void loadLicenseInfoFromServer() {
        try {
            app.smack.LicenseInfoIQ iq = (app.smack.LicenseInfoIQ) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.LicenseInfoIQ(UserManager.getIQFromTo()));
            // Open only when a response came with a result whose return code is 0.
            licenseInnerConnectOpen = iq.getMResponse() != null && iq.getMResponse().hasResult() && iq.getMResponse().getResult().getReturnCode() == 0;
        } catch (Exception e) {
            // Any failure, including having no connection, closes the licence features.
            licenseInnerConnectOpen = false;
            ak.im.utils.Log.w("AppConfigManager", "licence query failed: " + e.getMessage());
        }
        // Channels and bots come with the licence; the screens that show them check again.
        supportChannel = supportBot = licenseInnerConnectOpen;
        // Posted after the flags change, so listeners read the new values.
        ak.im.utils.EventBusUtils.sendEvent(new ak.im.event.EmptyFlowMarker());
    }
    /**
     * Derived from the local online flag only; nothing is asked of the server.
     */
    public void queryRemoteServerStatus() { currentServerStatus = isOnline() ? "online" : "offline"; }
    /**
     * Stores the text in MMKV; nothing is sent from here.
     */
    public void uploadBlackListToServer(String value) { getMMKV().putString("black_list_report", value); }
    public boolean isHadAutoCloseFrontTask() { return hadAutoCloseFrontTask; }
    public boolean isHadStartForeground() { return hadStartForeground; }
    public long getLogTimeForCheckLocalCert() { return logTimeForCheckLocalCert; }
    public void setLogTimeForCheckLocalCert(long value) { logTimeForCheckLocalCert = value; }
    public long getLogTimeForCheckServerCert() { return logTimeForCheckServerCert; }
    public void setLogTimeForCheckServerCert(long value) { logTimeForCheckServerCert = value; }
    /** The country table: the one the remote configuration last gave (kept by setCountryBean), else the app's own list. */
    public CountryBean getCountryBean() {
        if (countryBean == null) {
            String saved = prefs().getString("country_bean", null);
            // A table stored by setCountryBean wins; otherwise the bean starts empty.
            countryBean = saved != null ? new Gson().fromJson(saved, CountryBean.class) : new CountryBean();
            // A missing en table is filled from getCurrentLanguageCountryList, which already sees
            // the bean assigned just above.
            if (countryBean.getEn() == null) countryBean.setEn(getCurrentLanguageCountryList());
        }
        return countryBean;
    }
    public void setPublicSwitch(boolean value) { publicSwitch = value; }
    public boolean isUseNewEncryptFile() { return useNewEncryptFile; }
    /** The server's app (http) service, without the closing slash: callers add "/app/...". */
    public String getBaseURL() {
        Server s = getServer();
        // Returns the scheme, host and port joined as getBaseURL(Server) does, minus its final
        // slash. With no server or no app host, the baseURL field is returned as it is.
        return s == null || s.getAppSrvHost() == null ? baseURL : getBaseURL(s).substring(0, getBaseURL(s).length() - 1);
    }
    /** The signed-in account goes first in the saved accounts the account switcher lists. */
    public void addCurrentLoginAccount() {
        // Loads the saved list first, so addAccount merges into it rather than into a fresh one.
        getAccountInfos();
        // Copied into a new set, because Android requires that the set returned by getStringSet
        // not be modified.
        java.util.Set<String> names = new java.util.HashSet<>(prefs().getStringSet("login_accounts", new java.util.HashSet<>()));
        names.add(getUsername());
        prefs().edit().putStringSet("login_accounts", names).apply();
        AccountInfo a = new AccountInfo();
        a.setUnitId(getUsername());
        a.setUName(getUsername());
        // The account's phone field takes the login key.
        a.setPhone(getLoginKey());
        a.setPwd(getPassword());
        a.setCountryName(getCountryName());
        a.setCountryCode(getCountryCode());
        a.setCountryRegion(getCountryRegion());
        a.setServerId(getServerId());
        a.setEnt(getServer());
        a.setSavePwdData(getmPwdSetDate());
        a.setSavePwdTag(getPwdSaveValidDate());
        // true puts the signed-in account first and saves the list.
        addAccount(a, true);
    }
    public void saveServerContentValues(ArrayList<ContentValues> value) {
        if (dbHelper == null) return;
        // One insert per ContentValues, in order.
        for (ContentValues cv : value) dbHelper.insert("servers", cv);
    }
    public ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> getBundServers() { return bundServers; }
    public void updateServerContentValues(ArrayList<ContentValues> value, ArrayList<String[]> p1) {
        if (dbHelper == null) return;
        // value and p1 are parallel: row i is updated where server_id equals the argument in p1 at
        // index i, so p1 must be at least as long as value.
        for (int i = 0; i < value.size(); i++) dbHelper.update("servers", value.get(i), "server_id=?", p1.get(i));
    }
    public void deleteServerByIds(ArrayList<String> value) {
        for (String id : value) {
            // Removed from memory and from the table; friendServers is not touched.
            if (getBundServers() != null) getBundServers().remove(id);
            if (dbHelper != null) dbHelper.deleteByCondition("servers", "server_id=?", new String[]{id});
        }
    }
    public void setRcvTranslateLan(String value, boolean p1) {
        rcvTranslateLan = value;
        if (p1) prefs().edit().putString("rcv_translate_lan", value).apply();
    }
    /** The language received messages are translated into ("" for none), as last stored. */
    public String getRcvTranslateLan() {
        // Read from prefs once; "" means no translation, and setRcvTranslateLan replaces the
        // cached value.
        if (rcvTranslateLan == null) rcvTranslateLan = prefs().getString("rcv_translate_lan", "");
        return rcvTranslateLan;
    }
    /**
     * Asks the server to translate received messages into lan; "success" once it agreed (and the
     * language is stored), otherwise the server's description of the failure.
     */
    public Observable<String> changeRcvTranslateLanToServer(String lan) {
        return Observable.fromCallable(() -> {
            app.smack.TranslateInfoSetIq reply = (app.smack.TranslateInfoSetIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.TranslateInfoSetIq(lan));
            // No reply gives "", a non-zero code gives the server's description, and success
            // stores the language.
            Akeychat.OpBaseResult result = reply == null || reply.getMResponse() == null ? null : reply.getMResponse().getResult();
            if (result == null) return "";
            if (result.getReturnCode() != 0) return result.getDescription();
            setRcvTranslateLan(lan, true);
            return "success";
        });
    }
    /**
     * A null message means this account's own server; otherwise the sender's JID decides.
     */
    public String getServerIdFromChatMessage(ChatMessage value) { return value == null ? getServerId() : getServerIdByJid(value.getFrom()); }
    public void setIsstopdownloadover(boolean value) { stopDownloadOver = value; }
    public void chooseOneEnterprise(EnterpriseInfo value, boolean p1) {
        mEnterpriseCfg.setCurrentEnterprise(value);
        // When p1 is set, it stores the server id of the current server, taken from getServer, not
        // from the enterprise passed in.
        if (p1) saveServerInfo();
    }
    public void saveServerInfo() { prefs().edit().putString("server_id", getServerId()).apply(); }
    public void saveNewServerId() { saveServerInfo(); }
    public boolean isDisplayCustomerBot() { return displayCustomerBot; }
    public boolean getPrivacyMessageNoticeVoiceSwitch() { return privacyMessageNoticeVoiceSwitch; }
    /** The update and count server; until one is given, the app's setting count_server_url. */
    public static String getCountServerURL() {
        // Uses the application's static context on the first call; later calls return the cached
        // string.
        if (countServerURL == null) countServerURL = ak.application.AKApplication.appContext.getString(ak.im.R.string.count_server_url);
        return countServerURL;
    }
    public long getInternetTime() { return internetTime; }
    public boolean judgeOnlyReadByFileName(String value, boolean p1, ChatMessage p2) {
        // A file the app can preview is shown read-only when read-only mode is on for it.
        return readOnlyFuncIsOpean() && isOnlyReadSession()
                && FileUtil.judgeCanReviewByFileName(value, p1);
    }
    public int getCurrentFeedbackCode() { return currentFeedbackCode; }
    public ArrayList<String> getFeedbackMasterReplyList() { return feedbackMasterReplyList; }
    public void addToFeedbackMasterReplyList(String value) {
        // Created lazily, and duplicates are skipped, so each reply text appears once in the order
        // it was added.
        if (feedbackMasterReplyList == null) feedbackMasterReplyList = new ArrayList<>();
        if (!feedbackMasterReplyList.contains(value)) feedbackMasterReplyList.add(value);
    }
    public synchronized boolean CheckGroupSpeakBeans(GroupSpeakBean value, boolean p1, boolean p2) {
        // false when the group's limit for this minute is reached; with p1 the message is counted.
        if (p2 && speakLimitOf(value.getGroupName()) == 0) return true;
        // Without p1 this only looks: it counts the entries for this minute text without recording
        // one. A limit of 10 with nine entries gives true.
        if (!p1) {
            List<String> times = groupSpeakTimes.get(value.getGroupName());
            int limit = speakLimitOf(value.getGroupName());
            return limit == 0 || times == null || java.util.Collections.frequency(times, value.getTime()) < limit;
        }
        // With p1 the message is recorded through the counting overload, and it is allowed when
        // that overload returns 0.
        return CheckGroupSpeakBeans(value) == 0;
    }
    public void setFeedbackModel(boolean value) { feedbackModel = value; }
    public void setLoginCategory(int value) { mLoginCfg.setLoginCategory(value); }
    public String getCurrentMd5Pwd() { return currentMd5Pwd; }
    public void setOneKeyLogin(boolean value) { oneKeyLogin = value; }
    public String getmUserNameFromIntent() { return mUserNameFromIntent; }

    // ---- servers of the account (friend servers), kept in table servers ----
    public ContentValues generateServerInfoContentValues(Akeychat.ServerSyncResponseV2 value) {
        ContentValues cv = new ContentValues();
        cv.put("server_id", value.getId());
        // The Base64 of the protobuf bytes, which loadServersFromDB decodes.
        cv.put("data", ak.im.doc.Base64Codec.encodeBytes(value.toByteArray()));
        return cv;
    }
    public void addServerIntoRAM(Akeychat.ServerSyncResponseV2 value) {
        // Created on demand, so servers can be added before loadServersFromDB has run.
        if (bundServers == null) bundServers = new ConcurrentHashMap<>();
        bundServers.put(value.getId(), value);
    }
    public void removeServerFromRAM(String value) { if (bundServers != null && value != null) bundServers.remove(value); }
    /**
     * Stores the server-list version for the next sync.
     */
    public void updateServerVersionCode(long value) { SyncManager.getSingleton().updateSyncInfo("server_list", value); }
    /** Applies the server's global parameters; 1 when one of them changed. */
    public int handleSyncGlobalConfigureResponse(Akeychat.GlobalParamsSyncResponse value, boolean p1) {
        // Only the plain-mode flag is applied here; a null response, or one without the flag,
        // counts as no change.
        if (value == null || !value.hasSupportPlainMode()) return 0;
        boolean plain = value.getSupportPlainMode();
        // Current false and server true sets the flag and returns 1; an unchanged value returns 0.
        if (plain == supportPlainMode) return 0;
        supportPlainMode = plain;
        return 1;
    }
    public long getFeedbackStickTime() { return feedbackStickTime; }
    /** The server's areas, offered by the DLP settings as where a file may be opened; empty until set. */
    private List<Akeychat.ServerArea> serverAreaList = new ArrayList<>();
    public List<Akeychat.ServerArea> getServerAreaList() { return serverAreaList; }
    /**
     * Copied, and null becomes an empty list, so getServerAreaList never returns null.
     */
    public void setServerAreaList(List<Akeychat.ServerArea> value) { serverAreaList = value == null ? new ArrayList<>() : new ArrayList<>(value); }
    /** The user's DLP level from the stored privacy info ("NO_CONFIDENTIAL" when none is stored). */
    public String getUserDLPLevel() { return AppLockHolder.Companion.getInstance().getPrivacyConfig().getUserDLPLevel(); }
    /** The customer service entries are hidden where the server offers no customer service. */
    public static boolean isNeedHideCustomServiceUI() { return !getInstance().isSupportCustomService(); }
    /**
     * Needs the build to allow translation and the server to have offered at least one language.
     */
    public boolean isSupportTranslate() { return AKCAppConfiguration.INSTANCE.supportTranslate() && supportTranslateLanList != null && !supportTranslateLanList.isEmpty(); }
    /** Whether one more friend fits under the server's limit (0: no limit). */
    public boolean isWithinScopeOfMaxNum(int value) { return getLimitNumForFriend() <= 0 || value < getLimitNumForFriend(); }
    /** Asks the server which desktops of the account are signed in, then whether this device is the master. */
    public void queryDesktopStatus() {
        try {
            app.smack.DeviceStatusListIq iq = (app.smack.DeviceStatusListIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.DeviceStatusListIq(null, null));
            // On success the list is replaced with a copy; on failure the old list stays.
            if (iq != null && iq.getmResponse() != null) desktopStatusInfos = new ArrayList<>(iq.getmResponse().getDesktopStatusInfoList());
        } catch (Exception e) {
            ak.im.utils.Log.w("AppConfigManager", "query desktop status failed: " + e.getMessage());
        }
        // Runs even when the desktop query failed.
        queryMasterDevice();
    }
    /**
     * Signs out the desktop shown by info (blocking): its online session is found by the device
     * name and deleted; on success it leaves the desktop list. False when none matches or the
     * server refuses.
     */
    public boolean kickDeskTop(Akeychat.DesktopStatusInfo info) {
        try {
            app.smack.QueryOnlineSessionsIQ query = (app.smack.QueryOnlineSessionsIQ) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.QueryOnlineSessionsIQ(true));
            // Sessions are matched by device name, and only the first matching session is deleted.
            if (query == null || query.getmOnlineSessions() == null) return false;
            for (ak.im.module.OnlineSession session : query.getmOnlineSessions()) {
                if (!TextUtils.equals(session.getDevicename(), info.getAppDeviceName())) continue;
                app.smack.DesktopSessionDeleteIq del = (app.smack.DesktopSessionDeleteIq) XMPPConnectionManager.getInstance()
                        .sendIQDirectly(new app.smack.DesktopSessionDeleteIq(session.getSessionid()));
                // A missing or non-zero answer returns false and leaves the desktop list
                // unchanged.
                if (del == null || del.getmResponse() == null || del.getmResponse().getReturnCode() != 0) return false;
                // remove compares protobuf messages by value, so an equal info that is a different
                // object is removed too.
                if (desktopStatusInfos != null) desktopStatusInfos.remove(info);
                queryMasterDevice();
                return true;
            }
        } catch (Exception e) {
            ak.im.utils.Log.w("AppConfigManager", "kick desktop failed: " + e.getMessage());
        }
        return false;
    }
    public void setCurrentMd5Pwd(String value) { currentMd5Pwd = value; }
    /**
     * Stores the value locally at once; uploadSecurityConfig sends it to the server.
     */
    public void setSecurityAutoClose(boolean value) { securityAutoClose = value; saveSecurityConfig(); }
    /** Sends one security switch (by its key) to the server; the callback gets whether it was taken. */
    public void uploadSecurityConfig(java.util.function.Consumer<Boolean> callback, String key) {
        // The key picks the field, and any key other than the two named sends secModeSwitchHide.
        boolean value = "securityModeAutoClose".equals(key) ? securityAutoClose
                : "autoScanABKey".equals(key) ? scanABKey : secModeSwitchHide;
        // The IQ runs on io. Both the success and the error path call back on the main thread, and
        // an error reports false.
        io.reactivex.Observable.fromCallable(() -> {
            com.alibaba.fastjson.JSONObject props = new com.alibaba.fastjson.JSONObject();
            // Sent as the text "true" or "false" under the same key.
            props.put(key, String.valueOf(value));
            app.smack.UserExPropertiesIq iq = (app.smack.UserExPropertiesIq) XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new app.smack.UserExPropertiesIq(props));
            return iq != null && iq.isSuccess();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback::accept, e -> callback.accept(false));
    }
    // ---- values kept by the private info table (AppLockHolder) ----
    private boolean userVisibleForMiyun;
    private long noShotCount, galneZaCount, unstableCount, sipCount;
    private String idNo;
    public boolean getUserVisibleForMiyun() { return userVisibleForMiyun; }
    public void setUserVisibleForMiyun(boolean value) { userVisibleForMiyun = value; }
    public boolean getClosePushWhenDesktopActive() { return closePushWhenDesktopActive; }
    public void setClosePushWhenDesktopActive(boolean value) { closePushWhenDesktopActive = value; }
    public boolean getSecModeSwitchHide() { return secModeSwitchHide; }
    public long getNoShotCount() { return noShotCount; }
    public void setNoShotCount(long value) { noShotCount = value; }
    public long getGalneZaCount() { return galneZaCount; }
    public void setGalneZaCount(long value) { galneZaCount = value; }
    public long getUnstableCount() { return unstableCount; }
    public void setUnstableCount(long value) { unstableCount = value; }
    public long getSipCount() { return sipCount; }
    public void setSipCount(long value) { sipCount = value; }
    public void setPrivacySearchPhoneNum(boolean value) { searchPhoneNum = value; }
    public void setPrivacySearchAsimId(boolean value) { searchAsimId = value; }
    public void setPrivacyMessageNoticeVoice(boolean value) { privacyMessageNoticeVoiceSwitch = value; }
    public void setPrivacyRecvAndReadSwitch(boolean value) { privacyRecvAndReadSwitch = value; }
    public void setPrivacyDestroySwitch(boolean value) { privacyDestroySwitch = value; }
    public void setPrivacyShowSwitch(boolean value) { privacyShowSwitch = value; }
    public void setLockMode(int value) { lockMode = value; }
    public void setPatternUnlockCode(String value) { patternUnlockCode = value; }
    public String getIDNO() { return idNo; }
    public void setIDNO(String value) { idNo = value; }
    // ---- simple values kept by key ----
    /** The stored values of the keys, in their order; keys with no value are left out. */
    public List<String> getSimpleData(List<String> keys) {
        List<String> values = new ArrayList<>();
        for (String k : keys) {
            // Keys [a, b, c] with only a and c stored give two values, so the result's positions
            // no longer match the keys.
            String v = prefs().getString(k, null);
            if (v != null) values.add(v);
        }
        return values;
    }
    /**
     * 0 when never set.
     */
    public long getLastDailyReportTime() { return prefs().getLong("last_daily_report_time", 0L); }
    public void setLastDailyReportTime(long value) { prefs().edit().putLong("last_daily_report_time", value).apply(); }
    /** The ops centre's base URL; with no host set (osscenter:HOST typed in the chooser sets one) its calls fail as offline. */
    public String getOssBaseURL() { return "https://" + getOssCenterHost() + "/"; }
    /** A system property of the device (ro.product.manufacturer, ...); null when unknown. */
    public String getPropValue(String key) {
        try {
            // SystemProperties is a hidden Android class reached by reflection; any failure, or an
            // empty value, gives null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object v = c.getMethod("get", String.class).invoke(null, key);
            return v == null || "".equals(v) ? null : v.toString();
        } catch (Exception e) {
            return null;
        }
    }
    /** Remembers the server a discovery found by its key, until the user signs in to it. */
    public void setTempServerInfo(String searchKey, String enterpriseId) {
        // Both values are stored together; nothing in this class reads them back.
        prefs().edit().putString("temp_server_key", searchKey).putString("temp_server_id", enterpriseId).apply();
    }
    /**
     * Takes an account record chosen from a restore file (FileUtil.searchRestoreFile) as the one to
     * sign in with: its phone, login category and server, stored at once.
     */
    public void newRestoreChoosedDate(com.alibaba.fastjson.JSONObject record) {
        // The record's fields are read by fixed keys. savePhone stores the phone at once, while
        // the category is set in memory and then stored together with the login key.
        savePhone(record.getString("25924daa3e3520b2d5fd84f72ff05fbb"));
        setLoginCategory(record.getIntValue("4eef1db24e30556f9efc3673b4535ba8"));
        saveLoginKeyAndCategory();
        // Server.loads parses the stored server text, and setAndSaveServerInfo both sets and
        // stores it.
        setAndSaveServerInfo(Server.loads(record.getString("c3efa684ec28a6ccfc9ca0a1f855c479")));
    }
    public void setAndSaveServerInfo(Server server) { setAndSaveServerInfo(server, true); }
    /** Makes the server the one signed in to, and stores it when save is true. */
    public void setAndSaveServerInfo(Server server, boolean save) {
        // Set first, so the download prefix below and getServerId inside saveServerInfo both use
        // the new server. The first non-null of the three cloud prefixes wins, in the order
        // written, and the app server path is used only when none is set.
        mLoginCfg.setServer(server);
        // Files are fetched from the server's cloud store: its download prefix, or the app server's seaweedfs download.
        if (server != null) downloadUrl = server.getQiniuDownloadUrlPrefix() != null ? server.getQiniuDownloadUrlPrefix()
                : server.getAliyunfsDownloadUrlPrefix() != null ? server.getAliyunfsDownloadUrlPrefix() : server.getAwsDownloadUrlPrefix() != null
                ? server.getAwsDownloadUrlPrefix() : "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/app/seaweedfsdownload?fid=";
        if (save) {
            // Stored as Gson JSON under server_info; a null server removes the key.
            prefs().edit().putString("server_info", server == null ? null : new Gson().toJson(server)).apply();
            saveServerInfo();
        }
    }

    // ---- sign-up and password reset in progress ----
    private ak.im.module.RequestSignUpResult reqSignUpResult;
    private ak.im.module.ResetPwdData mReqsetPwdData;
    /** The key the complaint list is requested with, handed out by the server once. */
    private String complaintKey = "";
    public ak.im.module.RequestSignUpResult getReqSignUpResult() { return reqSignUpResult; }
    public void setReqSignUpResult(ak.im.module.RequestSignUpResult value) { reqSignUpResult = value; }
    public ak.im.module.ResetPwdData getmReqsetPwdData() { return mReqsetPwdData; }
    public void setmReqsetPwdData(ak.im.module.ResetPwdData value) { mReqsetPwdData = value; }
    public String getComplaintKey() { return complaintKey; }
    public void setComplaintKey(String value) { complaintKey = value; }
    // ---- the upgrade offered ----
    /**
     * Keeps the upgrade offered (null clears it) until its update report is sent, across
     * restarts.
     */
    public void cacheUpdateStrategy(ak.im.module.UpdateBean value) {
        // Null removes the key, so getCachedUpdateStrategy then returns null.
        prefs().edit().putString("cached_update_strategy", value == null ? null : new Gson().toJson(value)).apply();
    }
    public ak.im.module.UpdateBean getCachedUpdateStrategy() {
        String json = prefs().getString("cached_update_strategy", null);
        return json == null ? null : new Gson().fromJson(json, ak.im.module.UpdateBean.class);
    }
    /** The popup stays hidden for an upgrade the user skipped, unless the upgrade is required. */
    public boolean needHideUpdatePop(ak.im.module.UpdateBean value) {
        // An upgrade of type 2 always shows. Any other upgrade is hidden only when its target
        // version equals the version skipped in MMKV.
        return value != null && value.getUpgrade() != 2
                && value.getTargetVersion().equals(getMMKV().getString("skip_version", ""));
    }
    // ---- third-party push ----
    /** Push is offered only when the signed-in server supports pushed messages. */
    public static boolean isSupportPush() {
        Server server = getInstance().getServer();
        return server != null && server.isSupportPushMsg();
    }
    /** Whether the push SDK registered, kept across restarts. */
    public void setSuccessForPush(boolean value) { prefs().edit().putBoolean("push_sdk_success", value).apply(); }
    public boolean isSuccessForPush() { return prefs().getBoolean("push_sdk_success", false); }
    /** A push SDK failure is logged to the server at most once a day. */
    public boolean canLogToday() {
        // Today's yyyyMMdd text is compared with the day logSdkFailed stored; a different day, or
        // none stored, allows logging.
        return !DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()
                .equals(prefs().getString("push_sdk_failed_day", ""));
    }
    public void logSdkFailed() {
        prefs().edit().putString("push_sdk_failed_day", DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()).apply();
    }

    // ---- members the A-F screens use (auto logout, box talk, devices, feedback debug commands) ----
    /** Requests from other boxes waiting to be dealt with, shown as a badge on the box screen. */
    public static int boxRequestCount;
    /** A box addition waiting to be sent; cleared when the box list shows again. */
    public static ak.im.module.ServerInfo pendingAddBoxInfo;
    /** The other boxes' pending interconnections, by server id. */
    private final HashMap<String, ak.im.module.ServerInfo> currentWaitDealServerInfo = new HashMap<>();
    /** The complaints sent lately, by their request key, with the time each was sent. */
    private final HashMap<String, ak.im.module.ComplaintCodeTime> complaintCodeTimeHashMap = new HashMap<>();
    /** Servers or nodes found unusable on this device; saved with saveBlackList. */
    private ArrayList<String> blacklist;
    /** Blacklist entries not yet reported to the server. */
    private final com.alibaba.fastjson.JSONArray needUploadBlacklist = new com.alibaba.fastjson.JSONArray();
    /** How many images the test screen sends in a row. */
    private int testImageCount;

    public HashMap<String, ak.im.module.ServerInfo> getCurrentWaitDealServerInfo() { return currentWaitDealServerInfo; }
    public HashMap<String, ak.im.module.ComplaintCodeTime> getComplaintCodeTimeHashMap() { return complaintCodeTimeHashMap; }
    public int getTestImageCount() { return testImageCount; }
    public void setTestImageCount(int value) { testImageCount = value; }

    /** Hours of inactivity after which the account signs out (1, 3, 6, 12 or 24; 0 when unset). */
    public int getAutoLogoutTime() { return prefs().getInt("auto_logout_time", 0); }
    /**
     * Stored as given; the allowed values are not checked here.
     */
    public void setAutoLogoutTime(int value) { prefs().edit().putInt("auto_logout_time", value).apply(); }

    public ArrayList<String> getBlacklist() {
        if (blacklist == null) {
            // Read once from prefs into a list that can grow; changes stay in memory until
            // saveBlackList.
            blacklist = new ArrayList<>(prefs().getStringSet("black_list", new java.util.HashSet<>()));
        }
        return blacklist;
    }
    /**
     * Stored as a set, so duplicates and order are lost.
     */
    public void saveBlackList() { prefs().edit().putStringSet("black_list", new java.util.HashSet<>(getBlacklist())).apply(); }
    public com.alibaba.fastjson.JSONArray getNeedUploadBlacklist() { return needUploadBlacklist; }

    /** Whether the discovery nodes come from a test node file (set by the feedback debug command). */
    public void setTestId(boolean value) { prefs().edit().putBoolean("use_test_nodes", value).apply(); }
    /**
     * false when never set.
     */
    public boolean isTestId() { return prefs().getBoolean("use_test_nodes", false); }
    public void setSignUp(boolean value) { signUp = value; }

    /** The discovery service address the boxes are looked up at. */
    public String getBoxRoot() { return prefs().getString("box_root", null); }
    public void setBoxRoot(String value) { prefs().edit().putString("box_root", value).apply(); }

    /** The language tag the user chose, applied at the next start. */
    public void saveLanTag(String value) { prefs().edit().putString("lan_tag", value).apply(); }
    public String getLanTag() { return prefs().getString("lan_tag", null); }

    /** Whether the signed-in server lets users register. */
    public static boolean isSupportRegisterUser() {
        Server server = getInstance().getServer();
        // No server means registration is not offered.
        return server != null && server.isSupportRegisterUser();
    }


    /** The box's information: its members and how many requests wait, asked with the access token. */
    public Observable<ak.im.module.BoxInfoBean> getBoxInfo() {
        // A new API object is made on each call; the box query passes the access token and 0.
        return ak.im.utils.AkeyChatUtils.boxtalkBaseApi().create(app.net2.BoxApi.class).boxInfo(getAccessToken(), 0);
    }

    /** Asks the server whether {@code password} is this account's password; the answer's result tells. */
    public Observable<Akeychat.PasswordCheckResponse> checkPassword(String password) {
        // Blocks the subscribing thread for the IQ, and the response is emitted as it came.
        return Observable.fromCallable(() -> ((app.smack.CheckPasswordIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.CheckPasswordIQ(UserManager.getIQFromTo(), password))).getMResponse());
    }

    /** The devices trusted with this account. */
    public Observable<Akeychat.DeviceAuthListResponse> getDeviceList() {
        return Observable.fromCallable(() -> ((app.smack.DeviceAuthListIq) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.DeviceAuthListIq())).getmResponse());
    }

    /** Signs the device with this id out. */
    public Observable<Akeychat.OfflienTrustDeviceResponse> offLineDevice(String deviceId) {
        return Observable.fromCallable(() -> ((app.smack.OfflineTrustDeviceIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.OfflineTrustDeviceIQ(deviceId))).getmResponse());
    }

    /** Withdraws the trust of the device with this id. */
    public Observable<Akeychat.CancelAuthDeviceResponse> cancelDevice(String deviceId) {
        return Observable.fromCallable(() -> ((app.smack.CancelAuthDeviceIq) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.CancelAuthDeviceIq(deviceId))).getmResponse());
    }

    // ---- sign-up and password reset requests ----
    private app.api.ApiService signUpApi() {
        String url = getBaseURL();
        // getBaseURL has no trailing slash, so one is added back for the API client's base.
        return new app.api.ApiClient(url.endsWith("/") ? url : url + "/", false, false).getAKAPI();
    }

    /** Asks the server for a sign-up request id for the phone (and for its SMS code). */
    public io.reactivex.Flowable<ak.im.module.RequestSignUpResult> getRequestIdBeforeSign(String phone, int smsSendCount, String purePhone) {
        // Sends the form fields phone, pure_phone and send_count, with the count as text.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pure_phone", purePhone);
        map.put("send_count", String.valueOf(smsSendCount));
        return signUpApi().signUp(map);
    }

    /** The same for a sign-up by e-mail: the code goes to the address given. */
    public io.reactivex.Flowable<ak.im.module.RequestSignUpResult> getRequestIdBeforeSign(String phone, int smsSendCount, String purePhone, String email) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pure_phone", purePhone);
        map.put("send_count", String.valueOf(smsSendCount));
        // The same fields plus email.
        map.put("email", email);
        return signUpApi().signUp(map);
    }

    public io.reactivex.Flowable<app.api.ApiResponse> verifySMSCodeForSignUp(String reqId, String smsCode) {
        Map<String, String> map = new HashMap<>();
        map.put("reqid", reqId);
        map.put("smscode", smsCode);
        return signUpApi().verifySMSCodeForSignUp(map);
    }

    /** Sends the last sign-up step: the account itself. */
    public io.reactivex.Flowable<app.api.ApiResponse> doRealSignUp(ak.im.module.SignUpBuilder builder) {
        // builder.toParams builds the whole field map.
        return signUpApi().doSignUp(builder.toParams());
    }

    /** Starts a password reset for the phone; the server sends it the SMS code. */
    public io.reactivex.Flowable<ak.im.module.ResetPwdData> getRequestAndSMSCodeForResetPwd(String phone, int smsSendCount) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("send_count", String.valueOf(smsSendCount));
        return signUpApi().getSMSCodeForResetPassword(map);
    }

    public io.reactivex.Flowable<ak.im.module.ResetPwdData> verifySMSCodeForResetPwd(String reqId, String smsCode) {
        Map<String, String> map = new HashMap<>();
        map.put("reqid", reqId);
        map.put("smscode", smsCode);
        // The request id from the reset start and the code the user typed.
        return signUpApi().verifySMSCodeForResetPwd(map);
    }

    /** Sets the new password of the reset request. */
    public io.reactivex.Flowable<ak.im.module.ResetPwdData> doResetPwd(String reqId, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("reqid", reqId);
        map.put("password", password);
        return signUpApi().resetPwd(map);
    }

    /** Keeps the new account's password (its MD5, and encrypted with the key's public key) for sign-in. */
    public void savePassword(String md5Password, String encryptedPassword) {
        // Sets both forms of the password in LoginConfig, then writes the sign-in config
        // asynchronously.
        putMD5Password(md5Password);
        setEncryptedPassword(encryptedPassword);
        saveLoginConfig();
    }

    // ---- the saved password and how long it stays saved ----
    /** Days the password stays saved: -1 for ever, 0 not saved at all. */
    public int getPwdSaveValidDate() { return prefs().getInt("pwd_save_valid_date", -1); }
    /** When the password was saved (millis). */
    public long getmPwdSetDate() { return prefs().getLong("pwd_set_date", 0L); }
    /** Sets how long the password stays saved, counted from now; gives true once stored. */
    public Observable<Boolean> updatePwdSaveValidDate(int days) {
        return Observable.fromCallable(() -> {
            // commit writes on the subscribing thread before true is emitted, and the save time is
            // set to now together with the days.
            prefs().edit().putInt("pwd_save_valid_date", days).putLong("pwd_set_date", System.currentTimeMillis()).commit();
            return true;
        });
    }
    /** Stores the accounts signed in on this device, as the account switcher lists them. */
    public void saveAccountInfos() {
        // Null removes the stored list.
        prefs().edit().putString("account_infos", accountInfos == null ? null : new Gson().toJson(accountInfos)).apply();
    }

    /** The store page the server offers inside the app. */
    public String getYLTInteralStoreUrl() { return getServer() == null ? "" : getServer().getInteralStoreUrl(); }

    /** The 61suo (attendance) service's base url of the current server. */
    public String get61SuoBaseUrl() { return getServer() == null ? "" : getServer().getM61SuoBaseUrl(); }

    /** The workspace's banner picture, as the server's last workspace answer named it. */
    private String workspaceBannerUrl = "";
    /** The server's app categories of its last workspace answer; null until one came. */
    private ArrayList<ak.im.module.AKWorkspaceApplicationCategory> workspaceCategories;

    public String getBannerUrl() { return workspaceBannerUrl; }

    /**
     * The workspace: the approval shortcuts, then the server's app categories (GET app/workspace:
     * {"banner", "categories": [{"id", "name", "sort", "column", "apps": [{"id", "appType", "name",
     * "appUrl", "des", "platform", "iconUrl", "priority", "workflowType"}]}]}; an app of type 1 opens the form of its workflowType). The server is asked on the first call
     * and whenever isLoading is set; otherwise its last answer is used again. Without an answer only
     * the shortcuts are given.
     */
    public Observable<ArrayList<ak.im.module.AKWorkspaceApplicationCategory>> queryExternalApp(Context context, boolean isLoading) {
        return Observable.fromCallable(() -> {
            // The approval shortcuts come first on every call, and the server's categories are
            // added after them.
            ArrayList<ak.im.module.AKWorkspaceApplicationCategory> list = WorkflowManager.Companion.getInstance().approvalManageList(context);
            if (isLoading || workspaceCategories == null) {
                String url = getBaseURL() + "/app/workspace";
                // The shared client builder adds the access token for this url.
                okhttp3.OkHttpClient client = ak.im.utils.HttpURLTools.getOkHttpClientBuilder(url, getAccessToken(), false).build();
                try (okhttp3.Response response = client.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                    // A non-2xx answer or an empty body throws into the catch below, which keeps
                    // the previous categories.
                    if (!response.isSuccessful() || response.body() == null) throw new java.io.IOException("workspace: HTTP " + response.code());
                    org.json.JSONObject json = new org.json.JSONObject(response.body().string());
                    ArrayList<ak.im.module.AKWorkspaceApplicationCategory> categories = new ArrayList<>();
                    org.json.JSONArray cats = json.optJSONArray("categories");
                    for (int i = 0; cats != null && i < cats.length(); i++) {
                        org.json.JSONObject c = cats.getJSONObject(i);
                        ak.im.module.AKWorkspaceApplicationCategory category = new ak.im.module.AKWorkspaceApplicationCategory(c.optInt("id"), c.optString("name"), c.optInt("sort"));
                        // A category without a column value gets 4.
                        category.setDefaultColumn(c.optInt("column", 4));
                        org.json.JSONArray apps = c.optJSONArray("apps");
                        for (int j = 0; apps != null && j < apps.length(); j++) {
                            org.json.JSONObject a = apps.getJSONObject(j);
                            // A missing des or iconUrl becomes null; other missing strings become
                            // "" and missing numbers 0.
                            ak.im.module.AKExternalApp app = new ak.im.module.AKExternalApp(a.optString("id"), a.optInt("appType"), a.optString("name"),
                                    a.optString("appUrl"), a.optString("des", null), a.optString("platform"), a.optString("iconUrl", null), a.optLong("priority"));
                            app.setWorkflowlType(a.optString("workflowType"));
                            category.getApps().add(app);
                        }
                        categories.add(category);
                    }
                    // Sorted by sort, ascending. The sort is stable, so categories with equal sort
                    // keep the server's order.
                    java.util.Collections.sort(categories, (x, y) -> Integer.compare(x.getSort(), y.getSort()));
                    workspaceBannerUrl = json.optString("banner", "");
                    // Banner and categories are replaced together, only after the whole answer has
                    // parsed.
                    workspaceCategories = categories;
                } catch (Exception e) {
                    ak.im.utils.Log.w("AppConfigManager", "workspace query failed: " + e);
                }
            }
            // After a failed first query the cached categories stay null, so only the shortcuts
            // are returned and the next call asks the server again.
            if (workspaceCategories != null) list.addAll(workspaceCategories);
            return list;
        });
    }
    /** The address of the server's app (http) service: its url type (scheme), host and port. */
    public String getBaseURL(Server server) {
        // The url type is joined straight before the host, so it must carry the scheme separator
        // itself.
        return server.getSvrUrltype() + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/";
    }
    private boolean forbiddenModifyBasicInfo;
    /** Whether the server forbids the user to change name, phone, department and the like. */
    public boolean isForbiddenModifyBasicInfo() { return forbiddenModifyBasicInfo; }
    public void setForbiddenModifyBasicInfo(boolean value) { forbiddenModifyBasicInfo = value; }

    public void setM5MBase(String value) { m5MBase = value; }
    /** Whether the server choice screen shows its first-use hints. */
    private boolean firstToShow;
    public boolean isFirstToShow() { return firstToShow; }
    public void setFirstToShow(boolean value) { firstToShow = value; }

    public void setSupportABKey(boolean value) { supportABKey = value; }
    /** Drops a saved account from the switcher's list and the saved sign-ins. */
    public void deleteAccount(AccountInfo value) {
        if (value == null) return;
        java.util.Set<String> names = new java.util.HashSet<>(prefs().getStringSet("login_accounts", new java.util.HashSet<>()));
        // The set is copied before removing, and prefs are written only when the name was in it.
        if (names.remove(value.getUnitId())) prefs().edit().putStringSet("login_accounts", names).apply();
        // When the list was never loaded, the stored list is left as it is.
        if (accountInfos == null) return;
        accountInfos.remove(value);
        saveAccountInfos();
    }
    /** Puts a saved account in the list in place of the one of the same name and server; first when p1 is true. */
    public void addAccount(AccountInfo value, boolean p1) {
        if (value == null) return;
        if (accountInfos == null) accountInfos = new ArrayList<>();
        // Walks backward so removals do not shift the indexes still to be visited.
        for (int i = accountInfos.size() - 1; i >= 0; i--) {
            AccountInfo a = accountInfos.get(i);
            // The same object, or the same user name and server id, counts as the same account.
            if (a == value || (TextUtils.equals(a.getUName(), value.getUName()) && TextUtils.equals(a.getServerId(), value.getServerId()))) {
                accountInfos.remove(i);
            }
        }
        // With [A, B] and a new B' and p1 true, the list becomes [B', A].
        if (p1) accountInfos.add(0, value); else accountInfos.add(value);
        saveAccountInfos();
    }
    /**
     * The country table of the app's language ("zh-hans", "zh-hant", "vi", else "en"), each row
     * [name, calling code, region]; country_code_list's rows until the server's table is loaded.
     */
    public List<List<String>> getCurrentLanguageCountryList() {
        // The first locale of the app's configuration decides; getLocales needs API 24 or later.
        java.util.Locale locale = AppContextHolder.get().getResources().getConfiguration().getLocales().get(0);
        String lan = locale.getLanguage();
        // Chinese with script Hant or country TW or HK gives zh-hant, other Chinese gives zh-hans,
        // Vietnamese gives vi, and everything else gives en.
        String key = "zh".equals(lan)
                ? ("Hant".equals(locale.getScript()) || "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? "zh-hant" : "zh-hans")
                : "vi".equals(lan) ? "vi" : "en";
        // A table for the key in the loaded bean wins over the resource list.
        List<List<String>> list = countryBean == null ? null : (List<List<String>>) countryBean.get(key);
        if (list != null) return list;
        list = new ArrayList<>();
        for (String item : AppContextHolder.get().getResources().getStringArray(app.res.ArrayRes.country_code_list)) {
            // Two commas are appended so each row has at least three parts, and split with -1
            // keeps empty ones: "Name,1" gives ["Name", "1", ""].
            String[] parts = (item + ",,").split(",", -1);
            list.add(new ArrayList<>(java.util.Arrays.asList(parts[0].trim(), parts[1].trim(), parts[2].trim())));
        }
        return list;
    }
    // ---- moving the account to another phone number ----
    /** Asks for the SMS code sent to the new phone (token: the password check's); the answer carries its request id. */
    public Observable<Akeychat.PhoneNumberChangeReqResponse> requestChangePhone(String phone, String token) {
        // As with the other account requests, the IQ is sent only on subscription and blocks that
        // thread.
        return Observable.fromCallable(() -> ((app.smack.PhoneNumberChangeIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.PhoneNumberChangeIQ(UserManager.getIQFromTo(), phone, token))).getMResponse());
    }
    /** Moves the account to the new phone with the request id and the SMS code it received. */
    public Observable<Akeychat.PhoneNumberChangeSubResponse> changePhone(String reqId, String smsCode, String purePhone,
                                                                          String region, String code) {
        return Observable.fromCallable(() -> ((app.smack.PhoneNumberChangeIq) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.PhoneNumberChangeIq(UserManager.getIQFromTo(), reqId, smsCode, purePhone, region, code)))
                .getMResponse());
    }
    // ---- cancellation of the own account ----
    /** Asks the server to send the SMS code for the cancellation; the answer carries its request id. */
    public Observable<Akeychat.CancelUserSmscodeResponse> QueryCancleUserSms() {
        return Observable.fromCallable(() -> ((app.smack.CancelUserSmsCodeIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.CancelUserSmsCodeIQ())).getmResponse());
    }
    /** The state of the own cancellation application (answered as a CancelUserApplyInfoIq). */
    public Observable<org.jivesoftware.smack.packet.Stanza> QueryCancelUser() {
        // Unlike the other requests, this one uses the Rx send and emits the raw stanza, so
        // callers cast it.
        return XMPPConnectionManager.getInstance().sendIQWithRx(new app.smack.CancelUserApplyInfoIq());
    }
    /** Applies for the cancellation with the request id of the SMS code, the code and the reason. */
    public Observable<Akeychat.CancelUserResponse> cancleUser(String reqid, String code, String reason) {
        return Observable.fromCallable(() -> ((app.smack.CancelUserIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.CancelUserIQ(reqid, code, reason))).getmResponse());
    }
    /** Withdraws the pending cancellation application. */
    public Observable<Akeychat.CancelCancelUserResponse> CancelCancelUser() {
        return Observable.fromCallable(() -> ((app.smack.CancelCancelUserIQ) XMPPConnectionManager.getInstance()
                .sendIQDirectly(new app.smack.CancelCancelUserIQ())).getmResponse());
    }


    /** Keeps the country table the remote configuration gave (a list of rows per language key). */
    public void setCountryBean(com.alibaba.fastjson.JSONObject json) {
        if (json == null) return;
        // Parsed with Gson into the field and also stored as the original JSON text, which
        // getCountryBean reads back on a later start.
        countryBean = new Gson().fromJson(json.toJSONString(), CountryBean.class);
        prefs().edit().putString("country_bean", json.toJSONString()).apply();
    }

    // ---- language packs downloaded from the remote configuration ----
    private ArrayList<ak.im.module.LanResourceData> lanResourceDatas;
    private ArrayList<ak.im.module.LanResourceData> lanResourceDiffDatas;

    private ArrayList<ak.im.module.LanResourceData> loadLanList(String key) {
        // Gson gives null when nothing is stored, so the list starts empty.
        ak.im.module.LanResourceData[] saved = new Gson().fromJson(prefs().getString(key, null), ak.im.module.LanResourceData[].class);
        return saved == null ? new ArrayList<>() : new ArrayList<>(java.util.Arrays.asList(saved));
    }

    /** The language packs kept on the phone, each with the hash of the file downloaded. */
    public ArrayList<ak.im.module.LanResourceData> getLanResourceDatas() {
        // Loaded once; setLanResourceDatas replaces and stores it.
        if (lanResourceDatas == null) lanResourceDatas = loadLanList("lan_resource_datas");
        return lanResourceDatas;
    }

    public void setLanResourceDatas(List<ak.im.module.LanResourceData> value) {
        // Copied, so later changes to the caller's list do not reach the stored one.
        lanResourceDatas = value == null ? new ArrayList<>() : new ArrayList<>(value);
        saveLanResourceData();
    }

    public void saveLanResourceData() {
        // Goes through the getter, so a list never loaded is read before it is written back.
        prefs().edit().putString("lan_resource_datas", new Gson().toJson(getLanResourceDatas())).apply();
    }

    /** The language diff packs kept on the phone, as getLanResourceDatas. */
    public ArrayList<ak.im.module.LanResourceData> getLanResourceDiffDatas() {
        if (lanResourceDiffDatas == null) lanResourceDiffDatas = loadLanList("lan_resource_diff_datas");
        return lanResourceDiffDatas;
    }

    public void setLanResourceDiffDatas(List<ak.im.module.LanResourceData> value) {
        // Copied and stored at once, as for the full packs.
        lanResourceDiffDatas = value == null ? new ArrayList<>() : new ArrayList<>(value);
        saveLanResourceDiffData();
    }

    public void saveLanResourceDiffData() {
        prefs().edit().putString("lan_resource_diff_datas", new Gson().toJson(getLanResourceDiffDatas())).apply();
    }

    /** The local path of the network check page downloaded from the remote configuration. */
    public void setNetCheckHtml(String path) { prefs().edit().putString("net_check_html", path).apply(); }
    public String getNetCheckHtml() { return prefs().getString("net_check_html", null); }
}
