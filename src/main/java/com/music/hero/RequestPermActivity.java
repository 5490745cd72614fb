/*
 * Keeps the user out of MainActivity until three runtime permissions (audio settings, reading and
 * writing external storage) are granted. On API 23 and up, onCreate calls hasAllPermissions
 * through showPermissionDialog and, if any permission is missing, shows a non-cancelable dialog.
 * Allow either requests the permissions with code 200 or, when the system will no longer prompt,
 * opens the app's settings page and finishes. onRequestPermissionsResult then rechecks all three
 * and either opens MainActivity or finishes. A stored boolean preference records whether a request
 * has been made before.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class RequestPermActivity extends Activity {
    /**
     * Preference key; its default of true means no request has been made yet.
     */
    private final static String firstTimeRequested = "firstTimeRequeste";
    /**
     * Written by each hasAllPermissions call and holds the result of the latest check.
     */
    private boolean allGranted;
    private final static String[] permissions = {
            MODIFY_AUDIO_SETTINGS, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
    };

    /**
     * finish() removes this activity from the back stack, so pressing back from MainActivity does
     * not return here.
     */
    private void startMainActivity() {
        startActivity(new Intent(RequestPermActivity.this, MainActivity.class));
        overridePendingTransition(-1, -1);
        finish();
    }
    /**
     * Returns false and shows nothing when all permissions are granted, so the caller can
     * continue; true means the dialog's buttons now decide what happens.
     */
    private boolean showPermissionDialog() {
        if (hasAllPermissions()) {
            return false;
        } else {
            new MaterialDialog.Builder(this)
                    .content(R.string.req_permission_dialog_msg)
                    .negativeText(R.string.req_permission_deny)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            // Deny closes the activity without ever opening MainActivity.
                            Toast.makeText(RequestPermActivity.this, R.string.permission_request_failed, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }).positiveText(R.string.req_permission_allow)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            boolean shouldShowRationale = true;
                            // shouldShowRequestPermissionRationale is false both before the first
                            // request and after a permanent denial, so the preference tells these
                            // two cases apart. On the first Allow, the flag is cleared and the
                            // request goes ahead. On later presses, if every permission reports
                            // false (for example, the user ticked "don't ask again" on all three),
                            // the code treats this as a permanent denial.
                            if (!PreferenceUtils.getBooleanPref(RequestPermActivity.this, firstTimeRequested, true)) {
                                shouldShowRationale = false;
                                for (String perm : permissions) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(RequestPermActivity.this, perm)) {
                                        shouldShowRationale = true;
                                        break;
                                    }
                                }
                            } else {
                                // first time asking for permission
                                PreferenceUtils.putBooleanPref(RequestPermActivity.this, firstTimeRequested, false);
                            }
                            if (shouldShowRationale) {
                                // The outcome arrives in onRequestPermissionsResult under request
                                // code 200.
                                ActivityCompat.requestPermissions(RequestPermActivity.this, permissions, 200);
                            } else {
                                // user has permanently denied permission
                                Toast.makeText(RequestPermActivity.this, R.string.permission_enable_permission_or_reinstall, Toast.LENGTH_LONG).show();
                                Intent localPermissionIntent = new Intent();
                                localPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // This branch is only reached on API 23 and up, so the
                                // application-details settings action with a package URI is the
                                // one taken.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                    localPermissionIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    localPermissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                    localPermissionIntent.setAction(Intent.ACTION_VIEW);
                                    localPermissionIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                    localPermissionIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                }
                                startActivity(localPermissionIntent);
                                // After the settings page opens, this activity ends and the app
                                // must be launched again to recheck.
                                finish();
                            }
                        }
                    }).cancelable(false).show();
            return true;
        }
    }

    /**
     * Stops at the first permission that is not granted; for example, if reading storage is
     * denied, writing is never checked and false is returned.
     */
    private boolean hasAllPermissions() {
        allGranted = true;
        for (String perm : permissions) {
            allGranted = (ContextCompat.checkSelfPermission(this, perm) == PackageManager
                    .PERMISSION_GRANTED);
            if (!allGranted) {
                break;
            }
        }
        return allGranted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 permissions are granted at install time, so no dialog is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!showPermissionDialog()) {
                startMainActivity();
            }
        } else
            startMainActivity();
        // finish() does not stop onCreate, so the layout is set in every case and serves as the
        // backdrop behind the dialog.
        setContentView(R.layout.request_permissions);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A new launch intent re-prompts only if permissions are still missing.
            showPermissionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the actual permission state instead of reading grantResults, so all three must
        // be granted before MainActivity opens.
        if (requestCode == 200) {
            if (hasAllPermissions()) {
                startMainActivity();
            } else {
                Toast.makeText(this, R.string.permission_request_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
