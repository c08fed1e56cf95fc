/*
 * Holds the two names in final fields set once by the constructor; with no setters, an instance
 * keeps the names it was built with.
 */
package ak.im.module;

/**
 * A kind of client device a DLP-limited file may be opened on: the name shown to the user and
 * the name the server knows it by.
 */
public class DLPDevicesInfo {
    private final String deviceDisplayName;
    private final String deviceName;

    public DLPDevicesInfo(String deviceDisplayName, String deviceName) {
        this.deviceDisplayName = deviceDisplayName;
        this.deviceName = deviceName;
    }

    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
