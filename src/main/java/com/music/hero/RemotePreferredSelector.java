package com.music.hero;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule$d;

/**
 * Module selection strategy that checks both the local and remote module providers for the newest version of the
 * module, choosing the module from the remote provider in the event that both have the same version.
 */
public final class RemotePreferredSelector implements DynamiteModule$d {
    /**
     * Both sources are always queried and ties go to remote. Local 4 and remote 4 gives 1, while
     * local 6 and remote 4 gives -1.
     */
    public final SelectionResult a(Context context, String moduleName,
        ModuleVersionSource versionSource) {
        SelectionResult result = new SelectionResult();
        result.localVersion = versionSource.getLocalVersion(context, moduleName);
        result.remoteVersion = versionSource.getVersion(context, moduleName, true);

        // This test must come first, because 0 >= 0 would otherwise select the remote module when
        // neither exists.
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
