/*
 * A started and bound service that owns the play queue and one media player, plays items by index,
 * and chooses the next and previous items from the repeat mode and the shuffle flag. Screens
 * connect through Client, get the service from LocalBinder, and register Callback objects that
 * hear player events, progress ticks and refresh requests. Player events drive playback: the end
 * of an item repeats it, moves on or stops, each time tick also checks the sleep time, and a stop
 * clears the media. Every change to the index, queue, modes or shuffle history ends in
 * determinePrevAndNextIndices, which caches the indices that next(), previous(), hasNext() and
 * hasPrevious() use.
 */
package org.videolan.vlc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.music.hero.EqualizerStore;
import com.music.hero.MediaItemList;
import com.music.hero.Song;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Plays the queue. Repeat modes: 0 shuffle, 1 repeat all, 2 repeat one. While the shuffle flag is
 * set, "next" is a random other item and "previous" walks back through the shuffle history.
 */
public class PlaybackService extends Service {

    /** Player callback: every player event, progress while playing, and state changes. */
    public interface Callback {
        void onMediaEvent(MediaPlayer.Event event);

        void updateProgress();

        void update();
    }

    /** Client side of the binding: connect() binds, disconnect() unbinds; the callback hears of the service. */
    public static class Client {
        public interface Callback {
            void onConnected(PlaybackService service);

            void onDisconnected();
        }

        private final Context context;
        private final Callback callback;
        private boolean bound;
        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast to LocalBinder holds only because this service runs in the caller's
                // process.
                callback.onConnected(((LocalBinder) binder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onDisconnected();
            }
        };

        public Client(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        public void connect() {
            Intent intent = new Intent(context, PlaybackService.class);
            // Started as well as bound, so the music goes on when the screens unbind.
            context.startService(intent);
            // bound keeps bindService's result, so disconnect unbinds only a connection that was
            // actually made.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        public void disconnect() {
            if (bound) {
                // Cleared before unbinding, so a second call to disconnect does nothing.
                bound = false;
                context.unbindService(connection);
            }
        }
    }

    public class LocalBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    private static final String KEY_REPEAT_MODE = "playback_repeat_mode";

    /** The queue. */
    public final MediaItemList mediaList = new MediaItemList();
    /** The player. */
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    /** Whether the rate can be changed: true while a song is loaded. */
    public boolean rateChangeable;
    /** Shuffle history: the indices played before, latest on top. */
    public final Stack<Integer> shuffleHistory = new Stack<>();
    /** Index of the current item, -1 for none. */
    public int currentIndex = -1;
    /** Shuffle flag. */
    public boolean shuffling;

    /**
     * Loaded from preferences in onCreate with a default of 1; only saveRepeatMode writes it back.
     */
    private int repeatMode = 1;
    /**
     * Both are cached by determinePrevAndNextIndices; -1 means there is no such item.
     */
    private int nextIndex = -1;
    private int previousIndex = -1;
    private final Random random = new Random();
    /**
     * Always iterated through a copy, so a callback can add or remove callbacks while it is being
     * told.
     */
    private final List<Callback> callbacks = new ArrayList<>();
    private final IBinder binder = new LocalBinder();

