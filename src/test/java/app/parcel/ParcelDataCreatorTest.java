/*
 * Checks two ways of reading a SettingsRecord from a Parcel. One test writes a record and reads it
 * back through its CREATOR. The other builds a SafeParcel-format object by hand and feeds it to
 * ParcelDataCreator, to show that an id the creator does not know is skipped and the known fields
 * are still read.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelDataCreatorTest {
  @Test
  public void recordRoundTripsThroughCreator() {
    Parcel parcel = Parcel.obtain();
    new SettingsRecord("eu", 3, 42L, true).writeToParcel(parcel, 0);
    // Reading must start where writing began; without rewinding, the creator would read from the
    // end of the written data.
    parcel.setDataPosition(0);
    SettingsRecord record = (SettingsRecord) SettingsRecord.CREATOR.createFromParcel(parcel);
    assertEquals("eu", record.stringValue);
    assertEquals(3, record.intValue);
    assertEquals(42L, record.longValue);
    assertTrue(record.booleanValue);
    parcel.recycle();
  }

  @Test
  public void unknownFieldIsSkipped() {
    Parcel parcel = Parcel.obtain();
    // The returned start position is handed to finishObjectHeader, which fills in the object's
    // total length there, so the two calls must enclose every field.
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeString(parcel, 1, "us", false);
    // Field id 9 sits between known ids 1 and 2, so the reader must skip it by its stored length
    // and still find field 2 after it.
    SafeParcelWriter.writeString(parcel, 9, "unknown", false);
    SafeParcelWriter.writeInt(parcel, 2, 5);
    SafeParcelWriter.finishObjectHeader(parcel, start);
    parcel.setDataPosition(0);
    SettingsRecord record = (SettingsRecord) new ParcelDataCreator().createFromParcel(parcel);
    assertEquals("us", record.stringValue);
    assertEquals(5, record.intValue);
    // No long field is written, so the expected -1 is what the creator leaves in place when that
    // field is absent.
    assertEquals(-1L, record.longValue);
    parcel.recycle();
  }
}
