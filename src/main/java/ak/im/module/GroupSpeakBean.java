/*
 * Pairs a group name with a message UID and a time string, all held as plain strings.
 */
package ak.im.module;

public class GroupSpeakBean {
    String groupName;
    String messageUid;
    String time;

    public GroupSpeakBean(String groupName, String messageUid, String time) {
        this.groupName = groupName;
        this.messageUid = messageUid;
        this.time = time;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMessageUid() {
        return messageUid;
    }

    public String getTime() {
        return time;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The no-argument form leaves all three fields null until the setters are called.
     */
    public GroupSpeakBean(){}
}