    private final MediaPlayer.EventListener playerListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            if (event.type == MediaPlayer.Event.Stopped) {
                // A stopped player holds no media, so hasMedia() tells the screens there is none.
                mediaPlayer.setMedia(null);
                rateChangeable = false;
            }
            // Every event reaches onMediaEvent first; the cases below then add refreshes, progress
            // updates and moves through the queue.
            for (Callback callback : new ArrayList<>(callbacks)) callback.onMediaEvent(event);
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    executeUpdate();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    for (Callback callback : new ArrayList<>(callbacks)) callback.updateProgress();
                    Calendar sleepTime = VLCApplication.sleepTime;
                    // The check runs on every time tick. Once the sleep time is now or past, it is
                    // cleared before stopping so that it fires only once.
                    if (sleepTime != null && !sleepTime.after(Calendar.getInstance())) {
                        VLCApplication.sleepTime = null;
                        stop();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // Repeat one restarts the loaded media without calling play(index); otherwise
                    // next() follows the cached index, which repeat all wraps around to 0.
                    if (repeatMode == 2) {
                        mediaPlayer.play();
                    } else if (hasNext()) {
                        next();
                    } else {
                        // Outside repeat one this is reached only when the queue is empty or a
                        // one-item queue is shuffled.
                        stop();
                    }
                    break;
                default:
            }
        }
    };

    /** Keeps the current index on the same item when the queue changes under it. */
    private final MediaItemList.Listener listListener = new MediaItemList.Listener() {
        @Override
        public void onListChanged(int event, int index, int to) {
            // Event 1 is handled as a removal at index. A current item after it moves down by one;
            // if the current item itself is removed, the player stops and the index stays put, now
            // on the following item, clamped to the last one.
            if (event == 1) {
                // The stored history indices no longer match positions once the queue changes, so
                // the history is dropped.
                shuffleHistory.clear();
                if (index < currentIndex) {
                    currentIndex--;
                } else if (index == currentIndex) {
                    mediaPlayer.stop();
                    if (currentIndex >= mediaList.items.size()) currentIndex = mediaList.items.size() - 1;
                }
            } else if (event == 2) {
                shuffleHistory.clear();
                // Event 2 is handled as a move from index to the slot before to, counted in the
                // old order, so a move downward lands at to - 1. For example, moving 2 before 5
                // puts it at 4, and a current item at 3 or 4 shifts to 2 or 3.
                int target = index < to ? to - 1 : to;
                if (currentIndex == index) currentIndex = target;
                else if (index < currentIndex && target >= currentIndex) currentIndex--;
                else if (index > currentIndex && target <= currentIndex) currentIndex++;
            }
            // Recomputed after either kind of change, because both the index and the size may have
            // changed.
            determinePrevAndNextIndices();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer.setEventListener(playerListener);
        mediaList.addListener(listListener);
        repeatMode = PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_REPEAT_MODE, 1);
        // The equalizer saved on the equalizer screen; none when it was saved as off.
        MediaPlayer.Equalizer equalizer = EqualizerStore.loadEqualizer(this);
        if (equalizer != null) setEqualizer(equalizer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    public void addCallback(Callback callback) {
        // Duplicates are ignored, so a screen that registers twice is told only once.
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Seeks to a position in ms. */
    public void setTime(long time) {
        mediaPlayer.setTime(time);
    }

    /** Sets the playback rate. */
    public void setRate(float rate) {
        mediaPlayer.setRate(rate);
    }

    /** Sets the shuffle flag. */
    public void setShuffle(boolean shuffle) {
        shuffling = shuffle;
        // Turning shuffle off drops the history, since previous() then follows queue order.
        if (!shuffle) shuffleHistory.clear();
        determinePrevAndNextIndices();
    }

    /** Appends songs to the queue. */
    public void append(List<Song> songs) {
        for (Song song : songs) mediaList.add(song);
        // Callbacks are refreshed once after the whole list has been added.
        executeUpdate();
    }

    public void append(Song song) {
        mediaList.add(song);
        executeUpdate();
    }

    /** Replaces the queue with songs and plays the one at position. */
    public void load(ArrayList<Song> songs, int position) {
        // play(position) recomputes next and previous for the new queue; position must be a valid
        // index in songs.
        mediaList.items.clear();
        mediaList.items.addAll(songs);
        shuffleHistory.clear();
        play(position);
    }

    /** Marks the current item as played as video; the stand-in player has no video output to switch to. */
    public void switchToVideo() {
        Song song = getCurrentSong();
        if (song != null) song.flags |= 8;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
        determinePrevAndNextIndices();
    }

    /** The current item, or null. */
    public Song getCurrentSong() {
        return mediaList.isValidIndex(currentIndex) ? mediaList.items.get(currentIndex) : null;
    }

    /** Plays the item at position, as picked by the user. */
    public void playIndex(int position) {
        // Picking a new item while shuffling pushes the one being left, so previous() can return
        // to it; picking the current item again pushes nothing.
        if (shuffling && mediaList.isValidIndex(currentIndex) && position != currentIndex) shuffleHistory.push(currentIndex);
        play(position);
    }

    /** Whether a song is loaded in the player. */
    public boolean hasMedia() {
        // A stop clears the media in playerListener, so this is false after a stop as well as
        // before the first play.
        return mediaPlayer.getMedia() != null;
    }

    /** Removes the item at index from the queue. */
    public void remove(int index) {
        mediaList.removeAt(index);
        executeUpdate();
    }

    /** Pause. */
    public void pause() {
        mediaPlayer.pause();
    }

    /** Play or resume; after a stop the current item starts again. */
    public void play() {
        // First resume the loaded media, then reload the current item, then start the first item
        // of the queue; if the queue is empty and there is no current item, nothing happens.
        if (hasMedia()) {
            mediaPlayer.play();
        } else if (mediaList.isValidIndex(currentIndex)) {
            play(currentIndex);
        } else if (!mediaList.items.isEmpty()) {
            play(0);
        }
    }

    /** Stop. */
    public void stop() {
        mediaPlayer.stop();
    }

    /** Tells the callbacks to refresh. */
    public void executeUpdate() {
        for (Callback callback : new ArrayList<>(callbacks)) callback.update();
    }

    /** Next. */
    public void next() {
        // nextIndex comes from the last call to determinePrevAndNextIndices; -1 means there is
        // nothing to play.
        if (nextIndex < 0) return;
        // Pushing the item being left lets previous() walk back to it.
        if (shuffling && mediaList.isValidIndex(currentIndex)) shuffleHistory.push(currentIndex);
        play(nextIndex);
    }

    /** Previous. */
    public void previous() {
        if (previousIndex < 0) return;
        // While shuffling, previousIndex is the top of the history, so that entry is popped before
        // it is played; play then takes the new top as previousIndex.
        if (shuffling) shuffleHistory.pop();
        play(previousIndex);
    }

    /** Toggles shuffle. */
    public void shuffle() {
        shuffling = !shuffling;
        // The history is dropped in both directions, so after a toggle previous() cannot return to
        // items from an earlier shuffle.
        shuffleHistory.clear();
        determinePrevAndNextIndices();
    }

    /** Called once the queue was reordered in place. */
    public void notifyQueueReordered() {
        executeUpdate();
    }

    /** Works out the next and previous items for the current index and modes. */
    public void determinePrevAndNextIndices() {
        int size = mediaList.items.size();
        nextIndex = -1;
        previousIndex = -1;
        if (shuffling) {
            if (size > 1) {
                // Draws again until the pick differs from the current index, which needs size > 1
                // to end. With currentIndex -1, the first pick is accepted.
                do {
                    nextIndex = random.nextInt(size);
                } while (nextIndex == currentIndex);
            }
            if (!shuffleHistory.isEmpty()) previousIndex = shuffleHistory.peek();
        } else if (repeatMode == 2) {
            // In repeat one, next and previous follow queue order without wrapping, so the last
            // item has no next and the first has no previous.
            if (currentIndex + 1 < size) nextIndex = currentIndex + 1;
            if (currentIndex > 0) previousIndex = currentIndex - 1;
        } else if (size > 0) {
            // The other modes wrap around. With 5 items, index 4 gives next 0 and index 0 gives
            // previous 4; with no current item (-1), next is 0 and previous is 4.
            nextIndex = (currentIndex + 1) % size;
            previousIndex = currentIndex <= 0 ? size - 1 : currentIndex - 1;
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /** The queue, as a copy. */
    public ArrayList<Song> getQueue() {
        return new ArrayList<>(mediaList.items);
    }

    /** Saves the repeat mode for the next start. */
    public void saveRepeatMode() {
        // apply() stores the value in memory at once and writes it to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(KEY_REPEAT_MODE, repeatMode).apply();
    }

    /** Whether there is a next item. */
    public boolean hasNext() {
        return nextIndex >= 0;
    }

    /** Whether there is a previous item. */
    public boolean hasPrevious() {
        return previousIndex >= 0;
    }

    public void setEqualizer(MediaPlayer.Equalizer equalizer) {
        mediaPlayer.setEqualizer(equalizer);
    }

    private void play(int index) {
        // The index is set before next and previous are recomputed, since both depend on it;
        // rateChangeable turns false again when the player stops.
        currentIndex = index;
        Song song = mediaList.items.get(index);
        // index must be valid, because it is read from the queue without a check.
        mediaPlayer.setMedia(new Media(song.location));
        rateChangeable = true;
        determinePrevAndNextIndices();
        mediaPlayer.play();
    }
}
