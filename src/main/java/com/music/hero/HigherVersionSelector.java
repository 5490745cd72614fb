package com.music.hero;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule$d;

/**
 * Module selection strategy that checks both the local and remote module providers for the newest version of the
 * module, choosing the module from the remote provider in the event that both have the same version.
 */
public final class HigherVersionSelector implements DynamiteModule$d {
    public final SelectionResult a(Context context, String moduleName,
        ModuleVersionSource versionSource) {
        SelectionResult result = new SelectionResult();
        result.localVersion = versionSource.getLocalVersion(context, moduleName);

        // the remote lookup flag depends on whether a local module was found
        if (result.localVersion != 0) {
            // Remote is asked with checkRemote false when a local version exists, and with true
            // when it is 0. The flag is passed to the source unchanged.
            result.remoteVersion = versionSource.getVersion(context, moduleName, false);
        } else {
            result.remoteVersion = versionSource.getVersion(context, moduleName, true);
        }

        // This test must stay ahead of the >= branch, which would pick remote for 0 and 0. Ties go
        // to remote: local 2 and remote 2 gives 1.
        if (result.localVersion == 0 && result.remoteVersion == 0) {
            result.selection = 0;
        } else if (result.remoteVersion >= result.localVersion) {
            // if versions are equal, prefer the remote module
            result.selection = 1;
        } else {
            result.selection = -1;
        }

        return result;
    }
}
