/*
 * Stand-in for the USB/TF/Bluetooth security-key library (SOF interface; its device manager
 * class goes under this scrambled name). The real library talks to a hardware key through
 * Android-only drivers. This one is a key reader with no key attached: drivers load, the device
 * list comes back empty, connecting fails with "device not found" (12) and no application
 * handle is handed out.
 */
package sof;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OrgUserSelectView {
    static final int ERROR_INVALID_CONNECTION = 7;
    static final int ERROR_DEVICE_NOT_FOUND = 12;

    private static final List<String> loadedDrivers = new ArrayList<String>();
    private static int lastError = 0;

    /** Registers the driver class under its id; returns 0 once it is registered. */
    public static int SOF_LoadLibrary(Context context, String id, String name, String driverClass, String type) {
        synchronized (loadedDrivers) {
            if (!loadedDrivers.contains(driverClass)) {
                loadedDrivers.add(driverClass);
            }
        }
        lastError = 0;
        return 0;
    }

    /** Lists the keys the loaded drivers see: none on this host. */
    public static int SOF_EnumDevices(Context context, List<String> deviceList) {
        deviceList.clear();
        lastError = 0;
        return 0;
    }

    public static int SOF_Connect(String deviceName, String param) {
        lastError = ERROR_DEVICE_NOT_FOUND;
        return lastError;
    }

    public static void SOF_Disconnect() {
        lastError = 0;
    }

    public static int SOF_EnumApplication(List<String> appList) {
        appList.clear();
        lastError = ERROR_INVALID_CONNECTION;
        return lastError;
    }

    /** The handle of an application on the connected key; null while no key is connected. */
    public static PrivacySettingView SOF_GetInstance(String appName) {
        lastError = ERROR_INVALID_CONNECTION;
        return null;
    }

    public static int SOF_GetLastError() {
        return lastError;
    }
}
