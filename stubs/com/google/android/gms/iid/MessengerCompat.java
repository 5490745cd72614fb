// Stand-in for the Google Play services class com.google.android.gms.iid.MessengerCompat, written
// from its callers (MessengerCompatCreator in com.music.hero).
package com.google.android.gms.iid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.music.hero.MessengerCompatCreator;

/**
 * A parcelable handle to a remote messenger's binder.
 */
public class MessengerCompat implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MessengerCompatCreator();

    private final IBinder binder;

    public MessengerCompat(IBinder binder) {
        this.binder = binder;
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStrongBinder(binder);
    }
}
