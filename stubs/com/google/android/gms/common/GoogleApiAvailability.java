// Stands in for Google Play services' GoogleApiAvailability (not served): there are no Play
// services on this host, so every check answers SERVICE_MISSING.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SERVICE_MISSING; the library checks the installed Play services instead.
        return ConnectionResult.SERVICE_MISSING;
    }
}
