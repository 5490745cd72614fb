/*
 * Lists the saved playlists as text rows for a picker dialog. The adapter holds the songs to add.
 * A row tap hands them, with that row's playlist, to PlaylistDialogs.addSongsToPlaylistAsync,
 * closes the dialog and then tells the optional dismiss callback. Its list starts empty and is
 * replaced through setPlaylists.
 */
package com.music.hero;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/** The rows of the "add to playlist" dialog: a tap adds the songs to that playlist. */
final class PlaylistPickerAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Song> songs;
    private final MaterialDialog dialog;
    private final DismissCallback dismissCallback;
    /**
     * Starts empty, so getCount is 0 before setPlaylists is called.
     */
    private ArrayList<PlaylistPickerCallback> playlists = new ArrayList<>();

    PlaylistPickerAdapter(Activity activity, ArrayList<Song> songs, MaterialDialog dialog, DismissCallback dismissCallback) {
        this.activity = activity;
        this.songs = songs;
        this.dialog = dialog;
        this.dismissCallback = dismissCallback;
    }

    void setPlaylists(ArrayList<PlaylistPickerCallback> playlists) {
        // The list is kept by reference, not copied, so later changes to it show only after
        // another notifyDataSetChanged.
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public PlaylistPickerCallback getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        final PlaylistPickerCallback playlist = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(playlist.playlistName);
        // A recycled row gets a new listener each time, so a tap always acts on the playlist now
        // at that position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistDialogs.addSongsToPlaylistAsync(activity, songs, playlist);
                dialog.dismiss();
                // dismissCallback may be null; when set, it runs after the dialog is dismissed.
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        return view;
    }

    /** A saved playlist: its name and songs (title and subtitle when shown as a header). */
    static final class PlaylistPickerCallback {
        final String playlistName;
        final ArrayList<Song> songs;
        String title;
        String subtitle;

        PlaylistPickerCallback(String playlistName, ArrayList<Song> songs) {
            this.playlistName = playlistName;
            this.songs = songs;
            this.title = playlistName;
            // The subtitle is the song count as text, fixed when built: a playlist of 12 songs
            // shows "12".
            this.subtitle = String.valueOf(songs.size());
        }
    }

    /** Plays the list shuffled. */
    interface ShuffleCallback {
        void onShuffleAll();
    }
}
