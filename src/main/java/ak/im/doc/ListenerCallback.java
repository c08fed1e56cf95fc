package ak.im.doc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a client registers with IIpcService under a key; the service calls it with each
 * key/value pair it sends to its clients.
 */
public interface ListenerCallback extends IInterface {

    String DESCRIPTOR = "ak.im.doc.ListenerCallback";
    int TRANSACTION_callback = IBinder.FIRST_CALL_TRANSACTION;

    void callback(String key, String value) throws RemoteException;

    /** Binder side of the callback: implement callback(key, value). */
    abstract class Base extends Binder implements ListenerCallback {
        public Base() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ListenerCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ListenerCallback) return (ListenerCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_callback) {
                data.enforceInterface(DESCRIPTOR);
                callback(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Proxy implements ListenerCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void callback(String key, String value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(key);
                data.writeString(value);
                remote.transact(TRANSACTION_callback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
