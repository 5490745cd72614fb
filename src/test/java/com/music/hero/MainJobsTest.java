/*
 * Walks through the main screen's jobs under Robolectric: the permission launcher's grant and deny
 * paths, the drawer rows, playing and shuffling from the song list, search suggestions, choosing
 * library folders, a refresh on media mount, and the secondary screen's choice of fragment. Most
 * tests start through MainBase, which launches MainActivity with the given song files. After steps
 * that reload the library, MainStart.settle runs before rows are counted, while plain UI steps
 * only idle the main looper.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.multi.MultiDeleteActivity;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.gui.SecondaryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends MainBase {
    @Test
    public void grantedPermissionsOpenMainWithItsPlayerPanel() throws Exception {
        MainStart.host(null);
        // The launcher starts MainActivity and finishes itself.
        RequestPermActivity launcher = Robolectric.setupActivity(RequestPermActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The main screen opened from that same intent must attach AudioPlayerFragment in its
        // player frame.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment player = opened.getSupportFragmentManager().findFragmentById(R.id.frameLayoutAudioPlayer);
        assertTrue(player instanceof AudioPlayerFragment && player.isAdded());
    }

    @Test
    public void deniedPermissionsFinishWithTheFailureToast() {
        RequestPermActivity launcher = Robolectric.setupActivity(RequestPermActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(launcher.getString(R.string.permission_request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        start();
        // Menu index 1 opens the folder screen, and index 0 returns to the song list tagged music.
        main.onMenuItemClick(1);
        idle();
        assertTrue(shown() instanceof DirectoryViewFragment);
        main.onMenuItemClick(0);
        idle();
        assertTrue(shown() instanceof SongListFragment && shown() == main.getSupportFragmentManager().findFragmentByTag("music"));
        // Drawer row 5 starts with its red dot visible. After a click, rebinding the row hides the
        // dot, and the themes screen is started.
        View themesRow = main.menuAdapter.getView(5, null, main.drawerList);
        assertEquals(View.VISIBLE, themesRow.findViewById(R.id.ivRedDot).getVisibility());
        main.drawerList.performItemClick(null, 5, 5);
        themesRow = main.menuAdapter.getView(5, themesRow, main.drawerList);
        assertEquals(View.INVISIBLE, themesRow.findViewById(R.id.ivRedDot).getVisibility());
        assertEquals("themes", shadowOf(main).getNextStartedActivity().getStringExtra("fragment"));
        // Row 6 starts the equalizer, row 3 sets KEY_FREE_MUSIC_PRESSED, and row 8 shows the sleep
        // timer dialog.
        main.drawerList.performItemClick(null, 6, 6);
        assertEquals("equalizer", shadowOf(main).getNextStartedActivity().getStringExtra("fragment"));
        main.drawerList.performItemClick(null, 3, 3);
        assertTrue(PreferenceUtils.getBooleanPref(main, "KEY_FREE_MUSIC_PRESSED", false));
        main.drawerList.performItemClick(null, 8, 8);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("sleep_timer") instanceof SleepTimerDialog);
        // The file is created after launch, so it shows up only once row 7 refreshes the library,
        // giving one song row.
        new File(music(), "new.mp3").createNewFile();
        main.drawerList.performItemClick(null, 7, 7);
        MainStart.settle();
        assertEquals(1, songRows());
    }

    @Test
    public void songListPlaysShufflesAndOpensMultiDelete() throws Exception {
        start("b.mp3", "a.mp3");
        ListView list = songList();
        assertEquals(2, songRows());
        // row(2) is the second song row, here b.mp3, and the whole two-song list is loaded into
        // the service.
        list.performItemClick(null, row(2), 0);
        assertEquals("b.mp3", playing());
        assertEquals(2, main.playbackService.mediaList.items.size());
        View header = list.getAdapter().getView(row(0), null, list);
        // Shuffle all turns shuffling on and leaves repeat mode at 0.
        header.findViewById(R.id.shuffle_all).performClick();
        assertTrue(main.playbackService.shuffling);
        assertEquals(0, main.playbackService.getRepeatMode());
        // The header's multi_manager opens MultiDeleteActivity with every song.
        header.findViewById(R.id.multi_manager).performClick();
        Intent multi = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiDeleteActivity.class.getName(), multi.getComponent().getClassName());
        assertEquals(2, multi.getParcelableArrayListExtra("KEY_MULTI_LIST").size());
    }

    @Test
    public void searchSuggestionPlaysItsSong() throws Exception {
        start("Blue.mp3", "Red.mp3");
        main.searchItem.expandActionView();
        SearchView search = (SearchView) main.searchItem.getActionView();
        // The query RE matches Red.mp3 but not Blue.mp3. Suggestions fill in asynchronously, so
        // the loop polls up to 200 times at 10 ms intervals.
        search.setQuery("RE", false);
        for (int i = 0; i < 200 && search.getSuggestionsAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        View row = search.getSuggestionsAdapter().getView(0, null, new FrameLayout(main));
        // the row, rebound to a song gone from the library, no longer plays its earlier song
        MatrixCursor gone = new MatrixCursor(new String[]{"_id", "title"});
        gone.addRow(new Object[]{"file:///gone.mp3", "Gone"});
        gone.moveToFirst();
        search.getSuggestionsAdapter().bindView(row, main, gone);
        // A short down/up pair of touch events taps the row.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 8, 9, 0));
        assertNull(main.playbackService.getCurrentSong());
        // Rebinding through getView from the live cursor points the row back at Red.mp3, so the
        // same tap now plays it.
        row = search.getSuggestionsAdapter().getView(0, row, new FrameLayout(main));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 8, 9, 0));
        assertEquals("Red.mp3", playing());
    }

    @Test
    public void folderCheckPicksItForTheLibraryAndAFileTapPlays() throws Exception {
        start("a.mp3");
        main.onMenuItemClick(1);
        idle();
        String path = music().getPath();
        // Checking the first row, the music folder, saves its path in FolderStore, and checking it
        // again removes the path.
        folderRow(0).findViewById(R.id.checkbox).performClick();
        MainStart.settle();
        assertTrue(new MediaLibrary.FolderStore().getPaths().contains(path));
        folderRow(0).findViewById(R.id.checkbox).performClick();
        MainStart.settle();
        assertFalse(new MediaLibrary.FolderStore().getPaths().contains(path));
        // The first tap opens the folder, and the second taps its first entry, a.mp3, which then
        // plays.
        folderRow(0).performClick();
        idle();
        folderRow(0).performClick();
        assertEquals("a.mp3", playing());
    }

    @Test
    public void mediaMountRefreshesTheSongList() throws Exception {
        start("a.mp3");
        assertEquals(1, songRows());
        new File(music(), "b.mp3").createNewFile();
        // A media-mounted broadcast for the music folder triggers a rescan that picks up the file
        // added after launch.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(music())));
        MainStart.settle();
        assertEquals(2, songRows());
    }

    @Test
    public void secondScreenShowsTheNamedFragment() throws Exception {
        MainStart.host(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondaryActivity.class);
        // The same intent is reused with its fragment extra overwritten. equalizer gives
        // EqualizerFragment, while themes gives ThemeFragment and hides the toolbar.
        SecondaryActivity eq = Robolectric.buildActivity(SecondaryActivity.class, intent.putExtra("fragment", "equalizer")).setup().get();
        assertTrue(eq.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof EqualizerFragment);
        SecondaryActivity themes = Robolectric.buildActivity(SecondaryActivity.class, intent.putExtra("fragment", "themes")).setup().get();
        assertTrue(themes.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ThemeFragment);
        assertEquals(View.GONE, themes.findViewById(R.id.main_toolbar).getVisibility());
    }
}
