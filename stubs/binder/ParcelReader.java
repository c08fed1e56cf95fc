/*
 * Stand-in for the parcel helper of Google Play services' binder code (not served), under the name
 * its caller gives: a parcelable is written as a presence flag (0 for null) followed by its data.
 */
package binder;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelReader {
    private ParcelReader() {
    }

    public static <T extends Parcelable> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
        if (data.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(data);
    }
}
