/*
 * Pairs a list of OnlineSession entries with a separate total count; nothing here keeps the count
 * equal to the list's size.
 */
package ak.im.module;

import java.util.List;

public class OnlineSessionInfo {
    private List<OnlineSession> mOnlineSessions;
    private long mTotalCount;

    public List<OnlineSession> getmOnlineSessions() {
        return mOnlineSessions;
    }

    public long getmTotalCount() {
        return mTotalCount;
    }

    public void setmOnlineSessions(List<OnlineSession> mOnlineSessions) {
        this.mOnlineSessions = mOnlineSessions;
    }

    public void setmTotalCount(long mTotalCount) {
        this.mTotalCount = mTotalCount;
    }
}
