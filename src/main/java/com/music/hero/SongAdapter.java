/*
 * Shows a sorted song list under a single header row: position 0 is the header and positions 1
 * onward are songs. setSongs sorts the list in place, getCount adds one row for the header, and
 * getView builds either the header or a song row. Song rows keep a ViewHolder in a view tag. Their
 * "more" button sends clicks back through handleClick to moreListener with the adapter position.
 * The header's buttons read mode, title, songs and mShuffleCallback when clicked, so the caller
 * can change those fields after the view is built.
 */
package com.music.hero;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;
import com.music.hero.multi.MultiDeleteActivity;
import com.music.hero.multi.MultiPlaylistActivity;

import java.util.ArrayList;
import java.util.Collections;

final class SongAdapter extends ArrayAdapter<Song> implements ViewClickHandler {

    /**
     * Static, so it is loaded from assets on the first construction and then shared by every
     * instance; only the header's shuffle label uses it.
     */
    private static Typeface typeface;
    OnItemMoreListener moreListener;
    ArrayList<Song> songs;
    /**
     * Chooses what the header's multi-manager button opens: 1 opens MultiDeleteActivity, 2 opens
     * MultiPlaylistActivity, and any other value makes the button do nothing.
     */
    int mode;
    String title;
    PlaylistPickerAdapter.ShuffleCallback mShuffleCallback;

    /**
     * Resource id 0 is passed because getView inflates its own layouts; row count and data come
     * from the songs field, not from ArrayAdapter's own list.
     */
    SongAdapter(Context context, int type, String title, ArrayList<Song> songs) {
        super(context, 0);

        this.mode = type;
        this.title = title;
        setSongs(songs);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext()
                                                        .getAssets(), "fonts/gotham-medium.otf");
        }
    }

    /**
     * The tag is the adapter position, header included, so the first song arrives as 1 and the
     * listener must subtract one to index songs.
     */
    @Override
    public void handleClick(View view) {
        if (moreListener != null) {
            moreListener.onItemMore(view, (Integer) view.getTag());
        }
    }

    void setSongs(ArrayList<Song> songs) {
        // Sorts the caller's list itself rather than a copy; a null list is stored unsorted.
        if (songs != null) Collections.sort(songs, TrackComparators.byNumericPair);
        this.songs = songs;
    }

    /**
     * Unlike setSongs, this does not sort, so rows appear in the order given.
     */
    public void updateSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Three songs give four rows (header plus three); a null or empty list gives zero, so even
        // the header is hidden.
        return (((songs == null || songs.size() <= 0) ? false : true)) ? songs.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header at position 0; type 0 is every song row.
        return position == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // music, header
        return 2;
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View view = null;
        int type = getItemViewType(position);

        if (type == 0) {

            // Subtracts the header row, so position 1 maps to songs.get(0).
            final Song song = songs.get(position - 1);
            final ViewHolder holder;

            if (convertView == null) {
                LayoutInflater mInflater = ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                holder = new ViewHolder();
                holder.itemView = mInflater.inflate(R.layout.old_default_list_cell, parent, false);
                // The holder is stored under the layout id as the tag key; ListView only recycles
                // a view into a row of the same view type, so the cast on reuse finds a holder.
                holder.itemView.setTag(R.layout.old_default_list_cell, holder);
            } else {

                holder = (ViewHolder) convertView.getTag(R.layout.old_default_list_cell);
            }
            holder.position = position;
            holder.song = song;
            // Only the last song gets no divider: with 3 songs, position 3 gives 2 == 2, so
            // hasDivider is false.
            holder.hasDivider = position - 1 == songs.size() - 1 ? false : true;
            holder.showMore = moreListener == null ? false : true;
            holder.clickHandler = this;

            // The cover image is shown only when holder.cover is non-null and is otherwise removed
            // from layout.
            Context context = getContext();
            ((ImageView) holder.itemView.findViewById(R.id.ivCover)).setImageDrawable(holder.cover);
            (holder.itemView.findViewById(R.id.ivCover)).setVisibility(holder.cover != null ? View.VISIBLE : View.GONE);

            //Set song is EXIST
            if (holder.song != null) {
                ((TextView) holder.itemView.findViewById(R.id.tvTitle)).setText("" + holder.song.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.tvSubTitle)).setText(context.getString(R.string.unknown_artist));
                // Falls back to the unknown-artist string when the song has no artist.
                final String text = holder.song.artist == null ? context.getString(R.string.unknown_artist) : holder.song.artist;

                ((TextView) holder.itemView.findViewById(R.id.tvSubTitle)).setText(text);

            } else {
                ((TextView) holder.itemView.findViewById(R.id.tvTitle)).setText("" + holder.headerInfo.title);
                ((TextView) holder.itemView.findViewById(R.id.tvSubTitle)).setText("" + holder.headerInfo.subtitle);
            }

            // The subtitle is hidden only when the row has neither a song nor header info.
            if (holder.headerInfo == null && holder.song == null) {
                (holder.itemView.findViewById(R.id.tvSubTitle)).setVisibility(View.GONE);
            } else {
                (holder.itemView.findViewById(R.id.tvSubTitle)).setVisibility(View.VISIBLE);
            }

            (holder.itemView.findViewById(R.id.ivMore)).setTag(Integer.valueOf(holder.position));
            (holder.itemView.findViewById(R.id.ivMore)).setVisibility(holder.showMore ? View.VISIBLE : View.GONE);
            (holder.itemView.findViewById(R.id.ivMore)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickHandler is this adapter, so the click ends in handleClick with the
                    // button's position tag.
                    holder.clickHandler.handleClick(v);
                }
            });
            (holder.itemView.findViewById(R.id.ivMore)).setClickable(holder.showMore);

            view = holder.itemView;

        } else if (type == 1) {
            // A recycled header is returned as is; its typeface and listeners were attached when
            // it was first inflated.
            view = convertView;
            if (convertView == null) {
                LayoutInflater mInflater = ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                view = mInflater.inflate(R.layout.layout_multi_manager_head, parent, false);

                ((TextView) view.findViewById(R.id.shuffle_all_tv)).setTypeface(typeface);

                view.findViewById(R.id.multi_manager)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mode == 1) {
                                Intent intent = new Intent(getContext(), MultiDeleteActivity.class);
                                // The current songs list is sent as a parcelable array extra, read
                                // at click time, so later updateSongs calls are reflected.
                                intent.putParcelableArrayListExtra("KEY_MULTI_LIST", songs);
                                getContext().startActivity(intent);

                            } else if (mode == 2) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), MultiPlaylistActivity.class);
                                intent.putExtra("KEY_MULTI_TITLE", title);
                                intent.putParcelableArrayListExtra("KEY_MULTI_LIST", songs);
                                getContext().startActivity(intent);
                            }
                        }
                    });

                view.findViewById(R.id.shuffle_all)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Shuffle does nothing until a caller sets mShuffleCallback.
                            if (mShuffleCallback != null) {
                                mShuffleCallback.onShuffleAll();
                            }
                        }
                    });
            }
        }

        return view;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored instead of being passed to ArrayAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    interface OnItemMoreListener {
        public void onItemMore(View view, int position);
    }

    /**
     * Per-row state cached on the inflated song view, so recycled rows are refilled without
     * inflating again.
     */
    static final class ViewHolder {
        View itemView;
        int position;
        Song song;
        PlaylistPickerAdapter.PlaylistPickerCallback headerInfo;
        BitmapDrawable cover;
        boolean showMore;
        boolean hasDivider;
        ViewClickHandler clickHandler;

        private ViewHolder() {
        }
    }
}
