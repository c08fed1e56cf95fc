/*
 * Carries only the in-process path of a binder. Stub's constructor attaches the stub under
 * DESCRIPTOR, and asInterface asks the given binder for a local interface under that same string.
 * It returns the result only when it is an AsimCoreService, and asBinder returns the stub itself.
 * A null binder, one from another process, or one attached under another descriptor gives null, so
 * callers must check the result.
 */
package ak.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The core service's binder interface (the AIDL interface AKCoreService serves to the chat
 * screens): each call sends one unstable-chat control message from one JID to another for the
 * chat id given. The service runs in the app's own process, so the binder is always local:
 * asInterface hands back the service's own Stub.
 */
public interface AsimCoreService extends IInterface {

    void make_unstablechat_call(String from, String to, String chatId) throws RemoteException;

    void unstablechat_accept(String from, String to, String chatId) throws RemoteException;

    void unstablechat_hangup(String from, String to, String chatId) throws RemoteException;

    void unstablechat_heart(String from, String to, String chatId) throws RemoteException;

    void unstablechat_config(String from, String to, String chatId) throws RemoteException;

    void unstablechat_destroy(String from, String to, String chatId) throws RemoteException;

    abstract class Stub extends Binder implements AsimCoreService {
        private static final String DESCRIPTOR = "ak.bluetooth.ble.AsimCoreService";

        public Stub() {
            // This registration is what lets queryLocalInterface on this binder return the stub
            // for DESCRIPTOR.
            attachInterface(this, DESCRIPTOR);
        }

        public static AsimCoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AsimCoreService) {
                return (AsimCoreService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
