package ak.im.module;

import app.api.ApiResponse;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer along a password reset: the reset request id the later steps send back, and
 * the phone the code went to.
 */
public class ResetPwdData extends ApiResponse {
    @SerializedName("reqid")
    private String reqId;
    private String phone;

    public String getReqId() { return reqId; }
    public void setReqId(String reqId) { this.reqId = reqId; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
