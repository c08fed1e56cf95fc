/*
 * Holds license information as four plain strings: source switch, expiry date, current date and
 * description. No parsing or date comparison happens here.
 */
package ak.im.module;

public class License {

    /**
     * license来源 免费，付费，系统
     */
    private String mSwitch;

    /**
     * 过期时间
     */
    private String mExpiredDate;

    /**
     * 当前时间
     */
    private String mCurrentDate;

    /**
     * license 来源描述
     */
    private String mDescription;

    /**
     * The parameter order (expiry, switch, description, current) differs from the field order, so
     * callers must pass the expiry date first and the current date last.
     */
    public License(String expiredDate, String switcher, String description,
                    String currentDate) {
        mExpiredDate = expiredDate;
        mSwitch = switcher;
        mDescription = description;
        mCurrentDate = currentDate;
    }
    
    public String getmCurrentDate() {
        return mCurrentDate;
    }

    public String getmDescription() {
        return mDescription;
    }

    public String getmExpiredDate() {
        return mExpiredDate;
    }

    public String getmSwitch() {
        return mSwitch;
    }

    public void setmCurrentDate(String mCurrentDate) {
        this.mCurrentDate = mCurrentDate;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setmExpiredDate(String mExpiredDate) {
        this.mExpiredDate = mExpiredDate;
    }

    public void setmSwitch(String mSwitch) {
        this.mSwitch = mSwitch;
    }

    @Override
    public String toString() {
        // The current date is left out of this text.
        return "License [mExpiredDate=" + mExpiredDate + ", mSwitch=" + mSwitch + ", mDescription=" + mDescription
                        + "]";
    }

    public License() {
        // These explicit nulls equal the Java defaults, so a License built this way returns null
        // from every getter until set.
        mExpiredDate = null;
        mSwitch = null;
        mDescription = null;
        mCurrentDate = null;
    }

}
