/*
 * Wraps an activity so permission requests and the rationale dialog go through it; the platform
 * delivers results to that activity's onRequestPermissionsResult. A caller checks
 * shouldShowRationale, then either shows the rationale, whose OK button asks, or calls
 * directRequestPermissions itself.
 */
package com.music.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for permissions from an activity, which receives the result.
 */
public final class PermissionHelper {

    /**
     * The request code of its one caller (ThemeFragment's THEME_REQUEST_CODE), which the rationale
     * request and PermissionUtils.notifyAlreadyGranted(host) no longer get passed.
     */
    static final int REQUEST_CODE = 7878;

    /**
     * The host activity.
     */
    public final Activity host;

    private PermissionHelper(Activity host) {
        this.host = host;
    }

    public static PermissionHelper newInstance(Activity host) {
        return new PermissionHelper(host);
    }

    public Context getContext() {
        return host;
    }

    /**
     * True when the user turned one of them down before, so the reason should be shown first.
     */
    public boolean shouldShowRationale(String[] perms) {
        for (String perm : perms) {
            // One permission that needs a reason is enough for the whole set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the reason; OK goes on to ask.
     */
    public void showRequestPermissionRationale(String rationale, final String[] perms) {
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request made from the dialog always uses REQUEST_CODE, whatever code
                        // the caller uses elsewhere.
                        directRequestPermissions(REQUEST_CODE, perms);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void directRequestPermissions(int requestCode, String[] perms) {
        // Returns at once; the answer arrives later at the host activity with this request code.
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }
}
