package com.music.hero;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Represents a callable for obtaining a {@link android.content.SharedPreferences}.
 */
final class PreferencesCallable implements Callable {
    private Context context;

    PreferencesCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        // The file name must stay the same, or previously stored flags are no longer found.
        return context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE);
    }
}
