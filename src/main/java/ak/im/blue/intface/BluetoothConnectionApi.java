package ak.im.blue.intface;

import android.bluetooth.BluetoothAdapter;

/**
 * The connection to the key that the Bluetooth service offers: scan, connect, reconnect, send
 * a frame, disconnect, and the listeners for the connection's events.
 */
public interface BluetoothConnectionApi {
    boolean openConnection(String connectionMacAddress);

    boolean reconnection();

    boolean disconnectConnection();

    boolean isConnected();

    boolean isConnecting();

    String getLastConnectionMacAddress();

    boolean sendL0Frame(byte[] value);

    void permissionSupport();

    void startScan(BluetoothAdapter.LeScanCallback scanCallback);

    void stopScan();

    void setOnBluetoothClosedListener(OnBluetoothClosedListener onBluetoothClosedListener);

    void setOnConnectionSuccessListener(OnConnectionSuccessListener onSuccessfulListener);

    void setOnDisconnectedListener(OnConnectionDisconnectedListener onDisconnectedListener);
}
