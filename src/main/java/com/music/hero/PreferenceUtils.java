/*
 * Thin static helpers around the default shared preferences, connectivity and installed-package
 * checks, resource lookup by name, store links and logging. Resource ids are resolved at run time
 * from a name and a type in the app's own package. The ad switch is cached in a volatile field:
 * updateAdConfig reads it from InterstitialController, and isAdConfigEnabled only returns the last
 * value, which is false until the first update.
 */
package com.music.hero;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Preferences, resource look-ups by name and the small helpers the ads use.
 */
public final class PreferenceUtils {
    private static final String TAG = "PreferenceUtils";

    // The parts of the ad unit id prefix; their values are not in the code
    public static String adPubPrefix = "";
    public static String adPubPartA = "";
    public static String adPubPartB = "";
    public static String adPubPartC = "";

    // Ads and the exit prompt are on only while the online "sd" parameter says so
    private static volatile boolean adConfigEnabled = false;

    public static boolean getBooleanPref(Context context, String key, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public static void putStringPref(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // A name with no drawable is looked up as an animation (hero_anim_scale)
    public static int getDrawableId(Context context, String name) {
        int id = getId(context, name, "drawable");
        // getIdentifier returns 0 for an unknown name, which triggers the animation lookup; 0 from
        // both lookups means not found.
        return id != 0 ? id : getId(context, name, "anim");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        // Lookup is by name at run time, so a renamed resource yields 0 rather than a build error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    // No analytics service here: the event is logged
    public static void reportEvent(Context context, String event, String label) {
        Log.i(TAG, "event " + event + ": " + label);
    }

    public static void handleActivity(Activity activity) {
        // Only writes the activity's class name to the info log.
        Log.i(TAG, "activity " + activity.getClass().getName());
    }

    // Opens the package's store page in the market app, else in the browser
    public static void openMarket(Context context, String packageName) {
        try {
            // Throws ActivityNotFoundException when no app handles market links; the same package
            // id is then opened as the web store page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void updateAdConfig(Context context) {
        // Refreshes the cached switch; callers read it later through isAdConfigEnabled.
        adConfigEnabled = InterstitialController.isEnabledByConfig(context);
    }

    public static boolean isAdConfigEnabled(Context context) {
        // The context is unused; the value is whatever the last updateAdConfig stored.
        return adConfigEnabled;
    }
}
