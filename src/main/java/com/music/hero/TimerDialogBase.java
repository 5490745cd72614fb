/*
 * Base dialog that inflates two digit fields and an OK button. Pressing OK copies both fields'
 * text into hoursText and minutesText, then calls the subclass's applyTimer, which can turn them
 * into a duration with the factor fields. Both field length limits are set from fieldCount once
 * the view exists. Subclasses supply applyTimer.
 */
package com.music.hero;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.musicplayer.mp3player.freemusic.equalizer.R;

/**
 * Time-entry dialog: an hours field, a minutes field and an OK button that hands the typed digits
 * to applyTimer().
 */
public abstract class TimerDialogBase extends DialogFragment {
    /** hoursFactor / divisor is one hour and minutesFactor / divisor one minute, in ms. */
    protected final long hoursFactor = 60 * 60 * 1000;
    protected final long minutesFactor = 60 * 1000;
    protected final long divisor = 1;
    /** Digits of HH:MM in all; each field takes half of them. */
    protected int fieldCount = 4;
    /** The fields' text when OK was pressed; "" for an empty field. */
    protected String hoursText = "";
    protected String minutesText = "";
    private EditText hoursField;
    private EditText minutesField;

    protected abstract void applyTimer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.timer_dialog_fields, container, false);
        hoursField = (EditText) root.findViewById(R.id.timer_hours);
        minutesField = (EditText) root.findViewById(R.id.timer_minutes);
        root.findViewById(R.id.timer_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are stored before applyTimer runs, so the subclass finds the current
                // values in these fields.
                hoursText = hoursField.getText().toString();
                minutesText = minutesField.getText().toString();
                applyTimer();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the subclass has set fieldCount in its onCreateView.
        InputFilter[] filters = {new InputFilter.LengthFilter(fieldCount / 2)};
        hoursField.setFilters(filters);
        minutesField.setFilters(filters);
    }
}
