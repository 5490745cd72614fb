// Stand-in for the Google Play services module version policy that the code imports as
// com.google.android.gms.dynamite.DynamiteModule$d (a top-level type of that literal name), written
// from its implementers (the six *Selector classes in com.music.hero).
package com.google.android.gms.dynamite;

import android.content.Context;

import com.music.hero.ModuleVersionSource;
import com.music.hero.SelectionResult;

public interface DynamiteModule$d {
    /**
     * Chooses the local module, the remote one or none, from the versions versionSource reports.
     */
    SelectionResult a(Context context, String moduleName, ModuleVersionSource versionSource);
}
