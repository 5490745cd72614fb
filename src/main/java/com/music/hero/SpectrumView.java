/*
 * A custom view that draws a 32-band spectrum from a Visualizer on audio session 0, the global
 * output mix. onDraw starts the capture lazily once the permission is granted, then draws from the
 * latest levels. The capture callback turns each FFT frame into fresh levels between 0 and 1 and
 * asks for another draw. The Visualizer is released when the view leaves its window and recreated
 * on the first draw after it is attached again.
 */
package com.music.hero;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Draws the spectrum of what the device plays (the global audio output, which needs RECORD_AUDIO)
 * in one of 20 styles: spectrumType / 5 picks the colour, spectrumType % 5 the shape.
 */
public class SpectrumView extends View {
    private static final int[] COLOURS = {Color.CYAN, Color.MAGENTA, Color.YELLOW, Color.GREEN};
    public int spectrumType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    /**
     * Normalized heights from 0 to 1, one per band; each capture replaces the whole array with a
     * new one of the same length 32.
     */
    private float[] levels = new float[32];

    public SpectrumView(Context context) {
        super(context);
        spectrumType = PreferenceManager.getDefaultSharedPreferences(context).getInt("spectrum_type", 0);
    }

    /** Fills the given container. */
    public void setLayout(RelativeLayout layout) {
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void startCapture() {
        // Returns while a capture is running or the permission is missing, so every draw retries
        // until access is granted.
        if (visualizer != null || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return;
        try {
            visualizer = new Visualizer(0);
            // The smallest allowed capture size gives short frames; the band loop below stops
            // early if a frame has fewer than 32 bins.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {}

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    float[] next = new float[levels.length];
                    // The FFT bytes begin with the real parts of the DC and Nyquist bins, then
                    // real/imaginary pairs, so band i reads bin i+1 at offsets 2i+2 and 2i+3. For
                    // example, 30 and 40 give magnitude 50 and level 50/128 ≈ 0.39, capped at 1.
                    for (int i = 0; i < next.length && 2 * i + 3 < fft.length; i++) {
                        next[i] = Math.min(1f, (float) Math.hypot(fft[2 * i + 2], fft[2 * i + 3]) / 128f);
                    }
                    levels = next;
                    // postInvalidate may be called from any thread, unlike invalidate.
                    postInvalidate();
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // If construction or setup throws, null lets the next draw try again.
            visualizer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (visualizer != null) visualizer.release();
        // Cleared so that after reattachment the first draw builds a new capture.
        visualizer = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        startCapture();
        // spectrumType 7 gives colour index 7 / 5 = 1 (magenta) and shape 7 % 5 = 2 (dots); the
        // modulo keeps larger types in range.
        paint.setColor(COLOURS[spectrumType / 5 % COLOURS.length]);
        int shape = spectrumType % 5;
        // With a width of 320, each band is 10 px wide; bars are inset 1 px on each side, leaving
        // a 2 px gap between them.
        float width = getWidth(), height = getHeight(), step = width / levels.length;
        for (int i = 0; i < levels.length; i++) {
            float x = i * step, level = levels[i] * height;
            // Shapes: 0 is bars rising from the bottom, 1 is bars centred vertically, 2 is a dot
            // at each peak, 3 is bars hanging from the top, and 4 is a line joining neighbouring
            // peaks, which starts at band 1 since it needs the previous level.
            switch (shape) {
                case 0: canvas.drawRect(x + 1, height - level, x + step - 1, height, paint); break;
                case 1: canvas.drawRect(x + 1, (height - level) / 2, x + step - 1, (height + level) / 2, paint); break;
                case 2: canvas.drawCircle(x + step / 2, height - level, step / 3, paint); break;
                case 3: canvas.drawRect(x + 1, 0, x + step - 1, level, paint); break;
                default: if (i > 0) canvas.drawLine(x - step / 2, height - levels[i - 1] * height, x + step / 2, height - level, paint);
            }
        }
    }
}
