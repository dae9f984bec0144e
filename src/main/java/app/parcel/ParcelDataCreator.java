/*
 * Rebuilds a SettingsRecord from a SafeParcel-encoded Parcel by reading tagged fields up to the
 * object's end offset, then checking the reader stopped exactly there.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelDataCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        String stringValue = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Values kept when a field is absent from the parcel: long -1, int 0, boolean false,
        // string null.
        long longValue = -1;
        boolean booleanValue = false;
        int intValue = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    stringValue = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    longValue = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    booleanValue = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown field ids are skipped, so parcels carrying extra fields still
                    // decode.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Field ids 1 to 4 map to the constructor arguments string, int, long and boolean in that
        // order.
        return new SettingsRecord(stringValue, intValue, longValue, booleanValue);
    }

    /**
     * Sized array for Parcelable array unmarshalling; its elements start as null.
     */
    public final Object[] newArray(int size) {
        return new SettingsRecord[size];
    }
}
