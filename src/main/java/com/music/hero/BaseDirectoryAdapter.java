/*
 * Base adapter for folder listings: subclasses fill items through addMedia and bind rows, while
 * this class supplies the row holder, click routing and a refresh callable from any thread.
 * refreshList snapshots the picked folders and the library's song paths into volatile fields that
 * row binding reads on the UI thread. Clicks and long clicks on a row both go to the subclass's
 * onInfoClick.
 */
package com.music.hero;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.videolan.libvlc.Media;

/**
 * The rows of a folder listing, each with a check box that puts its path in the folders the
 * library scans (pathStore).
 */
abstract class BaseDirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {
    final DirectoryBrowserFragment fragment;
    /**
     * Rows in display order; addItem only appends at the end and notifies that single insertion.
     */
    final ArrayList<Object> items = new ArrayList<>();
    final MediaLibrary.FolderStore pathStore = new MediaLibrary.FolderStore();
    /**
     * Snapshots taken by refreshList: the picked folders and the paths of the library's songs.
     */
    volatile Collection<String> selectedPaths;
    /**
     * Starts empty, so rows bound before the first refreshList find no song of the library in it.
     */
    volatile Collection<String> mediaPaths = new HashSet<>();
    int viewMode;
    /**
     * Bound to the main looper so adapter notifications reach the RecyclerView on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BaseDirectoryAdapter(DirectoryBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public abstract void addMedia(Media media, boolean isDirectory, boolean child);

    protected abstract void onInfoClick(View v);

    protected abstract void onCheckChanged(View v);

    void addItem(Item item, boolean isDirectory, boolean child) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads the picked folders and the library's paths again and redraws the rows on the UI
     * thread, so it may run on any thread.
     */
    void refreshList() {
        selectedPaths = pathStore.getPaths();
        // A fresh set is filled and then assigned in one step, so a reader sees either the old or
        // the new set, never a half-filled one.
        HashSet<String> paths = new HashSet<>();
        for (Song song : MediaLibrary.getInstance().getAudioItems()) {
            paths.add(song.location.getPath());
        }
        mediaPaths = paths;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds the row, then shows what the subclass put in the holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The base class's payload overload forwards to the two-argument onBindViewHolder the
        // subclass implements, which fills the holder's fields before show reads them.
        super.onBindViewHolder(holder, position, payloads);
        ((Holder) holder).show();
    }

    /**
     * A long click on a song of the library plays it, like a click.
     */
    @Override
    public boolean onLongClick(View v) {
        onInfoClick(v);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    static class Item {
        final Uri uri;

        Item(Uri uri) {
            this.uri = uri;
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        int viewMode;
        int position;
        Item item;
        boolean inLibrary;
        int layoutType;
        boolean checked;
        boolean checkable;
        final CheckBox checkBox;
        private final TextView title;

        Holder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            title = (TextView) view.findViewById(R.id.title);
            // Tagging the row view with its holder lets listeners that only receive the view reach
            // the row's state.
            view.setTag(R.id.layout_item, this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInfoClick(v);
                }
            });
        }

        void show() {
            title.setText(item.uri.getLastPathSegment());
            // The position tag lets a listener that receives only the check box tell which row it
            // belongs to.
            checkBox.setTag(position);
            checkBox.setChecked(checked);
            checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        }
    }
}
