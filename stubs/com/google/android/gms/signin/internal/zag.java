/*
 * Stand-in for Google Play services' sign-in result zag (a consent result) (not served): a safe parcel object that is read whole
 * (its bytes kept) and written back as it came.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class zag implements Parcelable {
    private final byte[] data;

    public zag(byte[] data) {
        this.data = data;
    }

    public static final Parcelable.Creator<zag> CREATOR = new Parcelable.Creator<zag>() {
        @Override
        public zag createFromParcel(Parcel in) {
            int start = in.dataPosition();
            int end = SafeParcelReader.validateObjectHeader(in);
            Parcel copy = Parcel.obtain();
            copy.appendFrom(in, start, end - start);
            byte[] bytes = copy.marshall();
            copy.recycle();
            in.setDataPosition(end);
            return new zag(bytes);
        }

        @Override
        public zag[] newArray(int size) {
            return new zag[size];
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
