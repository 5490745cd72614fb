/*
 * Lists one folder's visible entries, sorted, through a DirectoryAdapter, and opens subfolders as
 * new instances of itself pushed on the back stack in fragment_placeholder. The folder comes from
 * the "path" argument, and refresh makes the adapter re-read its picked-folder and library
 * snapshots.
 */
package com.music.hero;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.util.Arrays;

import org.videolan.libvlc.Media;

/**
 * The "directories" screen: the folders and files of one folder (the storage root at first), each
 * folder with the check box that makes the library scan it.
 */
public final class DirectoryViewFragment extends DirectoryBrowserFragment implements RefreshableFragment {
    /**
     * Rows show checked and without a check box.
     */
    boolean directMode;
    private DirectoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.directory_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DirectoryAdapter(this);
        // Without arguments, as for the first screen, the external storage root is listed.
        String path = getArguments() != null ? getArguments().getString("path") : Environment.getExternalStorageDirectory().getPath();
        // listFiles gives null when the path is not a readable folder, which leaves the list
        // empty.
        File[] files = new File(path).listFiles();
        if (files != null) {
            // Files compare by their path strings, so ordering is case-sensitive: "B" sorts before
            // "a".
            Arrays.sort(files);
            for (File file : files) {
                // Hidden entries, such as names starting with a dot, are left out.
                if (!file.isHidden()) {
                    adapter.addMedia(new Media(Uri.fromFile(file)), file.isDirectory(), false);
                }
            }
        }
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Opens the folder in a screen of its own; back returns here.
     */
    @Override
    void browse(String path) {
        DirectoryViewFragment fragment = new DirectoryViewFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        // The back-stack entry is named by the path, and replacing the placeholder keeps one
        // listing on screen at a time.
        getFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment).addToBackStack(path).commit();
    }

    @Override
    public void refresh() {
        // refresh can arrive before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.refreshList();
        }
    }
}
