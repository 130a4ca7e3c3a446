/*
 * Rebuilds a RemoteMessage from a parcel by reading fields up to the header's end, keeping only
 * field 2's bundle and skipping the others; when field 2 is absent, the message gets a null
 * bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

public final class RemoteMessageCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int endPosition = ParcelUtil.beginHeader(parcel);
        Bundle bundle = null;
        while(parcel.dataPosition() < endPosition)
        {
            int fieldHeader = ParcelUtil.readFieldHeader(parcel);
            if(ParcelUtil.getFieldId(fieldHeader) != 2)
            {
                ParcelUtil.skipField(parcel, fieldHeader);
                continue;
            }
            // If field 2 occurs more than once, the last one read wins.
            bundle = ParcelUtil.readBundle(parcel, fieldHeader);
        }
        ParcelUtil.finishHeader(parcel, endPosition);

        return new RemoteMessage(bundle);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new RemoteMessage[size];
    }
}
