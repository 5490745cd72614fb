// Stand-in for the Google Play services binder proxy base com.google.android.gms.internal.zzeu,
// written from its callers (DynamiteLoaderProxy, DynamiteLoaderV2Proxy, MessengerCompatProxy and
// ObjectWrapper in com.music.hero).
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzeu implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected zzeu(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Returns a new data parcel that starts with the interface token.
     */
    protected final Parcel zzbe() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends data with code, recycles data and returns the reply, positioned after the remote's
     * exception header. The caller recycles the reply. A remote failure is rethrown unchecked.
     */
    protected final Parcel zza(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Sends data with code one-way, with no reply, then recycles data.
     */
    protected final void zzc(int code, Parcel data) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
        }
    }
}
