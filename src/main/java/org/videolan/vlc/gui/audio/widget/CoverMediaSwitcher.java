/*
 * Shows the current song's cover as one cropped image filling the view, or the default cover when
 * there is no song or no artwork. Every touch is consumed, and a horizontal move longer than a
 * quarter of the width, measured from down to up, reports a direction to the listener.
 */
package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.music.hero.CoverSwitcherListener;
import com.music.hero.MediaArtwork;
import com.music.hero.Song;

import org.videolan.vlc.PlaybackService;

/**
 * The cover of the current song in the full player. A swipe to the right calls onSwitch(1)
 * (back), to the left onSwitch(3) (forward).
 */
public class CoverMediaSwitcher extends FrameLayout {
    private CoverSwitcherListener listener;
    private final ImageView coverView;
    private float downX;

    public CoverMediaSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAudioMediaSwitcherListenerCover(CoverSwitcherListener listener) {
        this.listener = listener;
    }

    public void updateMedia(PlaybackService service) {
        Song song = service.getCurrentSong();
        // The artwork is requested at the screen's width in pixels.
        Bitmap cover = song == null ? null : MediaArtwork.loadCover(getContext(), song, getResources().getDisplayMetrics().widthPixels);
        if (cover != null) coverView.setImageBitmap(cover);
        else coverView.setImageDrawable(MediaArtwork.DEFAULT_COVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // Example: on a view 1080 pixels wide, a 300-pixel move to the right gives
            // onSwitch(1), while a 200-pixel move gives nothing.
            if (Math.abs(dx) > getWidth() / 4f && listener != null) listener.onSwitch(dx > 0 ? 1 : 3);
        }
        // Returning true for every event is what makes ACTION_UP arrive here after the down.
        return true;
    }
}
