/*
 * Collects the sign-up fields through setters and turns them into the request's parameter map.
 * toParams maps each field to its wire name and skips nulls through put, so an optional contact id
 * that was never set is left out of the request rather than sent empty.
 */
package ak.im.module;

import java.util.HashMap;
import java.util.Map;

/**
 * What the last sign-up step sends: the request id, the account, the bound key's data and serial
 * number, and the optional contact ids.
 */
public class SignUpBuilder {
    /**
     * Sent as "reqid"; nothing here checks that it is set before toParams runs.
     */
    private String reqId;
    private String password;
    private String userName;
    private String nickname;
    private String keydata;
    private String sn;
    private String emailAddress;
    private String weChatNickName;
    private String bdsId;
    private String thurayaId;
    private String whatsAppId;

    public String getReqId() { return reqId; }
    public void setReqId(String reqId) { this.reqId = reqId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getKeydata() { return keydata; }
    public void setKeydata(String keydata) { this.keydata = keydata; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
    public String getWeChatNickName() { return weChatNickName; }
    public void setWeChatNickName(String weChatNickName) { this.weChatNickName = weChatNickName; }
    public String getBdsId() { return bdsId; }
    public void setBdsId(String bdsId) { this.bdsId = bdsId; }
    public String getThurayaId() { return thurayaId; }
    public void setThurayaId(String thurayaId) { this.thurayaId = thurayaId; }
    public String getWhatsAppId() { return whatsAppId; }
    public void setWhatsAppId(String whatsAppId) { this.whatsAppId = whatsAppId; }

    /** The request's parameters; the fields not set are left out. */
    public Map<String, String> toParams() {
        // Each call builds a fresh map, so a caller may change it without touching the builder.
        // The keys follow the server's names, e.g. emailAddress goes out as "email" and
        // weChatNickName as "wechat".
        Map<String, String> map = new HashMap<>();
        put(map, "reqid", reqId);
        put(map, "password", password);
        put(map, "username", userName);
        put(map, "nickname", nickname);
        put(map, "keydata", keydata);
        put(map, "sn", sn);
        put(map, "email", emailAddress);
        put(map, "wechat", weChatNickName);
        put(map, "bds_id", bdsId);
        put(map, "thuraya_id", thurayaId);
        put(map, "whatsapp_id", whatsAppId);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        // Only null is skipped; an empty string is still sent, so leaving a parameter out means
        // setting its field to null.
        if (value != null) map.put(key, value);
    }
}
