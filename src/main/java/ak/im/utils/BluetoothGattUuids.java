/*
 * Builds the key's service and characteristic UUID strings from 16-bit ids and keeps two name
 * tables. The tables are filled once in the static block and only read afterwards. lookup turns a
 * UUID reported by the device into one of the key names, and getSize tells how many entries each
 * table holds.
 */
package ak.im.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The GATT profile of the Bluetooth key: one serial-style service with a characteristic the app
 * writes packets to and one the key notifies its answers on (16-bit ids in the Bluetooth base UUID).
 * Names are looked up by UUID text; type 0 is services, 1 characteristics.
 */
public final class BluetoothGattUuids {
    public static final String SERVICE_KEY = "abkey_service";
    public static final String WRITE_CHARACTERISTIC_KEY = "abkey_write";
    public static final String NOTIFY_CHARACTERISTIC_KEY = "abkey_notify";

    // BluetoothBleService enables notifications (descriptor 0x2902) only on 0xFF01 or 0xFF03.
    public static final String SERVICE_UUID = uuid16(0xFF00);
    public static final String WRITE_CHARACTERISTIC_UUID = uuid16(0xFF02);
    public static final String NOTIFY_CHARACTERISTIC_UUID = uuid16(0xFF01);

    private static final Map<String, String> SERVICES = new HashMap<>();
    private static final Map<String, String> CHARACTERISTICS = new HashMap<>();

    static {
        SERVICES.put(SERVICE_UUID, SERVICE_KEY);
        CHARACTERISTICS.put(WRITE_CHARACTERISTIC_UUID, WRITE_CHARACTERISTIC_KEY);
        CHARACTERISTICS.put(NOTIFY_CHARACTERISTIC_UUID, NOTIFY_CHARACTERISTIC_KEY);
    }

    private BluetoothGattUuids() {
    }

    private static String uuid16(int id) {
        // %04x gives four lower-case hex digits, so 0xFF02 becomes
        // 0000ff02-0000-1000-8000-00805f9b34fb, and the tables hold these lower-case forms.
        return String.format(Locale.US, "0000%04x-0000-1000-8000-00805f9b34fb", id);
    }

    /** The name of a service (type 0) or characteristic (type 1) UUID, or defaultName when unknown. */
    public static String lookup(String uuid, String defaultName, int type) {
        if (uuid == null) return defaultName;
        // Lower-casing lets an upper-case UUID from the platform match the table keys. Any type
        // other than 0 reads the characteristic table.
        String name = (type == 0 ? SERVICES : CHARACTERISTICS).get(uuid.toLowerCase(Locale.US));
        return name == null ? defaultName : name;
    }

    /** How many services (type 0) or characteristics (type 1) the key has. */
    public static int getSize(int type) {
        // With the entries above, type 0 gives 1 and any other type gives 2.
        return (type == 0 ? SERVICES : CHARACTERISTICS).size();
    }
}
