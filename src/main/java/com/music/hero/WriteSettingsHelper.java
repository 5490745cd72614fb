/*
 * Reports whether the app may change system settings: always true before API 23; otherwise, if not
 * yet allowed, opens the system permission screen for this package and returns false without
 * waiting for the user's choice.
 */
package com.music.hero;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class WriteSettingsHelper {
    public static boolean checkOrRequestWriteSettings(Context context){
        boolean b=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.System.canWrite(context)) {
                Uri uri = Uri.parse("package:" + context.getPackageName());
                context.startActivity(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", uri));
                b = false;
            }
        }
        return b;
    }
}
