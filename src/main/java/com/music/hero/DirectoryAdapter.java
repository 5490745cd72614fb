/*
 * Binds directory rows and turns check-box changes into edits of pathStore. Checking a row adds
 * its path and drops picked paths beneath it. Unchecking removes the path, or, from an empty
 * selection, adds all the other rows instead. Each bound row's check state comes from direct mode,
 * closeWhenEmpty and selectedPaths, and rows found in mediaPaths get the long-press listener. An
 * unchecking that leaves nothing picked may ask the fragment to close.
 */
package com.music.hero;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;

import org.videolan.libvlc.Media;
import org.videolan.vlc.VLCApplication;

/**
 * Directory rows whose check state records picked paths. Every path change goes through
 * VLCApplication.runBackground and ends in refreshList.
 */
final class DirectoryAdapter extends BaseDirectoryAdapter {
    private boolean closeWhenEmpty;

    DirectoryAdapter(DirectoryBrowserFragment fragment) {
        super(fragment);
        refreshList();

		closeWhenEmpty = fragment.closeWhenEmpty;
    }

    /**
     * Binding shows an empty selectedPaths as all checked when closeWhenEmpty is set. From that
     * state, unchecking one row adds every other row's path, so with rows A, B and C, unchecking B
     * adds A and C. Otherwise only this path leaves pathStore.
     */
    private void removePath(final String path) {
        VLCApplication.runBackground(new Runnable() {
            @Override
            public final void run() {
                if (selectedPaths.isEmpty()) {
                    for (Item item : (ArrayList<Item>) (ArrayList) items) {
                        if (!TextUtils.equals(path, item.uri.getPath())) {
                            String itemPath = item.uri.getPath();
                            pathStore.add(itemPath);
                        }
                    }
                } else {
                    pathStore.remove(path);
                }
                refreshList();
                // Closing is asked only when the flag is set, nothing is picked after the refresh
                // and more than one row is listed. The selection is checked again on the UI
                // thread, since it can change before the posted task runs.
                if (closeWhenEmpty && selectedPaths.isEmpty() && getItemCount() > 1) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (selectedPaths == null || selectedPaths.isEmpty()) {
                                fragment.closeIfEmpty();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the path, then drops picked paths that lie under it: adding /music removes /music/rock
     * but not /musicx, thanks to the appended slash.
     */
    private void addPath(final String path) {
        VLCApplication.runBackground(new Runnable() {
            @Override
            public final void run() {
                pathStore.add(path);
                for (String s : selectedPaths)
                    if (s.startsWith(path + "/"))
                        pathStore.remove(s);
                refreshList();
            }
        });
    }

    @Override
    protected final void onInfoClick(View v) {
        // The holder sits in the view's tags under R.id.layout_item, and the song plays at the
        // row's current adapter position with its check state.
        Holder h = (Holder) v.getTag(R.id.layout_item);
        Song song = new Song(((Item) getItem(h.getAdapterPosition())).uri);
        song.type = 3;
        fragment.playSong(song, h.getAdapterPosition(), h.checkBox.isChecked());
    }

    @Override
    public final void addMedia(Media media, boolean isDirectory, boolean child) {
        addItem(new Item((media.getUri())), isDirectory, child);
    }

    @Override
    protected final void onCheckChanged(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        // The row position is read from the view's tag as an Integer, then handled like the
        // check-box listener set in onBindViewHolder.
        String path = ((Item) getItem((Integer) v.getTag())).uri.getPath();
        if (checked)
            addPath(path);
        else
            removePath(path);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final Holder itemHolder = (Holder) viewHolder;
        Item item = ((Item) getItem(i));
        String path = item.uri.getPath();
        boolean inLibrary = mediaPaths.contains(path);
        itemHolder.viewMode = viewMode;
        itemHolder.position = i;
        itemHolder.item = item;
        itemHolder.inLibrary = inLibrary;
        itemHolder.layoutType = 2;
        // Direct mode checks every row. Otherwise a row is checked when closeWhenEmpty is set and
        // nothing is picked, or when its own path is picked. With closeWhenEmpty false and /a
        // picked, only the /a row is checked.
        itemHolder.checked = ((DirectoryViewFragment)fragment).directMode || (closeWhenEmpty && (selectedPaths == null || selectedPaths.isEmpty()) || selectedPaths.contains(path));
        itemHolder.checkable = !((DirectoryViewFragment)fragment).directMode;
        itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                // The position is read at click time, not taken from the bound i, so the listener
                // follows the row after items shift.
                String path = ((Item) getItem(itemHolder.getAdapterPosition())).uri.getPath();
                if (checked)
                    addPath(path);
                else
                    removePath(path);
            }
        });
        if (inLibrary) {
            itemHolder.itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.directory_view_item, viewGroup, false);
        return new Holder(view);
    }
}
