package ak.im.blue.intface;

import android.bluetooth.BluetoothAdapter;

/**
 * Scan result callback handed to the Bluetooth service, which passes it on to the adapter's LE
 * scan.
 */
public interface ScanCallback extends BluetoothAdapter.LeScanCallback {
}
