/*
 * Rebuilds a FavaDiagnosticsEntity from a Parcel in the safe-parcel layout, and supplies typed
 * arrays for Parcelable array reads. createFromParcel reads tagged fields in any order up to the
 * object's end, then hands them to the entity constructor.
 */
package app.diagnostics.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		// The returned value is the end position of this object's data, which bounds the field
		// loop below.
		int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
		int intField1 = 0;
		int intField3 = 0;
		String stringField2 = null;
		while (parcel.dataPosition() < validateObjectHeader) {
			int readHeader = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(readHeader)) {
				case 1:
					intField1 = SafeParcelReader.readInt(parcel, readHeader);
					break;
				case 2:
					stringField2 = SafeParcelReader.createString(parcel, readHeader);
					break;
				case 3:
					intField3 = SafeParcelReader.readInt(parcel, readHeader);
					break;
				default:
					// Unknown ids are skipped, not rejected; absent fields keep their 0 or null
					// defaults.
					SafeParcelReader.skipUnknownField(parcel, readHeader);
					break;
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
		return new FavaDiagnosticsEntity(intField1, stringField2, intField3);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FavaDiagnosticsEntity[size];
	}
}
