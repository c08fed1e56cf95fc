/*
 * Stand-in for Google Play services' GoogleSignInAccount (a signed-in account) (not served): a safe parcel object that is read whole
 * (its bytes kept) and written back as it came.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class GoogleSignInAccount implements Parcelable {
    private final byte[] data;

    public GoogleSignInAccount(byte[] data) {
        this.data = data;
    }

    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            // Keeps the raw bytes, header included, instead of reading the account's fields as
            // Play services does; writeToParcel replays them unchanged.
            int start = in.dataPosition();
            int end = SafeParcelReader.validateObjectHeader(in);
            Parcel copy = Parcel.obtain();
            copy.appendFrom(in, start, end - start);
            byte[] bytes = copy.marshall();
            copy.recycle();
            in.setDataPosition(end);
            return new GoogleSignInAccount(bytes);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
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
