/*
 * Robolectric tests for the player service: moving on when a song ends under each repeat mode, the
 * length of a generated WAV, stepping back through shuffle history, the sleep timer and the text
 * helpers. Each test takes a fresh bound service from PlaybackPlayerTest.boundService and moves
 * fake time with idle, so songs end and timers fire without real waiting.
 */
package com.music.hero;

import static com.music.hero.PlaybackPlayerTest.boundService;
import static com.music.hero.PlaybackPlayerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The rules the player rests on: moving on at the end of a song, a WAV's length, shuffle history, sleep time, time texts. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Test
    public void endOfSongMovesOnByRepeatMode() {
        PlaybackService service = boundService(3, 2000);
        service.playIndex(2);
        // No repeat mode is set yet, so this pins the default: 100 ms past the 2000 given to
        // boundService, the last of three songs ends and play wraps to index 0.
        idle(2100);
        assertEquals("repeat all wraps to the first song", 0, service.currentIndex);
        assertTrue(service.mediaPlayer.isPlaying());

        // Mode 2 replays the song: the index stays 2, and a position under 500 ms shows the song
        // restarted.
        service.setRepeatMode(2);
        service.playIndex(2);
        assertFalse("repeat one has no next after the last song", service.hasNext());
        idle(2100);
        assertEquals(2, service.currentIndex);
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(service.mediaPlayer.getTime() < 500);

        // Under shuffle with mode 0, the song that ends is pushed onto shuffleHistory and another
        // index follows it.
        service.shuffle();
        service.setRepeatMode(0);
        idle(2100);
        assertNotEquals(2, service.currentIndex);
        assertEquals(Integer.valueOf(2), service.shuffleHistory.peek());
    }

    @Test
    public void wavLengthIsReadFromTheFile() throws Exception {
        PlaybackService service = boundService(1, 1000);
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        // One signed 8-bit channel at 8000 Hz takes one byte a frame, so 480000 bytes last 480000
        // / 8000 = 60 s, the 60000 ms asserted below.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[480000]), new AudioFormat(8000, 8, 1, true, false), 480000),
                AudioFileFormat.Type.WAVE, wav);
        service.load(new ArrayList<>(Collections.singletonList(new Song(Uri.fromFile(wav)))), 0);
        assertEquals(60000, service.mediaPlayer.getLength());
    }

    @Test
    public void shuffleHistoryWalksBack() {
        PlaybackService service = boundService(5, 60000);
        service.shuffle();
        service.setRepeatMode(0);
        assertFalse(service.hasPrevious());
        List<Integer> played = new ArrayList<>();
        played.add(service.currentIndex);
        for (int n = 0; n < 4; n++) {
            service.next();
            assertNotEquals(played.get(played.size() - 1), Integer.valueOf(service.currentIndex));
            played.add(service.currentIndex);
        }
        // Starting at the second-to-last entry, each previous must return the song played before
        // it, in reverse order, down to the first.
        for (int n = played.size() - 2; n >= 0; n--) {
            assertTrue(service.hasPrevious());
            service.previous();
            assertEquals(played.get(n), Integer.valueOf(service.currentIndex));
        }
        assertFalse(service.hasPrevious());
    }

    @Test
    public void sleepTimeStopsPlayback() {
        PlaybackService service = boundService(2, 600000);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        // soon is shared by reference, not copied, so the add below moves the sleep time itself.
        VLCApplication.sleepTime = soon;
        idle(2000);
        assertTrue(service.mediaPlayer.isPlaying());
        // 5 minutes ahead minus 10 puts the sleep time 5 minutes in the past; within 1100 ms play
        // must stop, the media be cleared and sleepTime be reset to null.
        soon.add(Calendar.MINUTE, -10);
        idle(1100);
        assertFalse(service.mediaPlayer.isPlaying());
        assertFalse(service.hasMedia());
        assertNull(VLCApplication.sleepTime);
    }

    @Test
    public void timeTexts() {
        assertEquals("0:00", TimeFormat.format(0));
        assertEquals("-2:30", TimeFormat.format(30000 - 180000));
        // -1500 ms gives -0:01: the part second is dropped and the sign kept.
        assertEquals("-0:01", TimeFormat.format(-1500));
        // 3723000 ms is 1 h 2 min 3 s; once hours are shown, minutes take two digits.
        assertEquals("1:02:03", TimeFormat.format(3723000));
        assertEquals("0.25x", TimeFormat.formatSpeed((float) Math.pow(4, -1)));
        assertEquals("/sdcard/a b.mp3", TimeFormat.stripFileScheme("file:///sdcard/a b.mp3"));
    }
}
