/*
 * Manages the theme background picture that several screens share. attachBanner records each
 * layout weakly, and setBackground builds the background once from the preferences ThemeFragment
 * writes (picture type, path or drawable name, blur, alpha), keeping the blurred bitmap in
 * cachedBackground. A new choice only appears if clearCache runs before notifyChanged, which
 * prunes dead layouts through init and reapplies the rebuilt picture to the rest. The remaining
 * helpers decode pictures scaled to the display, blur them with a two-pass box blur, and write or
 * delete JPEG files in the theme folder.
 */
package com.music.hero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Theme backgrounds: the folder of custom pictures, loading (optionally blurred) backgrounds, and
 * putting the background chosen in ThemeFragment behind other screens' layouts.
 */
public final class BannerHelper {

    /**
     * The chosen background with its blur, shared by every screen until clearCache.
     */
    private static Bitmap cachedBackground;

    /**
     * Layouts that got the background, so notifyChanged can give them the new one.
     */
    private static final ArrayList<WeakReference<View>> layouts = new ArrayList<WeakReference<View>>();

    private BannerHelper() {
    }

    /**
     * Forgets the layouts that are gone.
     */
    public static void init() {
        // Finished screens' layouts can be collected because they are held weakly; this sweep
        // drops the cleared entries so the list does not keep growing.
        Iterator<WeakReference<View>> it = layouts.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }

    /**
     * Puts the chosen background (with its saved alpha and blur) behind the layout. The third
     * argument is unused (its callers pass null).
     */
    public static void attachBanner(Activity activity, LinearLayout layout, Object unused) {
        // Holding the layout weakly means registering it does not keep a closed screen alive.
        layouts.add(new WeakReference<View>(layout));
        setBackground(layout);
    }

    private static void setBackground(View layout) {
        Context context = layout.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The decode and blur run only when nothing is cached; after that every layout reuses the
        // same bitmap and only the alpha is applied per drawable.
        if (cachedBackground == null) {
            // The saved blur is an int scaled by a tenth, so a stored 100 gives radius 10.0, and
            // the default 0 leaves the picture sharp in blur.
            float radius = prefs.getInt(ThemeFragment.PREF_BLUR, 0) * 0.10f;
            String path = prefs.getString(ThemeFragment.PREF_PIC_PATH, ThemeConstants.DEFAULT_THEME_ID);
            Bitmap bitmap;
            // A custom theme stores a file path, read with loadBitmap; any other type stores a
            // drawable name that getIdentifier resolves in this package.
            if (prefs.getInt(ThemeFragment.PREF_TYPE, ThemeItem.TYPE_DRAWABLE) == ThemeItem.TYPE_CUSTOM) {
                bitmap = loadBitmap(context, path);
            } else {
                int id = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
            // With no picture, the layout keeps its current background and the cache stays empty,
            // so the next call tries again.
            if (bitmap == null) {
                return;
            }
            cachedBackground = blur(bitmap, radius);
        }
        // Each layout gets its own drawable because each carries its own alpha while sharing the
        // cached bitmap.
        Drawable bg = new BitmapDrawable(context.getResources(), cachedBackground);
        // 255 is fully opaque; a smaller saved value lets whatever is behind the layout show
        // through.
        bg.setAlpha(prefs.getInt(ThemeFragment.PREF_ALPHA, 255));
        layout.setBackground(bg);
    }

    /**
     * The folder of custom theme pictures, ending with a separator.
     */
    public static String getThemeDir(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, so the app's internal
        // files folder is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + ThemeConstants.THEME_DIR_SUFFIX;
    }

    public static Drawable loadBackground(Context context, String path) {
        return loadBackground(context, path, 0);
    }

    public static Drawable loadBackground(Context context, int resId) {
        return loadBackground(context, resId, 0);
    }

    /**
     * The picture at path, blurred with the radius (0 to 25; 0 leaves it sharp).
     */
    public static Drawable loadBackground(Context context, String path, float radius) {
        // loadBitmap gives null for an unreadable file, and blur passes that null through
        // unchanged.
        return new BitmapDrawable(context.getResources(), blur(loadBitmap(context, path), radius));
    }

    public static Drawable loadBackground(Context context, int resId, float radius) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return new BitmapDrawable(context.getResources(), blur(bitmap, radius));
    }

