/*
 * Groups a long timestamp, a sender string and a content string, assigned in that order.
 */
package ak.im.event;

public class SenderRecord {
    public long timestamp;
    public String sender;
    public String content;

    public SenderRecord(long ts, String s, String c) {
        this.timestamp = ts;
        this.sender = s;
        this.content = c;
    }
}
