package com.music.hero;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule$d;

/**
 * Module selection strategy that selects the newest version of the module, giving preference to the local module in
 * the event that both the local and remote versions are the same.
 */
public final class NewestVersionSelector implements DynamiteModule$d {
    /**
     * Both sources are always queried. Local 3 and remote 5 selects remote, while local 5 and
     * remote 5 selects local because the test is >=.
     */
    public final SelectionResult a(Context context, String moduleName,
        ModuleVersionSource versionSource) {
        SelectionResult result = new SelectionResult();
        result.localVersion = versionSource.getLocalVersion(context, moduleName);
        result.remoteVersion = versionSource.getVersion(context, moduleName, true);

        // This test must come first, or 0 >= 0 would select the local module when neither exists.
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
