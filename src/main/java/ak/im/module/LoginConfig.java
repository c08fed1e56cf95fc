/*
 * Holds the state of one login session: account identity, credentials, country data, a Server
 * descriptor and session flags, mostly behind plain accessors. Two accessors do more than store a
 * value. getCountryCode fills an unset code on first use, either from the country table in
 * AppConfigManager or from a localized default, and marks the fallback case as auto-recognized.
 * setCountryCode always clears that flag. setServer also passes the server's app host to
 * HttpURLTools.
 */
package ak.im.module;

import ak.im.flavor.FlavorConfigKt;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.text.TextUtils;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.List;
import java.util.Locale;

public class LoginConfig {
    private String uuid;
    private String username;
    /**
     * INFO_VER1 and INFO_VER2 are the values used for userNameVersion, and a new instance starts
     * at INFO_VER1.
     */
    public static final int INFO_VER1 = 0x01;
    public static final int INFO_VER2 = 0x02;
    private String loginKey;
    /**
     * The starting category comes from the flavor build config and is read once for each instance
     * when it is constructed.
     */
    private int loginCategory = FlavorConfigKt.getDefaultLoginCategory();
    private String password;
    private String rootPath;
    /**
     * Starts as an empty Server, so getServer is non-null until setServer(null) is called. This
     * initializer does not call HttpURLTools; only setServer does.
     */
    private Server server = new Server();
    private String countryCode;
    private String phone;
    private boolean isOnline;
    private boolean isComplete;
    private String collect_log;
    private String reSendCollectLogNotice;
    private int userNameVersion = INFO_VER1;
    private String countryName;
    private String countryRegion;
    private String encryptedPassword;
    private boolean isToken;//登录手段区别标记
    private boolean isAutoRecognize = false;// 是否是根据系统语言环境自动识别的国家区号
    private String oldUserName;// 老账号

    public String getCollect_log() {
        return collect_log;
    }

    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {// 未设置时按系统地区从配置表中查找区号，找不到则取默认区号
            String local = Locale.getDefault().getCountry();
            Log.i("getCountryCode","local code:"+local);
            // Each row of the "en" entry is a list. A row matches when any of its elements equals
            // the region code, and the first matching row wins. For example, a row containing "DE"
            // at any position supplies its element at index 1 as the code.
            for (List list : (List<List>) AppConfigManager.getInstance().getCountryBean().get("en")) {
                if (list.contains(local)) {
                    // The found code is cached in the field, so later calls skip the lookup.
                    // isAutoRecognize is not changed on this path and keeps whatever value it had
                    // before.
                    countryCode = (String) list.get(1);
                    Log.debug("getCountryCode", countryCode);
                    return countryCode;
                }
            }
            // When no row matches, the localized default area code is stored and the flag is set
            // to true. Since the field is now non-empty, the lookup runs again only after
            // setCountryCode makes it empty.
            countryCode = LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.local_area_code);
            setAutoRecognize(true);
        }
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryRegion() {
        return countryRegion;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

   public boolean isAutoRecognize(){
        return isAutoRecognize;
   }

    public int getLoginCategory() {
        return loginCategory;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getOldUserName() {
        return oldUserName;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getReSendCollectLogNotice() {
        return reSendCollectLogNotice;
    }

    public String getRootPath() {
        return rootPath;
    }

    public Server getServer() {
        return server;
    }

    public int getUserNameVersion() {
        return userNameVersion;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isToken() {
        return isToken;
    }

    public void setAutoRecognize(boolean autoRecognize) {
        isAutoRecognize = autoRecognize;
    }

    public void setCollect_log(String collect_log) {
        this.collect_log = collect_log;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setCountryCode(String countryCode) {
        // Clearing the flag first means any explicitly set code, even a null or empty one, counts
        // as not auto-recognized. An empty value is refilled by the next getCountryCode call.
        this.setAutoRecognize(false);
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryRegion(String countryRegion) {
        this.countryRegion = countryRegion;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public void setLoginCategory(int loginCategory) {
        this.loginCategory = loginCategory;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReSendCollectLogNotice(String reSendCollectLogNotice) {
        this.reSendCollectLogNotice = reSendCollectLogNotice;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setServer(Server server) {
        // The reference is stored even when it is null. Only a non-null server pushes its app host
        // to HttpURLTools.initMainServerHosts, so setServer(null) leaves the registered hosts as
        // they were.
        this.server = server;
        if(server!=null){
            HttpURLTools.initMainServerHosts(server.getAppSrvHost());
        }
    }

    public void setToken(boolean token) {
        isToken = token;
    }

    public void setUserNameVersion(int userNameVersion) {
        this.userNameVersion = userNameVersion;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public String toString() {
        // Reads countryCode directly, so printing never triggers the lookup in getCountryCode.
        // countryName, countryRegion, encryptedPassword, isAutoRecognize, oldUserName and phone
        // are not part of the output.
        return "LoginConfig{" +
                "server=" + server +
                ", uuid='" + uuid + '\'' +
                ", username='" + username + '\'' +
                ", loginKey='" + loginKey + '\'' +
                ", loginCategory=" + loginCategory +
                ", password='" + password + '\'' +
                ", rootPath='" + rootPath + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", isOnline=" + isOnline +
                ", isComplete=" + isComplete +
                ", collect_log='" + collect_log + '\'' +
                ", reSendCollectLogNotice='" + reSendCollectLogNotice + '\'' +
                ", userNameVersion=" + userNameVersion +
                ", istoken=" + isToken +
                '}';
    }
}
