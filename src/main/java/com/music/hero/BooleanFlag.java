package com.music.hero;

import android.content.SharedPreferences;

import com.google.android.gms.internal.zzcbc;

/**
 * Represents a single configurable boolean flag.
 */
public final class BooleanFlag extends Flag<Boolean> {
    /**
     * Retrieves the value of the flag represented by <code>key</code> in preferences. If any exception occurs while
     * accessing the SharedPreferences for this flag, the flag will return the default <code>fallback</code> value.
     *
     * @param preferences The SharedPreferences representing the locally configured flags.
     * @param key The name of the flag in the preferences for retrieval.
     * @param fallback The default value to return if an exception occurs.
     */
    public static Boolean getFlag(SharedPreferences preferences, String key, Boolean fallback) {
        Boolean value;
        try {
            // Any Exception escaping the read, including a failed cast of its result, returns
            // fallback instead. Errors are not caught.
            value = (Boolean) zzcbc.zzb(new BooleanFlagCallable(preferences, key, fallback));
        } catch (Exception exception) {
            String message = String.valueOf(exception.getMessage());
            // the message is built but not reported anywhere
            if (message.length() != 0) {
                "Flag value not available, returning default: ".concat(message);
            } else {
                new String("Flag value not available, returning default: ");
            }
            // A null fallback is returned as null here, so callers passing null must accept a null
            // result.
            value = fallback;
        }
        return value;
    }
}
