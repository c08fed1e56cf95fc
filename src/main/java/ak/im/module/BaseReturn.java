/*
 * Holds the two values of the server's reply, read by Gson under any of several key spellings.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * The plain answer of a statistics post: its return code (an HTTP status, 200 when taken) and
 * description.
 */
public class BaseReturn {
    /**
     * Gson accepts return_code or any alternate key; if none is present the value stays 0, not
     * 200.
     */
    @SerializedName(value = "return_code", alternate = {"returnCode", "RETURN_CODE", "ret"})
    private int returnCode;

    @SerializedName(value = "description", alternate = "msg")
    private String description;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
