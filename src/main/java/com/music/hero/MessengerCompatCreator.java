package com.music.hero;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.iid.MessengerCompat;

/**
 * Parcelable creator for the <code>MessengerCompat</code> class.
 */
public final class MessengerCompatCreator implements Parcelable.Creator {
    /**
     * Creates a <code>MessengerCompat</code> from <code>parcel</code>, or returns null if it holds no binder.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        // A parcel with no binder yields null rather than a wrapper, so readers must handle null.
        return binder != null ? new MessengerCompat(binder) : null;
    }

    @Override
    public final Object[] newArray(int size) {
        // The element type is MessengerCompat, so typed arrays can hold the created objects.
        return new MessengerCompat[size];
    }
}
