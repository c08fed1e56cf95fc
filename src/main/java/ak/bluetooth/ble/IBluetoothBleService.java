/*
 * Declares the Bluetooth service's calls for connection state, opening, reconnecting and closing a
 * connection, scanning and sending a frame, plus the listeners it reports to. Its Stub is local
 * only: the constructor attaches the stub under DESCRIPTOR, and asInterface returns the object
 * found under that descriptor only when it implements this interface. Any other binder, including
 * one from another process, gives null. Because calls are plain method calls on that object, the
 * listeners and scan callback passed in reach the service as the same objects, and each call runs
 * on the caller's thread.
 */
package ak.bluetooth.ble;

import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.blue.intface.OnConnectionDisconnectedListener;
import ak.im.blue.intface.OnConnectionSuccessListener;
import ak.im.blue.intface.ScanCallback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Bluetooth service's binder interface (the AIDL interface the service and the protocol
 * stack share). The service runs in the app's own process, so the binder is always local:
 * asInterface hands back the service's own Stub.
 */
public interface IBluetoothBleService extends IInterface {

    boolean disconnectConnection() throws RemoteException;

    String getLastConnectionMacAddress() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isConnecting() throws RemoteException;

    boolean isReconnecting() throws RemoteException;

    boolean openConnection(String address) throws RemoteException;

    void permissionSupport() throws RemoteException;

    boolean reconnection() throws RemoteException;

    boolean sendL0Frame(byte[] value) throws RemoteException;

    void setOnBluetoothClosedListener(OnBluetoothClosedListener listener) throws RemoteException;

    void setOnConnectionSuccessListener(OnConnectionSuccessListener listener) throws RemoteException;

    void setOnDisconnectedListener(OnConnectionDisconnectedListener listener) throws RemoteException;

    void startScan(ScanCallback callback) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements IBluetoothBleService {
        private static final String DESCRIPTOR = "ak.bluetooth.ble.IBluetoothBleService";

        public Stub() {
            // Attaching under DESCRIPTOR is what asInterface later finds through
            // queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothBleService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBluetoothBleService) {
                return (IBluetoothBleService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
