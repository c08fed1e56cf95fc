/*
 * Stand-in for Google Play services' sign-in result zaa (an account result) (not served): a safe parcel object that is read whole
 * (its bytes kept) and written back as it came.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class zaa implements Parcelable {
    private final byte[] data;

    public zaa(byte[] data) {
        this.data = data;
    }

    public static final Parcelable.Creator<zaa> CREATOR = new Parcelable.Creator<zaa>() {
        @Override
        public zaa createFromParcel(Parcel in) {
            int start = in.dataPosition();
            int end = SafeParcelReader.validateObjectHeader(in);
            Parcel copy = Parcel.obtain();
            copy.appendFrom(in, start, end - start);
            byte[] bytes = copy.marshall();
            copy.recycle();
            in.setDataPosition(end);
            return new zaa(bytes);
        }

        @Override
        public zaa[] newArray(int size) {
            return new zaa[size];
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
