/*
 * A friend, group or system notification that can be passed as a Parcelable and sorted by its time
 * string. The many String constants are fixed labels; none of this class's own methods use them.
 * Most fields are plain accessors, except that setWith ignores null so that with stays non-null.
 * writeToParcel and CREATOR have to keep the same field order. compareTo parses both time strings
 * and orders notices from earliest to latest.
 */
package ak.im.module;

import ak.im.utils.DateUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Notice implements Parcelable, Comparable<Notice> {
    public static final String noticeKey = "aim_notify";
    public static final String FRIEND_TYPE = "friend";
    public static final String GROUP_TYPE = "group";
    public static final String SYSTEM_NOTIFY = "system_notify";
    public static final String ALL_TYPE = "all";
    public static final String READ = "read";
    public static final String UNREAD = "unread";

    public static final String FRIEND_NOTIFY_STATUS_REJECT = "UkVKRUNU";
    public static final String FRIEND_NOTIFY_STATUS_REJECTED = "UkVKRUNUED";
    public static final String FRIEND_NOTIFY_STATUS_COMPLETE = "complete";
    public static final String FRIEND_NOTIFY_STATUS_WAIT_FOR_ACCEPT = "wait_accept";
    public static final String FRIEND_NOTIFY_STATUS_ADD_REQUEST = "add_request";
    public static final String DISPLAY = "display";
    public static final String HIDE = "hide";
    public static final String ADD_FRIEND_NOTIFY = "add_friend_notify";
    public static final String ACCEPT_FRIEND_NOTIFY = "acc_friend_notify";
    public static final String BE_DELETE_FRIEND_NOTIFY = "be_delete_friend_notify";
    /*群聊邀请*/
    public static final String GROUP_INVITED_NOTIFY = "group_invited_notify";
    public static final String GROUP_CREATED_NOTIFY = "group_created_notify";
    public static final String GROUP_QUIT_NOTIFY = "group_quit_notify";
    public static final String GROUP_REQUEST_NOTIFY_1 = "group_request_notify_1";
    public static final String GROUP_REQUEST_NOTIFY_2 = "group_request_notify_2";
    public static final String ALLOW_JOIN_GROUP_1 = "allow_join_group_1";
    public static final String ALLOW_JOIN_GROUP_2 = "allow_join_group_2";
    public static final String REJECT_JOIN_GROUP_1 = "reject_join_group_1";
    public static final String REJECT_JOIN_GROUP_2 = "reject_join_group_2";
    public static final String GROUP_DESTROYED_NOTIFY = "group_destroyed_notify";
    public static final String GROUP_DESTROYED_QUIT_NOTIFY = "group_destroyed_quit_notify";
    public static final String GROUP_KICKED_NOTIFY = "group_kicked_notify";
    public static final String DELETE_FRIEND_NOTIFY = "delete_friend_notify";
    public static final String GROUP_DESTROY_NOTIFY = "destroy_group_notify";
    public static final String GROUP_KICKED_RV_FR_NOTIFY = "group_kicked_rv_fr_notify";
    public static final String GROUP_DESTROYED_RV_FR_NOTIFY = "group_destroyed_rv_fr_notify";
    public static final String GROUP_DESTROYED_RV_FR_NOTIFY_2 = "group_destroyed_rv_fr_notify_2";

    public static final String OWNER_JID = "ownerjid";
    public static final String OWNER_NICKNAME = "ownernickname";

    /*等待处理*/
    public static final String WAIT_FOR_HANDLE = "wait_handle";
    /*等待通讯录好友回复*/
    public static final String WAIT_FOR_REPLY = "wait_reply";
    private String id;
    private String type;
    private String title;
    private String content;
    private String status;
    /**
     * The field starts as "" and only setWith changes it, and setWith ignores null, so getWith
     * never returns null.
     */
    private String with = "";//通知关联者
    private String time;//通知时间
    /**
     * This long is separate from the time string, and compareTo uses only the time string, not
     * this field.
     */
    private long timestamp;
    private String dispStatus;

    private String readStatus;
    private String avatarUrl;
    private String src;

    private String addtional;//额外字段


    public String getAddtional() {
        return addtional;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public String getDispStatus() {
        return dispStatus;
    }

    public String getId() {
        return id;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getSrc() {
        return src;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWith() {
        return with;
    }

    public void setAddtional(String addtional) {
        this.addtional = addtional;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDispStatus(String dispStatus) {
        this.dispStatus = dispStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWith(String with) {
        // A null argument keeps the previous value. This also applies when a Parcel carries a null
        // string for this field.
        if (with != null)
            this.with = with;
    }

    /**
     * Prints all thirteen instance fields, including title and addtional.
     */
    @Override
    public String toString() {
        return "Notice{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", status='" + status + '\'' +
                ", with='" + with + '\'' +
                ", time='" + time + '\'' +
                ", timestamp=" + timestamp +
                ", dispStatus='" + dispStatus + '\'' +
                ", readStatus='" + readStatus + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", src='" + src + '\'' +
                ", addtional='" + addtional + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel: id, type, content, status,
        // with, time, timestamp, dispStatus, readStatus, src, avatarUrl. Changing one side without
        // the other shifts every later field.
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.status);
        dest.writeString(this.with);
        dest.writeString(this.time);
        dest.writeLong(this.timestamp);
        dest.writeString(this.dispStatus);
        dest.writeString(this.readStatus);
        dest.writeString(this.src);
        dest.writeString(this.avatarUrl);
    }


    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel source) {
            // Fields are filled through the setters, so setWith's null check also applies during
            // unparcelling.
            Notice n = new Notice();
            n.setId(source.readString());
            n.setType(source.readString());
            n.setContent(source.readString());
            n.setStatus(source.readString());
            n.setWith(source.readString());
            n.setTime(source.readString());
            n.setTimestamp(source.readLong());
            n.setDispStatus(source.readString());
            n.setReadStatus(source.readString());
            n.setSrc(source.readString());
            n.setAvatarUrl(source.readString());
            return n;
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public int compareTo(Notice another) {
        // If either time is null, the two notices count as equal and no parsing happens.
        if (getTime() == null || another.getTime() == null)
            return 0;
        // Both strings are parsed with DateUtils.str2Date and compared as dates. An earlier notice
        // returns -1, so an ascending sort puts the oldest first; for example, a notice from
        // Monday sorts before one from Tuesday.
        Date thisDate = DateUtils.str2Date(getTime());
        Date anothDate = DateUtils.str2Date(another.getTime());
        if (thisDate.before(anothDate))
            return -1;
        else if (anothDate.before(thisDate))
            return 1;
        else return 0;
    }
}
