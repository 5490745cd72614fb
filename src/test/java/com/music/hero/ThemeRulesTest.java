/*
 * Robolectric tests for what a tap on the themes screen's add cell does while the storage
 * permission is missing, reusing ThemeJobsTest's helpers. The cases differ in a boolean preference
 * stored under the permission's own name and in whether a rationale is wanted. With nothing
 * stored, the app requests at once. With false stored and a rationale wanted, it explains first.
 * With false stored and no rationale wanted, it offers the settings screen.
 */
package com.music.hero;

import static com.music.hero.ThemeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.vlc.gui.SecondaryActivity;

/** The add cell without the storage permission: it asks, explains first, or sends to the settings. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Checks that the request went out with code 7878 for the storage permission alone. It then
     * consumes the recorded request, so the next read finds the picker.
     */
    static void assertAskedFor(SecondaryActivity activity) {
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7878, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivityForResult(); // Robolectric records the request as one
    }

    static void assertPicking(SecondaryActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, next.getAction());
    }

    @Test
    public void firstTapAsksAndAGrantPicks() {
        SecondaryActivity activity = openThemes();
        cell(activity, 0).performClick();
        assertAskedFor(activity);
        // The first request must store false under the permission's name. The other tests preset
        // that value to mean the app has asked before.
        assertFalse(prefs().getBoolean(STORAGE, true));

        // a refusal stops there; a grant (handed on by the activity) opens the picker
        activity.onRequestPermissionsResult(7878, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The shadow grant comes before the result, so any check of the permission agrees with the
        // reported grant.
        shadowOf(app()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(7878, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertPicking(activity);
    }

    @Test
    public void laterTapExplainsBeforeAsking() {
        prefs().edit().putBoolean(STORAGE, false).commit();
        // With false stored and a rationale wanted, the tap shows the p_storage_need explanation.
        // The request goes out only after its positive button.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        SecondaryActivity activity = openThemes();
        cell(activity, 0).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.p_storage_need), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertAskedFor(activity);
    }

    @Test
    public void neverAskAgainSendsToSettings() {
        // With false stored and no rationale set in the shadow, the tap offers the app's details
        // page in a dialog and makes no request.
        prefs().edit().putBoolean(STORAGE, false).commit();
        SecondaryActivity activity = openThemes();
        cell(activity, 0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.no_perm_gallery),
                ((TextView) dialog.findViewById(R.id.md_content)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // back from the settings with the permission: the picker opens
        shadowOf(app()).grantPermissions(STORAGE);
        // The result code is cancelled, yet the picker must open: the permission itself decides,
        // not the code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertPicking(activity);
    }
}
