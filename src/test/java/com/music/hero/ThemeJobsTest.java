/*
 * Robolectric tests for the themes screen shown by SecondaryActivity: choosing a background and
 * tuning its alpha and blur, adding a cropped gallery picture, and deleting custom pictures. The
 * static helpers write small two-coloured PNGs into the theme directory with chosen modification
 * times, bind a freshly created PlaybackService for the activity, and reach list cells by
 * scrolling the RecyclerView and running the main looper. Results are read from the default shared
 * preferences, the adapter's items and pixels sampled from the drawn backgrounds. ThemeRulesTest
 * imports the same helpers.
 */
package com.music.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.multi.MultiDeleteActivity;
import com.music.hero.theme.ThemeAddActivity;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.SecondaryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
    static final int RED = 0xffff0000, BLUE = 0xff0000ff;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Runs main-looper work that falls due within one second of fake time, so posted view updates
     * land before the asserts.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A w x h picture, red on the left half and blue on the right, last changed at modified. */
    static File picture(File file, int w, int h, long modified) throws IOException {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // The column i % w picks the colour. For w = 60, columns 0 to 29 are red and 30 to 59
            // are blue; an odd width gets one more blue column than red.
            px[i] = i % w < w / 2 ? RED : BLUE;
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The time is set once the stream is closed and no more writes follow. The tests rely on
        // it to order custom pictures, newest first.
        file.setLastModified(modified);
        return file;
    }

    static File custom(String name, long modified) throws IOException {
        return picture(new File(BannerHelper.getThemeDir(app()), name), 60, 60, modified);
    }

    static SecondaryActivity openThemes() {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Registers the service's binder, so that a bindService call from the activity for
        // PlaybackService connects to this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlaybackService.class), service.onBind(null));
        Intent intent = new Intent(app(), SecondaryActivity.class).putExtra("fragment", "themes");
        SecondaryActivity activity = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static ThemeAdapter adapter(Activity activity) {
        return (ThemeAdapter) ((RecyclerView) activity.findViewById(R.id.rvTheme)).getAdapter();
    }

    static View cell(Activity activity, int position) {
        // RecyclerView keeps holders only for laid-out rows. Without the scroll and the looper
        // run, the holder lookup returns null and itemView throws.
        RecyclerView list = activity.findViewById(R.id.rvTheme);
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int pixel(Object drawable, int x, int y) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(x, y);
    }

    /**
     * setProgress does not end a touch, so onStopTrackingTouch is called by hand to run what the
     * screen does on release.
     */
    static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void pickBackground() throws IOException {
        File older = custom("a.png", 1000000000L);
        File newer = custom("b.png", 2000000000L);
        SecondaryActivity activity = openThemes();
        ThemeAdapter adapter = adapter(activity);
        // One add cell, two custom pictures and fifteen built-in themes fill positions 0, 1 to 2
        // and 3 to 17.
        assertEquals(1 + 2 + 15, adapter.getItemCount());
        assertEquals(ThemeItem.TYPE_ADD, adapter.items.get(0).type);
        assertEquals(newer.getPath(), adapter.items.get(1).path);
        assertEquals(older.getPath(), adapter.items.get(2).path);
        assertEquals("theme_0", adapter.items.get(3).path);
        assertEquals("theme_14", adapter.items.get(17).path);
        View background = activity.findViewById(R.id.layoutThemeBg);
        assertEquals(0xffefe6c1, pixel(background.getBackground(), 1, 1)); // theme_2, the default

        // Cell 1 holds the newer picture, whose left half is red. Pixel (1, 1) of the background
        // therefore turns red, and only that cell shows the tick.
        cell(activity, 1).performClick();
        settle();
        assertEquals(newer.getPath(), prefs().getString(ThemeFragment.PREF_PIC_PATH, null));
        assertEquals(1, prefs().getInt(ThemeFragment.PREF_POSITION, -1));
        assertEquals(RED, pixel(background.getBackground(), 1, 1));
        assertEquals(View.VISIBLE, cell(activity, 1).findViewById(R.id.ivTick).getVisibility());
        assertEquals(View.INVISIBLE, cell(activity, 2).findViewById(R.id.ivTick).getVisibility());

        // Progress 0 on the alpha bar must store and apply alpha 128, not 0. A blur of 100 is
        // stored as is.
        release((SeekBar) activity.findViewById(R.id.sbAlpha), 0);
        release((SeekBar) activity.findViewById(R.id.sbBlur), 100);
        assertEquals(128, prefs().getInt(ThemeFragment.PREF_ALPHA, -1));
        assertEquals(100, prefs().getInt(ThemeFragment.PREF_BLUR, -1));
        BitmapDrawable preview = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivMidBg)).getDrawable();
        assertEquals(128, preview.getAlpha());
        assertBlurred(preview);

        // the other screens show the same background (views of earlier tests' activities may
        // have refilled the static cache from their own preferences)
        BannerHelper.clearCache();
        Intent songs = new Intent(app(), MultiDeleteActivity.class).putExtra("KEY_MULTI_LIST", new ArrayList<Song>());
        MultiDeleteActivity multi = Robolectric.buildActivity(MultiDeleteActivity.class, songs).setup().get();
        BitmapDrawable behind = (BitmapDrawable) multi.findViewById(R.id.layoutMulti).getBackground();
        assertEquals(128, behind.getAlpha());
        assertBlurred(behind);
    }

    /** A radius of 10 blends the two halves at the seam and leaves the edges alone. */
    static void assertBlurred(BitmapDrawable drawable) {
        // x = 0 and x = 59 lie far beyond the blur radius from the seam and keep pure red and
        // blue. At x = 30 both channels must exceed 60.
        assertEquals(RED, pixel(drawable, 0, 30));
        assertEquals(BLUE, pixel(drawable, 59, 30));
        int seam = pixel(drawable, 30, 30);
        assertTrue(Color.red(seam) > 60 && Color.blue(seam) > 60);
    }

    @Test
    public void addPicture() throws Exception {
        // With the storage permission granted up front, no permission flow runs, and the tap on
        // cell 0 goes straight to the picker.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = picture(new File(app().getCacheDir(), "picked.png"), 200, 100, 1000000000L);
        SecondaryActivity activity = openThemes();
        cell(activity, 0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the picked file's URI back as the picker's result. The activity then starts
        // ThemeAddActivity, which is built here from that intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent add = shadowOf(activity).getNextStartedActivity();
        ThemeAddActivity crop = Robolectric.buildActivity(ThemeAddActivity.class, add).setup().get();
        settle();
        crop.findViewById(R.id.ivRotate).performClick();
        settle();
        crop.findViewById(R.id.ivConfirm).performClick();
        // Confirming does not finish at once. The loop polls up to 200 times, 20 ms of real time
        // apart (about 4 s), and drains the main looper each round until the crop screen finishes.
        for (int i = 0; i < 200 && !crop.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(crop.isFinishing());

        // the fragment got THEME_MSG and shows the new file, selected
        ThemeItem item = adapter(activity).items.get(1);
        assertEquals(new File(BannerHelper.getThemeDir(app())).getPath(), new File(item.path).getParent());
        assertEquals(item.path, prefs().getString(ThemeFragment.PREF_PIC_PATH, null));
        assertEquals(1, prefs().getInt(ThemeFragment.PREF_POSITION, -1));
        // a quarter turn made the 200x100 picture stand up (else 56x100), cropped to 9:16
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(item.path));
        // Rotated, the 200x100 picture is 100 wide and 200 high. A 9:16 crop keeps the width and
        // is about 100 * 16 / 9 = 178 high.
        assertEquals(100, saved.getWidth());
        assertEquals(16 / 9f, saved.getHeight() / (float) saved.getWidth(), 0.05f);
    }

    static Dialog tapRemove(Activity activity, int position) {
        cell(activity, position).findViewById(R.id.ivRemove).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletePictures() throws IOException {
        File a = custom("a.png", 3000000000L), b = custom("b.png", 2000000000L), c = custom("c.png", 1000000000L);
        // Position 6 counts the add cell, the three custom pictures at 1 to 3, theme_0 at 4 and
        // theme_1 at 5.
        prefs().edit().putInt(ThemeFragment.PREF_POSITION, 6).commit(); // theme_2, in use
        SecondaryActivity activity = openThemes();
        ThemeAdapter adapter = adapter(activity);
        // Cell 1 is tapped both times, because once a is gone, b moves up into position 1.
        for (File gone : new File[]{a, b}) {
            ((MaterialDialog) tapRemove(activity, 1)).getActionButton(DialogAction.POSITIVE).performClick();
            settle();
            assertFalse(gone.exists());
        }
        assertEquals(c.getPath(), adapter.items.get(1).path);
        assertEquals(1 + 1 + 15, adapter.getItemCount());
        // After two deletions the stored position must have moved from 6 to 4, where theme_2 now
        // sits, so the selection follows its item.
        assertEquals("theme_2", adapter.items.get(prefs().getInt(ThemeFragment.PREF_POSITION, -1)).path);

        // the picture in use can't be deleted
        cell(activity, 1).performClick();
        // Selecting c makes it the picture in use. Removing it then brings a refusal dialog, and
        // confirming that dialog leaves the file and the list unchanged.
        settle();
        MaterialDialog refused = (MaterialDialog) tapRemove(activity, 1);
        assertEquals(app().getString(R.string.theme_delete_using),
                ((TextView) refused.findViewById(R.id.md_content)).getText().toString());
        refused.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(c.exists());
        assertEquals(c.getPath(), adapter.items.get(1).path);
    }
}
