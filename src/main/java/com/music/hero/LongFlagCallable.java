/*
 * Reads one long flag from preferences, giving back fallback when the key is absent.
 */
package com.music.hero;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Callable for retrieving a long flag from preferences.
 */
final class LongFlagCallable implements Callable {
    private SharedPreferences preferences;
    private Long fallback;
    private String key;

    LongFlagCallable(SharedPreferences preferences, String key, Long fallback) {
        this.preferences = preferences;
        this.key = key;
        this.fallback = fallback;
    }

    @Override
    public final Object call() {
        // getLong takes a primitive long, so a null fallback throws NullPointerException on
        // unboxing. A stored value of another type throws ClassCastException.
        return preferences.getLong(key, fallback);
    }
}
