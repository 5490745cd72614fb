/*
 * Drives the music library's user-facing jobs end to end under Robolectric: scanning folders for
 * audio, adding songs to saved playlists through the picker dialog, removing, playing and editing
 * playlist rows, deleting files, and setting a ringtone. Shared helpers write real WAV files into
 * app storage, seed PlaylistStore, bind a real PlaybackService to the application and open the
 * playlist screen through SecondaryActivity. Work the app posts to its background thread is
 * flushed by drain, which must run before asserting on PlaylistStore or toasts. The PlaylistStore
 * singleton is closed and cleared before every test, so no playlist carries over between tests.
 */
package com.music.hero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.multi.MultiDeleteActivity;
import com.music.hero.multi.MultiPlaylistActivity;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.gui.SecondaryActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The library issue's jobs, each driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * onDeleted sets this when the app posts a MediaSelection on the default EventBus. The delete
     * test reads it after unregistering.
     */
    MediaSelection deleted;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void newStore() throws Exception {
        // Reflection reaches the private static singleton. The old store is closed before the
        // field is nulled, so no store from an earlier test is left behind.
        Field f = PlaylistStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((PlaylistStore) f.get(null)).close();
        }
        f.set(null, null);
    }

    /** A tiny real WAV file: RIFF header and 4 silent samples. */
    static File wav(File dir, String name) throws Exception {
        dir.mkdirs();
        // The buffer is 52 bytes and allocate zero-fills it. The header puts stop after 44 bytes,
        // so the final 8 bytes stay zero and serve as the silent sample data.
        ByteBuffer b = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(44).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(8);
        File file = new File(dir, name);
        Files.write(file.toPath(), b.array());
        return file;
    }

    static ArrayList<Song> songs(String... names) throws Exception {
        ArrayList<Song> list = new ArrayList<>();
        for (String name : names) {
            // Each file is written to the app's files directory as name.wav, and the Song is built
            // from the file's URI. The tests then read titles such as B or C from these names.
            list.add(new Song(Uri.fromFile(wav(app().getFilesDir(), name + ".wav"))));
        }
        return list;
    }

    static String[] tracks(Song... songs) {
        // Tracks are the songs' location URIs as text, the same form store writes, so the arrays
        // compare directly against getTracks.
        return Arrays.stream(songs).map(s -> s.location.toString()).toArray(String[]::new);
    }

    static void store(String name, ArrayList<Song> songs) {
        for (int i = 0; i < songs.size(); i++) {
            // Index i becomes the song's position, so the stored order matches the list order. A
            // repeated song is stored again at its own position.
            PlaylistStore.getInstance().addSong(name, i, songs.get(i).location.toString());
        }
    }

    /** Lets the app's worker thread finish, then the main thread. */
    static void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued behind the earlier background work, so once it runs that work
        // has run too. Idling the main looper afterwards delivers whatever the work posted back to
        // the main thread.
        VLCApplication.runBackground(done::countDown);
        // Five seconds bound the wait, so a stuck worker fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PlaybackService bind() {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // From now on, every bindService call the screens make for PlaybackService gets this
        // instance's binder. The tests can therefore inspect the very service the screens control.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlaybackService.class), service.onBind(null));
        return service;
    }

    static String scan() throws Exception {
        MediaLibrary library = MediaLibrary.getInstance();
        library.loadMediaItems();
        // The scan is polled every 5 ms until isWorking turns false. There is no timeout here.
        while (library.isWorking()) {
            Thread.sleep(5);
        }
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : library.getAudioItems()) {
            titles.add(song.getTitle());
        }
        // Titles come back in library order as a list string, for example [Tagged, Plain].
        return titles.toString();
    }

    static ActivityController<SecondaryActivity> openPlaylist(String title, ArrayList<Song> songs) {
        // The screen takes the fragment name, the playlist title and the songs as extras. The
        // delete test shows that edits made here land under that title in PlaylistStore.
        Intent intent = new Intent(app(), SecondaryActivity.class).putExtra("fragment", "playlist").putExtra("title", title)
                .putParcelableArrayListExtra("list", songs);
        ActivityController<SecondaryActivity> screen = Robolectric.buildActivity(SecondaryActivity.class, intent).setup();
        // Idling lets the fragment finish its posted setup before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Picks an item of a row's menu. */
    static void rowMenu(SecondaryActivity screen, int itemId, int row) {
        // The menu info carries the row as both position and id, with no target view.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row, row);
        // A dynamic proxy stands in for MenuItem. Only getItemId and getMenuInfo answer, and every
        // other method returns null.
        MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class[]{MenuItem.class},
                (p, m, a) -> m.getName().equals("getItemId") ? itemId : m.getName().equals("getMenuInfo") ? info : null);
        // The item goes straight to the fragment tagged playlist, without passing through the
        // activity's menu dispatch.
        screen.getSupportFragmentManager().findFragmentByTag("playlist").onContextItemSelected(item);
    }

    static void clickRow(RecyclerView list, int row) {
        // The row's view holder is looked up by adapter position, and its layoutCell is clicked.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layoutCell).performClick();
    }

    @Test
    public void scanFindsTheAudioFilesOfTheChosenFolders() throws Exception {
        // With no folder chosen, this public music folder is scanned. It holds a tagged WAV, an
        // untagged WAV in a subfolder and a text file.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String tagged = wav(music, "a.wav").getPath();
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        wav(new File(music, "sub"), "Plain.wav");
        new File(music, "notes.txt").createNewFile();
        // Tagged takes its title from metadata. Plain takes its title from its file name even
        // though it sits one folder deeper. notes.txt is left out.
        assertEquals("[Tagged, Plain]", scan());
        Song first = MediaLibrary.getInstance().items.get(0);
        assertEquals("Artist", first.artist);
        // Duration metadata of 1500 becomes a length of 1500.
        assertEquals(1500, first.length);

        File chosen = new File(app().getFilesDir(), "chosen");
        wav(chosen, "Gamma.mp3");
        // Once a folder is saved in FolderStore, only that folder is scanned. The music folder's
        // songs drop out, and Gamma.mp3 is found even though its bytes are WAV.
        new MediaLibrary.FolderStore().add(chosen.getPath());
        assertEquals("[Gamma]", scan());
    }

    @Test
    public void pickerAddsTheSongsToASavedPlaylist() throws Exception {
        ArrayList<Song> ab = songs("A", "B");
        // Mix already holds A, so adding A and B should append only B.
        store("Mix", new ArrayList<>(ab.subList(0, 1)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaylistDialogs.addSongsToPlaylist(activity, ab);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.getCustomView().findViewById(R.id.lvPlaylist);
        // The first picker row is Mix, the only saved playlist.
        list.getAdapter().getView(0, null, list).performClick();
        drain();
        assertArrayEquals(tracks(ab.get(0), ab.get(1)), PlaylistStore.getInstance().getTracks("Mix"));
        // The toast names only the newly added song, B.
        assertEquals(app().getString(R.string.add_song_to_playlist_ok, "B", "Mix"), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());
    }

    @Test
    public void playlistScreenRemovesPlaysAndOpensTheEditor() throws Exception {
        PlaybackService service = bind();
        ArrayList<Song> abc = songs("A", "B", "C");
        // A is appended again, giving A, B, C, A with a duplicate.
        abc.add(abc.get(0));
        String[] bca = tracks(abc.get(1), abc.get(2), abc.get(0));
        store("Mix", abc);
        ActivityController<SecondaryActivity> screen = openPlaylist("Mix", abc);
        ListView list = (ListView) screen.get().findViewById(R.id.songs);
        // Position 0 is the header row (it holds multi_manager), so row 1 is the first song.
        // Removing it drops only the first A and leaves B, C, A. The adapter's count of 4 is the
        // header plus three songs.
        rowMenu(screen.get(), R.id.audio_list_browser_delete, 1);
        assertArrayEquals(bca, PlaylistStore.getInstance().getTracks("Mix"));
        assertEquals(4, list.getAdapter().getCount());

        // Clicking the header plays nothing, while position 2 is the second remaining song, C.
        list.performItemClick(null, 0, 0);
        assertNull(service.getCurrentSong());
        list.performItemClick(null, 2, 2);
        assertEquals("C", service.getCurrentSong().getTitle());

        list.getAdapter().getView(0, null, list).findViewById(R.id.multi_manager).performClick();
        Intent editor = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MultiPlaylistActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the playlist title under KEY_MULTI_TITLE.
        assertEquals("Mix", editor.getStringExtra("KEY_MULTI_TITLE"));
    }

    @Test
    public void editedPlaylistIsRewrittenOnPauseAndReloaded() throws Exception {
        bind();
        ArrayList<Song> abc = songs("A", "B", "C");
        String[] bc = tracks(abc.get(1), abc.get(2));
        store("Mix", abc);
        ActivityController<SecondaryActivity> screen = openPlaylist("Mix", abc);
        Intent intent = new Intent(app(), MultiPlaylistActivity.class).putExtra("KEY_MULTI_TITLE", "Mix")
                .putParcelableArrayListExtra("KEY_MULTI_LIST", abc);
        // The playlist screen is paused and stopped before the editor opens, and it is resumed
        // later to show the reloaded list.
        screen.pause().stop();
        ActivityController<MultiPlaylistActivity> editor = Robolectric.buildActivity(MultiPlaylistActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // This selects row 0, song A.
        clickRow((RecyclerView) editor.get().findViewById(R.id.rvMultiPlaylist), 0);
        // with the service gone, append does nothing and keeps the selection
        editor.get().onDisconnected();
        editor.get().findViewById(R.id.layoutAppend).performClick();
        // Remove asks for confirmation, and the positive button confirms it.
        editor.get().findViewById(R.id.layoutRemove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Pausing the editor writes the edited list, B then C, back to PlaylistStore.
        editor.pause();
        assertArrayEquals(bc, PlaylistStore.getInstance().getTracks("Mix"));

        // Coming back, the screen shows three rows: the header plus B and C, with B first.
        screen.restart().start().resume();
        ListView list = (ListView) screen.get().findViewById(R.id.songs);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("B", ((SongAdapter) list.getAdapter()).songs.get(0).getTitle());
    }

    @Subscribe
    public void onDeleted(MediaSelection selection) {
        deleted = selection;
    }

    @Test
    public void confirmedDeleteRemovesTheFilesAndStopsThePlayingOne() throws Exception {
        PlaybackService service = bind();
        ArrayList<Song> ab = songs("A", "B");
        Song a = ab.get(0), b = ab.get(1);
        // Only A is loaded into the service, so A is the playing song.
        service.load(new ArrayList<>(ab.subList(0, 1)), 0);
        // The test registers before the delete so that onDeleted catches the posted selection.
        EventBus.getDefault().register(this);
        Intent intent = new Intent(app(), MultiDeleteActivity.class).putParcelableArrayListExtra("KEY_MULTI_LIST", ab);
        MultiDeleteActivity activity = Robolectric.buildActivity(MultiDeleteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This selects A only, so B's file must survive.
        clickRow((RecyclerView) activity.findViewById(R.id.rvMultiDelete), 0);
        activity.findViewById(R.id.layoutDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deletion finishes off the main thread. The loop waits up to 500 rounds of 10 ms for the
        // done toast, idling the main looper each round so posted work can show it.
        for (int i = 0; i < 500 && !ShadowToast.showedToast(app().getString(R.string.multi_delete_done)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // drain then flushes the remaining background and main-thread work before the checks.
        drain();
        EventBus.getDefault().unregister(this);
        assertFalse(a.file.exists());
        assertTrue(b.file.exists());
        // The playing song's file was deleted, so the service is left with no current song.
        assertNull(service.getCurrentSong());
        assertEquals("A", deleted.items.get(0).getTitle());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** MediaStore as far as finding one audio file goes. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets a cursor with the requested columns and a single row whose only value
         * is 7.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{7});
            return cursor;
        }

        public String getType(Uri uri) {
            // Every URI is typed as WAV audio.
            return "audio/x-wav";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void rowMenuSetsTheSongAsRingtone() throws Exception {
        // The stub is registered under the media authority, so MediaStore lookups reach the Media
        // provider above.
        Robolectric.buildContentProvider(Media.class).create("media");
        bind();
        ArrayList<Song> ab = songs("A", "B");
        ActivityController<SecondaryActivity> screen = openPlaylist("Mix", ab);
        // Position 2 is B, the second song after the header row. The expected ringtone is the
        // external audio content URI with the stub's id 7 appended.
        rowMenu(screen.get(), R.id.audio_list_browser_set_song, 2);
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7"),
                RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
        assertEquals(app().getString(R.string.lib_ringtone_set, "B"), ShadowToast.getTextOfLatestToast());
    }
}
