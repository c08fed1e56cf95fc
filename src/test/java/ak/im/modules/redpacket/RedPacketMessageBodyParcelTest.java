/*
 * Writes a RedPacketMessageBody into a Parcel and reads it back with the class's CREATOR. The
 * result must equal the original and still have number 3.
 */
package ak.im.modules.redpacket;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The red packet message body goes between screens as a Parcelable (its @Parcelize code is written
 * by the compiler plugin).
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketMessageBodyParcelTest {
    @Test
    @SuppressWarnings("unchecked")
    public void bodySurvivesAParcel() throws Exception {
        RedPacketMessageBody body = new RedPacketMessageBody("alice", "ave", "bob", "canopen", "7",
                "Happy", "group_redpocket", "w1", 3);
        Parcel parcel = Parcel.obtain();
        body.writeToParcel(parcel, 0);
        // Reading must start where writing started, so the position is rewound to 0 before
        // createFromParcel.
        parcel.setDataPosition(0);
        // CREATOR is read by reflection from the public static field that Parcelable requires,
        // without naming its generated type.
        Parcelable.Creator<RedPacketMessageBody> creator =
                (Parcelable.Creator<RedPacketMessageBody>) RedPacketMessageBody.class.getField("CREATOR").get(null);
        RedPacketMessageBody back = creator.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(body, back);
        assertEquals(Integer.valueOf(3), back.getNumber());
    }
}
