/*
 * Declares a binder interface under a fixed descriptor string. asInterface gives back the
 * same-process Stub when the binder carries one, and otherwise wraps the binder in a Proxy built
 * on zzeu. The interface adds no methods beyond IInterface.
 */
package com.music.hero;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.zzeu;

/**
 * An object passed across a binder as an opaque handle.
 */
public interface ObjectWrapper extends IInterface {
    /**
     * Local side of the handle.
     */
    public static abstract class Stub extends Binder implements ObjectWrapper {
        static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // object within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local wrapper that binder belongs to, a proxy for a remote one, or null for a null binder.
         */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObjectWrapper) {
                return (ObjectWrapper) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Remote side of the handle.
     */
    final class Proxy extends zzeu implements ObjectWrapper {
        Proxy(IBinder binder) {
            super(binder, Stub.DESCRIPTOR);
        }
    }
}
