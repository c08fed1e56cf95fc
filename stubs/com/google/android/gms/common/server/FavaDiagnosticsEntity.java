/*
 * Stand-in for Google Play services' FavaDiagnosticsEntity (not served): a diagnostics record of a
 * version code, a name and a value.
 */
package com.google.android.gms.common.server;

/**
 * Not Parcelable here, unlike the library's safe parcel class.
 */
public class FavaDiagnosticsEntity {
    public final int versionCode;
    public final String name;
    public final int value;

    public FavaDiagnosticsEntity(int versionCode, String name, int value) {
        this.versionCode = versionCode;
        this.name = name;
        this.value = value;
    }
}
