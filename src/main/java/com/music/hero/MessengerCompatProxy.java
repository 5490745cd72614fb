package com.music.hero;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import com.google.android.gms.internal.zzeu;
import com.google.android.gms.internal.zzew;

/**
 * Proxy class for sending a {@link Message} using a binder interface.
 */
public final class MessengerCompatProxy extends zzeu implements MessengerInterface {
    /**
     * Configures the Proxy to send Messages using the given <code>binder</code> handle.
     */
    public MessengerCompatProxy(IBinder binder) {
        // This descriptor names the interface on the other side and must match it exactly.
        super(binder, "com.google.android.gms.iid.IMessengerCompat");
    }

    @Override
    public final void send(Message msg) {
        Parcel parcel = zzbe();
        zzew.zza(parcel, msg);
        // Unlike the loader proxies, this reads no reply parcel.
        zzc(1, parcel);
    }
}
