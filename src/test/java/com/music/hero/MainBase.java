/*
 * Shared base for the main-screen tests. start prepares the host through MainStart, creates empty
 * song files in the public music folder and keeps the launched MainActivity in main. The helpers
 * then read its fragments, its playback and its lists. The row helpers turn song numbers into
 * ListView positions by adding the list's header view count.
 */
package com.music.hero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;

import org.junit.After;

/** The main screen's test host: the songs, the launch and the views the tests use. */
abstract class MainBase {
    MainActivity main;

    /** The main screen, reached through the launcher, with these (empty) songs in the music folder. */
    MainActivity start(String... songs) throws Exception {
        MainStart.host(null);
        for (String song : songs) {
            // The files are created before launch, so the first library load sees them.
            new File(music(), song).createNewFile();
        }
        return main = MainStart.launch();
    }

    /** Leaves no screen listening to the library and the event bus for the next test. */
    @After
    public void leave() {
        if (main != null) {
            // main stays null unless start ran, so MainStart.controller is torn down only for
            // tests that launched it.
            MainStart.controller.pause().stop().destroy();
        }
    }

    static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    String playing() {
        // Returns the file name of the service's current song, and throws NullPointerException if
        // nothing is playing.
        return main.playbackService.getCurrentSong().location.getLastPathSegment();
    }

    ListView songList() {
        return (ListView) main.findViewById(R.id.song_list);
    }

    /** Position of song-list row n (0 = the Shuffle all header), below the playlists. */
    int row(int n) {
        return songList().getHeaderViewsCount() + n;
    }

    int songRows() {
        // Example: with 2 header views, the Shuffle-all row and 3 songs, getCount is 6 and row(1)
        // is 3, so songRows gives 3.
        return songList().getCount() - row(1);
    }

    /** Row n of the current folder screen. */
    View folderRow(int n) {
        RecyclerView list = (RecyclerView) shown().getView();
        // A RecyclerView has no children until it is measured and laid out, so a fixed 480 by 800
        // pass is forced before child n is read.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(n);
    }
}
