// Stand-in for the Google Play services helper com.google.android.gms.internal.zzcbc, written from
// its callers (the flag classes and SharedPreferencesProvider in com.music.hero).
package com.google.android.gms.internal;

import java.util.concurrent.Callable;

public class zzcbc {
    /**
     * Runs callable and returns its result. A checked exception from it is rethrown unchecked,
     * since the callers declare none.
     */
    public static <T> T zzb(Callable<T> callable) {
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
