/*
 * Drives MainActivity's player panel by clicks and raw touch events over a PlaybackService bound
 * before the activity. The queue holds three 3-minute songs whose lengths come from
 * ShadowMediaMetadataRetriever. The helpers turn presses, holds and swipes into MotionEvents, and
 * idle advances the main looper clock, so progress, hold-to-seek and hint timers all run in
 * simulated time. Tests cover the transport controls and seeking, the repeat cycle, dragging and
 * swiping in the queue list, the sliding pane with its first-use hint, and the spectrum view after
 * the record-audio grant.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;


import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.audio.widget.SlidingPaneLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The player panel of MainActivity, driven as a user would, over a bound PlaybackService. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPlayerTest {
    /**
     * Static because boundService sets it; the tests read strings, toasts and preferences through
     * it.
     */
    static Application app;
    PlaybackService service;
    MainActivity activity;
    View player;

    /** A service as the host binds it, its queue holding count songs of length ms, playing the first. */
    static PlaybackService boundService(int count, long ms) {
        app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // No file is written. The retriever shadow is keyed by path and gives each song ms of
            // duration.
            File file = new File(app.getCacheDir(), "song" + i + ".mp3");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            songs.add(new Song(Uri.fromFile(file)));
        }
        service.load(songs, 0);
        return service;
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs everything that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void openPlayer() {
        service = boundService(3, 180000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        player = activity.findViewById(R.id.frameLayoutAudioPlayer);
    }

    View view(int id) {
        return player.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A press of the seek button id held for ms. */
    void hold(int id, long ms) {
        // Both events share the down time, and the up is stamped ms later to match the looper time
        // idled between them.
        long down = SystemClock.uptimeMillis();
        view(id).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(ms);
        view(id).dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Sends a down, a move and an up 10 ms apart, then idles 10 ms for work they post.
     */
    void swipe(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(10);
    }

    @Test
    public void playAndControlASong() {
        // After 3 s of looper time, the elapsed label reads 0:03 and the length reads 3:00 from
        // the 180000 ms duration.
        idle(3000);
        assertEquals("0:03", text(R.id.time));
        assertEquals("3:00", text(R.id.length));
        view(R.id.play_pause).performClick();
        assertFalse(service.mediaPlayer.isPlaying());
        view(R.id.play_pause).performClick();
        assertTrue(service.mediaPlayer.isPlaying());

        // A 100 ms hold counts as a tap: next moves to index 1 and back returns to 0.
        hold(R.id.next, 100);
        assertEquals(1, service.currentIndex);
        hold(R.id.back, 100);
        assertEquals(0, service.currentIndex);
        // Held past 1 s, the ticker adds 4 s steps, applied as one seek on release.
        long before = service.mediaPlayer.getTime();
        hold(R.id.next, 1300);
        long jump = service.mediaPlayer.getTime() - before;
        // The gain must be at least 8 s and within 100 ms of a multiple of 4 s, so 8000 ± 100 or
        // 12000 ± 100 pass.
        assertTrue(jump >= 8000 && Math.abs(jump - Math.round(jump / 4000.0) * 4000) < 100);
        // A cancelled hold neither skips nor seeks, and the bar follows the song again.
        SeekBar timeline = (SeekBar) view(R.id.timeline2);
        long down = SystemClock.uptimeMillis(), at = service.mediaPlayer.getTime();
        view(R.id.next).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(1300);
        view(R.id.next).dispatchTouchEvent(MotionEvent.obtain(down, down + 1300, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        idle(1000);
        assertEquals(0, service.currentIndex);
        // The time moved only by the 1300 + 1000 ms idled, within 100 ms, and the bar must sit
        // within 1100 ms of it.
        assertEquals(at + 2300, service.mediaPlayer.getTime(), 100);
        assertEquals(service.mediaPlayer.getTime(), timeline.getProgress(), 1100);

        // A tap halfway along the bar seeks there. For the 180 s song that is past 60 s, and the
        // player must match the bar within 50 ms.
        swipe(timeline, timeline.getWidth() / 2f, 1, timeline.getWidth() / 2f, 1);
        assertEquals(timeline.getProgress(), service.mediaPlayer.getTime(), 50);
        assertTrue(timeline.getProgress() > 60000);

        // Clicking the elapsed label switches it to remaining time, which starts with a minus once
        // it refreshes.
        view(R.id.time).performClick();
        idle(1000);
        assertTrue(text(R.id.time).startsWith("-"));

        // Repeat cycles through mode 2 (repeat one), then mode 0 with shuffle on, then mode 1 with
        // shuffle off. The first two steps are checked against their toasts.
        view(R.id.repeat).performClick();
        assertEquals(2, service.getRepeatMode());
        assertEquals(app.getString(R.string.repeat_one), ShadowToast.getTextOfLatestToast());
        view(R.id.repeat).performClick();
        assertEquals(0, service.getRepeatMode());
        assertTrue(service.shuffling);
        assertEquals(app.getString(R.string.repeat_shuffle), ShadowToast.getTextOfLatestToast());
        view(R.id.repeat).performClick();
        assertEquals(1, service.getRepeatMode());
        assertFalse(service.shuffling);

        // A long press on play/pause leaves the service with no media and brings the pane to state
        // 0.
        view(R.id.play_pause).performLongClick();
        idle(10);
        assertFalse(service.hasMedia());
        assertEquals(0, ((SlidingPaneLayout) activity.findViewById(R.id.slidingPane)).getState());
    }

    @Test
    public void playQueue() {
        // The switch shows the view switcher's child 1, the queue list, with row 0 marked as
        // playing.
        view(R.id.playlist_switch).performClick();
        assertEquals(1, ((ViewSwitcher) view(R.id.view_switcher)).getDisplayedChild());
        ListView list = (ListView) view(R.id.songs_list);
        PlaylistAdapter adapter = (PlaylistAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(0, adapter.selectedPosition);

        list.performItemClick(null, 2, 2);
        idle(10);
        assertEquals(2, service.currentIndex);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(2, adapter.selectedPosition);

        // 100 ms of idle lets the list lay out, so its child rows have tops to aim at.
        idle(100);
        int w = list.getWidth();
        Song first = service.mediaList.items.get(0);
        View row0 = list.getChildAt(0), row2 = list.getChildAt(2);
        // Drag by the right-hand strip from row 0 onto row 2: the playing song moves up to 1.
        swipe(list, w - 2, row0.getTop() + 2, w - 2, row2.getTop() + 2);
        assertEquals(first, service.mediaList.items.get(2));
        assertEquals(1, service.currentIndex);
        assertEquals(1, adapter.selectedPosition);

        // A left-to-right swipe along row 0 removes that song. The playing song sits after it, so
        // its index drops from 1 to 0.
        swipe(list, 2, row0.getTop() + 2, w - 2, row0.getTop() + 2);
        assertEquals(2, service.mediaList.items.size());
        assertEquals(0, service.currentIndex);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void queueRowLongPressRemovesItsSong() {
        // The header click expands the player before the queue is shown.
        view(R.id.headerMediaSwitcher).performClick();
        view(R.id.playlist_switch).performClick();
        idle(100);
        ListView list = (ListView) view(R.id.songs_list);
        Song third = service.mediaList.items.get(2);
        long t = SystemClock.uptimeMillis();
        int y = list.getChildAt(2).getTop() + 2;
        // A one-second press near the left edge of row 2 opens a dialog whose first item removes
        // that row's song.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        idle(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 2, y, 0));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(2, service.mediaList.items.size());
        assertFalse(service.mediaList.items.contains(third));
    }

    @Test
    public void playerPanel() {
        SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.slidingPane);
        // State 1 comes with the header and the bottom spacer visible. A header click moves to
        // state 2, shows the hint and saves KEY_ALREADY_TEACH.
        assertEquals(1, pane.getState());
        assertEquals(View.VISIBLE, view(R.id.headerMediaSwitcher).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewBottomEmpty).getVisibility());

        view(R.id.headerMediaSwitcher).performClick();
        assertEquals(2, pane.getState());
        assertEquals(View.VISIBLE, view(R.id.layoutTeach1).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_ALREADY_TEACH", false));
        assertEquals(View.INVISIBLE, view(R.id.headerMediaSwitcher).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cover_background).getVisibility());

        View cover = view(R.id.cover_media_switcher);
        // On the cover, a right-to-left swipe goes to the next song and a left-to-right swipe goes
        // back.
        swipe(cover, 300, 10, 10, 10);
        assertEquals(1, service.currentIndex);
        swipe(cover, 10, 10, 300, 10);
        assertEquals(0, service.currentIndex);

        view(R.id.cover_background).performClick();
        assertEquals(1, pane.getState());
        // The hint is hidden by hand. Since the preference is already saved, expanding again must
        // leave it gone.
        view(R.id.layoutTeach1).setVisibility(View.GONE);
        View header = view(R.id.headerMediaSwitcher);
        // A left-to-right swipe across the collapsed header goes back from index 0 to index 2, the
        // last song.
        swipe(header, 10, 5, header.getWidth() - 5, 5);
        assertEquals(2, service.currentIndex);
        view(R.id.headerMediaSwitcher).performClick();
        assertEquals(2, pane.getState());
        assertEquals(View.GONE, view(R.id.layoutTeach1).getVisibility());
    }

    @Test
    public void spectrum() {
        view(R.id.headerMediaSwitcher).performClick();
        // Opening the spectrum first asks for RECORD_AUDIO, and the panel stays hidden until a
        // granted result comes back.
        view(R.id.btnGoSpectrum).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Only the low 16 bits are compared, so anything packed above them by a fragment-made
        // request is ignored.
        assertEquals(300, request.requestCode & 0xffff);
        assertNotEquals(View.VISIBLE, view(R.id.layoutSpectrum).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, view(R.id.layoutSpectrum).getVisibility());
        SpectrumView spectrum = (SpectrumView) ((android.view.ViewGroup) view(R.id.layoutSpectrumView)).getChildAt(0);

        // Left gives type 19, and two clicks right then give 1, which is saved under
        // spectrum_type.
        view(R.id.ivSpectrumLeft).performClick();
        assertEquals(19, spectrum.spectrumType);
        view(R.id.ivSpectrumRight).performClick();
        view(R.id.ivSpectrumRight).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("spectrum_type", -1));
        assertTrue(view(R.id.ivSpectrumRight).isEnabled());
        // After 6.5 s of idle the arrows hide: the right one is disabled and the left one fades to
        // alpha 0.
        idle(6500);
        assertFalse(view(R.id.ivSpectrumRight).isEnabled());
        assertEquals(0f, view(R.id.ivSpectrumLeft).getAlpha(), 0.01);
    }
}
