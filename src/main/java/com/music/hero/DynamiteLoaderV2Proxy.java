/*
 * Client for the second loader interface. loadModuleV2 writes the local wrapper, scope, version
 * and a fallback wrapper in that order, sends transaction code 2 and wraps the returned binder as
 * an ObjectWrapper.
 */
package com.music.hero;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.zzeu;
import com.google.android.gms.internal.zzew;

/**
 * Loader proxy for the second iteration of the dynamite loader service.
 */
public final class DynamiteLoaderV2Proxy extends zzeu implements DynamiteLoaderV2 {
    public DynamiteLoaderV2Proxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    @Override
    public final ObjectWrapper loadModuleV2(ObjectWrapper localContext, String moduleScope, int version,
            ObjectWrapper remoteFallback) {
        Parcel parcel = zzbe();
        zzew.zza(parcel, localContext);
        parcel.writeString(moduleScope);
        parcel.writeInt(version);
        zzew.zza(parcel, remoteFallback);
        Parcel result = zza(2, parcel);
        ObjectWrapper remoteContext = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        // Recycling returns the reply Parcel to its pool, so it is done only after the binder has
        // been read out of it.
        result.recycle();
        return remoteContext;
    }
}
