/*
 * Drives the equalizer fragment in SecondaryActivity against a MenuDialogsTest.Svc, checking which
 * equalizer reaches the service and what survives a restart of the screen. open builds the screen
 * with the equalizer fragment and keeps its root view in v. band, text, preset and drag all read
 * or act on v, so they work only after open. reopen tears the activity down fully and builds a new
 * one, which is how the tests read back saved settings.
 */
package com.music.hero;

import static com.music.hero.MenuDialogsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.vlc.gui.SecondaryActivity;

/** The equalizer screen in SecondaryActivity, with the service bound. */
@RunWith(RobolectricTestRunner.class)
public class MenuEqualizerTest {
    MenuDialogsTest.Svc service;
    ActivityController<SecondaryActivity> screen;
    /**
     * The equalizer fragment's root view, replaced on every open.
     */
    View v;

    @Before
    public void bind() {
        service = MenuDialogsTest.bind();
    }

    void open() {
        screen = Robolectric.buildActivity(SecondaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondaryActivity.class).putExtra("fragment", "equalizer")).setup();
        idle();
        // The fragment is found under the same tag as the value of the fragment extra.
        v = screen.get().getSupportFragmentManager().findFragmentByTag("equalizer").getView();
    }

    void reopen() {
        // The full teardown runs before the rebuild, so whatever the screen saves on pause or stop
        // is written before the new screen reads it.
        screen.pause().stop().destroy();
        open();
    }

    LinearLayout bands() {
        return v.findViewById(R.id.layoutEqs);
    }

    String band(int i) {
        return ((TextView) bands().getChildAt(i).findViewById(R.id.tvEqDb)).getText().toString();
    }

    void preset(int i) {
        v.findViewById(R.id.ivSpinner).performClick();
        // The preset list appears in a popup window, and the item at position i is clicked there.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvSpinner);
        list.performItemClick(null, i, i);
    }

    /**
     * Sends only a down and one move, with no up, to the knob's view.
     */
    void drag(View knob, float x0, float y0, float x1, float y1) {
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
    }

    String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void equalizerScreen() {
        open();
        // There is one row per band, with row 0 labeled 60 Hz and row 8 labeled 14 kHz.
        assertEquals(MediaPlayer.Equalizer.getBandCount(), bands().getChildCount());
        assertEquals("60 Hz", ((TextView) bands().getChildAt(0).findViewById(R.id.tvEqHz)).getText().toString());
        assertEquals("14 kHz", ((TextView) bands().getChildAt(8).findViewById(R.id.tvEqHz)).getText().toString());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.cbOut).getVisibility());
        // While the equalizer is off, opening the screen sends nothing to the service.
        assertEquals(0, service.eqCalls);

        v.findViewById(R.id.ivOnOff).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.cbOut).getVisibility());
        // Preset 4 is full bass: band 0 reads 9.0 Db on screen, and the service gets -8 for band
        // 9.
        preset(4);
        assertEquals(screen.get().getString(R.string.presets_full_bass), text(R.id.tvSpinner));
        assertEquals("9.0 Db", band(0));
        assertEquals(-8f, service.eq.getAmp(9), 0f);
        ((SeekBar) bands().getChildAt(1).findViewById(R.id.eqSb)).setProgress(250);
        assertEquals(5f, service.eq.getAmp(1), 0f);
        // A quarter turn of the knob from the preset's -2 dB (167 degrees) gives 257 degrees.
        drag(v.findViewById(R.id.cbIn), 1e5f, 1e5f, -1e5f, 1e5f);
        assertEquals(11f, service.eq.getPreAmp(), 0f);

        // Switching off sends null to the service, and later slider moves make no further calls.
        v.findViewById(R.id.ivOnOff).performClick();
        assertNull(service.eq);
        int calls = service.eqCalls;
        ((SeekBar) bands().getChildAt(1).findViewById(R.id.eqSb)).setProgress(100);
        assertEquals(calls, service.eqCalls);

        reopen();
        assertEquals("a saved off reads back as off", View.INVISIBLE, v.findViewById(R.id.cbOut).getVisibility());
        assertEquals(screen.get().getString(R.string.presets_full_bass), text(R.id.tvSpinner));
        assertEquals("9.0 Db", band(0));
    }

    @Test
    public void pauseKeepsSlidersAndSavesTheState() {
        open();
        // A pause and resume must not add a second set of band rows.
        screen.pause().resume();
        assertEquals(MediaPlayer.Equalizer.getBandCount(), bands().getChildCount());

        v.findViewById(R.id.ivOnOff).performClick();
        preset(2);
        // The on state and preset 2 (club) must survive the rebuild, with band 2 reading 6.0 Db.
        reopen();
        assertEquals(View.VISIBLE, v.findViewById(R.id.cbOut).getVisibility());
        assertEquals(screen.get().getString(R.string.presets_club), text(R.id.tvSpinner));
        assertEquals("6.0 Db", band(2));
    }

    @Test
    public void savedEqualizerReachesAFreshService() {
        open();
        v.findViewById(R.id.ivOnOff).performClick();
        preset(13);
        // Pausing saves the state, so a service created afterwards starts with the saved preset
        // 13, whose band 3 is -7.
        screen.pause();
        assertEquals("Rock", -7f, MenuDialogsTest.bind().eq.getAmp(3), 0f);
    }
}
