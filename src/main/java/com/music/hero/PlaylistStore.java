/*
 * Keeps named playlists in a SQLite database. One table lists the names; another holds each
 * playlist's tracks as rows carrying the playlist name, a position, the location string and an
 * optional cover path. A single instance, built on the application context, is shared through
 * getInstance. Every public method is synchronized on it, so reads and the multi-statement edits
 * never interleave across threads. Inserts and removals shift the other rows' positions so a
 * playlist's tracks stay numbered 0..n-1, and readers order by that position.
 */
package com.music.hero;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.ArrayList;

import org.videolan.vlc.VLCApplication;

/**
 * The saved playlists: each a name and its tracks (location and cover path) in order, indices
 * kept 0..n-1.
 */
public final class PlaylistStore extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PlaylistStore instance;

    private PlaylistStore(Context context) {
        // Version 1 of the database file, with no cursor factory.
        super(context, "playlists.db", null, 1);
    }

    public static synchronized PlaylistStore getInstance() {
        if (instance == null) {
            instance = new PlaylistStore(VLCApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlists (name TEXT PRIMARY KEY)");
        // tracks has no key, so a playlist's order comes only from idx and the same location may
        // appear in it more than once.
        db.execSQL("CREATE TABLE tracks (playlist TEXT, idx INTEGER, location TEXT, artwork TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized boolean exists(String name) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM playlists WHERE name = ?", new String[]{name})) {
            // True when at least one row matched; the selected value itself is ignored.
            return c.moveToFirst();
        }
    }

    /** The playlist names, sorted. */
    public synchronized String[] getPlaylists() {
        ArrayList<String> names = new ArrayList<>();
        // NOCASE sorts letters without regard to case, so "abc" and "Abd" come before "B".
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name FROM playlists ORDER BY name COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names.toArray(new String[0]);
    }

    public synchronized void createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // A name already present hits the primary key and is skipped, so calling this again is a
        // no-op.
        getWritableDatabase().insertWithOnConflict("playlists", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Empties the playlist. */
    public synchronized void clearPlaylist(String name) {
        // Only the track rows go; the name stays in playlists, so exists still returns true.
        getWritableDatabase().delete("tracks", "playlist = ?", new String[]{name});
    }

    /** Inserts the track at the index (the playlist is created if needed). */
    public synchronized void addSong(String name, int index, String location) {
        createPlaylist(name);
        SQLiteDatabase db = getWritableDatabase();
        // Opens a gap first: with tracks at 0,1,2 and index 1, the old 1 and 2 become 2 and 3,
        // then the new row takes 1. The index must lie in 0..n to keep the numbering dense; a
        // larger one leaves a hole.
        db.execSQL("UPDATE tracks SET idx = idx + 1 WHERE playlist = ? AND idx >= ?", new Object[]{name, index});
        ContentValues values = new ContentValues();
        values.put("playlist", name);
        values.put("idx", index);
        values.put("location", location);
        // artwork starts null until setArtwork fills it.
        db.insert("tracks", null, values);
    }

    /** Sets the cover path of the playlist's tracks at that location. */
    public synchronized void setArtwork(String name, String location, String artwork) {
        ContentValues values = new ContentValues();
        values.put("artwork", artwork);
        // Every row of that playlist with this exact location string is updated, so repeated
        // entries share the cover.
        getWritableDatabase().update("tracks", values, "playlist = ? AND location = ?", new String[]{name, location});
    }

    public synchronized void removeTrackAt(String name, int index) {
        SQLiteDatabase db = getWritableDatabase();
        // Indices shift down only when a row was really deleted: removing 1 from 0..3 turns 2 and
        // 3 into 1 and 2, while a missing index changes nothing.
        if (db.delete("tracks", "playlist = ? AND idx = ?", new String[]{name, String.valueOf(index)}) > 0) {
            db.execSQL("UPDATE tracks SET idx = idx - 1 WHERE playlist = ? AND idx > ?", new Object[]{name, index});
        }
    }

    /** The track locations in order. */
    public synchronized String[] getTracks(String name) {
        ArrayList<String> tracks = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT location FROM tracks WHERE playlist = ? ORDER BY idx", new String[]{name})) {
            while (c.moveToNext()) {
                tracks.add(c.getString(0));
            }
        }
        return tracks.toArray(new String[0]);
    }

    /** A cover stored for that location in any playlist, decoded; null when none. */
    public synchronized Bitmap getArtwork(Uri location) {
        // Matches the stored location text exactly, across all playlists, and takes the first row
        // that has a cover. BitmapFactory.decodeFile gives null when the file cannot be decoded.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT artwork FROM tracks WHERE location = ? AND artwork IS NOT NULL LIMIT 1", new String[]{location.toString()})) {
            return c.moveToFirst() ? BitmapFactory.decodeFile(c.getString(0)) : null;
        }
    }
}
