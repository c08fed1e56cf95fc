/*
 * Holds the DLP attributes of a message or file: a level name plus lists of device, area and user
 * names. JSON parsers fill it through the annotated keys, and Android passes it between components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the four fields in the
 * same order, and CREATOR is how the platform rebuilds instances.
 */
package ak.im.modules.dlp;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 消息，文件的DLP信息
 *
 */
public final  class DLPInfo implements Parcelable {
    /**密级*/
    @JSONField(name = "confidentiality_level")
    @SerializedName("confidentiality_level")
    private String levelName;
    /**设备*/
    @JSONField(name = "access_device_type_list")
    @SerializedName("access_device_type_list")
    private List<String> devicesNameList;
    /**区域*/
    @JSONField(name = "access_area_list")
    @SerializedName("access_area_list")
    private List<String> areaNameList;
    /**用户*/
    @JSONField(name = "access_user_list")
    @SerializedName("access_user_list")
    private List<String> accessUserNameList;

    /**
     * Every getter may return null, because a field stays unset until a setter, a JSON parser or
     * the Parcel constructor fills it.
     */
    @Nullable
    public List<String> getAccessUserNameList() {
        return  accessUserNameList;
    }

    @Nullable
    public final List<String> getAreaNameList() {
        return  areaNameList;
    }

    @Nullable
    public final List<String> getDevicesNameList() {
        return  devicesNameList;
    }

    @Nullable
    public final String getLevelName() {
        return  levelName;
    }

    public void setAccessUserNameList(List<String> accessUserNameList) {
        this.accessUserNameList = accessUserNameList;
    }

    public final  void setAreaNameList(List<String> areaNameList) {
        this.areaNameList = areaNameList;
    }

    public final void setDevicesNameList(List<String> devicesNameList) {
        this.devicesNameList = devicesNameList;
    }

    public final void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    @Override
    public String toString() {
        return "DLPInfo{" +
                "levelName='" + levelName + '\'' +
                ", devicesNameList=" + devicesNameList +
                ", areaNameList=" + areaNameList +
                ", accessUserNameList=" + accessUserNameList +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is level, devices, areas, users, and the Parcel constructor reads them
        // back in this exact order, so adding or moving a field means changing both places.
        parcel.writeString(levelName);
        parcel.writeStringList(devicesNameList);
        parcel.writeStringList(areaNameList);
        parcel.writeStringList(accessUserNameList);
    }

    public DLPInfo() {}

    protected DLPInfo(Parcel parcel) {
        levelName = parcel.readString();
        // A list written as null comes back as null here, so the getters can still return null
        // after a parcel round trip.
        devicesNameList = parcel.createStringArrayList();
        areaNameList = parcel.createStringArrayList();
        accessUserNameList = parcel.createStringArrayList();
    }

    /**
     * The platform looks up this static field by name to unparcel a DLPInfo; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<DLPInfo> CREATOR = new Parcelable.Creator<DLPInfo>() {
        @Override
        public DLPInfo createFromParcel(Parcel in) {
            return new DLPInfo(in);
        }

        @Override
        public DLPInfo[] newArray(int size) {
            return new DLPInfo[size];
        }
    };
}
