/*
 * Covers come from ArtworkLoader on a song's file. They are scaled square and kept in the shared
 * ImageCache memory map under a key of "cover " plus the location. getArtwork also writes the
 * scaled cover as a PNG under the app's files folder for callers that need a path. setAsRingtone
 * maps the song's file location to its media store entry before handing it to RingtoneManager.
 */
package com.music.hero;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.io.FileOutputStream;

/** Song covers (the file's embedded picture, cached) and setting a song as ringtone. */
public final class MediaArtwork {
    /**
     * A flat grey drawable for songs that have no cover.
     */
    public static final Drawable DEFAULT_COVER = new ColorDrawable(0xFF9E9E9E);

    private MediaArtwork() {
    }

    /**
     * The prefix keeps cover entries apart from any other keys in the shared memory cache.
     */
    private static String key(Song song) {
        return "cover " + song.location;
    }

    /** The cover already loaded, null when there is none yet. */
    public static Bitmap getCachedCover(Context context, Song song) {
        return ImageCache.getInstance().get(key(song));
    }

    /** The cover scaled to size x size (cached); null when the file has none. */
    public static Bitmap loadCover(Context context, Song song, int size) {
        Bitmap cover = getCachedCover(context, song);
        // A miss with no embedded picture stores nothing, so the file is read again on the next
        // call.
        if (cover == null) {
            Bitmap picture = ArtworkLoader.loadArtwork(song.file);
            if (picture != null) {
                // The cached copy is scaled to the first caller's size; later calls with another
                // size get that same bitmap back.
                cover = Bitmap.createScaledBitmap(picture, size, size, true);
                ImageCache.getInstance().put(key(song), cover);
            }
        }
        return cover;
    }

    /** Stores the cover as a file and returns its path; null when the song has none. */
    public static String getArtwork(Context context, Song song, int size) {
        Bitmap cover = loadCover(context, song, size);
        if (cover == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "covers");
        dir.mkdirs();
        // The name joins the location's hash in hex with the size, so a hash of 255 and size 128
        // give "ff_128.png". The file is rewritten on every call.
        File file = new File(dir, Integer.toHexString(song.location.toString().hashCode()) + "_" + size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the song the default ringtone (write-settings access must be held). */
    public static void setAsRingtone(Song song, Activity activity) {
        Uri uri = song.location;
        // Looks up the media store row whose DATA column equals the file path; when none matches,
        // the file URI itself is used.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?", new String[]{song.location.getPath()}, null)) {
            if (c != null && c.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(activity, activity.getString(R.string.lib_ringtone_set, song.getTitle()), Toast.LENGTH_SHORT).show();
    }
}
