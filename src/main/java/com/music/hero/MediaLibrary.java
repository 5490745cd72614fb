/*
 * Keeps the song library as a singleton. loadMediaItems starts at most one worker thread that
 * walks the chosen folders recursively and reads each audio file's tags. Only when the walk is
 * done does it swap the whole list into items under the write lock and notify the registered
 * handlers. Readers take the read lock or use getAudioItems for a copy. Setting restartPending
 * during a scan makes the walk bail out and start again from the current folder list. Saved
 * playlists are built here too, matching stored locations to library songs.
 */
package com.music.hero;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.videolan.vlc.VLCApplication;

/**
 * All the songs: the audio files under the folders the user chose (by default the music folder),
 * scanned on a worker thread, in {@link #items} under {@link #itemsLock}. After each scan the
 * update handlers get message {@link #MEDIA_ITEMS_UPDATED}.
 */
public final class MediaLibrary {
    public static final int MEDIA_ITEMS_UPDATED = 100;
    /**
     * Extensions are compared in lower case, so "Song.MP3" counts as audio.
     */
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            "mp3", "wav", "ogg", "oga", "m4a", "aac", "flac", "wma", "amr", "opus", "mid", "midi", "3ga", "ape", "mka"));
    private static MediaLibrary instance;
    /**
     * Replaced as a whole by refresh and never edited in place, so a list already handed out stays
     * unchanged.
     */
    private static ArrayList<PlaylistPickerAdapter.PlaylistPickerCallback> playlists = new ArrayList<>();

    public final ArrayList<Song> items = new ArrayList<>();
    public final ReentrantReadWriteLock itemsLock = new ReentrantReadWriteLock();
    /** Set while a scan runs: the scan starts over. */
    public volatile boolean restartPending;
    private final List<Handler> updateHandlers = new ArrayList<>();
    private Thread scanThread;

    public static synchronized MediaLibrary getInstance() {
        if (instance == null) {
            instance = new MediaLibrary();
        }
        return instance;
    }

    public synchronized boolean isWorking() {
        return scanThread != null && scanThread.isAlive();
    }

    /** Starts a scan, unless one is running. */
    public synchronized void loadMediaItems() {
        // A request during a running scan is dropped, not queued; restartPending is what makes a
        // running scan start over.
        if (!isWorking()) {
            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    scan();
                }
            }, "MediaLibrary");
            scanThread.start();
        }
    }

    public synchronized void addUpdateHandler(Handler handler) {
        updateHandlers.add(handler);
    }

    public synchronized void removeUpdateHandler(Handler handler) {
        updateHandlers.remove(handler);
    }

    /** A copy of the songs. */
    public ArrayList<Song> getAudioItems() {
        itemsLock.readLock().lock();
        try {
            // The copy lets callers iterate or sort without holding the lock.
            return new ArrayList<>(items);
        } finally {
            itemsLock.readLock().unlock();
        }
    }

    private void scan() {
        ArrayList<Song> found = new ArrayList<>();
        // found is cleared on each pass, so a restarted walk does not keep songs from the
        // abandoned one.
        do {
            // Cleared before the folders are read, so a restart asked for after this point is seen
            // by the do-while check.
            restartPending = false;
            found.clear();
            Set<String> folders = new FolderStore().getPaths();
            if (folders.isEmpty()) {
                // getPaths returns a fresh set, so adding the default folder here does not store
                // it.
                folders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath());
            }
            for (String folder : folders) {
                collect(new File(folder), found);
            }
        } while (restartPending);
        // Songs are swapped in only after the whole walk, so readers see either the old list or
        // the complete new one.
        itemsLock.writeLock().lock();
        items.clear();
        items.addAll(found);
        itemsLock.writeLock().unlock();
        // Handlers are notified under this object's monitor, the same one addUpdateHandler and
        // removeUpdateHandler take, so the list is not changed while it is walked.
        synchronized (this) {
            for (Handler handler : updateHandlers) {
                handler.sendEmptyMessage(MEDIA_ITEMS_UPDATED);
            }
        }
    }

    private void collect(File file, ArrayList<Song> found) {
        if (restartPending) {
            return;
        }
        // listFiles returns null for anything that is not a readable directory, which sends plain
        // files on to the extension check.
        File[] children = file.listFiles();
        if (children != null) {
            // Sorting by path gives a stable order of songs within each folder.
            Arrays.sort(children);
            for (File child : children) {
                collect(child, found);
            }
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves out names like ".mp3" that are only an extension.
        if (file.isFile() && dot > 0 && AUDIO.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
            found.add(readSong(file));
        }
    }

    /** The song of the file, with the title, artist, album and length it has. */
    static Song readSong(File file) {
        Song song = new Song(Uri.fromFile(file));
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getPath());
            song.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            song.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            song.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (length != null) {
                // The duration string is in milliseconds; a non-numeric value throws, is swallowed
                // below, and leaves the length unset.
                song.length = Long.parseLong(length);
            }
        } catch (Exception e) {
            // Unreadable tags: the file name stands for the title.
        }
        return song;
    }

    /** Reloads the saved playlists that {@link #getPlaylists} gives. */
    public static void refresh() {
        ArrayList<PlaylistPickerAdapter.PlaylistPickerCallback> list = new ArrayList<>();
        PlaylistStore store = PlaylistStore.getInstance();
        MediaLibrary library = getInstance();
        for (String name : store.getPlaylists()) {
            ArrayList<Song> songs = new ArrayList<>();
            for (String location : store.getTracks(name)) {
                // Locations no longer in the library still get a Song, so a playlist keeps its
                // length after files go missing.
                songs.add(library.find(location));
            }
            list.add(new PlaylistPickerAdapter.PlaylistPickerCallback(name, songs));
        }
        playlists = list;
    }

    /** The saved playlists with their songs, as of the last {@link #refresh}. */
    public static ArrayList<PlaylistPickerAdapter.PlaylistPickerCallback> getPlaylists(Activity activity) {
        return playlists;
    }

    /** The library's song at that location, or a new song for it. */
    private Song find(String location) {
        itemsLock.readLock().lock();
        try {
            for (Song song : items) {
                // Locations are compared as full URI strings, so the same file written differently
                // does not match.
                if (song.location.toString().equals(location)) {
                    return song;
                }
            }
        } finally {
            itemsLock.readLock().unlock();
        }
        return new Song(Uri.parse(location));
    }

    /**
     * The folders the user chose to scan (paths, kept in the default preferences); none chosen
     * means the music folder.
     */
    public static final class FolderStore {
        private static final String KEY = "media_folders";

        private SharedPreferences prefs() {
            return PreferenceManager.getDefaultSharedPreferences(VLCApplication.getAppContext());
        }

        public Set<String> getPaths() {
            synchronized (FolderStore.class) {
                // The stored set is copied because the set getStringSet returns must not be
                // modified.
                return new HashSet<>(prefs().getStringSet(KEY, Collections.<String>emptySet()));
            }
        }

        public void add(String path) {
            // Read, change and write happen under the class lock, so two concurrent adds do not
            // lose a path.
            synchronized (FolderStore.class) {
                Set<String> paths = getPaths();
                paths.add(path);
                prefs().edit().putStringSet(KEY, paths).apply();
            }
        }

        public void remove(String path) {
            synchronized (FolderStore.class) {
                Set<String> paths = getPaths();
                paths.remove(path);
                prefs().edit().putStringSet(KEY, paths).apply();
            }
        }
    }
}
