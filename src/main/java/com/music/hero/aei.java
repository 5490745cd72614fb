package com.music.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for permissions from an activity, which receives the result.
 */
public final class aei {

    /**
     * The request code of its one caller (ThemeFragment's THEME_REQUEST_CODE), which the rationale
     * request and adx.a(host) no longer get passed.
     */
    static final int REQUEST_CODE = 7878;

    /**
     * The host activity.
     */
    public final Activity a;

    private aei(Activity host) {
        this.a = host;
    }

    public static aei a(Activity host) {
        return new aei(host);
    }

    public Context b() {
        return a;
    }

    /**
     * True when the user turned one of them down before, so the reason should be shown first.
     */
    public boolean a(String[] perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(a, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the reason; OK goes on to ask.
     */
    public void a(String rationale, final String[] perms) {
        new AlertDialog.Builder(a)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a(REQUEST_CODE, perms);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void a(int requestCode, String[] perms) {
        ActivityCompat.requestPermissions(a, perms, requestCode);
    }
}
