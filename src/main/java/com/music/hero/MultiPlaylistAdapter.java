/*
 * Lists songs with title and artist for multi-selection, recording picks in selectedItems keyed by
 * row position. After each tap or toggleSelectAll the picked count goes to the owning
 * MultiPlaylistActivity. Selection works as in MultiDeleteAdapter, but rows carry no cover.
 */
package com.music.hero;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.supportp.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.hero.multi.MultiPlaylistActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MultiPlaylistAdapter extends RecyclerView.Adapter {
    /**
     * Static and replaced by each constructor call; holders use it for inflation and font assets,
     * and binding uses it for artist lookup.
     */
    public static MultiPlaylistActivity activity;
    public ArrayList<Song> items;
    public Map<Integer, Song> selectedItems;

    public MultiPlaylistAdapter(MultiPlaylistActivity playlistActivity, ArrayList<Song> list) {
        activity = playlistActivity;
        this.items = list;

        this.selectedItems = new HashMap<Integer, Song>();
    }

    /**
     * All picked clears everything; otherwise every position is added, so a partial selection
     * becomes full. All rows are then rebound and the count sent.
     */
    public final void toggleSelectAll() {
        if (selectedItems.size() == items.size()) {
            selectedItems.clear();
        } else {
            for (int i=0; i<items.size(); i++) {
                selectedItems.put(i, items.get(i));
            }
        }

        notifyDataSetChanged();
        activity.setSelectedCount(selectedItems.size());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PlaylistHolder playlistHolder = (PlaylistHolder)viewHolder;
        final Song song = items.get(position);

        String title = song.getTitle();
        playlistHolder.titleView.setText(title);

        String artist = FileDeleter.getMediaArtist(activity, song);
        playlistHolder.artistView.setText(artist);

        // The marker follows whether the song is among the selected values, so a rebound row keeps
        // its state.
        if (selectedItems.containsValue(song)) {
            playlistHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView_DropDown);
        }else {
            playlistHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView);
        }

        // A tap adds the song under its bound position or removes that key, then updates the
        // marker and the activity's count.
        playlistHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedItems.containsValue(song)) {
                    selectedItems.put(position, song);
                    playlistHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView_DropDown);
                } else {
                    selectedItems.remove(position);
                    playlistHolder.selectDot.setImageResource(R.style.Widget_AppCompat_ListView);
                }

                activity.setSelectedCount(selectedItems.size());
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity)
                .inflate(com.musicplayer.mp3player.freemusic.equalizer.R.layout.cell_multi_playlist, viewGroup, false);
        return new PlaylistHolder(view);
    }

    final class PlaylistHolder extends RecyclerView.ViewHolder{
        LinearLayout cellLayout;
        Typeface typeface;
        ImageView moveHandle;
        TextView titleView;
        TextView artistView;
        ImageView selectDot;

        /**
         * Finds the row views and applies the typeface, which is loaded from assets once per
         * holder.
         */
        PlaylistHolder(View view) {
            super(view);
            cellLayout = (LinearLayout)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.layoutCell);
            moveHandle = (ImageView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivMove);
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/gotham-medium.otf");
            titleView = (TextView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.tvMediaTitle);
            titleView.setTypeface(typeface);
            artistView = (TextView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.tvArtist);
            artistView.setTypeface(typeface);
            selectDot = (ImageView)view.findViewById(com.musicplayer.mp3player.freemusic.equalizer.R.id.ivDotSelect);
        }
    }
}
