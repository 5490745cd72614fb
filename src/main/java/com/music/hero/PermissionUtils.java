/*
 * Checks whether permissions are held. It can also report a storage grant straight to a host's
 * result callback, so the host's granted path runs without a system prompt.
 */
package com.music.hero;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every permission is held (always before Android 6).
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Before Android 6, permissions are granted at install, so there is nothing to check at
        // run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty list of permissions counts as all held.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells a host that takes permission results that the storage permission of the one request
     * code its callers use is already held.
     */
    public static void notifyAlreadyGranted(Object host) {
        // A host that does not implement the callback gets nothing.
        if (host instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            ((ActivityCompat.OnRequestPermissionsResultCallback) host).onRequestPermissionsResult(PermissionHelper.REQUEST_CODE,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }
}
