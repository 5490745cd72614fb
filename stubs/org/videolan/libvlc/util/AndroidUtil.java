// Stands in for libvlc's org.videolan.libvlc.util.AndroidUtil: platform version checks.
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
