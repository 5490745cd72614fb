/*
 * Timer dialog that turns the entered hours and minutes into an end time kept in
 * VLCApplication.sleepTime. It also holds static helpers that the menu dialogs call to show this
 * dialog or the speed dialog and to write the sleep and speed labels. applyTimer adds each
 * non-empty field times its factor, divides the sum by divisor, and sets the timer only when the
 * wait is under one day. The dialog closes either way.
 */
package com.music.hero;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.Calendar;

import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;

public final class SleepTimerDialog extends TimerDialogBase {
    /**
     * 86,400,000 ms; applyTimer ignores waits of this length or more.
     */
    protected static long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    @Override
    protected final void applyTimer() {
        long wait = 0;
        // An empty field adds nothing, and text that parseLong cannot read throws
        // NumberFormatException.
        if (!hoursText.equals(""))
            wait += Long.parseLong(hoursText) * hoursFactor;
        if (!minutesText.equals(""))
            wait += Long.parseLong(minutesText) * minutesFactor;
        wait /= divisor;

        if (wait < DAY_IN_MILLIS) {
            Calendar date = Calendar.getInstance();
            // The end time is now plus the wait; with both fields empty the wait is 0 and the end
            // time is now.
            date.setTimeInMillis(wait + System.currentTimeMillis());
            date.add(Calendar.SECOND, 0);
            setSleepTimer(date);
        }

        dismiss();
    }

    public static SleepTimerDialog newInstance() {
        SleepTimerDialog dialog = new SleepTimerDialog();
        Bundle args = new Bundle();
        args.putInt("theme", R.style.Theme_VLC_Black);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from the arguments set in newInstance.
        setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt("theme"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // fieldCount is set only after the base class has built the view.
        fieldCount = 4;
        return root;
    }

    /**
     * Sets the time at which the playback service stops playing.
     */
    public static void setSleepTimer(Calendar time) {
        VLCApplication.sleepTime = time;
    }

    /**
     * Shows the timer's end time on the label, or the plain title while no timer is set.
     */
    public static void updateSleepView(Activity activity, TextView sleepView) {
        Calendar time = VLCApplication.sleepTime;
        if (time == null) {
            sleepView.setText(R.string.menu_sleep);
        } else {
            // getTimeFormat follows the device's 12- or 24-hour setting.
            sleepView.setText(DateFormat.getTimeFormat(activity).format(time.getTime()));
        }
    }

    public static void updateSpeedView(PlaybackService service, Activity activity, TextView speedView) {
        // service must be non-null, since its player's rate is read directly.
        speedView.setText(TimeFormat.formatSpeed(service.mediaPlayer.getRate()));
    }

    public static void showSleepDialog(FragmentActivity activity) {
        // Shown under the tag sleep_timer; showSpeedDialog uses the tag playback_speed.
        SleepTimerDialog.newInstance().show(activity.getSupportFragmentManager(), "sleep_timer");
    }

    public static void showSpeedDialog(FragmentActivity activity) {
        PlaybackSpeedDialog.newInstance().show(activity.getSupportFragmentManager(), "playback_speed");
    }
}
