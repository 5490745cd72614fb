/*
 * Base activity that hosts a sliding player panel above its content, keeps a playback service
 * connection, and refreshes the visible list when storage is mounted or unmounted. onCreate picks
 * the theme and creates the player fragment. initViews or initViewsBare then wire the toolbar and
 * sliding pane, and they must run after a layout holding those views is set, because they look the
 * views up by id. onStart and onStop connect and disconnect the service and both broadcast
 * receivers. Panel callbacks switch the player fragment's controls and header colour and call the
 * empty onPanel hooks. Storage broadcasts reach resumeFragment through PlayerHandler.
 */
package com.music.hero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.audio.widget.HeaderMediaSwitcher;
import org.videolan.vlc.gui.audio.widget.SlidingPaneLayout;

public class PlayerActivity extends AppCompatActivity implements PlaybackService.Client.Callback {

    /**
     * A mount posts 1337 at once; an unmount posts 1338 after 100 ms. Both messages end in
     * resumeFragment on the handler.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("android.intent.action.MEDIA_MOUNTED")) {
                PlayerActivity.this.handler.sendEmptyMessage(1337);
            } else if (action.equalsIgnoreCase("android.intent.action.MEDIA_UNMOUNTED")) {
                PlayerActivity.this.handler.sendEmptyMessageDelayed(1338, 100);
            }
        }
    };
    /**
     * Binds to the playback service with this activity as the primary callback; fragments join as
     * extra listeners through PlaybackFragment.connect.
     */
    final ServiceActivity.ServiceBinder connection = new ServiceActivity.ServiceBinder(this, this);
    protected ActionBar actionBar;
    /**
     * Kept by the lifecycle callbacks registered in onCreate. They are registered non-recursively,
     * so the list holds only fragments of this activity's own fragment manager, not nested ones.
     */
    protected List<Fragment> attachedFragments = new ArrayList();
    protected ViewGroup contentView;
    Handler handler = new PlayerHandler(this);
    protected AudioPlayerFragment playerFragment;
    protected PlaybackService playbackService;
    protected SharedPreferences preferences;
    /**
     * Set in onRestart so that the next resumeFragment call is skipped once; resumeFragment then
     * clears it.
     */
    protected boolean restarted = false;
    private final SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        // Starts at 1.0, so the first slide counts as falling for any offset below 1.
        float previousOffset = 1.0f;

        @Override
        public final void onPanelSlide(float offset) {
            // Comparing with previousOffset gives the slide direction, so the bar shows only while
            // rising past 0.1 and hides only while falling to 0.1 or below. Example: previous
            // 0.05, offset 0.2 shows it; a next offset of 0.08 is lower and at most 0.1, so it
            // hides it.
            if (offset >= 0.1d && offset > this.previousOffset && !PlayerActivity.this.actionBar.isShowing()) {
                PlayerActivity.this.actionBar.show();
            } else if (offset <= 0.1d && offset < this.previousOffset && PlayerActivity.this.actionBar.isShowing()) {
                PlayerActivity.this.actionBar.hide();
            }
            this.previousOffset = offset;
            AudioPlayerFragment audioPlayerFragment = PlayerActivity.this.playerFragment;
            // The header colour is set only when the fragment has a view and that view has a
            // header; otherwise this step is skipped.
            if (!(audioPlayerFragment.getView() == null || audioPlayerFragment.getView().findViewById(R.id.header) == null)) {
                audioPlayerFragment.getView().findViewById(R.id.header).setBackgroundColor(audioPlayerFragment.getResources().getColor(android.supportp.v7.appcompat.R.string.search_menu_title));
            }
        }

        @Override
        public final void onPanelClosed() {
            PlayerActivity.this.playerFragment.setUserVisibleHint(false);
            // A closed pane has no shadow; onPanelOpened sets one again from the theme.
            PlayerActivity.this.slidingPane.setShadowDrawable(null);
            PlayerActivity.this.onPanelCollapsed();
            if (PlayerActivity.this.findViewById(R.id.viewBottomEmpty) != null) {
                PlayerActivity.this.findViewById(R.id.viewBottomEmpty).setVisibility(View.GONE);
            }
        }

