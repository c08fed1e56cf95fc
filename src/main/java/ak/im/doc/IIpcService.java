package ak.im.doc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The key/value IPC service ("ak.service.ipc", served by ak.comm.IPCServer): clients send pairs
 * with communicateKV and register a ListenerCallback under a key to receive the service's pairs.
 */
public interface IIpcService extends IInterface {

    void communicateKV(String key, String value) throws RemoteException;

    void registerCallBack(String key, ListenerCallback callback) throws RemoteException;

    void unregisterCallBack(String key) throws RemoteException;

    abstract class Stub extends Binder implements IIpcService {
        static final String DESCRIPTOR = "ak.im.doc.IIpcService";
        static final int TRANSACTION_communicateKV = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallBack = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallBack = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIpcService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIpcService) return (IIpcService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_communicateKV:
                    data.enforceInterface(DESCRIPTOR);
                    communicateKV(data.readString(), data.readString());
                    break;
                case TRANSACTION_registerCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallBack(data.readString(), ListenerCallback.Base.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallBack(data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IIpcService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, String key, String value, ListenerCallback cb, boolean withValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    if (withValue) data.writeString(value);
                    if (code == TRANSACTION_registerCallBack) data.writeStrongBinder(cb == null ? null : cb.asBinder());
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void communicateKV(String key, String value) throws RemoteException {
                call(TRANSACTION_communicateKV, key, value, null, true);
            }

            @Override
            public void registerCallBack(String key, ListenerCallback callback) throws RemoteException {
                call(TRANSACTION_registerCallBack, key, null, callback, false);
            }

            @Override
            public void unregisterCallBack(String key) throws RemoteException {
                call(TRANSACTION_unregisterCallBack, key, null, null, false);
            }
        }
    }
}
