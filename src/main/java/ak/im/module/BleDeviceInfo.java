/*
 * Holds the information strings read from a Bluetooth device, plus a short history of battery
 * readings. The battery readings go only through synchronized methods, which keep the last three
 * values and report their average. That way, a thread adding readings and a thread reading the
 * average see a consistent list. The descriptive string fields use plain unsynchronized getters
 * and setters and start as empty strings, not null. toString joins all of it into one labelled
 * line.
 */
package ak.im.module;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceInfo {
    private String manufacturerName = "";
    private String modelNumber = "";
    private String serialNumber = "";
    private String hardwareRevision = "";
    private String firmwareRevision = "";
    private String softwareRevision = "";
    private String systemId = "";
    /**
     * A rolling window of at most three readings, oldest first.
     */
    private List<Short> batteryLevels = new ArrayList<Short>();
    private String capacity = "";
    private boolean isReign = false;

    /**
     * Drops the oldest reading once three are held, so [80, 90, 70] plus 60 becomes [90, 70, 60].
     */
    public synchronized void addBatteryLevel(short batteryLevel) {

        if (batteryLevels.size() == 3) {
            batteryLevels.remove(0);
        }
        batteryLevels.add(batteryLevel);
    }

    public synchronized void clearBatteryLevel() {
        batteryLevels.clear();
    }

    /**
     * Returns -1 when no reading is held. Otherwise it returns the integer average of the window,
     * truncated: (90 + 70 + 60) / 3 = 220 / 3 = 73.
     */
    public synchronized short getBatteryLevel() {
        // Goes through the synchronized count method; the lock is reentrant, so the nested call
        // does not block.
        int len = getBatteryLevelCount();

        if (len == 0) {
            return -1;
        }

        short sum = 0;
        for (int i = 0; i < len; i++) {
            sum += batteryLevels.get(i);
        }

        sum = (short) (sum / len);

        return sum;
    }

    public synchronized int getBatteryLevelCount() {
        return batteryLevels.size();
    }

    public String getCapacity() {
        return capacity;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public String getSystemId() {
        return systemId;
    }

    public boolean isReign() {
        return isReign;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setReign(boolean isReign) {
        this.isReign = isReign;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * The labels are Chinese. The battery entry shows the averaged value, which is -1 before any
     * reading is added. systemId is printed under the device-name label, and isReign picks between
     * two presence texts.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();

        s.append(" 电量 :").append(getBatteryLevel()).append(" 固件版本:")
                .append(getFirmwareRevision()).append(" 硬件版本:")
                .append(getHardwareRevision()).append(" 厂商:")
                .append(getManufacturerName()).append(" 型号:")
                .append(getModelNumber()).append(" 序列号:")
                .append(getSerialNumber()).append(" 软件版本:")
                .append(getSoftwareRevision()).append(" 设备名:")
                .append(getSystemId()).append(" 是否在位: ")
                .append(isReign ? "在位" : "不在位");

        return s.toString();
    }
}
