package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.internal.zzcbc;

/**
 * A utility class with which a singleton {@link SharedPreferences} file containing flag configurations can be
 * obtained.
 */
public final class SharedPreferencesProvider {
    private static SharedPreferences preferences = null;

    /**
     * Retrieves the {@link SharedPreferences} for the context provided.
     *
     * @param context The context for which to retrieve the SharedPreferences.
     */
    public static SharedPreferences getPreferences(Context context) {
        // Locking on SharedPreferences.class serializes the first creation, so concurrent callers
        // share one instance. Other code locking on that class contends here.
        synchronized (SharedPreferences.class) {
            // Only the first context is used. Later calls get the cached instance whatever context
            // they pass, unless the first result was null.
            if (preferences == null) {
                preferences = (SharedPreferences) zzcbc.zzb(new PreferencesCallable(context));
            }
            return preferences;
        }
    }
}
