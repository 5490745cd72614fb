/*
 * Renders each queued song as one text row: the title, or "title - artist" when the artist is
 * known.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the play queue; the row at selectedPosition (the current song) is shown in bold.
 */
public class PlaylistAdapter extends ArrayAdapter<Song> {
    /**
     * -1 matches no row, so nothing is bold until a caller sets a position.
     */
    public int selectedPosition = -1;

    public PlaylistAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Song song = getItem(position);
        view.setText(song.artist == null ? song.getTitle() : song.getTitle() + " - " + song.artist);
        view.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        // The activated state lets a row background selector highlight the current song as well.
        view.setActivated(position == selectedPosition);
        return view;
    }
}
