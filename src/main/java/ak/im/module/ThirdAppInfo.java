package ak.im.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方应用的信息
 */
public class ThirdAppInfo {
    public static final String RETURN_CODE = "return_code";
    public static final String APP_NAME = "app_name";
    public static final String ICON_URL = "icon_url";
    public static final String SMALL_ICON_URL = "small_icon_url";
    /**
     * These JsonKey names mirror the constants, so both parse paths read the same keys.
     */
    @SerializedName(RETURN_CODE)
    int returnCode;
    @SerializedName(APP_NAME)
    String appName;
    @SerializedName(ICON_URL)
    String appLogo;
    @SerializedName(SMALL_ICON_URL)
    String smallAppLogo;

    /**
     * Parse data third app info.
     *
     * @param data the data
     * @return the third app info
     */
    public static ThirdAppInfo parseData(String data) {
        // Returns null for null or empty input, for text fastjson cannot parse, and for JSON that
        // parses to null.
        if (TextUtils.isEmpty(data)) return null;
        JSONObject json = null;
        try {
            json = JSON.parseObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null) return null;
        ThirdAppInfo thirdAppInfo = new ThirdAppInfo();
        // return_code is not read here, so returnCode stays 0. Missing keys leave the matching
        // fields null.
        thirdAppInfo.setAppName(json.getString(APP_NAME));
        thirdAppInfo.setAppLogo(json.getString(ICON_URL));
        thirdAppInfo.setSmallAppLogo(json.getString(SMALL_ICON_URL));
        return thirdAppInfo;
    }

    /**
     * Gets app logo.
     *
     * @return the app logo
     */
    public String getAppLogo() {
        return appLogo;
    }

    /**
     * Gets app name.
     *
     * @return the app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Gets json data.
     *
     * @return the json data
     */
    public String getJsonData() {
        // Writes only the three fields parseData reads, without return_code, so
        // parseData(getJsonData()) gives back the same name and logos. Under fastjson's default
        // settings, null fields are left out of the output.
        JSONObject object = new JSONObject();
        object.put(APP_NAME, appName);
        object.put(ICON_URL, appLogo);
        object.put(SMALL_ICON_URL, smallAppLogo);
        return object.toJSONString();
    }

    /**
     * Gets return code.
     *
     * @return the return code
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Gets small app logo.
     *
     * @return the small app logo
     */
    public String getSmallAppLogo() {
        return smallAppLogo;
    }

    /**
     * Sets app logo.
     *
     * @param appLogo the app logo
     */
    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    /**
     * Sets app name.
     *
     * @param appName the app name
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Sets return code.
     *
     * @param returnCode the return code
     */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Sets small app logo.
     *
     * @param smallAppLogo the small app logo
     */
    public void setSmallAppLogo(String smallAppLogo) {
        this.smallAppLogo = smallAppLogo;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return "ThirdAppInfo{" +
                "returnCode=" + returnCode +
                ", appName='" + appName + '\'' +
                ", appLogo='" + appLogo + '\'' +
                ", smallAppLogo='" + smallAppLogo + '\'' +
                '}';
    }
}
