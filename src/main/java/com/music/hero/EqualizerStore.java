/*
 * Saves and restores the equalizer as preferences: an enabled flag plus one semicolon-joined
 * string of the preamp and band gains. saveEqualizer writes them along with the preset index, and
 * loadEqualizer rebuilds a MediaPlayer.Equalizer from them.
 */
package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.videolan.libvlc.MediaPlayer;

/**
 * Keeps the equalizer screen's state in the default preferences: on/off, the preamp and band
 * amps, and the preset index under "equalizer_preset" (which EqualizerFragment reads itself).
 */
public final class EqualizerStore {
    private static final String KEY_ENABLED = "equalizer_enabled";
    private static final String KEY_VALUES = "equalizer_values";

    /**
     * Returns null when the equalizer was saved as off, or never saved.
     */
    public static MediaPlayer.Equalizer loadEqualizer(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (!pref.getBoolean(KEY_ENABLED, false))
            return null;
        // The preamp first, then one amp per band.
        String[] values = pref.getString(KEY_VALUES, "").split(";");
        MediaPlayer.Equalizer equalizer = MediaPlayer.Equalizer.create();
        // For example "12.0;-3.0;0.0" gives preamp 12, band 0 at -3 and band 1 at 0; bands past
        // the saved values are not set here.
        equalizer.setPreAmp(Float.parseFloat(values[0]));
        for (int i = 1; i < values.length; i++)
            equalizer.setAmp(i - 1, Float.parseFloat(values[i]));
        return equalizer;
    }

    /**
     * A null equalizer saves the off state.
     */
    public static void saveEqualizer(Context context, MediaPlayer.Equalizer equalizer, int presetIndex) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The preset index is written even when the equalizer is saved as off.
        editor.putInt("equalizer_preset", presetIndex);
        editor.putBoolean(KEY_ENABLED, equalizer != null);
        if (equalizer != null) {
            // Appending a float and Float.parseFloat both use '.', so the string reads back the
            // same in every locale.
            StringBuilder values = new StringBuilder().append(equalizer.getPreAmp());
            for (int i = 0; i < MediaPlayer.Equalizer.getBandCount(); i++)
                values.append(';').append(equalizer.getAmp(i));
            editor.putString(KEY_VALUES, values.toString());
        }
        // apply writes to disk in the background, while the in-memory preferences already hold the
        // new values for the next load.
        editor.apply();
    }
}
