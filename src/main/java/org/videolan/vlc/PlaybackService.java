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
    public interface b {
        void a(MediaPlayer.Event event);

        void b();

        void c_();
    }

    /** Client side of the binding: a() binds, b() unbinds; the callback hears of the service. */
    public static class c {
        public interface a {
            void a(PlaybackService service);

            void a();
        }

        private final Context context;
        private final a callback;
        private boolean bound;
        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                callback.a(((LocalBinder) binder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.a();
            }
        };

        public c(Context context, a callback) {
            this.context = context;
            this.callback = callback;
        }

        public void a() {
            Intent intent = new Intent(context, PlaybackService.class);
            // Started as well as bound, so the music goes on when the screens unbind.
            context.startService(intent);
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        public void b() {
            if (bound) {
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
    public final MediaItemList a = new MediaItemList();
    /** The player. */
    public final MediaPlayer b = new MediaPlayer();
    /** Whether the rate can be changed: true while a song is loaded. */
    public boolean c;
    /** Shuffle history: the indices played before, latest on top. */
    public final Stack<Integer> e = new Stack<>();
    /** Index of the current item, -1 for none. */
    public int f = -1;
    /** Shuffle flag. */
    public boolean i;

    private int repeatMode = 1;
    private int nextIndex = -1;
    private int previousIndex = -1;
    private final Random random = new Random();
    private final List<b> callbacks = new ArrayList<>();
    private final IBinder binder = new LocalBinder();

    private final MediaPlayer.EventListener playerListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            if (event.type == MediaPlayer.Event.Stopped) {
                // A stopped player holds no media, so d() tells the screens there is none.
                b.setMedia(null);
                c = false;
            }
            for (b callback : new ArrayList<>(callbacks)) callback.a(event);
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    h();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    for (b callback : new ArrayList<>(callbacks)) callback.b();
                    Calendar sleepTime = VLCApplication.a;
                    if (sleepTime != null && !sleepTime.after(Calendar.getInstance())) {
                        VLCApplication.a = null;
                        g();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    if (repeatMode == 2) {
                        b.play();
                    } else if (z()) {
                        i();
                    } else {
                        g();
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
            if (event == 1) {
                e.clear();
                if (index < f) {
                    f--;
                } else if (index == f) {
                    b.stop();
                    if (f >= a.items.size()) f = a.items.size() - 1;
                }
            } else if (event == 2) {
                e.clear();
                int target = index < to ? to - 1 : to;
                if (f == index) f = target;
                else if (index < f && target >= f) f--;
                else if (index > f && target <= f) f++;
            }
            m();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        b.setEventListener(playerListener);
        a.addListener(listListener);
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
        b.release();
        super.onDestroy();
    }

    public void a(b callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void b(b callback) {
        callbacks.remove(callback);
    }

    /** Seeks to a position in ms. */
    public void a(long time) {
        b.setTime(time);
    }

    /** Sets the playback rate. */
    public void a(float rate) {
        b.setRate(rate);
    }

    /** Sets the shuffle flag. */
    public void a(boolean shuffle) {
        i = shuffle;
        if (!shuffle) e.clear();
        m();
    }

    /** Appends songs to the queue. */
    public void a(List<Song> songs) {
        for (Song song : songs) a.add(song);
        h();
    }

    public void append(Song song) {
        a.add(song);
        h();
    }

    /** Replaces the queue with songs and plays the one at position. */
    public void load(ArrayList<Song> songs, int position) {
        a.items.clear();
        a.items.addAll(songs);
        e.clear();
        play(position);
    }

    /** Marks the current item as played as video; the stand-in player has no video output to switch to. */
    public void b() {
        Song song = c();
        if (song != null) song.s |= 8;
    }

    public void b(int mode) {
        repeatMode = mode;
        m();
    }

    /** The current item, or null. */
    public Song c() {
        return a.isValidIndex(f) ? a.items.get(f) : null;
    }

    /** Plays the item at position, as picked by the user. */
    public void c(int position) {
        if (i && a.isValidIndex(f) && position != f) e.push(f);
        play(position);
    }

    /** Whether a song is loaded in the player. */
    public boolean d() {
        return b.getMedia() != null;
    }

    /** Removes the item at index from the queue. */
    public void d(int index) {
        a.removeAt(index);
        h();
    }

    /** Pause. */
    public void e() {
        b.pause();
    }

    /** Play or resume; after a stop the current item starts again. */
    public void f() {
        if (d()) {
            b.play();
        } else if (a.isValidIndex(f)) {
            play(f);
        } else if (!a.items.isEmpty()) {
            play(0);
        }
    }

    /** Stop. */
    public void g() {
        b.stop();
    }

    /** Tells the callbacks to refresh. */
    public void h() {
        for (b callback : new ArrayList<>(callbacks)) callback.c_();
    }

    /** Next. */
    public void i() {
        if (nextIndex < 0) return;
        if (i && a.isValidIndex(f)) e.push(f);
        play(nextIndex);
    }

    /** Previous. */
    public void j() {
        if (previousIndex < 0) return;
        if (i) e.pop();
        play(previousIndex);
    }

    /** Toggles shuffle. */
    public void k() {
        i = !i;
        e.clear();
        m();
    }

    /** Called once the queue was reordered in place. */
    public void l() {
        h();
    }

    /** Works out the next and previous items for the current index and modes. */
    public void m() {
        int size = a.items.size();
        nextIndex = -1;
        previousIndex = -1;
        if (i) {
            if (size > 1) {
                do {
                    nextIndex = random.nextInt(size);
                } while (nextIndex == f);
            }
            if (!e.isEmpty()) previousIndex = e.peek();
        } else if (repeatMode == 2) {
            if (f + 1 < size) nextIndex = f + 1;
            if (f > 0) previousIndex = f - 1;
        } else if (size > 0) {
            nextIndex = (f + 1) % size;
            previousIndex = f <= 0 ? size - 1 : f - 1;
        }
    }

    public int n() {
        return repeatMode;
    }

    /** The queue, as a copy. */
    public ArrayList<Song> x() {
        return new ArrayList<>(a.items);
    }

    /** Saves the repeat mode for the next start. */
    public void y() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(KEY_REPEAT_MODE, repeatMode).apply();
    }

    /** Whether there is a next item. */
    public boolean z() {
        return nextIndex >= 0;
    }

    /** Whether there is a previous item. */
    public boolean A() {
        return previousIndex >= 0;
    }

    public void setEqualizer(MediaPlayer.Equalizer equalizer) {
        b.setEqualizer(equalizer);
    }

    private void play(int index) {
        f = index;
        Song song = a.items.get(index);
        b.setMedia(new Media(song.location));
        c = true;
        m();
        b.play();
    }
}
