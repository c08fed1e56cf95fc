/*
 * Holds a device name, a low-battery warning limit and a key-sound switch, and carries them across
 * Android Parcels: writeToParcel writes the three values in order, and CREATOR rebuilds an
 * instance through the private Parcel constructor, which reads them back in that same order.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

public class ABKeyConfig implements Parcelable {

    private String deviceName;
    private int lowBatteryWarningLimit;
    private boolean keySoundSwitch;
    /**
     * Delegates to Object, so two instances are equal only when they are the same object, whatever
     * their field values.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getDeviceName() {

        return deviceName;
    }

    public int getLowBatteryWarningLimit() {
        return lowBatteryWarningLimit;
    }

    public boolean isKeySoundSwitch() {
        return keySoundSwitch;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setKeySoundSwitch(boolean keySoundSwitch) {
        this.keySoundSwitch = keySoundSwitch;
    }

    public void setLowBatteryWarningLimit(int lowBatteryWarningLimit) {
        this.lowBatteryWarningLimit = lowBatteryWarningLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, or the fields
        // come back mixed up.
        dest.writeString(this.deviceName);
        dest.writeInt(this.lowBatteryWarningLimit);
        dest.writeValue(this.keySoundSwitch);
    }

    public ABKeyConfig() {
    }

    private ABKeyConfig(Parcel in) {
        this.deviceName = in.readString();
        this.lowBatteryWarningLimit = in.readInt();
        // readValue returns a boxed Boolean, and the cast unboxes it into the primitive field.
        this.keySoundSwitch = (boolean) in.readValue(boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ABKeyConfig> CREATOR = new Parcelable.Creator<ABKeyConfig>() {
        @Override
        public ABKeyConfig createFromParcel(Parcel source) {
            return new ABKeyConfig(source);
        }

        @Override
        public ABKeyConfig[] newArray(int size) {
            return new ABKeyConfig[size];
        }
    };
}
