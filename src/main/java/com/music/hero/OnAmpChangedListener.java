/*
 * A single callback that carries an equalizer band's new gain to its listener.
 */
package com.music.hero;

/**
 * Told the new gain, in dB, whenever an EqBandView slider moves.
 */
public interface OnAmpChangedListener {
    void onAmpChanged(float value);
}
