/*
 * Declares one binder callback that receives an account-resolution result as a zak.
 */
package app.signin;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    void onResolveAccount(zak response) throws RemoteException;
}
