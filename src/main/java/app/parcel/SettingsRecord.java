/*
 * Sends four settings values through a Parcel in the safe-parcel format. Each value is written
 * under a numbered field id, and the CREATOR reads them back by those ids.
 */
package app.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A safe-parcel record of four fields (1 string, 2 int, 3 long, 4 boolean), read back by
 * {@link ParcelDataCreator}.
 */
public final class SettingsRecord extends AbstractSafeParcelable {
    public static final ParcelDataCreator CREATOR = new ParcelDataCreator();

    final String stringValue;
    final int intValue;
    final long longValue;
    final boolean booleanValue;

    SettingsRecord(String stringValue, int intValue, long longValue, boolean booleanValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
        this.longValue = longValue;
        this.booleanValue = booleanValue;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the header's position and finishObjectHeader fills in the
        // length there, so every field write must come between the two calls.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null stringValue writes no field at all.
        SafeParcelWriter.writeString(parcel, 1, stringValue, false);
        SafeParcelWriter.writeInt(parcel, 2, intValue);
        SafeParcelWriter.writeLong(parcel, 3, longValue);
        SafeParcelWriter.writeBoolean(parcel, 4, booleanValue);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