        @Override
        public final void onPanelOpenedEntirely() {
            // Caches the application context in the shared holder the first time, so the
            // preference calls below always get a context.
            if (AppContextHolder.appContext == null) {
                AppContextHolder.appContext = PlayerActivity.this.getApplicationContext();
            }
            // The tutorial overlay is shown only the first time
            if (!PreferenceUtils.getBooleanPref(AppContextHolder.appContext, "KEY_ALREADY_TEACH", false)) {
                PreferenceUtils.putBooleanPref(AppContextHolder.appContext, "KEY_ALREADY_TEACH", true);
                PlayerActivity.this.playerFragment.teachLayout1.setVisibility(View.VISIBLE);
            }
            PlayerActivity.this.playerFragment.setUserVisibleHint(true);
            // These five flags are the exact opposite of the ones onPanelOpened passes.
            PlayerActivity.this.playerFragment.setControlFlags(true, true, false, false, false);
            PlayerActivity.this.onPanelExpanded();
            AudioPlayerFragment audioPlayerFragment = PlayerActivity.this.playerFragment;
            if (!(audioPlayerFragment.getView() == null || audioPlayerFragment.getView().findViewById(R.id.header) == null)) {
                audioPlayerFragment.getView().findViewById(R.id.header).setBackgroundColor(audioPlayerFragment.getResources().getColor(android.supportp.v7.appcompat.R.string.search_menu_title));
            }
        }

