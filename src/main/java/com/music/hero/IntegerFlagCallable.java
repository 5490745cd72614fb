/*
 * Reads one integer flag from preferences, giving back fallback when the key is absent.
 */
package com.music.hero;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Callable for retrieving an integer flag from preferences.
 */
final class IntegerFlagCallable implements Callable {
    private SharedPreferences preferences;
    private Integer fallback;
    private String key;

    IntegerFlagCallable(SharedPreferences preferences, String key, Integer fallback) {
        this.preferences = preferences;
        this.key = key;
        this.fallback = fallback;
    }

    @Override
    public final Object call() {
        // getInt takes a primitive int, so a null fallback throws NullPointerException on
        // unboxing. A stored value of another type throws ClassCastException.
        return preferences.getInt(key, fallback);
    }
}
