/*
 * Base of folder-browsing fragments: playSong sends a tapped entry either to browse, which
 * subclasses implement, or to playback after MainActivity.dismissPending.
 */
package com.music.hero;

import android.support.v4.app.Fragment;

import java.io.File;

/**
 * A folder screen: a tap on a folder opens it, a tap on a file plays it.
 */
public abstract class DirectoryBrowserFragment extends Fragment {
    /**
     * Close the screen once no folder is left picked.
     */
    boolean closeWhenEmpty;

    abstract void browse(String path);

    void closeIfEmpty() {
        // Pops the top back-stack entry, returning to the screen shown before this one.
        getFragmentManager().popBackStack();
    }

    void playSong(Song song, int position, boolean checked) {
        String path = song.location.getPath();
        // The choice is made from the file system at tap time, not from how the row was listed.
        if (new File(path).isDirectory()) {
            browse(path);
        } else {
            MainActivity.dismissPending();
            FileDeleter.playSong(getActivity(), song);
        }
    }
}
