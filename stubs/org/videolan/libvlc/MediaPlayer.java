// Stands in for libvlc's org.videolan.libvlc.MediaPlayer (libvlc-android can't be had here). No audio is decoded:
// this plain player keeps its state, position and rate, lets its time advance with the clock while playing, reads
// a file's length through MediaMetadataRetriever where it can (else, for WAV, AIFF and AU, from the file's own
// header through javax.sound.sampled), and reports Opening, Playing, Paused, Stopped,
// EndReached and TimeChanged events on the main thread.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 258;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int TimeChanged = 267;
        /**
         * Never sent by this stub, whereas libvlc sends it when it finds a track in the media, so
         * a listener waiting for it is never called.
         */
        public static final int ESAdded = 276;

        public final int type;
        private final long time;

        public Event(int type, long time) {
            this.type = type;
            this.time = time;
        }

        public long getTimeChanged() {
            return time;
        }

        /** The stand-in has audio tracks only, which libvlc numbers 0. */
        public int getEsChangedType() {
            return 0;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** A 10-band equalizer with a preamp; the presets are fixed amp tables in dB. */
    public static class Equalizer {
        private static final float[] FREQUENCIES = {60f, 170f, 310f, 600f, 1000f, 3000f, 6000f, 12000f, 14000f, 16000f};
        private static final String[] PRESET_NAMES = {"Flat", "Classical", "Club", "Dance", "Full bass",
                "Full bass and treble", "Full treble", "Headphones", "Large Hall", "Live", "Party", "Pop", "Reggae",
                "Rock", "Ska", "Soft", "Soft rock", "Techno"};
        private static final float[] PRESET_PREAMPS = {0, 2, 0, 1, -2, -4, -5, -3, 0, 0, 0, 1, 2, -3, -2, 0, 0, -1};
        private static final float[][] PRESET_AMPS = {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, -5, -5, -5, -7},
                {0, 0, 6, 4, 4, 4, 2, 0, 0, 0},
                {8, 6, 2, 0, 0, -4, -5, -5, 0, 0},
                {9, 9, 7, 4, 1, -3, -6, -7, -8, -8},
                {6, 5, 0, -5, -4, 1, 6, 9, 10, 10},
                {-8, -8, -8, -3, 2, 8, 12, 12, 12, 13},
                {4, 10, 5, -3, -2, 1, 4, 8, 11, 12},
                {9, 9, 5, 5, 0, -4, -4, -4, 0, 0},
                {-4, 0, 3, 4, 4, 4, 3, 2, 2, 2},
                {6, 6, 0, 0, 0, 0, 0, 0, 6, 6},
                {-1, 4, 6, 7, 5, 0, -2, -2, -1, -1},
                {0, 0, 0, -5, 0, 6, 6, 0, 0, 0},
                {7, 4, -5, -7, -3, 4, 8, 10, 10, 10},
                {-2, -4, -4, 0, 4, 5, 8, 9, 10, 9},
                {4, 1, 0, -2, 0, 4, 7, 9, 10, 11},
                {4, 4, 2, 0, -4, -5, -3, 0, 2, 8},
                {7, 5, 0, -5, -4, 0, 7, 9, 9, 8}};

        private float preAmp;
        private final float[] amps = new float[FREQUENCIES.length];

        private Equalizer() {
        }

        public static Equalizer create() {
            return new Equalizer();
        }

        /** An index outside the presets gives a flat equalizer. */
        public static Equalizer createFromPreset(int index) {
            Equalizer equalizer = new Equalizer();
            if (index >= 0 && index < PRESET_AMPS.length) {
                equalizer.preAmp = PRESET_PREAMPS[index];
                System.arraycopy(PRESET_AMPS[index], 0, equalizer.amps, 0, equalizer.amps.length);
            }
            return equalizer;
        }

        public static int getPresetCount() {
            return PRESET_NAMES.length;
        }

        public static String getPresetName(int index) {
            return index >= 0 && index < PRESET_NAMES.length ? PRESET_NAMES[index] : null;
        }

        public static int getBandCount() {
            return FREQUENCIES.length;
        }

        public static float getBandFrequency(int index) {
            return index >= 0 && index < FREQUENCIES.length ? FREQUENCIES[index] : -1f;
        }

        public float getPreAmp() {
            return preAmp;
        }

        public boolean setPreAmp(float preAmp) {
            this.preAmp = preAmp;
            return true;
        }

        public float getAmp(int index) {
            return index >= 0 && index < amps.length ? amps[index] : 0f;
        }

        public boolean setAmp(int index, float amp) {
            if (index < 0 || index >= amps.length) return false;
            amps[index] = amp;
            return true;
        }
    }

    private static final int IDLE = 0, PLAYING = 1, PAUSED = 2, STOPPED = 3, ENDED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = () -> false;
    private EventListener listener;
    private Media media;
    private Equalizer equalizer;
    private int state = IDLE;
    private boolean opened;
    private long length;
    private long position;
    private long startedAt;
    private float rate = 1f;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING) return;
            long time = getTime();
            if (length > 0 && time >= length) {
                position = length;
                state = ENDED;
                send(Event.TimeChanged);
                send(Event.EndReached);
                return;
            }
            send(Event.TimeChanged);
            long next = 1000;
            if (length > 0) next = Math.min(next, (long) ((length - time) / rate) + 1);
            handler.postDelayed(this, next);
        }
    };

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Replaces the media without an event; playback of the new one starts with play(). */
    public void setMedia(Media media) {
        handler.removeCallbacks(ticker);
        this.media = media;
        state = IDLE;
        opened = false;
        position = 0;
        length = media == null ? 0 : readLength(media.getUri());
    }

    public Media getMedia() {
        return media;
    }

    private static long readLength(Uri uri) {
        if (uri == null || uri.getPath() == null || (uri.getScheme() != null && !"file".equals(uri.getScheme()))) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? readFileLength(uri.getPath()) : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** WAV, AIFF and AU: frames / frame rate from the file's header; 0 when it can't be read. */
    private static long readFileLength(String path) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(path));
            float rate = format.getFormat().getFrameRate();
            return format.getFrameLength() > 0 && rate > 0 ? (long) (format.getFrameLength() * 1000.0 / rate) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public void play() {
        if (media == null || state == PLAYING) return;
        if (!opened) {
            opened = true;
            send(Event.Opening);
        }
        if (state == STOPPED || state == ENDED) position = 0;
        state = PLAYING;
        startedAt = SystemClock.uptimeMillis();
        send(Event.Playing);
        handler.postDelayed(ticker, 1000);
    }

    public void pause() {
        if (state != PLAYING) return;
        position = getTime();
        state = PAUSED;
        handler.removeCallbacks(ticker);
        send(Event.Paused);
    }

    public void stop() {
        if (state == IDLE || state == STOPPED) return;
        handler.removeCallbacks(ticker);
        state = STOPPED;
        opened = false;
        position = 0;
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public long getTime() {
        if (state != PLAYING) return position;
        long time = position + (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
        return length > 0 ? Math.min(time, length) : time;
    }

    public void setTime(long time) {
        position = Math.max(0, length > 0 ? Math.min(time, length) : time);
        startedAt = SystemClock.uptimeMillis();
        if (state == ENDED) state = PAUSED;
        send(Event.TimeChanged);
    }

    public long getLength() {
        return length;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        position = getTime();
        startedAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    /**
     * Only keeps the equalizer and always reports success; libvlc applies its preamp and bands to
     * the audio output, while this stub changes no sound.
     */
    public boolean setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
        return true;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void release() {
        handler.removeCallbacks(ticker);
        listener = null;
        media = null;
        state = IDLE;
    }

    /**
     * Calls the listener at once on the calling thread, whereas libvlc posts its events through a
     * handler; here a listener runs inside play(), pause(), stop() or setTime() before they
     * return, and may see state those methods have only just set.
     */
    private void send(int type) {
        if (listener != null) listener.onEvent(new Event(type, getTime()));
    }
}
