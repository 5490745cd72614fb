package com.music.hero;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule$d;

/**
 * Module selection strategy that first checks the local module provider for a module, and then falls back to the
 * remote module provider.
 */
public final class LocalFirstSelector implements DynamiteModule$d {
    /**
     * Local lookup runs first. The remote source is asked, with checkRemote true, only when the
     * local version is 0, so remoteVersion stays 0 whenever local wins.
     */
    public final SelectionResult a(Context context, String moduleName,
        ModuleVersionSource versionSource) {
        SelectionResult result = new SelectionResult();
        result.localVersion = versionSource.getLocalVersion(context, moduleName);

        if (result.localVersion != 0) {
            // if a local module was found, use it.
            result.selection = -1;
        } else {
            // if a local module wasn't found, check if a remote module is available, and use that if so.
            result.remoteVersion = versionSource.getVersion(context, moduleName, true);
            // If neither source reports a version, selection keeps its default 0 and no module is
            // chosen.
            if (result.remoteVersion != 0) {
                result.selection = 1;
            }
        }

        return result;
    }
}
