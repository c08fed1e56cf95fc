/*
 * A Gson-mapped server reply: the JSON "code" fills returnCode and "message" fills description.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class NewAuthInfoResult {
    @SerializedName("message")
    private String description;
    @SerializedName("code")
    private int returnCode;

    public String getDescription() {
        return description;
    }

    public int getReturnCode() {
        return returnCode;
    }

}
