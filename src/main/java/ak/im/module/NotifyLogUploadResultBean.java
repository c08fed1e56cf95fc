/*
 * A Gson target that maps a JSON return_code field to the public int returnCode.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class NotifyLogUploadResultBean {
    @SerializedName("return_code")
    public int returnCode;
}
