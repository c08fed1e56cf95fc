// Stands in for RxBluetooth (com.github.ivbaranov:rxbluetooth2, not served here): the calls the app
// makes on the device's Bluetooth adapter, taken from the system's BluetoothManager.
package com.github.ivbaranov.rxbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class RxBluetooth {
    private final BluetoothAdapter bluetoothAdapter;

    public RxBluetooth(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    /** True when the device has a Bluetooth adapter. */
    public boolean isBluetoothAvailable() {
        return bluetoothAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /** Stops a running device discovery; false when there is no adapter or it refused. */
    @SuppressWarnings("MissingPermission")
    public boolean cancelDiscovery() {
        return bluetoothAdapter != null && bluetoothAdapter.cancelDiscovery();
    }
}
