/*
 * A Handler that runs on the main looper and keeps only a weak reference to its owner, so
 * subclasses must expect owner.get() to return null.
 */
package com.music.hero;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so queued messages don't keep it alive.
 */
public class WeakActivityHandler<T> extends Handler {
    protected final WeakReference<T> owner;

    public WeakActivityHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }
}
