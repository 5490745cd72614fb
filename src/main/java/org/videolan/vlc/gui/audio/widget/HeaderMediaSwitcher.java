/*
 * Shows the current song's title and artist in two stacked text views and turns touches on the
 * header into listener calls. updateMedia refreshes the text from the PlaybackService. It then
 * asks the listener to relayout and, if mode has changed to MODE_FULL_PLAYER since the last
 * update, to show the cover. onTouchEvent measures the horizontal distance between press and
 * release: more than a quarter of the width is a swipe, and anything shorter goes through
 * performClick to onHeaderClick. Without a listener only the text changes.
 */
package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.hero.HeaderSwitcherListener;
import com.music.hero.Song;

import org.videolan.vlc.PlaybackService;

/**
 * The header of the player panel (the mini player): title and artist of the current song. A tap
 * calls onHeaderClick, a swipe to the right onSwitch(1) (back) and to the left onSwitch(3) (forward).
 * The mode is MODE_FULL_PLAYER while the full player opens (the cover is shown once) and
 * MODE_MINI_PLAYER for the mini player.
 */
public class HeaderMediaSwitcher extends LinearLayout {
    public static final int MODE_FULL_PLAYER = 2;
    public static final int MODE_MINI_PLAYER = 1;
    /**
     * Public, and read only inside updateMedia, so a new value takes effect at the next
     * updateMedia call with a listener set.
     */
    public int mode = MODE_MINI_PLAYER;

    /**
     * The mode seen at the last updateMedia that had a listener; comparing against it makes
     * onShowCover fire once per switch to the full player, not on every song update.
     */
    private int shownMode = MODE_MINI_PLAYER;
    private HeaderSwitcherListener listener;
    private final TextView titleView;
    private final TextView artistView;
    /**
     * X of the last ACTION_DOWN, which ACTION_UP subtracts to get the swipe distance.
     */
    private float downX;

    public HeaderMediaSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        artistView = new TextView(context);
        // Light text on the header's dark background (apb_bg).
        titleView.setTextColor(Color.WHITE);
        artistView.setTextColor(0xB3FFFFFF);
        addView(titleView);
        addView(artistView);
    }

    public void setAudioMediaSwitcherListenerHeader(HeaderSwitcherListener listener) {
        this.listener = listener;
    }

    public void updateMedia(PlaybackService service) {
        Song song = service.getCurrentSong();
        titleView.setText(song == null ? "" : song.getTitle());
        artistView.setText(song == null || song.artist == null ? "" : song.artist);
        // Returning here before shownMode is touched means a mode change made while no listener is
        // set is still reported once a listener exists.
        if (listener == null) return;
        listener.onLayoutUpdate();
        if (mode != shownMode) {
            shownMode = mode;
            if (mode == MODE_FULL_PLAYER) listener.onShowCover();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // Example: on a 400 px wide header the threshold is 100 px, so a release 120 px right
            // of the press gives onSwitch(1), 120 px left gives onSwitch(3), and 60 px either way
            // counts as a tap.
            if (Math.abs(dx) > getWidth() / 4f) {
                if (listener != null) listener.onSwitch(dx > 0 ? 1 : 3);
            } else {
                performClick();
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps this view receiving the rest
        // of the gesture, which the ACTION_UP branch needs.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) listener.onHeaderClick();
        return true;
    }
}
