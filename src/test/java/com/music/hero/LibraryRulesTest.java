/*
 * Checks two rules behind adding songs to playlists: songs already in the playlist are not added
 * again, and a new playlist needs a name that is not blank and not taken. Each test starts from a
 * fresh PlaylistStore, using LibraryJobsTest's reset, and a plain host activity for the dialogs.
 * Results are read only after LibraryJobsTest.drain has flushed the background work.
 */
package com.music.hero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules the library jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // A throwaway LibraryJobsTest instance supplies newStore, which clears the static store
        // singleton.
        new LibraryJobsTest().newStore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void songsAlreadyInThePlaylistAreSkipped() throws Exception {
        ArrayList<Song> a = LibraryJobsTest.songs("A");
        LibraryJobsTest.store("Mix", a);
        PlaylistDialogs.addSongsToPlaylist(activity, a);
        ListView list = (ListView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.lvPlaylist);
        list.getAdapter().getView(0, null, list).performClick();
        LibraryJobsTest.drain();
        assertArrayEquals(LibraryJobsTest.tracks(a.get(0)), PlaylistStore.getInstance().getTracks("Mix"));
        // Mix already holds A, so choosing it adds nothing and the toast reports that no song was
        // added to Mix.
        assertEquals(activity.getString(R.string.none_song_add_to_playlist, "Mix"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveNeedsANameNotTakenYet() throws Exception {
        ArrayList<Song> ab = LibraryJobsTest.songs("A", "B");
        LibraryJobsTest.store("Mix", ab);
        PlaylistDialogs.addSongsToPlaylist(activity, ab);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Tapping add-playlist in the picker opens the name dialog on top of it.
        picker.getCustomView().findViewById(R.id.layoutAddPlaylist).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        View save = ask.getActionButton(DialogAction.POSITIVE);
        EditText name = (EditText) ask.getCustomView().findViewById(R.id.playlist_name_edittext);
        // Save stays disabled for an empty name, for the taken name Mix and for a blank name.
        assertFalse(save.isEnabled());
        name.setText("Mix");
        assertFalse(save.isEnabled());
        name.setText("  ");
        assertFalse(save.isEnabled());
        // Example: " Road " enables save, and the songs are stored under Road, so the name is
        // trimmed before it is checked and saved.
        name.setText(" Road ");
        assertTrue(save.isEnabled());
        save.performClick();
        LibraryJobsTest.drain();
        assertArrayEquals(LibraryJobsTest.tracks(ab.get(0), ab.get(1)), PlaylistStore.getInstance().getTracks("Road"));
        // Saving closes both the name dialog and the picker.
        assertFalse(ask.isShowing() || picker.isShowing());
    }
}
