package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class BackgroundStateCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // Fields are read until the header's end position; only field id 2 is kept, others are
        // skipped, so a missing field leaves the bundle null.
        int i = ParcelUtil.beginHeader(parcel);
        Bundle bundle = null;
        while(parcel.dataPosition() < i)
        {
            int j = ParcelUtil.readFieldHeader(parcel);
            if(ParcelUtil.getFieldId(j) != 2)
            {
                ParcelUtil.skipField(parcel, j);
                continue;
            }
            bundle = ParcelUtil.readBundle(parcel, j);
        }
        ParcelUtil.finishHeader(parcel, i);

        return new BackgroundState(bundle);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new BackgroundState[i];
    }
}
