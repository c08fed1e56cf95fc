/*
 * Stand-in for Google Play services' ConnectionResult (a connection attempt's result) (not served): a safe parcel object that is read whole
 * (its bytes kept) and written back as it came.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class ConnectionResult implements Parcelable {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final byte[] data;

    public ConnectionResult(byte[] data) {
        this.data = data;
    }

    public static final Parcelable.Creator<ConnectionResult> CREATOR = new Parcelable.Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel in) {
            // Keeps the raw bytes, header included, instead of reading the error code and
            // resolution as Play services does; they are written back unchanged.
            int start = in.dataPosition();
            int end = SafeParcelReader.validateObjectHeader(in);
            Parcel copy = Parcel.obtain();
            copy.appendFrom(in, start, end - start);
            byte[] bytes = copy.marshall();
            copy.recycle();
            in.setDataPosition(end);
            return new ConnectionResult(bytes);
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcel copy = Parcel.obtain();
        copy.unmarshall(data, 0, data.length);
        dest.appendFrom(copy, 0, data.length);
        copy.recycle();
    }
}
