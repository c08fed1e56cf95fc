/*
 * Holds the details of one logged-in session (id, user, device, platform, app version, resource,
 * IP and last login time) as plain strings, and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the eight strings in a fixed order, and
 * CREATOR.createFromParcel reads them back through the setters in that same order, so the two must
 * change together.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineSession implements Parcelable{
    private String sessionid;
    private String username;
    private String devicename;
    private String platform;
    private String appversion;
    private String resource;
    private String ip;
    private String lastlogintime;

    /**
     * Returns the same CREATOR instance declared below, for callers that want it through a method.
     */
    public static Creator<OnlineSession> getCreator() {
        return CREATOR;
    }

    public String getAppversion() {
        return appversion;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getIp() {
        return ip;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public String getPlatform() {
        return platform;
    }

    public String getResource() {
        return resource;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "OnlineSession{" +
                "sessionid='" + sessionid + '\'' +
                ", username='" + username + '\'' +
                ", devicename='" + devicename + '\'' +
                ", platform='" + platform + '\'' +
                ", appversion='" + appversion + '\'' +
                ", resource='" + resource + '\'' +
                ", ip='" + ip + '\'' +
                ", lastlogintime='" + lastlogintime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: createFromParcel reads the strings by position,
        // so adding, removing or reordering a field here without the same change there shifts
        // every later value into the wrong field. Null fields are written as null strings and read
        // back as null.
        dest.writeString(sessionid);
        dest.writeString(username);
        dest.writeString(devicename);
        dest.writeString(platform);
        dest.writeString(appversion);
        dest.writeString(resource);
        dest.writeString(ip);
        dest.writeString(lastlogintime);
    }

    public static final Creator<OnlineSession> CREATOR = new Creator<OnlineSession>() {
        @Override
        public OnlineSession createFromParcel(Parcel source) {
            // Built with the no-argument constructor and filled through setters, one readString
            // per field in the order writeToParcel used.
            OnlineSession session = new OnlineSession();
            session.setSessionid(source.readString());
            session.setUsername(source.readString());
            session.setDevicename(source.readString());
            session.setPlatform(source.readString());
            session.setAppversion(source.readString());
            session.setResource(source.readString());
            session.setIp(source.readString());
            session.setLastlogintime(source.readString());
            return session;
        }

        @Override
        public OnlineSession[] newArray(int size) {
            // Required by Parcelable.Creator for unparcelling arrays; the slots start out null.
            return new OnlineSession[size];
        }
    };
}
