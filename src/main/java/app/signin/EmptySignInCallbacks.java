/*
 * Implements the only callback as a no-op, so account-resolution results arrive and are discarded.
 */
package app.signin;

import android.os.RemoteException;

import com.google.android.gms.signin.internal.zak;

public class EmptySignInCallbacks extends SignInCallbacksStub {
    @Override
    public void onResolveAccount(zak response) throws RemoteException {
        // empty
    }
}
