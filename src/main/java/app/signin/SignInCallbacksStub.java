/*
 * dispatchTransaction overrides the base class to decode incoming binder transactions by code. For
 * each known code it reads that call's arguments from the data parcel, then writes an empty
 * success reply. Subclasses only have to supply onResolveAccount.
 */
package app.signin;

import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseBinderStub;
import binder.ParcelReader;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends BaseBinderStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        // This descriptor string names the remote interface these transactions belong to and is
        // passed to the base class.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only code 8 is forwarded; the other known calls are read from the parcel and ignored.
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 3:
                // Arguments are read in the order the caller wrote them, and each read continues
                // from where the previous one stopped in the parcel.
                ConnectionResult connectionResult = ParcelReader.readParcelable(data, ConnectionResult.CREATOR);
                zaa accountResult = ParcelReader.readParcelable(data, zaa.CREATOR);
                // Writes a no-exception header into the reply; none of these calls returns a
                // value.
                reply.writeNoException();
                return true;
            case 4:
                Status firstStatus = ParcelReader.readParcelable(data, Status.CREATOR);
                reply.writeNoException();
                return true;
            case 6:
                Status status = ParcelReader.readParcelable(data, Status.CREATOR);
                reply.writeNoException();
                return true;
            case 7:
                Status accountStatus = ParcelReader.readParcelable(data, Status.CREATOR);
                GoogleSignInAccount account = ParcelReader.readParcelable(data, GoogleSignInAccount.CREATOR);
                reply.writeNoException();
                return true;
            case 8:
                // The callback runs before the reply is written, so an exception from the callback
                // skips the success reply.
                onResolveAccount(ParcelReader.readParcelable(data, zak.CREATOR));
                reply.writeNoException();
                return true;
            case 9:
                zag consentResult = ParcelReader.readParcelable(data, zag.CREATOR);
                reply.writeNoException();
                return true;
            default:
                // Returning false reports the code as unrecognized to the base class.
                return false;
        }
    }

    @Override
    abstract public void onResolveAccount(zak response) throws RemoteException;
}
