/*
 * Adds songs to playlists from a picker dialog and stores them through PlaylistStore.
 * showPlaylistPicker lists the playlists with a PlaylistPickerAdapter and offers a row that opens
 * a naming dialog, whose Save writes the songs into a freshly cleared playlist.
 * addSongsToPlaylistAsync appends songs to an existing playlist after dropping the ones already
 * present. Store writes and artwork lookups run through VLCApplication.runBackground, toasts are
 * posted back with runOnUiThread, and both write paths set the shared playlistChanged flag.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.videolan.vlc.VLCApplication;

public final class PlaylistDialogs {
    /**
     * Set to true after any song is written to a playlist; this class never resets it.
     */
    public static boolean playlistChanged = false;
    /**
     * Last text typed in the new-playlist dialog, written by the text watcher and read when Save
     * is pressed; it is static and not cleared here, so it outlives each dialog.
     */
    static CharSequence pendingName;

    public static void handlePlaylistEvent(Context context, String event) {

    }

    /**
     * Wraps one song in a list so the single-song and multi-song paths share the picker.
     */
    public static void addSongToPlaylist(Activity activity, Song media, DismissCallback callback) {
        ArrayList<Song> arrayList = new ArrayList();
        arrayList.add(media);
        showPlaylistPicker(activity, arrayList, callback);
    }

    public static void addSongsToPlaylist(Activity activity, ArrayList<Song> arrayList) {
        // No dismiss callback is passed for a batch add.
        showPlaylistPicker(activity, arrayList, (DismissCallback) null);
    }

    public static void addSongsToPlaylistAsync(final Activity activity, final ArrayList<Song> songs, final PlaylistPickerAdapter.PlaylistPickerCallback playlistPickerCallback) {
        // The dedupe step removes from this copy, so the caller's list is left unchanged.
        final ArrayList<Song> copy = new ArrayList();
        copy.addAll(songs);
        VLCApplication.runBackground(new Runnable() {
            public final void run() {
                // The callback supplies the target playlist name and the songs that the dedupe
                // step treats as already present.
                final String picked = playlistPickerCallback.playlistName;
                final PlaylistStore ps = PlaylistStore.getInstance();
                // Nothing is written or shown when the named playlist does not exist.
                if (ps.exists(picked)) {
                    // Drop the songs that the playlist already holds
                    for (final Song sg : playlistPickerCallback.songs) {
                        Iterator it = copy.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            final Song candidate = (Song) it.next();
                            if (candidate.location.toString().equals(sg.location.toString())) {
                                // Only the first matching entry is removed for each existing song,
                                // and the break right after the removal ends this iterator's use,
                                // so the list is never changed under an iterator that is still
                                // stepping.
                                copy.remove(candidate);
                                // The "already in playlist" toast fires only when a removal leaves
                                // exactly one song; for example, adding 2 songs of which 1 is
                                // already present reports that duplicate.
                                if (copy.size() == 1) {
                                    activity.runOnUiThread(new Runnable() {
                                        public final void run() {
                                            String string = activity.getString(R.string.song_exist_in_playlist, new Object[]{candidate.getTitle(), picked});
                                            Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < copy.size(); i++) {
                        final Song song = (Song) copy.get(i);
                        // New songs go after the callback's songs: with 5 of them, the first new
                        // song lands at position 5 and the next at 6.
                        ps.addSong(picked, playlistPickerCallback.songs.size() + i, song.location.toString());
                        // Artwork is looked up at size 64 and stored against each song's location.
                        String artwork = MediaArtwork.getArtwork(activity, song, 64);
                        ps.setArtwork(picked, song.location.toString(), artwork);
                        playlistChanged = true;
                        // A single song gets a per-song confirmation here; larger or empty results
                        // are reported by the summary toast below.
                        if (copy.size() == 1) {
                            activity.runOnUiThread(new Runnable() {
                                public final void run() {
                                    String str = (activity.getString(R.string.add_song_to_playlist_ok, new Object[]{song.getTitle(), picked}));
                                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    // Posted after the loop, so copy has its final size when read: more than one
                    // song gives a count message, zero a none-added message.
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            if (copy.size() > 1) {
                                String str = activity.getString(R.string.add_songs_to_playlist_with_number, new Object[]{copy.size() + "", picked});
                                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                            } else if (copy.size() == 0) {
                                String str = activity.getString(R.string.none_song_add_to_playlist, new Object[]{picked});
                                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    public static void showPlaylistPicker(final Activity activity, final ArrayList<Song> songs, DismissCallback dismissCallback) {
        // Inflated without a parent because the dialog supplies its container.
        final View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_adding_to_playlist, null);
        // The dialog is shown first and then handed to the adapter along with the dismiss
        // callback.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(inflate, false).show();
        final PlaylistPickerAdapter adapter = new PlaylistPickerAdapter(activity, songs, dialog, dismissCallback);
        // The media library is refreshed before its playlists are read into the adapter.
        MediaLibrary.refresh();
        adapter.setPlaylists(MediaLibrary.getPlaylists(activity));
        final ListView listView = (ListView) inflate.findViewById(R.id.lvPlaylist);
        listView.setAdapter(adapter);
        // The height wraps its content, so the list sizes to the number of playlists.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.invalidate();
        ((LinearLayout) inflate.findViewById(R.id.layoutAddPlaylist)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Tapping the add row builds a second dialog for naming a new playlist.
                final MaterialDialog build = new MaterialDialog.Builder(activity).title(R.string.add_playlist_title).customView(R.layout.creat_list_edittext, false).positiveText(R.string.save).negativeText(R.string.cancel).build();

                // Save starts disabled and is enabled only by the text watcher once the name is
                // valid.
                build.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                final EditText editText = (EditText) build.getCustomView().findViewById(R.id.playlist_name_edittext);
                editText.addTextChangedListener(new TextWatcher() {
                    public final void afterTextChanged(Editable editable) {
                    }

                    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        pendingName = charSequence;
                        // A name is rejected when it is blank after trimming or already names a
                        // playlist; for example, " Rock " is checked as "Rock".
                        if (charSequence.toString().trim().equals("") || PlaylistStore.getInstance().exists(charSequence.toString().trim())) {
                            build.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                        } else {
                            build.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                        }
                    }
                });
                build.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Null means nothing has been typed since the class loaded, so the dialog
                        // just closes.
                        if (pendingName == null) {
                            build.dismiss();
                            return;
                        }
                        final String trim = pendingName.toString().trim();
                        // Copied so the background work has its own list.
                        final ArrayList arrayList = new ArrayList();
                        arrayList.addAll(songs);
                        VLCApplication.runBackground(new Runnable() {
                            public final void run() {
                                PlaylistStore instance = PlaylistStore.getInstance();
                                // Clearing first makes the playlist hold exactly these songs, at
                                // positions 0 to n-1.
                                instance.clearPlaylist(trim);
                                for (int i = 0; i < arrayList.size(); i++) {
                                    final Song song = (Song) arrayList.get(i);
                                    instance.addSong(trim, i, song.location.toString());
                                    String artwork = MediaArtwork.getArtwork(activity, song, 64);
                                    instance.setArtwork(trim, song.location.toString(), artwork);
                                    playlistChanged = true;
                                    // Only a one-song save gets the per-song toast; a multi-song
                                    // save gets the single summary toast below, and an empty list
                                    // gets no toast at all.
                                    if (arrayList.size() == 1) {
                                        activity.runOnUiThread(new Runnable() {
                                            public final void run() {
                                                String string = activity.getString(R.string.add_song_to_playlist_ok, new Object[]{song.getTitle(), trim});
                                                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        if (arrayList.size() > 1) {
                                            String string = activity.getString(R.string.add_songs_to_playlist_ok, new Object[]{trim});
                                            Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                        // Both dialogs close at once, without waiting for the background write to
                        // finish.
                        build.dismiss();
                        dialog.dismiss();
                    }
                });
                build.setOnShowListener(new DialogInterface.OnShowListener() {
                    public final void onShow(DialogInterface dialogInterface) {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Opens the keyboard on the name field once the dialog is visible.
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.showSoftInput(editText, 0);
                        }
                    }
                });
                // Showing a dialog for a finishing activity would fail, so it is skipped then.
                if (!activity.isFinishing()) {
                    build.show();
                }
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public final void onScrollStateChanged(AbsListView absListView, int i) {
                // State 1 is SCROLL_STATE_TOUCH_SCROLL: when the user starts dragging the list,
                // focus is cleared from the activity's focused view.
                if (1 == i) {
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }
        });
    }
}
