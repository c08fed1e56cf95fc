/*
 * Holds one device record (name, time, IP, master and online flags, app version, id) and passes it
 * between Android components through Parcelable. writeToParcel and the Parcel constructor use the
 * same field order, and both must change together. getDeviceName falls back to a piece of the
 * device id when no name is set. getDeviceTime turns the stored milliseconds into text with a
 * localized pattern, while getTime returns the raw number.
 */
package ak.im.module;

import ak.im.utils.DateUtils;
import ak.im.utils.LocalizedStringUtil;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.Date;

/**
 * 设备实体类
 */

public class DeviceBean implements Parcelable {

    /**
     * Fields are package-private, so code in the same package can set them without the setters.
     */
    String deviceName;              // 设备名称
    long deviceTime;                // 设备时间
    String deviceIp;                // 设备ip
    boolean isMaster;
    String appVersion;              // app 版本号
    boolean isOnline;                // 设备是否在线
    String deviceId;


    public DeviceBean(String deviceName, long deviceTime, String deviceIp, boolean isMaster, String appVersion, boolean isOnline, String deviceId) {
        this.deviceName = deviceName;
        this.deviceTime = deviceTime;
        this.deviceIp = deviceIp;
        this.isMaster = isMaster;
        this.appVersion = appVersion;
        this.isOnline = isOnline;
        this.deviceId = deviceId;
    }


    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDeviceName() {
        // The fallback applies only when the name is empty and the id contains a dot. The dot is
        // escaped because split takes a regular expression. Example: id "phone.abc" gives "phone".
        // An id starting with a dot, such as ".abc", gives an empty string.
        if (TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(deviceId) && deviceId.contains(".")) {
            String[] names = deviceId.split("\\.");
            return names[0];
        }
        return deviceName;
    }


    public String getDeviceTime() {
        try {
            // deviceTime is read as epoch milliseconds by Date. The pattern comes from a localized
            // string resource. Any failure in the lookup or the formatting prints the trace and
            // returns an empty string.
            return DateUtils.date2Str(new Date(deviceTime), LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.date_format));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public long getTime() {
        return deviceTime;
    }

    public boolean isMaster() {
        return isMaster;
    }


    public boolean isOnline() {
        return isOnline;
    }


    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly.
        // Booleans are written as the bytes 1 and 0.
        dest.writeString(this.deviceName);
        dest.writeLong(this.deviceTime);
        dest.writeString(this.deviceIp);
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
        dest.writeString(this.appVersion);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.deviceId);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; any nonzero byte counts as true.
     */
    protected DeviceBean(Parcel in) {
        this.deviceName = in.readString();
        this.deviceTime = in.readLong();
        this.deviceIp = in.readString();
        this.isMaster = in.readByte() != 0;
        this.appVersion = in.readString();
        this.isOnline = in.readByte() != 0;
        this.deviceId = in.readString();
    }

    /**
     * Parcelable requires this static creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel source) {
            return new DeviceBean(source);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };
}
