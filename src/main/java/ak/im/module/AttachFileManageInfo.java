/*
 * Holds a list of chat messages together with a total count that is set separately, so the count
 * is not derived from the list's size.
 */
package ak.im.module;

import java.util.List;

public class AttachFileManageInfo {

    private List<ChatMessage> mChatMsgs;
    private long totalCount;

    public long getTotalCount() {
        return totalCount;
    }

    public List<ChatMessage> getmChatMsgs() {
        return mChatMsgs;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setmChatMsgs(List<ChatMessage> mChatMsgs) {
        this.mChatMsgs = mChatMsgs;
    }
}
