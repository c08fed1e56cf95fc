/*
 * Gson model of the server's common reply envelope, holding a return code, a free-text
 * description, optional params and an SMS code. Alternate JSON keys map onto the same fields, so
 * replies shaped in different ways parse into this one type. getDescription prefers a localized
 * message for non-zero codes.
 */
package app.api;

import ak.im.utils.AkeyChatUtils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName( value = "description", alternate = "msg")
    private String mDescription;

    @SerializedName("params")
    private JSONObject mParams;

    @SerializedName(value = "mReturnCode", alternate = {"return_code", "RETURN_CODE", "ret"})
    private int mReturnCode;

    /**
     * Stays -1 when the reply has no smscode key, because Gson builds the object through the
     * default constructor and keeps this initial value.
     */
    @SerializedName("smscode")
    private int sMsCode = -1;

    public String getDescription() {
        String description = "";
        if (mReturnCode != 0) {
            // Params go along as a JSON string, or "" when they are absent.
            String localizedDescription = AkeyChatUtils.getLocalErrorByReturnCode(mReturnCode, mParams == null ? "" : mParams.toJSONString());
            if (!TextUtils.isEmpty(localizedDescription)) {
                // found a localized description.
                description = localizedDescription;
            }
        }
        // For code 0, or when no localized text is found, the server's own text is used; if that
        // is also null the result is "" rather than null.
        if (description.equals("") && (mDescription != null)) {
            description = mDescription;
        }
        return description;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    public int getsMsCode() {
        return sMsCode;
    }

    public JSONObject getmParams() {
        return mParams;
    }


    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setReturnCode(int mReturnCode) {
        this.mReturnCode = mReturnCode;
    }

    public void setmParams(JSONObject mParams) {
        this.mParams = mParams;
    }

    public void setsMsCode(int sMsCode) {
        this.sMsCode = sMsCode;
    }
}