        @Override
        public final void onPanelOpened() {
            // A zero result means the attribute did not resolve, and the pane keeps its current
            // shadow.
            int shadowResource = FileDeleter.resolveAttribute(PlayerActivity.this, R.attr.shadow_bottom_9patch);
            if (shadowResource != 0) {
                PlayerActivity.this.slidingPane.setShadowResource(shadowResource);
            }
            PlayerActivity.this.playerFragment.setControlFlags(false, false, true, true, true);
            PlayerActivity.this.playerFragment.setUserVisibleHint(false);
            PlayerActivity.this.onPanelHidden();
            AudioPlayerFragment audioPlayerFragment = PlayerActivity.this.playerFragment;
            if (!(audioPlayerFragment.getView() == null || audioPlayerFragment.getView().findViewById(R.id.header) == null)) {
                audioPlayerFragment.getView().findViewById(R.id.header).setBackgroundColor(audioPlayerFragment.getResources().getColor(R.color.apb_bg));
            }
            // The bottom spacer is shown when the pane opens and hidden when it closes. Both steps
            // are skipped if the layout has no such view.
            if (PlayerActivity.this.findViewById(R.id.viewBottomEmpty) != null) {
                PlayerActivity.this.findViewById(R.id.viewBottomEmpty).setVisibility(View.VISIBLE);
            }
        }
    };
    protected SlidingPaneLayout slidingPane;
    private final BroadcastReceiver showPlayerReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Registered in onStart; the action is matched without regard to case.
            if (intent.getAction().equalsIgnoreCase("org.videolan.vlc.gui.ShowPlayer")) {
                PlayerActivity.this.showPlayer();
            }
        }
    };
    protected Toolbar toolbar;

    /**
     * Holds the activity through WeakActivityHandler and handles the two storage codes posted by
     * mediaReceiver.
     */
    static final class PlayerHandler extends WeakActivityHandler<PlayerActivity> {
        PlayerHandler(PlayerActivity playerActivity) {
            super(playerActivity);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1337:
                    // A mount drops any unmount message still waiting out its 100 ms delay, so an
                    // unmount quickly followed by a mount refreshes once rather than twice.
                    removeMessages(1338);
                    owner.get().resumeFragment();
                    return;
                case 1338:
                    owner.get();
                    // A running scan is asked to start over
                    MediaLibrary mediaLibrary = MediaLibrary.getInstance();
                    if (mediaLibrary.isWorking()) {
                        mediaLibrary.restartPending = true;
                    }
                    owner.get().resumeFragment();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Syncs the header switcher and action bar with the pane. State 2 sets mini-player mode, shows
     * the bar and calls openPane. State 1 sets full-player mode, hides the bar and calls
     * openPaneEntirely. Any other state, or no connected service, changes nothing.
     */
    public final void applyPanelState(HeaderMediaSwitcher headerMediaSwitcher) {
        if (this.playbackService != null) {
            if (this.slidingPane.getState() == 2) {
                headerMediaSwitcher.mode = HeaderMediaSwitcher.MODE_MINI_PLAYER;
                headerMediaSwitcher.updateMedia(this.playbackService);
                this.actionBar.show();
                this.slidingPane.openPane();
            } else if (this.slidingPane.getState() == 1) {
                headerMediaSwitcher.mode = HeaderMediaSwitcher.MODE_FULL_PLAYER;
                headerMediaSwitcher.updateMedia(this.playbackService);
                this.actionBar.hide();
                this.slidingPane.openPaneEntirely();
            }
        }
    }

    /**
     * Empty hooks that panelListener calls after the pane opens entirely, closes, or opens;
     * subclasses override them to react.
     */
    public void onPanelExpanded() {
    }

    public void onPanelCollapsed() {
    }

    public void onPanelHidden() {
    }

    @Override
    public final void onConnected(PlaybackService service) {
        // The connection binder calls this and onDisconnected, so playbackService is non-null only
        // between the two.
        this.playbackService = service;
    }

    @Override
    public final void onDisconnected() {
        this.playbackService = null;
    }

    protected final void initViews() {
        // Takes the first child of the view with this fixed id as the content root.
        this.contentView = (ViewGroup) ((ViewGroup) findViewById(16908290)).getChildAt(0);
        this.toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // actionBar is read after setSupportActionBar, so it is the toolbar-backed bar that the
        // panel listener shows and hides.
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        this.slidingPane = (SlidingPaneLayout) findViewById(R.id.slidingPane);
        // Both the listener and the next line use playerFragment, so this must run after onCreate
        // has created it.
        this.slidingPane.setPanelSlideListener(this.panelListener);
        this.playerFragment.setUserVisibleHint(false);
        // initViewsBare does the same wiring but leaves out this transaction, so the player
        // fragment is not placed there.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutAudioPlayer, this.playerFragment).commit();
    }

    protected final void initViewsBare() {
        this.contentView = (ViewGroup) ((ViewGroup) findViewById(16908290)).getChildAt(0);
        this.toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        this.slidingPane = (SlidingPaneLayout) findViewById(R.id.slidingPane);
        this.slidingPane.setPanelSlideListener(this.panelListener);
        this.playerFragment.setUserVisibleHint(false);
    }

    public final void resumeFragment() {
        // After onRestart exactly one call is swallowed here; later calls refresh normally.
        if (this.restarted) {
            this.restarted = false;
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment findFragmentById = supportFragmentManager.findFragmentById(R.id.fragment_placeholder);
        // When the placeholder holds no fragment, or one that is not a RefreshableFragment, the
        // whole media library reloads instead.
        if (findFragmentById == null || !(findFragmentById instanceof RefreshableFragment)) {
            MediaLibrary.getInstance().loadMediaItems();
        } else {
            ((RefreshableFragment) findFragmentById).refresh();
        }
        Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag("music");
        // The fragment tagged "music" is also updated unless it is the one just refreshed. It is
        // cast to DrawerAwareFragment, so that tag must only be used for such fragments.
        if (!(findFragmentByTag == null || findFragmentByTag.equals(findFragmentById))) {
            ((DrawerAwareFragment) findFragmentByTag).updateList();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme and lifecycle callbacks are set before super.onCreate, so fragments that
        // super.onCreate restores are already tracked in attachedFragments.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.preferences.getBoolean("enable_black_theme", false)) {
            setTheme(R.style.Theme_VLC_Black);
        }
        this.playerFragment = new AudioPlayerFragment();
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentAttached(FragmentManager fragmentManager, Fragment fragment, Context context) {
                super.onFragmentAttached(fragmentManager, fragment, context);
                PlayerActivity.this.attachedFragments.add(fragment);
            }

            @Override
            public final void onFragmentDetached(FragmentManager fragmentManager, Fragment fragment) {
                super.onFragmentDetached(fragmentManager, fragment);
                PlayerActivity.this.attachedFragments.remove(fragment);
            }
        }, false);
        super.onCreate(bundle);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart comes before onStart, so the refresh that follows a restart is skipped.
        this.restarted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.connection.serviceConnection.connect();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addDataScheme("file");
        // The data scheme is needed for the mount broadcasts to match, since they carry a file
        // URI.
        registerReceiver(this.mediaReceiver, intentFilter);
        IntentFilter showPlayerFilter = new IntentFilter();
        showPlayerFilter.addAction("org.videolan.vlc.gui.ShowPlayer");
        registerReceiver(this.showPlayerReceiver, showPlayerFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(this.mediaReceiver);
        try {
            // An IllegalArgumentException from this unregister, thrown when the receiver is not
            // registered, is ignored.
            unregisterReceiver(this.showPlayerReceiver);
        } catch (IllegalArgumentException unused) {
        }
        // The binder notifies every callback of disconnection and clears its service before it
        // unbinds.
        this.connection.disconnect();
    }

    public final void showPlayer() {
        // Collapses any expanded action view first; the pane is opened only from state 0.
        this.actionBar.collapseActionView();
        if (this.slidingPane.getState() == 0) {
            this.slidingPane.openPane();
        }
    }

    public final boolean collapsePlayer() {
        // Returns true only when the pane was in state 2 and openPane was called; otherwise
        // nothing changes.
        if (this.slidingPane.getState() != 2) {
            return false;
        }
        this.slidingPane.openPane();
        return true;
    }

    public final void openPanel() {
        this.slidingPane.closePane();
    }
}
