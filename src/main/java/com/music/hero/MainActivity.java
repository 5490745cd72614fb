/*
 * Builds the main screen on top of PlayerActivity: the navigation drawer chooses what fills the
 * fragment placeholder or which action runs, and the toolbar search suggests library songs. The
 * static current reference lets dismissPending reach the live instance. It is set in onCreate and
 * cleared in onDestroy only while it still points at this instance, so an older screen's teardown
 * leaves a newer one in place. Suggestions come from searchCursor, which reads MediaLibrary.items
 * under its read lock. Back presses fall through drawer, player and back stack before reaching the
 * interstitial controller.
 */
package com.music.hero;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.videolan.vlc.gui.SecondaryActivity;

/**
 * The main screen: the drawer menu, the search field in the toolbar and the list screens in
 * R.id.fragment_placeholder, above the player panel that PlayerActivity hosts.
 */
public class MainActivity extends PlayerActivity {
    /**
     * The screen on display, for dismissPending. Cleared in onDestroy.
     */
    private static MainActivity current;

    DrawerLayout drawerLayout;
    ListView drawerList;
    MenuAdapter menuAdapter;
    SearchAdapter searchAdapter;
    MenuItem searchItem;
    InterstitialController interstitialController;

    /**
     * Closes the open search, so that a playback action is not hidden behind its suggestions.
     */
    static void dismissPending() {
        // searchItem is null until onCreateOptionsMenu has run, so the check also covers calls
        // made before the menu exists.
        if (current != null && current.searchItem != null && current.searchItem.isActionViewExpanded()) {
            current.searchItem.collapseActionView();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        current = this;
        setContentView(R.layout.activity_main);
        initViews();
        BannerHelper.init();
        BannerHelper.attachBanner(this, (LinearLayout) findViewById(R.id.main_content), null);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();
        menuAdapter = new MenuAdapter(this);
        drawerList = (ListView) findViewById(R.id.main_drawer_list);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position);
            }
        });
        searchAdapter = new SearchAdapter(this);
        // The search field's filter asks for the rows of the typed text, off the UI thread.
        searchAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence text) {
                return searchCursor(text == null ? "" : text.toString());
            }
        });
        interstitialController = new InterstitialController(this);
        // Only a fresh start opens the first menu row; after a recreation the fragment manager
        // restores the screen that was shown.
        if (bundle == null) {
            onMenuItemClick(0);
        }
    }

    /**
     * Refreshes the screen on display; on a fresh start that loads the library, after a restart
     * it only clears the restart flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null makes the adapter close the suggestions cursor it still holds.
        searchAdapter.changeCursor(null);
        // Another instance may already have replaced current, and that reference must stay set.
        if (current == this) {
            current = null;
        }
    }

    /**
     * Type 0 rows open a screen in the placeholder, type 1 rows run an action, separators do
     * nothing.
     */
    void onMenuItemClick(int position) {
        MenuAdapter.MenuEntry item = (MenuAdapter.MenuEntry) menuAdapter.getItem(position);
        if (item.type == 0) {
            // The row position, as a string, is the key the adapter highlights; the row's title
            // becomes the fragment tag.
            menuAdapter.setSelectedKey(String.valueOf(position));
            showFragment(item.title);
        } else if (item.title.equals("free_music")) {
            // Stores that the row was tapped, then redraws the menu rows so they are rebuilt after
            // the flag changes.
            PreferenceUtils.putBooleanPref(this, "KEY_FREE_MUSIC_PRESSED", true);
            menuAdapter.notifyDataSetChanged();
        } else if (item.title.equals("themes") || item.title.equals("equalizer")) {
            if (item.title.equals("themes")) {
                PreferenceUtils.putBooleanPref(this, "KEY_THEME_PRESSED", true);
                menuAdapter.notifyDataSetChanged();
            }
            // Themes and equalizer open in SecondaryActivity, which gets the row title as its
            // fragment extra.
            startActivity(new Intent(this, SecondaryActivity.class).putExtra("fragment", item.title));
        } else if (item.title.equals("scan_music")) {
            MediaLibrary.getInstance().loadMediaItems();
        } else if (item.title.equals("sleep")) {
            SleepTimerDialog.showSleepDialog(this);
        }
        // Every branch, including separators and unknown titles, ends by closing the drawer.
        drawerLayout.closeDrawer(drawerList);
    }

    private void showFragment(String key) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(key);
        // Tapping the row of the screen already shown does nothing, so the screen is not replaced
        // by itself.
        if (fragment != null && fragment.isVisible()) {
            return;
        }
        // Fragments are kept in the adapter's map by title, so switching back reuses the earlier
        // instance and its state. Only music gets a SongListFragment; every other title gets a
        // DirectoryViewFragment.
        fragment = menuAdapter.fragments.get(key);
        if (fragment == null) {
            fragment = key.equals("music") ? new SongListFragment() : new DirectoryViewFragment();
            menuAdapter.fragments.put(key, fragment);
        }
        // Clearing the whole back stack first makes the chosen screen the root, so Back from it
        // reaches the exit flow rather than a previous sub-screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment, key).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        searchItem = menu.findItem(R.id.main_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.main_search_hint));
        // This is the adapter whose filter query provider was set in onCreate, so typing in the
        // field runs searchCursor.
        searchView.setSuggestionsAdapter(searchAdapter);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The library songs whose title contains the text, as SearchAdapter rows: _id is the song's
     * location string.
     */
    static Cursor searchCursor(String text) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"}) {
            // _id is not a number, so CursorAdapter.getItemId gets the row position instead.
            @Override
            public long getLong(int column) {
                return getPosition();
            }
        };
        // Matching ignores case and surrounding spaces: typing " Love " finds a title "Lovesong".
        String query = text.trim().toLowerCase();
        if (query.isEmpty()) {
            // Blank text gives an empty cursor without touching the library or its lock.
            return cursor;
        }
        MediaLibrary library = MediaLibrary.getInstance();
        // The read lock keeps a scan from replacing the items while they are walked; finally
        // releases it even if the loop throws.
        library.itemsLock.readLock().lock();
        try {
            for (Song song : library.items) {
                // Songs with a null title are skipped rather than matched.
                if (song.getTitle() != null && song.getTitle().toLowerCase().contains(query)) {
                    cursor.addRow(new Object[]{song.location.toString(), song.getTitle()});
                }
            }
        } finally {
            library.itemsLock.readLock().unlock();
        }
        return cursor;
    }

    /**
     * Back closes the drawer, then the player, then an opened sub-screen; on the main screen
     * itself it goes to the exit flow (message 1, arg1 1 = go home).
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if (collapsePlayer()) {
            return;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // The message is queued on the handler rather than handled inline, so the exit flow
            // runs later from the handler's message queue.
            interstitialController.handler.sendMessage(interstitialController.handler.obtainMessage(1, 1, 0));
        }
    }
}
