/*
 * Reads one boolean flag from preferences, giving back fallback when the key is absent.
 */
package com.music.hero;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Callable for retrieving a boolean flag from preferences.
 */
final class BooleanFlagCallable implements Callable {
    private SharedPreferences preferences;
    private Boolean fallback;
    private String key;

    BooleanFlagCallable(SharedPreferences preferences, String key, Boolean fallback) {
        this.preferences = preferences;
        this.key = key;
        this.fallback = fallback;
    }

    @Override
    public final Object call() {
        // A null fallback is unboxed and throws NullPointerException. A stored value of another
        // type makes getBoolean throw ClassCastException.
        return preferences.getBoolean(key, fallback);
    }
}
