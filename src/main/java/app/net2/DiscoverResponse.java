/*
 * Gson model of a discovery reply with a numeric code, a message and a list of discover nodes. The
 * no-argument constructor lets Gson create it and fill the fields by their serialized names, while
 * the other constructor builds one in code.
 */
package app.net2;

import ak.im.module.AKCDiscoverNode;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * discover response
 */
public class DiscoverResponse {
    @SerializedName("code")
    int code;
    @SerializedName("data")
    List<AKCDiscoverNode> data;
    @SerializedName("message")
    String message;

    public DiscoverResponse(){}
    public DiscoverResponse(int code, String message, List<AKCDiscoverNode> data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public List<AKCDiscoverNode> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<AKCDiscoverNode> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
