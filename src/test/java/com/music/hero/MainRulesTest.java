/*
 * Checks main-screen rules end to end under Robolectric: the permission launcher, the order in
 * which back closes things, song list rereads after deletes and playlist edits, a media mount
 * after returning to the screen, search closing on play, and a permission result reaching the
 * themes screen. Each test builds its state with helpers inherited from MainBase, drives
 * activities and the main looper directly, and asserts on started intents, toasts, fragments and
 * list rows. Tests use the static MainStart.controller to walk the main activity through pause,
 * stop and resume.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.gui.SecondaryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainRulesTest extends MainBase {
    /**
     * The grant arrays in the tests line up index by index with this order, and the launcher's
     * request must hold exactly these three.
     */
    static final String[] PERMS = {"android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void allowAsksThenTheResultDecides() {
        // The first launcher is refused. Clicking the dialog's positive button sends the request,
        // and then a result with the second entry denied (-1, PERMISSION_DENIED) must finish it
        // and show the failure toast.
        RequestPermActivity refused = Robolectric.setupActivity(RequestPermActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(3, shadowOf(refused).getLastRequestedPermission().requestedPermissions.length);
        refused.onRequestPermissionsResult(200, PERMS, new int[]{0, -1, 0});
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.permission_request_failed), ShadowToast.getTextOfLatestToast());
        RequestPermActivity allowed = Robolectric.setupActivity(RequestPermActivity.class);
        // The grants are made on the shadow application before the all-granted result arrives, so
        // any permission check made while the result is handled also passes; the launcher must
        // then start MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        allowed.onRequestPermissionsResult(200, PERMS, new int[]{0, 0, 0});
        assertEquals(MainActivity.class.getName(), shadowOf(allowed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenSubFolderThenLeavesForHome() throws Exception {
        start("a.mp3");
        // The drawer is opened without animation, so it is the first thing back has to close.
        main.drawerLayout.openDrawer(main.drawerList, false);
        main.onBackPressed();
        // Twenty steps of 50 ms give the closing slide one second of looper time.
        for (int i = 0; i < 20; i++) {
            // The slide moves only when the layout draws, which Robolectric does not do.
            main.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerList));
        // Menu item 1 leads to the folder view, and clicking its first row opens a deeper folder
        // screen, which back must pop before anything else.
        main.onMenuItemClick(1);
        idle();
        folderRow(0).performClick();
        idle();
        main.onBackPressed();
        idle();
        // Back from the deeper folder lands on the root folder screen, which has no arguments, and
        // it must not start an activity.
        assertTrue(shown() instanceof DirectoryViewFragment && shown().getArguments() == null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A second back at the root starts the home screen rather than going to another screen of
        // the app.
        main.onBackPressed();
        idle();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void songListRereadsAfterDeletesAndPlaylistChanges() throws Exception {
        start("a.mp3", "b.mp3");
        MediaLibrary library = MediaLibrary.getInstance();
        // The song is taken out of the library first and then announced through EventBus, so the
        // list must reread it and show one row.
        Song deleted = library.items.remove(0);
        EventBus.getDefault().post(new MediaSelection(new java.util.ArrayList<>(java.util.Arrays.asList(deleted))));
        assertEquals(1, songRows());
        // nanoTime keeps the name unique, so playlists that other tests left in the store cannot
        // match it.
        String name = "Mix" + System.nanoTime();
        PlaylistStore.getInstance().addSong(name, 0, library.items.get(0).location.toString());
        // With playlistChanged set, the pause and resume below must add exactly one header row for
        // the new playlist.
        PlaylistDialogs.playlistChanged = true;
        int playlists = songList().getHeaderViewsCount();
        MainStart.controller.pause().resume();
        assertEquals(playlists + 1, songList().getHeaderViewsCount());
        // Header rows hold PlaylistPickerCallback items. Clicking the new one must start
        // SecondaryActivity with the playlist name as its title, and its songs list must report a
        // count of 2.
        for (int i = 0; i < playlists + 1; i++) {
            if (name.equals(((PlaylistPickerAdapter.PlaylistPickerCallback) songList().getItemAtPosition(i)).playlistName)) {
                songList().performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(name, intent.getStringExtra("title"));
        SecondaryActivity second = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
        ListView songs = (ListView) second.findViewById(R.id.songs);
        assertEquals(2, songs.getCount());
        assertEquals(name, second.getTitle());
    }

    @Test
    public void musicAfterTwoFolderLevelsLeavesNoFolderScreenForBack() throws Exception {
        start("a.mp3");
        // The extra folder gives two levels to step into with row clicks. After that, menu item 0
        // switches to the song list, and back from there must go home instead of returning to a
        // folder screen.
        new File(music(), "Season 1").mkdir();
        main.onMenuItemClick(1);
        idle();
        folderRow(0).performClick();
        idle();
        folderRow(0).performClick();
        idle();
        main.onMenuItemClick(0);
        idle();
        main.onBackPressed();
        idle();
        assertTrue(shown() instanceof SongListFragment);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void songListRereadsPlaylistsChangedElsewhereOnResume() throws Exception {
        start("a.mp3", "b.mp3");
        String name = "Edited" + System.nanoTime();
        Song kept = MediaLibrary.getInstance().items.get(1);
        // Adding two songs and then removing the one at index 0 edits the playlist away from the
        // screen, so after the resume its header row must hold only the kept song.
        PlaylistStore.getInstance().addSong(name, 0, MediaLibrary.getInstance().items.get(0).location.toString());
        PlaylistStore.getInstance().addSong(name, 1, kept.location.toString());
        PlaylistStore.getInstance().removeTrackAt(name, 0);
        MainStart.controller.pause().resume();
        PlaylistPickerAdapter.PlaylistPickerCallback row = null;
        for (int i = 0; i < songList().getHeaderViewsCount(); i++) {
            PlaylistPickerAdapter.PlaylistPickerCallback playlist = (PlaylistPickerAdapter.PlaylistPickerCallback) songList().getItemAtPosition(i);
            // The last header with a matching name wins. If none matches, row stays null and the
            // assertion below fails with a NullPointerException.
            row = name.equals(playlist.playlistName) ? playlist : row;
        }
        assertEquals(java.util.Arrays.asList(kept), row.songs);
    }

    @Test
    public void firstMountAfterReturningFromAnotherScreenRefreshes() throws Exception {
        start("a.mp3");
        // Stop and restart mimic coming back from another screen, and the first mount broadcast
        // after that must still trigger a rescan that finds the new file.
        MainStart.controller.pause().stop().restart().resume();
        MainStart.settle();
        new File(music(), "b.mp3").createNewFile();
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(music())));
        MainStart.settle();
        assertEquals(2, songRows());
    }

    @Test
    public void playingFromTheListClosesTheOpenSearch() throws Exception {
        start("a.mp3");
        main.searchItem.expandActionView();
        // Playing row(1) while the search is expanded must collapse it.
        songList().performItemClick(null, row(1), 0);
        assertFalse(main.searchItem.isActionViewExpanded());
    }

    @Test
    public void themesScreenGetsTheHostsPermissionResult() throws Exception {
        // A null folder grants the permissions and binds the service but copies no music.
        MainStart.host(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondaryActivity.class).putExtra("fragment", "themes");
        SecondaryActivity themes = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
        // A grant for write-storage alone must make the themes screen start an ACTION_PICK intent.
        themes.onRequestPermissionsResult(7878, new String[]{PERMS[2]}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(themes).getNextStartedActivity().getAction());
    }
}
