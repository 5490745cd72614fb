/*
 * Base row that rebuilds itself from the playback service's current song. updateMedia clears all
 * child views and, when there is a current song, hands its title and artist to the subclass's
 * setInfo. When the artist is null, the localized unknown-artist text is used instead.
 */
package com.music.hero;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.videolan.vlc.PlaybackService;

/**
 * Shows the title and artist of the current song; subclasses build the row in setInfo.
 */
public abstract class SongInfoLayout extends LinearLayout {

    public SongInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void setInfo(LayoutInflater inflater, String maintext, String subtext);

    public void updateMedia(PlaybackService service) {
        // Views are removed first, so with no current song the layout stays empty.
        removeAllViews();
        Song song = service.getCurrentSong();
        if (song != null) {
            setInfo(LayoutInflater.from(getContext()), song.getTitle(),
                    song.artist == null ? getContext().getString(R.string.unknown_artist) : song.artist);
        }
    }
}
