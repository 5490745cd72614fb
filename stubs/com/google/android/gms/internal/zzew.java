// Stand-in for the Google Play services parcel writer com.google.android.gms.internal.zzew, written
// from its callers (DynamiteLoaderProxy, DynamiteLoaderV2Proxy, MessengerCompatProxy in com.music.hero).
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class zzew {
    /**
     * Writes the interface's binder, or null.
     */
    public static void zza(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /**
     * Writes the boolean as 1 or 0.
     */
    public static void zza(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Writes 1 and the parcelable, or 0 for null.
     */
    public static void zza(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
