/*
 * Checks the Binder proxies by pointing them at in-process Binder objects that enforce the
 * expected interface descriptor and record what the proxy wrote. Each fake reads the request
 * parcel in the order the proxy must write it and writes a reply the proxy then parses, so both
 * the transaction code and the argument order are checked. One list collects the calls of both
 * loaders, so a single assertEquals covers three transactions. A last part round-trips
 * MessengerCompatCreator through a Parcel.
 */
package com.music.hero;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import com.google.android.gms.iid.MessengerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibBinderTest {
    interface Answer {
        void answer(int code, Parcel data, Parcel reply);
    }

    /** A service binder that checks the interface token and hands the call to answer. */
    static IBinder service(String descriptor, Answer answer) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws if the proxy wrote a different token first, which fails
                // the call.
                data.enforceInterface(descriptor);
                answer.answer(code, data, reply);
                // Returning true tells Binder the code was handled.
                return true;
            }
        };
    }

    @Test
    public void proxiesWriteCallsAndReadReplies() {
        ObjectWrapper context = new ObjectWrapper.Stub() { };
        ObjectWrapper module = new ObjectWrapper.Stub() { };
        List<Object> got = new ArrayList<>();
        DynamiteLoaderProxy loader = new DynamiteLoaderProxy(service("com.google.android.gms.dynamite.IDynamiteLoader",
                (code, data, reply) -> {
                    got.addAll(Arrays.asList(code, data.readStrongBinder(), data.readString(), data.readInt()));
                    reply.writeNoException();
                    // Code 3 is the call that wants an int back, 7 here; any other code gets the
                    // module's binder.
                    if (code == 3) {
                        reply.writeInt(7);
                    } else {
                        reply.writeStrongBinder(module.asBinder());
                    }
                }));
        assertEquals(7, loader.queryVersion(context, "scope", true));
        // assertSame expects the proxy to hand back the very stub behind the returned binder.
        assertSame(module, loader.loadModule(context, "mod", 5));

        DynamiteLoaderV2Proxy loaderV2 = new DynamiteLoaderV2Proxy(service("com.google.android.gms.dynamite.IDynamiteLoaderV2",
                (code, data, reply) -> {
                    got.addAll(Arrays.asList(code, data.readStrongBinder(), data.readString(), data.readInt(),
                            data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(null);
                }));
        assertNull(loaderV2.loadModuleV2(context, "v2", 9, module));
        // Trace: queryVersion sent code 3, the context, "scope" and true written as 1; loadModule
        // sent code 2 and 5; loadModuleV2 sent code 2, 9 and the module binder.
        assertEquals(Arrays.asList(3, context, "scope", 1, 2, context, "mod", 5, 2, context, "v2", 9, module), got);

        Message[] sent = new Message[1];
        IBinder messenger = service("com.google.android.gms.iid.IMessengerCompat", (code, data, reply) -> {
            assertEquals(1, code);
            // The leading 1 marks a non-null Message, followed by its parcelled fields, as AIDL
            // writes parcelables.
            assertEquals(1, data.readInt());
            sent[0] = Message.CREATOR.createFromParcel(data);
        });
        new MessengerCompatProxy(messenger).send(Message.obtain(null, 42));
        assertEquals(42, sent[0].what);

        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(messenger);
        // The second slot holds a null binder, for which the creator is expected to return null.
        parcel.writeStrongBinder(null);
        parcel.setDataPosition(0);
        MessengerCompatCreator creator = new MessengerCompatCreator();
        assertSame(messenger, ((MessengerCompat) creator.createFromParcel(parcel)).getBinder());
        assertNull(creator.createFromParcel(parcel));
        parcel.recycle();
    }
}
