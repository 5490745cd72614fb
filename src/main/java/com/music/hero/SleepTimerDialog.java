package com.music.hero;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.Calendar;

public final class SleepTimerDialog extends TimerDialogBase {
    /**
     * 86,400,000 ms. A timer of a day or more is not set.
     */
    protected static long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    @Override
    protected final void applyTimer() {
        long wait = 0;
        // An empty field adds nothing, so hours "1" with minutes "" gives hoursFactor / divisor.
        if (!hoursText.equals(""))
            wait += Long.parseLong(hoursText) * hoursFactor;
        if (!minutesText.equals(""))
            wait += Long.parseLong(minutesText) * minutesFactor;
        wait /= divisor;

        // Out-of-range input just dismisses without setting a timer.
        if (wait < DAY_IN_MILLIS) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(wait + System.currentTimeMillis());
            date.add(Calendar.SECOND, 0);
            SleepTimerDialog2.setSleepTimer(date);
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
        // Needs the "theme" argument that newInstance sets.
        setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt("theme"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        fieldCount = 4;
        return root;
    }
}
