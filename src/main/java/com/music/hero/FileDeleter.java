package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.util.ArrayList;

import org.videolan.vlc.VLCApplication;

/**
 * Small helpers: file deletion, playing one song, row texts, preferences and theme attributes.
 */
public final class FileDeleter
{
    private FileDeleter() {
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    /** Plays the song alone, through the service of the player screen. */
    public static void playSong(Context context, Song song) {
        if (context instanceof PlayerActivity && ((PlayerActivity) context).playbackService != null) {
            ArrayList<Song> list = new ArrayList<>();
            list.add(song);
            ((PlayerActivity) context).playbackService.load(list, 0);
        }
    }

    /** The artist, else the album; null when neither is known. */
    public static String getMediaSubtitle(Context context, Song song) {
        return song.artist != null ? song.artist : song.album;
    }

    public static String getMediaArtist(Context context, Song song) {
        return song.artist != null ? song.artist : context.getString(R.string.unknown_artist);
    }

    public static void applyChanges(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** The resource id the theme gives the attribute, 0 when it gives none. */
    public static int resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static boolean isBlackTheme() {
        return PreferenceManager.getDefaultSharedPreferences(VLCApplication.getAppContext()).getBoolean("enable_black_theme", false);
    }
}
