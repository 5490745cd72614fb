/*
 * Exercises the song menu, the queue menu, the sleep timer and the playback speed dialog on a
 * MainActivity whose service binding resolves to an Svc instance. Before each test the sleep time
 * is cleared and a fresh service is bound with two songs queued. open then shows a DialogFragment
 * and returns its view, and the tests click views and check the service, VLCApplication.sleepTime,
 * toasts and fragments by tag. bind and idle are static so MenuEqualizerTest can reuse them.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The song and queue menus, the sleep timer and the speed dialog, on the main screen with the service bound. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {
    /** The playback service, noting what equalizer reaches it. */
    public static class Svc extends PlaybackService {
        /**
         * Holds the last equalizer passed in, including null when one is cleared.
         */
        MediaPlayer.Equalizer eq;
        /**
         * Counts every call, so a test can prove that a later change did not reach the service.
         */
        int eqCalls;

        @Override
        public void setEqualizer(MediaPlayer.Equalizer equalizer) {
            // The parent handles the call first, so the service still applies the equalizer as
            // usual.
            super.setEqualizer(equalizer);
            eq = equalizer;
            eqCalls++;
        }
    }

    Svc service;
    FragmentActivity activity;

    /** A service the host binds, with two songs queued, playing the first. */
    static Svc bind() {
        Application app = RuntimeEnvironment.getApplication();
        Svc s = Robolectric.buildService(Svc.class).create().get();
        // Binding is matched on the PlaybackService component, so the app gets this subclass
        // wherever it binds the base service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), s.onBind(null));
        // The songs are named a and b, and the ringtone toast in songMenu expects the first one's
        // name, a.
        s.load(new ArrayList<>(Arrays.asList(new Song(Uri.parse("file:///m/a.mp3")), new Song(Uri.parse("file:///m/b.mp3")))), 0);
        return s;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void host() {
        // sleepTime is static and outlives a test, so it is reset before each one.
        VLCApplication.sleepTime = null;
        // The service is registered before the activity is set up, so any binding made during
        // setup resolves to it.
        service = bind();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    View open(DialogFragment dialog) {
        // Idling after show runs the pending fragment transaction, so getView is non-null when it
        // returns.
        dialog.show(activity.getSupportFragmentManager(), null);
        idle();
        return dialog.getView();
    }

    boolean shown(String tag, Class<?> type) {
        // True only if a fragment with this tag is present and is an instance of type.
        return type.isInstance(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void songMenu() {
        service.setRate(2f);
        TextView speed = open(new PlayerMenuDialog()).findViewById(R.id.playback_speed);
        // A rate set on the service before the menu opens shows with two decimals. A long press
        // then resets the service to 1 and relabels the entry.
        assertEquals("2.00x", speed.getText().toString());
        assertTrue(speed.isEnabled());
        assertTrue(speed.performLongClick());
        assertEquals(1f, service.mediaPlayer.getRate(), 0f);
        assertEquals("1.00x", speed.getText().toString());
        speed.performClick();
        idle();
        assertTrue(shown("playback_speed", PlaybackSpeedDialog.class));

        open(new PlayerMenuDialog()).findViewById(R.id.tvSleep).performClick();
        idle();
        assertTrue(shown("sleep_timer", SleepTimerDialog.class));

        open(new PlayerMenuDialog()).findViewById(R.id.dialog_add).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lvPlaylist));

        open(new PlayerMenuDialog()).findViewById(R.id.dialog_set).performClick();
        // With the default permission state, the ringtone is set and the toast names the song a.
        // When the WRITE_SETTINGS app op is forced to errored, the same click asks for that
        // permission instead.
        assertEquals(activity.getString(R.string.lib_ringtone_set, "a"), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        open(new PlayerMenuDialog()).findViewById(R.id.dialog_set).performClick();
        assertEquals(activity.getString(R.string.perm_need_write_setting), ShadowToast.getTextOfLatestToast());

        // With rateChangeable false, a newly opened menu shows the speed entry disabled.
        service.rateChangeable = false;
        assertFalse(open(new PlayerMenuDialog()).findViewById(R.id.playback_speed).isEnabled());
    }

    @Test
    public void menusLeaveSpeedAndRingtoneAloneWithoutAService() {
        service.setRate(2f);
        PlayerMenuDialog song = new PlayerMenuDialog();
        View v = open(song);
        // onDisconnected is called after the view exists, so the dialog keeps its views but has no
        // service. The long press still reports it was handled, yet the ringtone shows no toast
        // and the rate stays 2.
        song.onDisconnected();
        assertTrue(v.findViewById(R.id.playback_speed).performLongClick());
        v.findViewById(R.id.dialog_set).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        PlaylistMenuDialog queue = new PlaylistMenuDialog();
        v = open(queue);
        queue.onDisconnected();
        assertTrue(v.findViewById(R.id.playback_speed).performLongClick());
        assertEquals(2f, service.mediaPlayer.getRate(), 0f);
    }

    @Test
    public void queueMenu() {
        open(new PlaylistMenuDialog()).findViewById(R.id.dialog_save).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lvPlaylist));

        open(new PlaylistMenuDialog()).findViewById(R.id.dialog_clean).performClick();
        // Clearing empties the service's queue outright and confirms with a toast.
        assertTrue(service.mediaList.items.isEmpty());
        assertEquals(activity.getString(R.string.clear_list_done), ShadowToast.getTextOfLatestToast());
    }

    /** Sets the timer through the dialog; the sleep time in minutes from now, or -1 for none. */
    long sleep(String hours, String minutes) {
        VLCApplication.sleepTime = null;
        View v = open(SleepTimerDialog.newInstance());
        ((EditText) v.findViewById(R.id.timer_hours)).setText(hours);
        ((EditText) v.findViewById(R.id.timer_minutes)).setText(minutes);
        v.findViewById(R.id.timer_ok).performClick();
        Calendar at = VLCApplication.sleepTime;
        // Minutes are rounded from the millisecond gap. For example, 1 h 30 m set now gives about
        // 5,400,000 ms, and 5,400,000 / 60000 = 90.
        return at == null ? -1 : Math.round((at.getTimeInMillis() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void sleepTimer() {
        assertEquals(90, sleep("1", "30"));
        // An empty field counts as zero, as the 2-hour and 45-minute cases show.
        assertEquals(120, sleep("2", ""));
        assertEquals(45, sleep("", "45"));
        assertEquals(23 * 60 + 59, sleep("23", "59"));
        // 24 hours or 60 minutes are out of range, and the dialog then leaves sleepTime null,
        // which reads as -1.
        assertEquals(-1, sleep("24", ""));
        assertEquals(-1, sleep("23", "60"));
    }

    @Test
    public void speedDialog() {
        View v = open(PlaybackSpeedDialog.newInstance());
        SeekBar bar = v.findViewById(R.id.playback_speed_seek);
        TextView label = v.findViewById(R.id.playback_speed_value);
        int plain = label.getCurrentTextColor();
        assertEquals("1.00x", label.getText().toString());
        // Progress 0, 50, 100, 150 and 200 map to 0.25x, 0.5x, 1x, 2x and 4x, so each 50 steps
        // doubles the rate and 100 is 1x.
        float[] rates = {0.25f, 0.5f, 1f, 2f, 4f};
        for (int i = 0; i < rates.length; i++) {
            bar.setProgress(i * 50);
            assertEquals(rates[i], service.mediaPlayer.getRate(), 1e-4f);
            assertEquals(TimeFormat.formatSpeed(rates[i]), label.getText().toString());
        }
        // At 4x the label is orange500. Clicking it brings the rate back to 1x, the bar back to
        // 100 and the label back to its first color.
        assertEquals(activity.getResources().getColor(R.color.orange500), label.getCurrentTextColor());
        label.performClick();
        assertEquals(1f, service.mediaPlayer.getRate(), 0f);
        assertEquals(100, bar.getProgress());
        assertEquals(plain, label.getCurrentTextColor());
    }

    @Test
    public void menusShowAndDropTheSleepTime() {
        // A sleep time already in the past is dropped when a menu opens, and the label shows
        // menu_sleep. A future one is kept and shown in the locale's time format.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        VLCApplication.sleepTime = past;
        TextView label = open(new PlaylistMenuDialog()).findViewById(R.id.tvSleep);
        assertNull(VLCApplication.sleepTime);
        assertEquals(activity.getString(R.string.menu_sleep), label.getText().toString());

        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR, 2);
        VLCApplication.sleepTime = later;
        label = open(new PlayerMenuDialog()).findViewById(R.id.tvSleep);
        assertEquals(later, VLCApplication.sleepTime);
        assertEquals(android.text.format.DateFormat.getTimeFormat(activity).format(later.getTime()), label.getText().toString());
    }
}
