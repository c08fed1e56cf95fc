/*
 * A plain bean of per-account fields with getters and setters and no logic; nothing is checked or
 * derived when a value is set. The switcher builds one per account from the values it stores.
 * toString prints only the unit id, phone and server id, leaving out pwd and the other fields.
 */
package ak.im.module;

/**
 * One account signed in on this device, as the account switcher lists it: who (unit id, name,
 * phone and its country), on which server, and how long its saved password stays valid.
 */
public class AccountInfo {
    private String unitId;
    private String uName;
    private String phone;
    private String pwd;
    private boolean userPhone;
    private String countryName;
    private String countryCode;
    private String countryRegion;
    private String serverId;
    private Server ent;
    private String headUrl;
    /** When the password was saved (millis). */
    private long savePwdData;
    /** Days the saved password stays valid. */
    private int savePwdTag;

    /**
     * The accessors are plain, with no copying, trimming or null checks, so an unset field reads
     * as null, false or 0.
     */
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public String getUName() { return uName; }
    public void setUName(String uName) { this.uName = uName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public boolean isUserPhone() { return userPhone; }
    public void setUserPhone(boolean userPhone) { this.userPhone = userPhone; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getCountryRegion() { return countryRegion; }
    public void setCountryRegion(String countryRegion) { this.countryRegion = countryRegion; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public Server getEnt() { return ent; }
    public void setEnt(Server ent) { this.ent = ent; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    /**
     * Together with savePwdTag this gives the expiry: saved at t millis with a tag of 7, the
     * password holds until t + 7 × 86,400,000 ms; nothing here computes or enforces that.
     */
    public long getSavePwdData() { return savePwdData; }
    public void setSavePwdData(long savePwdData) { this.savePwdData = savePwdData; }
    public int getSavePwdTag() { return savePwdTag; }
    public void setSavePwdTag(int savePwdTag) { this.savePwdTag = savePwdTag; }

    @Override
    public String toString() {
        // Only the unit id, phone and server id are printed; pwd and the rest stay out of the
        // string.
        return "AccountInfo{" + unitId + "," + phone + "," + serverId + "}";
    }
}
