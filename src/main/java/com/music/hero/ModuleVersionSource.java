/*
 * Supplies local and remote module versions; the selectors treat a returned 0 as no module
 * available.
 */
package com.music.hero;

import android.content.Context;

public interface ModuleVersionSource {
    int getVersion(Context context, String moduleName, boolean checkRemote);

    int getLocalVersion(Context context, String moduleName);
}
