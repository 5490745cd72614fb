package com.music.hero;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule$d;

/**
 * Module selection strategy that first checks the remote module provider for a module, and then falls back to the
 * local module provider.
 */
public final class RemoteFirstSelector implements DynamiteModule$d {
    /**
     * Remote lookup runs first. The local source is asked only when the remote version is 0, so
     * localVersion stays 0 whenever the remote module is chosen.
     */
    public final SelectionResult a(Context context, String moduleName,
        ModuleVersionSource versionSource) {
        SelectionResult result = new SelectionResult();
        result.remoteVersion = versionSource.getVersion(context, moduleName, true);

        if (result.remoteVersion != 0) {
            // if a remote module was found, use it.
            result.selection = 1;
        } else {
            // if a remote module wasn't found, check if a local module is available, and use that if so.
            result.localVersion = versionSource.getLocalVersion(
                    context, moduleName);
            if (result.localVersion != 0) {
                // If both sources report 0, selection keeps its default of 0, meaning no module.
                result.selection = -1;
            }
        }

        return result;
    }
}
