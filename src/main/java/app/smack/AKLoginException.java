/*
 * Carries a failed login's code and description as a Smack exception, plus optional ban details
 * (remark, lock start and end times) that getStr formats into localized text lines. The
 * AKSASLMechanism code in this document creates these with a mapped errorCode and records the
 * server's raw code via setOrigErrorCode.
 */
package app.smack;

import android.text.TextUtils;

import org.jivesoftware.smack.SmackException;

import app.res.AppContextHolder;
import app.res.StringIds;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.TimeFormatUtils;

public class AKLoginException extends SmackException {
    public String des;
    /**
     * Raw server code, kept apart from errorCode because errorCode may be remapped (for example, a
     * server code of 66 is reported as 32); 0 when never set.
     */
    public int origErrorCode = 0;
    public int errorCode;
    public String remark;
    public long lockstarttime;
    public long lockendtime;
    /**
     * Defaults of -1 and "" are not changed by any constructor here.
     */
    public int times = -1;
    public String codeInput = "";

    /**
     * Builds one line per present ban detail, in the order reason, ban time, unban time; a null or
     * empty remark and zero timestamps are skipped. Example: remark "spam", start 0, end nonzero
     * gives two lines: reason then unban time.
     */
    public static String getStr(AKLoginException e) {
        String remark = e.remark;
        long te = e.lockendtime;
        long ts = e.lockstarttime;
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(remark))
            builder.append(LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.ban_reason) + "：").append(remark).append("\n");
        if (ts != 0)
            builder.append(LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.ban_time) + "：").append(TimeFormatUtils.longToString(ts)).append("\n");
        if (te != 0)
            builder.append(LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.unban_time) + "：").append(TimeFormatUtils.longToString(te)).append("\n");
        String re = "";
        // Drops the final "\n" so the text ends on its last line; with no lines the result stays
        // "".
        if (builder.length() > 0) re = builder.substring(0, builder.length() - 1);
        return re;
    }
    public  int getOrigErrorCode(){
        return origErrorCode;
    }

    public void setOrigErrorCode(int origErrorCode){
        this.origErrorCode=origErrorCode;
    }

    @Override
    public String toString() {
        return "AKLoginException{" +
                "des='" + des + '\'' +
                ", origErrorCode=" + origErrorCode +
                ", errorCode=" + errorCode +
                ", remark='" + remark + '\'' +
                ", lockstarttime=" + lockstarttime +
                ", lockendtime=" + lockendtime +
                ", times=" + times +
                ", codeInput='" + codeInput + '\'' +
                '}';
    }

    public AKLoginException(int errorCode, String des) {
        super(des);
        this.errorCode = errorCode;
        this.des = des;
    }
    /**
     * Used for lock-type failures, where the times are epoch values that getStr renders and 0
     * means absent.
     */
    public AKLoginException(int errorCode, String des,long lockstarttime,long lockendtime,String remark) {
        super(des);
        this.errorCode = errorCode;
        this.des = des;
        this.remark = remark;
        this.lockendtime = lockendtime;
        this.lockstarttime = lockstarttime;
    }
    public AKLoginException(int errorCode, String des,String remark) {
        super(des);
        this.errorCode = errorCode;
        this.des = des;
        this.remark = remark;
    }
}
