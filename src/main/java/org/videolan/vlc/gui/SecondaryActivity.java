/*
 * Hosts one screen chosen by the "fragment" extra inside the player activity's layout. The screen
 * is created only on a fresh start, because a recreated activity gets its fragment back from the
 * fragment manager. An unknown or missing name closes the activity. Fragments can also hide the
 * toolbar, and permission results are passed on to the hosted fragment.
 */
package org.videolan.vlc.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.music.hero.EqualizerFragment;
import com.music.hero.PlayerActivity;
import com.music.hero.PlaylistBrowserFragment;
import com.music.hero.Song;
import com.music.hero.ThemeFragment;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;

/**
 * Shows the screen its "fragment" extra names ("equalizer", "themes", or "playlist" with the
 * "title" and "list" extras) above the player panel.
 */
public class SecondaryActivity extends PlayerActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_secondary);
        initViews();
        // bundle is non-null after recreation, when the fragment manager restores the earlier
        // fragment by itself; adding another one here would stack a duplicate.
        if (bundle == null) {
            String name = getIntent().getStringExtra("fragment");
            Fragment fragment;
            if ("equalizer".equals(name)) {
                fragment = new EqualizerFragment();
            } else if ("themes".equals(name)) {
                fragment = new ThemeFragment();
            } else if ("playlist".equals(name)) {
                PlaylistBrowserFragment playlist = new PlaylistBrowserFragment();
                ArrayList<Song> songs = getIntent().getParcelableArrayListExtra("list");
                playlist.setPlaylist(songs, getIntent().getStringExtra("title"));
                fragment = playlist;
            } else {
                // Returning right after finish means no transaction is made for a name that has no
                // screen.
                finish();
                return;
            }
            // replace clears whatever the placeholder held, and the name becomes the fragment's
            // tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment, name).commit();
        }
    }

    /**
     * The toolbar does not exist yet while a restored fragment attaches during onCreate.
     */
    public void setToolbarVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fragments that ask through this activity get the result here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment currently in the placeholder is told, and only when there is one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
