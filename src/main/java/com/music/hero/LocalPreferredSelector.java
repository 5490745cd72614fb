package com.music.hero;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule$d;

/**
 * Module selection strategy that checks both the local and remote module providers, preferring the local module in
 * the event that both the local and remote versions are the same.
 */
public final class LocalPreferredSelector implements DynamiteModule$d {
    public final SelectionResult a(Context context, String moduleName,
        ModuleVersionSource versionSource) {
        SelectionResult result = new SelectionResult();
        result.localVersion = versionSource.getLocalVersion(context, moduleName);

        // the remote lookup flag depends on whether a local module was found
        if (result.localVersion != 0) {
            // When a local version exists, the remote source is asked with checkRemote false. It
            // is asked with true only when the local lookup gave 0.
            result.remoteVersion = versionSource.getVersion(context, moduleName, false);
        } else {
            result.remoteVersion = versionSource.getVersion(context, moduleName, true);
        }

        // This test must precede the >= test, since 0 >= 0 would otherwise select local. Ties go
        // to local: local 4 and remote 4 gives -1.
        if (result.localVersion == 0 && result.remoteVersion == 0) {
            result.selection = 0;
        } else if (result.localVersion >= result.remoteVersion) {
            // if versions are equal, prefer the local module
            result.selection = -1;
        } else {
            result.selection = 1;
        }

        return result;
    }
}
