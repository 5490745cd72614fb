/*
 * Reads one string flag from preferences. When the key is absent fallback is returned, and
 * fallback may itself be null.
 */
package com.music.hero;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Callable for retrieving a string flag from preferences.
 */
final class StringFlagCallable implements Callable {
    private SharedPreferences preferences;
    private String fallback;
    private String key;

    StringFlagCallable(SharedPreferences preferences, String key, String fallback) {
        this.preferences = preferences;
        this.key = key;
        this.fallback = fallback;
    }

    @Override
    public final Object call() {
        // No unboxing happens here, but a stored value of another type still makes getString throw
        // ClassCastException.
        return preferences.getString(key, fallback);
    }
}
