/*
 * Builds one vertical equalizer band from a seek bar, a dB readout and a frequency label. Seek bar
 * progress 0..400 maps to -20..+20 dB. Every progress change updates the readout and forwards the
 * dB value to the listener given to setListener. setValue drives the same path in reverse.
 */
package com.music.hero;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.hero.eq.EqVerticalSeekBar;
import com.musicplayer.mp3player.freemusic.equalizer.R;

public final class EqBandView extends LinearLayout{

    private TextView dbText;
    private TextView hzText;
    private EqVerticalSeekBar seekBar;
    private OnAmpChangedListener listener;

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 200 is 0 dB and each step is 0.1 dB, e.g. progress 250 gives 5.0 and
            // progress 0 gives -20.0.
            final float value = (float)(progress - 200) / 10;
            dbText.setText(value + " Db");
            if (listener != null) {
                listener.onAmpChanged(value);
            }
        }
    };

    public EqBandView(Context context, float bandFrequency) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_eq_vertical, this, true);
        dbText = (TextView)findViewById(R.id.tvEqDb);
        seekBar = (EqVerticalSeekBar)findViewById(R.id.eqSb);
        seekBar.setMax(400);
        // Progress is set before the change listener is attached, so this starting 0 dB position
        // fires no callback and dbText is not written here.
        seekBar.setProgress(200);
        seekBar.setOnSeekBarChangeListener(seekListener);
        hzText = (TextView)findViewById(R.id.tvEqHz);
        // Below 999.5 the label is rounded Hz (60.4 gives 60 Hz); from there on it is rounded kHz
        // (999.5 gives 1 kHz, 3600 gives 4 kHz), so no label reads 1000 Hz.
        if (bandFrequency < 999.5f) {
            hzText.setText(((int)(bandFrequency + 0.5f)) + " Hz");
        } else {
            hzText.setText(((int)(bandFrequency/1000.0f + 0.5f)) + " kHz");
        }
    }

    public void setListener(OnAmpChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        // Inverse of onProgressChanged, with the cast truncating toward zero: 5.0 gives 250 and
        // -2.55 gives 174, which reads back as -2.6 dB. A changed progress reaches the listener,
        // so once setListener has run this also calls onAmpChanged.
        seekBar.setProgress((int) (200 + 10 * value));
    }
}
