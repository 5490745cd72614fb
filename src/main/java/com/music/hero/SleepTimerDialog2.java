package com.music.hero;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.Calendar;

import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;

/**
 * The menus' sleep-timer and speed helpers.
 */
public final class SleepTimerDialog2 {

    /**
     * Sets the time at which the playback service stops playing.
     */
    public static void setSleepTimer(Calendar time) {
        VLCApplication.a = time;
    }

    /**
     * Shows the timer's end time on the label, or the plain title while no timer is set.
     */
    public static void updateSleepView(Activity activity, TextView sleepView) {
        Calendar time = VLCApplication.a;
        if (time == null) {
            sleepView.setText(R.string.menu_sleep);
        } else {
            sleepView.setText(DateFormat.getTimeFormat(activity).format(time.getTime()));
        }
    }

    public static void updateSpeedView(PlaybackService service, Activity activity, TextView speedView) {
        speedView.setText(TimeFormat.formatSpeed(service.b.getRate()));
    }

    public static void showSleepDialog(FragmentActivity activity) {
        SleepTimerDialog.newInstance().show(activity.getSupportFragmentManager(), "sleep_timer");
    }

    public static void showSpeedDialog(FragmentActivity activity) {
        PlaybackSpeedDialog.newInstance().show(activity.getSupportFragmentManager(), "playback_speed");
    }
}
