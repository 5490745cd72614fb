package com.music.hero;

import android.content.SharedPreferences;

import com.google.android.gms.internal.zzcbc;

/**
 * Represents a single configurable string flag.
 */
public final class StringFlag extends Flag<String> {
    /**
     * Retrieves the value of the flag represented by <code>key</code> in preferences. If any exception occurs while
     * accessing the SharedPreferences for this flag, the flag will return the default <code>fallback</code> value.
     * 
     * @param preferences The SharedPreferences representing the locally configured flags.
     * @param key The name of the flag in the preferences for retrieval.
     * @param fallback The default value to return if an exception occurs.
     */
    public static String getFlag(SharedPreferences preferences, String key, String fallback) {
        String value;
        try {
            // Any Exception from the read or from the String cast is replaced by fallback. Errors
            // still propagate.
            value = (String) zzcbc.zzb(new StringFlagCallable(preferences, key, fallback));
        } catch (Exception exception) {
            String message = String.valueOf(exception.getMessage());
            // the message is built but not reported anywhere
            if (message.length() != 0) {
                "Flag value not available, returning default: ".concat(message);
            } else {
                new String("Flag value not available, returning default: ");
            }
            // The caller's fallback is returned as given, which may be null.
            value = fallback;
        }
        return value;
    }
}
