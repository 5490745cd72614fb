/*
 * Client side of a Binder interface. Each method packs its arguments into a Parcel in a fixed
 * order, sends it under a numeric transaction code and unpacks the reply. queryVersion uses code 3
 * and reads back an int. loadModule uses code 2 and wraps the returned binder as an ObjectWrapper.
 */
package com.music.hero;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.zzeu;
import com.google.android.gms.internal.zzew;

/**
 * Proxy class for connecting to the dynamite loader service.
 */
public final class DynamiteLoaderProxy extends zzeu implements DynamiteLoader {
    public DynamiteLoaderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader");
    }

    @Override
    public final int queryVersion(ObjectWrapper remoteLoader, String libraryScope, boolean allowRemote) {
        Parcel parcel = zzbe();
        // Parcel contents are read back by position, so this write order must match the order in
        // which the service reads them.
        zzew.zza(parcel, remoteLoader);
        parcel.writeString(libraryScope);
        zzew.zza(parcel, allowRemote);
        Parcel result = zza(3, parcel);
        int resultInt = result.readInt();
        result.recycle();
        return resultInt;
    }

    @Override
    public final ObjectWrapper loadModule(ObjectWrapper localContext, String libraryScope, int version) {
        Parcel parcel = zzbe();
        zzew.zza(parcel, localContext);
        parcel.writeString(libraryScope);
        parcel.writeInt(version);
        Parcel result = zza(2, parcel);
        ObjectWrapper remoteContext = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return remoteContext;
    }
}
