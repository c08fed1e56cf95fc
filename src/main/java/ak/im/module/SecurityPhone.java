package ak.im.module;

/**
 * The type Security phone.
 */
public class SecurityPhone {

    /**
     * A plain pair of phone number and request id with no checks. The no-arg constructor leaves
     * both null.
     */
    private String mPhoneNum;
    private String reqId;

    /**
     * Instantiates a new Security phone.
     *
     * @param phoneNum the phone num
     * @param reqId    the req id
     */
    public SecurityPhone(String phoneNum, String reqId) {
        this.mPhoneNum = phoneNum;
        this.reqId = reqId;

    }

    /**
     * Instantiates a new Security phone.
     */
    public SecurityPhone() {
    }

    /**
     * Gets req id.
     *
     * @return the req id
     */
    public String getReqId() {
        return reqId;
    }

    /**
     * Gets m phone num.
     *
     * @return the m phone num
     */
    public String getmPhoneNum() {
        return mPhoneNum;
    }

    /**
     * Sets req id.
     *
     * @param reqId the req id
     */
    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    /**
     * Sets m phone num.
     *
     * @param mPhoneNum the m phone num
     */
    public void setmPhoneNum(String mPhoneNum) {
        this.mPhoneNum = mPhoneNum;
    }
}
