/*
 * Shows one named playlist in a ListView through a SongAdapter and lets the user play it, shuffle
 * it, or act on single tracks. The song list and title come from setPlaylist or from the saved
 * bundle. They are pushed into the adapter when the view is created. List positions are one higher
 * than list indices: a row click or menu action at position p works on songs[p-1], and position 0
 * is never loaded. Both the per-row popup and the long-press context menu go through
 * handleContextItem. On resume, a flag set elsewhere makes the list be rebuilt in the order stored
 * in PlaylistStore.
 */
package com.music.hero;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.music.hero.multi.MultiPlaylistActivity;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import org.videolan.libvlc.util.AndroidUtil;

public final class PlaylistBrowserFragment extends PlaybackFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backs both the adapter and the service queue; onResume and delete replace or shrink it in
     * place of the adapter's own copy.
     */
    private ArrayList<Song> songs;
    private SongAdapter adapter;
    private String title;

    /**
     * Below Honeycomb this falls back to a long click, which opens the context menu registered in
     * onCreateView; otherwise it shows a popup anchored on the row.
     */
    SongAdapter.OnItemMoreListener contextMenuListener = new SongAdapter.OnItemMoreListener() {

        @Override
        @TargetApi(11)
        public void onItemMore(View view, final int position) {
            if (!AndroidUtil.isHoneycombOrLater()) {
                view.performLongClick();
            } else {
                PopupMenu menu = new PopupMenu(getActivity(), view);
                menu.getMenuInflater().inflate(R.menu.more_audio_list_browser, menu.getMenu());
                Menu menu_visibility = menu.getMenu();
                // Show icons in the popup menu through the hidden setter
                try {
                    // Reflection is used because the setter is not public; any failure is
                    // swallowed, so the menu still shows, just without icons.
                    Method m = menu_visibility.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu_visibility, true);
                } catch (Exception e) {
                }
                menu_visibility.setGroupVisible(R.id.songs_view_only, false);
                menu_visibility.setGroupVisible(R.id.phone_only, DeviceInfo.isPhone());
                menu_visibility.setGroupVisible(R.id.playlist_view_only, false);

                // The raw list position is passed on; handleContextItem subtracts one itself.
                menu.setOnMenuItemClickListener(item -> handleContextItem(item, position));
                menu.show();
            }
        }
    };

    @SuppressLint("MissingPermission")
    private boolean handleContextItem(MenuItem item, int position) {
        MainActivity.dismissPending();
        boolean r = true;
        final int id = item.getItemId();
        if (songs.size() <= position - 1) {
            System.out.println("handleContextItemSelected: wrong index. Shouldn't happen !");
        } else if (id == R.id.audio_list_browser_set_song) {
            // Setting a ringtone needs the write-settings permission; without it only a toast is
            // shown.
            if (WriteSettingsHelper.checkOrRequestWriteSettings(getActivity())) {
                MediaArtwork.setAsRingtone(songs.get(position - 1), getActivity());
            } else {
                Toast.makeText(getActivity(), R.string.perm_need_write_setting, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.audio_list_browser_append) {
            service.append(songs.get(position - 1));
        } else if (id == R.id.audio_list_browser_delete) {
            // The stored playlist is updated before the in-memory list, at the same index, so the
            // two stay aligned before the adapter is refilled.
            PlaylistStore.getInstance().removeTrackAt(title, position - 1);
            songs.remove(position - 1);
            refreshAdapter();

        } else if (id == R.id.audio_list_browser_add_song_to_playlist) {
            // This local list shadows the field; it wraps the single song because the dialog takes
            // a list.
            ArrayList<Song> songs = new ArrayList<>();
            songs.add(this.songs.get(position - 1));
            PlaylistDialogs.addSongsToPlaylist(getActivity(), songs);
        } else {
            r = super.onContextItemSelected(item);
        }
        return r;
    }

    private void refreshAdapter() {
        // Nothing is shown until a playlist has been set or restored.
        if (songs == null) {
            return;
        }
        adapter.clear();
        adapter.updateSongs(songs);
    }

    public void setPlaylist(ArrayList<Song> songs, String title) {
        // The caller's list itself is kept, so later removals here also change it.
        this.songs = songs;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A fragment that is not user-visible leaves the item to super and does not act on it.
        if (!getUserVisibleHint()) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (info == null) {
            return super.onContextItemSelected(item);
        }
        return handleContextItem(item, info.position) ? true : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The adapter gets whatever songs and title exist at this point, so setPlaylist must run
        // before onCreate for the first display. Restored values are applied below and reach the
        // adapter through refreshAdapter in onViewCreated.
        adapter = new SongAdapter(getActivity(), 2, title, songs);
        adapter.moreListener = contextMenuListener;
        adapter.mShuffleCallback = new PlaylistPickerAdapter.ShuffleCallback() {
            @Override
            public void onShuffleAll() {
                if (songs != null && songs.size() > 0) {
                    // The start index is uniform over 0..size-1; the whole list is loaded from
                    // there, then shuffle is switched on and the repeat mode is set to 0. A null
                    // or empty list, or a missing service, does nothing.
                    int r = new Random().nextInt(songs.size());
                    if (service != null) {
                        service.load(songs, r);
                        service.shuffle();
                        service.setRepeatMode(0);
                    }
                }
            }
        };

        if (bundle != null) {
            setPlaylist(bundle.getParcelableArrayList("list"), bundle.getString("title"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.audio_playlist, container, false);
        ListView lv = (ListView) root.findViewById(R.id.songs);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // This routes long presses, including the pre-Honeycomb fallback, to
        // onContextItemSelected.
        registerForContextMenu(lv);
        getActivity().setTitle(title);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        MainActivity.dismissPending();
        // Position p starts playback at songs[p-1] with the whole list queued; position 0 is
        // ignored.
        if (service != null && position > 0) {
            service.load(songs, position - 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MultiPlaylistActivity.playlistSaved) {
            // The flag is cleared so the rebuild happens once per save.
            MultiPlaylistActivity.playlistSaved = false;
            ArrayList<Song> songs = new ArrayList<>();
            String playlist[] = PlaylistStore.getInstance().getTracks(title);
            // Each stored location is matched to the first song whose location string equals it,
            // and unmatched locations are dropped. For example, store [b, a] with songs [a, b, c]
            // gives [b, a]. An empty result closes the activity.
            for (int i = 0; i < playlist.length; i++) {
                for (int j = 0; j < this.songs.size(); j++) {
                    if (playlist[i].equals(this.songs.get(j).location.toString())) {
                        songs.add(this.songs.get(j));
                        break;
                    }
                }

            }
            this.songs = songs;
            adapter.setSongs(this.songs);
            adapter.notifyDataSetInvalidated();
            if (this.songs.size() == 0) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These are the same keys that onCreate reads back.
        outState.putParcelableArrayList("list", songs);
        outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshAdapter();
    }
}
