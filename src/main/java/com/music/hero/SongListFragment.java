/*
 * Lists the saved playlists as ListView header rows above an adapter of all library songs, and
 * starts playback from taps. The adapter is made once in onCreate, while the ListView is rebuilt
 * in each onCreateView. updateList refills both, and is driven by view creation, resume, the
 * library's update message and selection events from EventBus. The library handler and the
 * EventBus subscription are registered in onCreate and dropped in onDestroy, so they live as long
 * as the fragment, not its view. Positions below the header count are playlists; the next row is
 * the Shuffle all header, so song indices start one past it.
 */
package com.music.hero;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.videolan.vlc.gui.SecondaryActivity;

/**
 * The "music" screen: the saved playlists, then the library's songs under the Shuffle all header.
 */
public final class SongListFragment extends PlaybackFragment
        implements DrawerAwareFragment, RefreshableFragment, AdapterView.OnItemClickListener {
    private SongAdapter adapter;
    private ListView listView;
    private final ArrayList<View> playlistRows = new ArrayList<>();
    /**
     * Bound to the main looper, so updateList always runs on the UI thread whichever thread sends
     * the message.
     */
    private final Handler libraryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MediaLibrary.MEDIA_ITEMS_UPDATED) {
                updateList();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Made here rather than in onCreateView, so the song list and the shuffle callback survive
        // view recreation.
        adapter = new SongAdapter(getActivity(), 1, null, null);
        adapter.mShuffleCallback = new PlaylistPickerAdapter.ShuffleCallback() {
            @Override
            public void onShuffleAll() {
                ArrayList<Song> songs = adapter.songs;
                if (service != null && songs != null && songs.size() > 0) {
                    MainActivity.dismissPending();
                    // Starts at a random song of the whole list, then turns shuffle on with repeat
                    // mode 0; nothing happens before the service is set or when there are no
                    // songs.
                    service.load(songs, new Random().nextInt(songs.size()));
                    service.setShuffle(true);
                    service.setRepeatMode(0);
                }
            }
        };
        MediaLibrary.getInstance().addUpdateHandler(libraryHandler);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        listView = (ListView) inflater.inflate(R.layout.song_list, container, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A new ListView has none of the old header rows, so the record is emptied rather than
        // used for removeHeaderView.
        playlistRows.clear();
        updateList();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playlists change in other screens too, so the list is re-read on every resume.
        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaLibrary.getInstance().removeUpdateHandler(libraryHandler);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Songs deleted in MultiDeleteActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaSelection(MediaSelection selection) {
        updateList();
    }

    /**
     * Re-reads the library's songs and the saved playlists.
     */
    @Override
    public void updateList() {
        // Updates may arrive before onCreateView has set the list; the next view creation reads
        // everything anyway.
        if (listView == null) {
            return;
        }
        adapter.setSongs(MediaLibrary.getInstance().getAudioItems());
        adapter.notifyDataSetChanged();
        // Old playlist rows are removed before new ones are added, so repeated calls do not stack
        // duplicates.
        for (View row : playlistRows) {
            listView.removeHeaderView(row);
        }
        playlistRows.clear();
        MediaLibrary.refresh();
        for (PlaylistPickerAdapter.PlaylistPickerCallback playlist : MediaLibrary.getPlaylists(getActivity())) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.old_default_list_cell, listView, false);
            ((TextView) row.findViewById(R.id.tvTitle)).setText(playlist.title);
            ((TextView) row.findViewById(R.id.tvSubTitle)).setText(playlist.subtitle);
            row.findViewById(R.id.ivCover).setVisibility(View.GONE);
            row.findViewById(R.id.ivMore).setVisibility(View.GONE);
            // The playlist object is attached as the row's data, which lets onItemClick read it
            // back with getItemAtPosition; true makes the row selectable.
            listView.addHeaderView(row, playlist, true);
            playlistRows.add(row);
        }
    }

    /**
     * Scans the storage again; the library's update message then redraws the list.
     */
    @Override
    public void refresh() {
        MediaLibrary.getInstance().loadMediaItems();
    }

    /**
     * A playlist row opens that playlist; a song row plays the list from that song. Row
     * "playlists" is the Shuffle all header.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int playlists = listView.getHeaderViewsCount();
        // Example with 3 playlist rows: positions 0 to 2 open a playlist, position 3 (the Shuffle
        // all header) does nothing here, and position 5 plays song index 5 - 3 - 1 = 1.
        if (position < playlists) {
            PlaylistPickerAdapter.PlaylistPickerCallback playlist = (PlaylistPickerAdapter.PlaylistPickerCallback) parent.getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), SecondaryActivity.class);
            intent.putExtra("fragment", "playlist");
            intent.putExtra("title", playlist.playlistName);
            // The songs are parceled into the intent, and a Song's parcel form carries no cover
            // bitmap.
            intent.putParcelableArrayListExtra("list", playlist.songs);
            startActivity(intent);
        } else if (position > playlists && service != null) {
            MainActivity.dismissPending();
            // A tap while service is still null is ignored.
            service.load(adapter.songs, position - playlists - 1);
        }
    }
}