    public static void clearCache() {
        cachedBackground = null;
    }

    /**
     * Gives the layouts that are still shown the background chosen now.
     */
    public static void notifyChanged() {
        // Pruning first means the loop below only walks layouts that may still exist.
        init();
        for (WeakReference<View> ref : layouts) {
            View layout = ref.get();
            if (layout != null) {
                setBackground(layout);
            }
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Decodes the picture, halving its size while both sides still cover the display's longer
     * side. Null if it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The target is the display's longer side, kept at least 1 so the loop below always ends.
        int size = Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still keeps both sides at or above size:
        // on a 1080x1920 display (size 1920) an 8000x6000 picture stops at 2 and decodes to
        // 4000x3000, since 6000/4 = 1500 is too small. A failed bounds pass leaves no side above
        // size, so the factor stays 1.
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return decodeFile(path, options);
    }

    /**
     * BitmapFactory.decodeFile through a stream of its own; null if the file can't be read.
     */
    static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            // A missing file throws FileNotFoundException, an IOException, so it also gives null.
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                // Closed in finally so the stream is released even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new file in the theme folder, named by the time, so it is the newest there.
     */
    public static String createOutputPath(Activity activity) {
        File dir = new File(getThemeDir(activity));
        // The mkdirs result is not checked; an existing folder is fine, and a folder that cannot
        // be made shows up as a failure when saveBitmap opens the file.
        dir.mkdirs();
        return new File(dir, "theme_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            // JPEG at quality 90; compress returning false becomes an IOException so callers see a
            // failed save.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + path);
            }
        } finally {
            out.close();
        }
    }

    public static ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.theme_saving));
        // Not cancelable, so back or an outside tap cannot dismiss it while a save runs; the
        // caller has to dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A box blur, one pass across and one down. A radius below 1 (or no bitmap) gives the bitmap back.
     */
    static Bitmap blur(Bitmap bitmap, float radius) {
        // Rounded, so a radius of 0.4 gives 0 and returns the very same bitmap object, while 0.5
        // gives 1 and blurs.
        int r = Math.round(radius);
        if (r < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Works on a copy of the pixels; the input bitmap is not modified and the result is a new
        // ARGB_8888 bitmap.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Horizontal pass: each of the h rows is a run of w pixels, step 1, with rows starting w
        // apart.
        boxBlur(pixels, w, h, 1, w, r);
        // Vertical pass over the result: each of the w columns is a run of h pixels, step w,
        // starting 1 apart; the two 1-D passes together give a square box of side 2r+1.
        boxBlur(pixels, h, w, w, 1, r);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each run of len pixels (step apart) over its 2r+1 neighbours, sliding the window
     * along; the runs start line apart.
     */
    private static void boxBlur(int[] pixels, int len, int lines, int step, int line, int r) {
        // Each run is copied out first because results are written back into pixels while later
        // windows still need the unblurred values.
        int[] run = new int[len];
        int[] sum = new int[4];
        for (int l = 0; l < lines; l++) {
            int start = l * line;
            for (int i = 0; i < len; i++) {
                run[i] = pixels[start + i * step];
            }
            Arrays.fill(sum, 0);
            // Primes the window with indices 0 to r-1; the loop adds index i+r before averaging,
            // so at i = 0 it holds 0 to r.
            for (int k = 0; k < Math.min(len, r); k++) {
                add(sum, run[k], 1);
            }
            for (int i = 0; i < len; i++) {
                if (i + r < len) {
                    add(sum, run[i + r], 1);
                }
                if (i - r - 1 >= 0) {
                    add(sum, run[i - r - 1], -1);
                }
                // The window is clipped at both ends so n counts only real pixels: with len 10 and
                // r 2, i = 0 gives 3, i = 5 gives 5 and i = 9 gives 3.
                int n = Math.min(len - 1, i + r) - Math.max(0, i - r) + 1;
                // Every channel, alpha included, is averaged separately and truncated, and each
                // average is at most 255 so the channels fit back into their bytes.
                pixels[start + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | (sum[3] / n);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        // The unsigned shift keeps the alpha byte from sign-extending; the other channels are
        // masked to 0 to 255.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
