package ak.im.module;

import app.api.ApiResponse;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a sign-up request: the request id the later steps send back and the user
 * name it gives the new account. The phone, password and nickname are filled in by the sign-up
 * screens as the user goes on.
 */
public class RequestSignUpResult extends ApiResponse {
    @SerializedName("reqid")
    private String reqId;
    @SerializedName("username")
    private String userName;
    private String phone;
    private String password;
    private String nickname;

    public String getReqId() { return reqId; }
    public void setReqId(String reqId) { this.reqId = reqId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
}
