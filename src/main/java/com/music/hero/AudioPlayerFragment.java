/*
 * Drives an audio player screen that mirrors a connected PlaybackService. Once connected, it
 * registers as a callback. update() then redraws the header, cover, song info, play/pause and
 * repeat buttons, and rebuilds the playlist adapter from the service queue. updateProgress() keeps
 * the time labels, seek bar and progress bar in step. Button, list and gesture handlers call the
 * service to play, pause, skip, change the repeat mode, seek, remove or reorder, while holding
 * next or back moves a preview position in 4-second steps and applies it on release. Views are
 * bound in onCreateView, and update() dereferences them without checks, so it needs that to have
 * run first.
 */
package com.music.hero;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.gui.SecondaryActivity;
import org.videolan.vlc.gui.audio.AudioPlaylistView;
import org.videolan.vlc.gui.audio.widget.CoverMediaSwitcher;
import org.videolan.vlc.gui.audio.widget.HeaderMediaSwitcher;
import org.videolan.vlc.gui.audio.widget.MySongInfoOut;

public final class AudioPlayerFragment extends PlaybackFragment implements View.OnClickListener, org.videolan.vlc.PlaybackService.Callback {
    /**
     * Handed as the callback to whichever menu dialog the options button opens, the playlist menu
     * or the player menu.
     */
    public DismissCallback playbackSettings;
    private ImageButton nextApbButton;
    private TextView length;
    private ImageButton playpauseButton;
    private ImageButton playpauseApbButton;
    private ImageButton nextButton;
    private ImageButton spectrumButton;
    private ImageButton equalizerButton;
    private ImageButton backButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton optionsButton;
    private ImageButton playlistSwitchButton;
    private ImageButton goPlaylistButton;
    private ImageButton playlistSaveButton;
    private ProgressBar progressBar;
    private TextView time;
    private TextView header_time;
    private SeekBar timeline;
    private HeaderMediaSwitcher headerSwitcher;
    private MySongInfoOut songInfoView;
    private CoverMediaSwitcher coverSwitcher;
    private View coverView;
    /**
     * Child 0 is treated as the cover page and child 1 as the playlist page: the options button,
     * the playlist buttons and onShowCover all rely on this numbering.
     */
    ViewSwitcher viewSwitcher;
    AudioPlaylistView playlistView;
    /**
     * First of two hint overlays. Both start hidden in onCreateView; the next arrow swaps the
     * first for the second, and the done arrow hides both.
     */
    public  RelativeLayout teachLayout1;
    private TextView teachUpText;
    private ImageView teachNextButton;
    public  RelativeLayout teachLayout2;
    private TextView teachLeftText;
    private TextView teachRightText;
    private TextView teachDownText;
    private ImageView teachDoneButton;
    private RelativeLayout spectrumLayout;
    private RelativeLayout spectrumViewLayout;
    private ImageView spectrumLeftView;
    private ImageView spectrumRightView;
    private SpectrumView spectrumView;
    /**
     * Created in onCreateView. A message with hideMessageWhat starts the arrow fade, so every
     * helper that schedules or removes that message needs the view to exist.
     */
    private Handler hideHandler;
    /**
     * What-code for the delayed fade message, so removeMessages cancels only that message and
     * nothing else posted to the handler.
     */
    private final int hideMessageWhat = 886;
    /**
     * These five flags are written only by setControlFlags and read by applyVisibilities.
     * onCreateView sets them to false, false, true, true, true.
     */
    private boolean showOptionsButton;
    private boolean showPlaylistSwitch;
    private boolean showPlayPauseApb;
    private boolean showProgressBar;
    private boolean showHeaderSwitcher;

    /**
     * When true, the time label gets current minus total, a negative value. For example, 60000
     * into a 180000 ms track passes -120000 to TimeFormat.format.
     */
    private boolean showRemainingTime = false;
    private PlaylistAdapter playlistAdapter;
    /**
     * Static, so it is shared by all instances in the process. It stays true only until the first
     * update() that reaches the repeat switch, where the stored repeat mode is re-applied once to
     * the service.
     */
    static boolean initialRepeatPending = true;
    /**
     * True while a next/back button is held for seeking. updateProgress() and the seek ticker both
     * depend on it.
     */
    private boolean seeking = false;
    /**
     * Set once this fragment has switched the current media to video, either from an ESAdded event
     * or from the video_restore preference. An Opening event clears it for the next media.
     */
    private boolean esChangeHandled = false;

    /**
     * Acts only when the panel is hidden, so a second call does not restart the timer. It restores
     * the arrows, shows the panel, swaps the button image and schedules the arrow fade 3 s later.
     * It is reached from the spectrum button once permission is held, or from a granted permission
     * result.
     */
    private void showSpectrumControls() {
        if(spectrumLayout.getVisibility() != View.VISIBLE) {
            resetSpectrumControls();
            spectrumLayout.setVisibility(View.VISIBLE);
            spectrumButton.setImageResource(R.style.Base_V21_Theme_AppCompat);
            hideHandler.sendEmptyMessageDelayed(hideMessageWhat, 3000);
        }
    }

    /**
     * Removes any pending fade message, then cancels a running fade before restoring alpha and
     * enabled state. Cancelling first stops a running animator from writing alpha again after the
     * reset. Each arrow or spectrum interaction calls this and then re-posts the message, so the
     * 3-second countdown restarts.
     */
    private void resetSpectrumControls() {
        hideHandler.removeMessages(hideMessageWhat);
        if(FadeAnimations.animatorSet != null) {
            FadeAnimations.animatorSet.cancel();
        }
        spectrumLeftView.setAlpha(1f);
        spectrumLeftView.setEnabled(true);
        spectrumRightView.setAlpha(1f);
        spectrumRightView.setEnabled(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwarded only while attached to a fragment manager; otherwise the hint is dropped.
        if(getFragmentManager() != null)  super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Asks the host to open its panel. The cast requires the host to be a PlayerActivity, and a
     * detached fragment does nothing.
     */
    private void refreshHostActivity() {
        final PlayerActivity activity = (PlayerActivity) getActivity();
        if(activity != null) activity.openPanel();
    }

    /**
     * Each view is null-checked because this runs from setControlFlags and from the header layout
     * callback. With showHeaderSwitcher true, the next/play APB and go-playlist buttons show and
     * the spectrum and equalizer buttons go. The save button and header time stay gone in either
     * case. The header/cover swap runs only when a service is connected, and INVISIBLE keeps the
     * hidden view's layout space.
     */
    private void applyVisibilities() {
        if (optionsButton != null) optionsButton.setVisibility(showOptionsButton ? View.VISIBLE : View.GONE);
        if (playlistSwitchButton != null) playlistSwitchButton.setVisibility(showPlaylistSwitch ? View.VISIBLE : View.GONE);
        if (goPlaylistButton != null) goPlaylistButton.setVisibility(showHeaderSwitcher ? View.VISIBLE : View.GONE);
        if (playlistSaveButton != null) playlistSaveButton.setVisibility(View.GONE);
        if (playpauseApbButton != null) playpauseApbButton.setVisibility(showPlayPauseApb ?View.VISIBLE : View.GONE);
        if (progressBar != null) progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        if(header_time != null) header_time.setVisibility(View.GONE);
        if (nextApbButton != null) nextApbButton.setVisibility(showHeaderSwitcher ?View.VISIBLE : View.GONE);
        if(spectrumButton != null) spectrumButton.setVisibility(showHeaderSwitcher ? View.GONE : View.VISIBLE);
        if(equalizerButton != null) equalizerButton.setVisibility(showHeaderSwitcher ? View.GONE : View.VISIBLE);
        if (this.headerSwitcher != null && service != null) {
             if (showHeaderSwitcher) {
                 if (this.headerSwitcher != null) this.headerSwitcher.setVisibility( View.VISIBLE);
                 if(coverView != null)  coverView.setVisibility(View.INVISIBLE);
            } else {
                 if(coverView != null)  coverView.setVisibility(View.VISIBLE);
                 if (this.headerSwitcher != null) this.headerSwitcher.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onMediaEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                esChangeHandled = false;
                break;
            case MediaPlayer.Event.Stopped:
                refreshHostActivity();
                break;
            case MediaPlayer.Event.ESAdded:
                // Events arrive only after onConnected has added this callback, so service is set
                // here.
                final boolean isVideoPlaying = (service.getCurrentSong().flags & 8) != 0;
                // The flag limits this call to once until the Opening event clears it
                // again. The bit test on 8 makes it skip while that flag is set.
                if (!isVideoPlaying && !esChangeHandled && event.getEsChangedType() == 1) {
                    service.switchToVideo();
                    esChangeHandled = true;
                }
                break;
            default:
        }
    }

    @Override
    public void onConnected(PlaybackService service) {
        super.onConnected(service);
        this.service.addCallback(this);
        update();
    }

    /**
     * Replaces all five flags together and reapplies visibility at once, so the order of arguments
     * must match the field order used here.
     */
    public void setControlFlags(boolean showOptionsButton, boolean showPlaylistSwitch, boolean showPlayPauseApb, boolean showProgressBar, boolean showHeaderSwitcher) {
        this.showOptionsButton = showOptionsButton;
        this.showPlaylistSwitch = showPlaylistSwitch;
        this.showPlayPauseApb = showPlayPauseApb;
        this.showProgressBar = showProgressBar;
        this.showHeaderSwitcher = showHeaderSwitcher;
        applyVisibilities();
    }

    @Override
    public void updateProgress() {
        if (this.service != null) {
            final int currentTime = (int) this.service.mediaPlayer.getTime();
            final int totalLength = (int) this.service.mediaPlayer.getLength();
            header_time.setText(TimeFormat.format(currentTime));
            length.setText(TimeFormat.format(totalLength));
            timeline.setMax(totalLength);
            progressBar.setMax(totalLength);
            if (!this.seeking) {
                time.setText(TimeFormat.format(showRemainingTime ? currentTime - totalLength : currentTime));
                timeline.setProgress(currentTime);
                progressBar.setProgress(currentTime);
            }
        }
    }

    public void toggleRemainingTime() {
        // updateProgress() and the seek preview read this flag. The time text switches mode on its next update.
        showRemainingTime = !showRemainingTime;
        update();
    }

    @Override
    public void update() {
        if(service == null || getActivity() == null) return;

        if (!service.hasMedia() || service.mediaPlayer.getVLCVout().areViewsAttached()) {
            refreshHostActivity();
            return;
        }

        if (service != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // One-shot preference. It is cleared before switching so the next update() does not
            // switch again, and esChangeHandled stops a following ESAdded from switching a second
            // time.
            if (prefs.getBoolean("video_restore", false)) {
                FileDeleter.applyChanges(prefs.edit().putBoolean("video_restore", false));
                service.switchToVideo();
                esChangeHandled = true;
                return;
            }
        }

        final PlayerActivity activity = (PlayerActivity) getActivity();
        if(activity != null) activity.showPlayer();

        this.headerSwitcher.updateMedia(this.service);
        this.songInfoView.updateMedia(this.service);
        this.coverSwitcher.updateMedia(this.service);

        final FragmentActivity activityLocal = getActivity();
        // Icons and content descriptions follow isPlaying() at the moment of this call; nothing
        // here listens for later state changes.
        if (service.mediaPlayer.isPlaying()) {
            this.playpauseButton.setImageResource(FileDeleter.resolveAttribute(activityLocal, R.attr.ic_pause));
            this.playpauseButton.setContentDescription(getString(R.string.pause));
            this.playpauseApbButton.setImageResource(R.style.Base_Widget_AppCompat_ActionBar_TabView);
            this.playpauseApbButton.setContentDescription(getString(R.string.pause));
        } else {
            this.playpauseButton.setImageResource(FileDeleter.resolveAttribute(activityLocal, R.attr.ic_play));
            this.playpauseButton.setContentDescription(getString(R.string.play));
            this.playpauseApbButton.setImageResource(R.style.Base_Widget_AppCompat_ActionButton_Overflow);
            this.playpauseApbButton.setContentDescription(getString(R.string.play));
        }

        // Modes follow cycleRepeatMode: 0 is shuffle, 1 repeat all, 2 repeat one. Any other value
        // leaves the repeat button as it was. On the first pass, mode 0 also reshuffles the queue
        // before re-applying the mode.
        switch (service.getRepeatMode()) {
            case 0:
                this.repeatButton.setImageResource(FileDeleter.resolveAttribute(activityLocal, R.attr.ic_shuffle));
                this.repeatButton.setContentDescription(getResources().getString(R.string.shuffle_on));
                if (initialRepeatPending) {
                    this.service.shuffle();
                    this.service.setRepeatMode(0);
                }
                break;
            case 1:
                this.repeatButton.setImageResource(FileDeleter.resolveAttribute(activityLocal, R.attr.ic_repeat_all));
                this.repeatButton.setContentDescription(getResources().getString(R.string.repeat_all));
                if (initialRepeatPending) this.service.setRepeatMode(1);
                break;
            case 2:
                this.repeatButton.setImageResource(FileDeleter.resolveAttribute(activityLocal, R.attr.ic_repeat_one));
                this.repeatButton.setContentDescription(getResources().getString(R.string.repeat_single));
                if (initialRepeatPending) this.service.setRepeatMode(2);
                break;
        }
        // Cleared after the switch even for an unmatched mode, so the re-apply is tried only once
        // per process. The repeat mode is then saved on every update.
        initialRepeatPending = false;
        this.service.saveRepeatMode();
        // The separate shuffle button is always hidden; shuffle is reached as a step of the repeat
        // cycle instead.
        shuffleButton.setVisibility(View.GONE);
        timeline.setOnSeekBarChangeListener(seekListener);

        // The adapter is refilled from the queue in order, so adapter positions equal queue
        // indexes. The selected row is the one whose location string equals the media list entry
        // at currentIndex. It stays -1 if there is no match or the location is null, and with
        // duplicates the last match wins.
        int selectedIndex = -1;
        if (this.service != null) {
            final PlaylistAdapter pa = this.playlistAdapter;
            final List<Song> oldItems = new ArrayList<>();
            for (int i = 0; i < pa.getCount(); i++) oldItems.add(pa.getItem(i));

            pa.clear();

            final List<Song> items = this.service.getQueue();
            final String selectedUri = this.service.mediaList.getLocation(this.service.currentIndex);
            for (int i = 0; i < items.size(); i++) {
                final Song item = items.get(i);
                if(selectedUri != null && selectedUri.equals(item.location.toString())) selectedIndex = i;
                pa.add(item);
            }

            pa.selectedPosition = selectedIndex;
            pa.notifyDataSetChanged();

            // Scrolls only when the items differ element by element from the snapshot, so
            // play/pause refreshes do not jump the list. Posting defers setSelection until the
            // list has taken the new data.
            if (!oldItems.equals(items)) {
                final int selected = selectedIndex;
                this.playlistView.post(new Runnable() {@Override public void run() {AudioPlayerFragment.this.playlistView.setSelection(selected);}});
            }
        }
    }

    /**
     * Chooses pause or play from the player's current state. Like the other control actions, it
     * first calls MainActivity.dismissPending(), and it changes no view itself.
     */
    public void togglePlayPause() {
        MainActivity.dismissPending();
        if(this.service != null) {
            if (this.service.mediaPlayer.isPlaying()) {
                this.service.pause();
            } else {
                this.service.play();
            }
        }
    }

    /**
     * Bound to long-press on both play/pause buttons.
     */
    public void stopPlayback() {
        MainActivity.dismissPending();
        if(this.service != null) this.service.stop();
    }

    /**
     * At the end of the queue it shows a snackbar instead of wrapping. getView() must be non-null
     * for that.
     */
    public void playNext() {
        MainActivity.dismissPending();
        if(this.service == null) return;
        if(this.service.hasNext()) {
            this.service.next();
        } else {
            Snackbar.make(getView(), R.string.lastsong, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors playNext: at the start of the queue it shows a snackbar instead of moving back.
     */
    public void playPrevious() {
        MainActivity.dismissPending();
        if(this.service == null) return;
        if(this.service.hasPrevious()) {
            this.service.previous();
        } else {
            Snackbar.make(getView(), R.string.firstsong, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void cycleRepeatMode() {
        MainActivity.dismissPending();
        if(this.service != null) {
            // The repeat mode cycles 0 to 1, 1 to 2, and 2 back to 0. update() then redraws the repeat
            // button for the new mode.
            switch (this.service.getRepeatMode()) {
                // Leaving shuffle clears the shuffle history and flag and recomputes the neighbour
                // indexes before turning shuffle off, so next and previous follow queue order
                // again.
                case 0:
                    if (this.service != null) {
                        this.service.shuffleHistory.clear();
                        this.service.shuffling = false;
                        this.service.determinePrevAndNextIndices();
                        this.service.setShuffle(false);
                        this.service.setRepeatMode(1);
                    }
                    Toast.makeText(getContext(), R.string.repeat_all, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (this.service != null) this.service.setRepeatMode(2);
                    Toast.makeText(getContext(), R.string.repeat_one, Toast.LENGTH_SHORT).show();
                    break;
                // Entering shuffle reorders through shuffle() before recording mode 0, matching
                // what update() does on its first pass.
                case 2:
                    if (this.service != null) {
                        this.service.shuffle();
                        this.service.setRepeatMode(0);
                    }
                    Toast.makeText(getContext(), R.string.repeat_shuffle, Toast.LENGTH_SHORT).show();
                    break;
            }
            update();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selection reaches every fragment in the activity, so items are taken only
        // while this fragment is visible and the menu came from an adapter view. The position is a
        // queue index, because update() fills the adapter in queue order.
        if(!getUserVisibleHint() || !(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) return false;
        final android.widget.AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (menuInfo == null) return super.onContextItemSelected(item);
        final int id = item.getItemId();
        if (id == R.id.audio_player_remove) {
            System.out.println("Context menu removing " + menuInfo.position);
            if (this.service != null) this.service.remove(menuInfo.position);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.playlistAdapter = new PlaylistAdapter(getActivity());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.audio_player, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_audio_player, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        headerSwitcher = (HeaderMediaSwitcher) v.findViewById(R.id.headerMediaSwitcher);
        coverView = v.findViewById(R.id.cover_background);
        //noinspection ConstantConditions
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {headerListener.onHeaderClick();}
        });
        //noinspection ConstantConditions
        headerSwitcher.setAudioMediaSwitcherListenerHeader(this.headerListener);

        songInfoView = (MySongInfoOut) v.findViewById(R.id.mySongInfo);
        coverSwitcher = (CoverMediaSwitcher) v.findViewById(R.id.cover_media_switcher);
        coverSwitcher.setAudioMediaSwitcherListenerCover(this.coverListener);

        final Typeface timeFont = Typeface.createFromAsset(VLCApplication.getAppContext().getAssets(), "fonts/Roboto-Regular.ttf");
        time = (TextView) v.findViewById(R.id.time);
        time.setTypeface(timeFont);
        header_time = (TextView) v.findViewById(R.id.header_time);
        nextApbButton = (ImageButton) v.findViewById(R.id.btnNextAPB);
        length = (TextView) v.findViewById(R.id.length);
        length.setTypeface(timeFont);
        playpauseButton = (ImageButton) v.findViewById(R.id.play_pause);
        playpauseApbButton = (ImageButton) v.findViewById(R.id.btnPlayPauseAPB);
        nextButton = (ImageButton) v.findViewById(R.id.next);
        spectrumButton = (ImageButton) v.findViewById(R.id.btnGoSpectrum);
        equalizerButton = (ImageButton) v.findViewById(R.id.goEq);
        backButton = (ImageButton) v.findViewById(R.id.back);
        shuffleButton = (ImageButton) v.findViewById(R.id.shuffle);
        repeatButton = (ImageButton) v.findViewById(R.id.repeat);
        optionsButton = (ImageButton) v.findViewById(R.id.more);
        playlistSwitchButton = (ImageButton) v.findViewById(R.id.playlist_switch);
        goPlaylistButton = (ImageButton) v.findViewById(R.id.btnGoPlaylistAPB);
        playlistSaveButton = (ImageButton) v.findViewById(R.id.playlist_save);

        timeline = (SeekBar) v.findViewById(R.id.timeline2);
        spectrumLayout = (RelativeLayout) v.findViewById(R.id.layoutSpectrum);
        spectrumViewLayout = (RelativeLayout) v.findViewById(R.id.layoutSpectrumView);
        spectrumLeftView = (ImageView) v.findViewById(R.id.ivSpectrumLeft);
        // Steps the spectrum type back, wrapping below 0 to 19, so 20 types run 0 through 19. For
        // example, 0 becomes -1 and then 19. The result is stored under spectrum_type, and the
        // fade timer restarts.
        spectrumLeftView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {resetSpectrumControls();hideHandler.sendEmptyMessageDelayed(hideMessageWhat, 3000);spectrumView.spectrumType--;if(spectrumView.spectrumType < 0) spectrumView.spectrumType = 19;PreferenceUtils.putInt(getContext(), "spectrum_type", spectrumView.spectrumType);}
        });
        spectrumRightView = (ImageView) v.findViewById(R.id.ivSpectrumRight);
        // Steps forward with the opposite wrap: 19 becomes 20 and then 0. It is saved the same
        // way.
        spectrumRightView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {resetSpectrumControls();hideHandler.sendEmptyMessageDelayed(hideMessageWhat, 3000);spectrumView.spectrumType++;if(spectrumView.spectrumType >= 20) spectrumView.spectrumType = 0;PreferenceUtils.putInt(getContext(), "spectrum_type", spectrumView.spectrumType);}
        });

        // Fades out the spectrum arrows after a period without interaction
        hideHandler = new Handler() {
            // Builds a new AnimatorSet on each message and stores it in
            // FadeAnimations.animatorSet, where resetSpectrumControls can cancel it. Both arrows
            // fade together from alpha 1 to 0 over 3000 ms. Counting the 3000 ms delay, they begin
            // fading 3 s after the last interaction.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                final ImageView leftArrow = spectrumLeftView;
                final ImageView rightArrow = spectrumRightView;

                final ObjectAnimator leftFade = ObjectAnimator.ofFloat(leftArrow, "alpha", 1f, 0f);
                final ObjectAnimator rightFade = ObjectAnimator.ofFloat(rightArrow, "alpha", 1f, 0f);

                FadeAnimations.animatorSet = new AnimatorSet();
                FadeAnimations.animatorSet.play(leftFade).with(rightFade);
                FadeAnimations.animatorSet.addListener(new FadeOutListener(leftArrow, rightArrow));
                FadeAnimations.animatorSet.setDuration(3000).start();
            }
        };

        // Created in code and added to its layout. Lifting a finger restarts the fade timer, and
        // returning false leaves the touch for the view itself.
        spectrumView = new SpectrumView(VLCApplication.getAppContext());
        spectrumView.setLayout(this.spectrumViewLayout);
        spectrumViewLayout.addView(spectrumView);
        spectrumView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    resetSpectrumControls();
                    hideHandler.sendEmptyMessageDelayed(hideMessageWhat, 3000);
                }
                return false;
            }
        });

        final Typeface teachFont = Typeface.createFromAsset(VLCApplication.getAppContext().getAssets(), "fonts/gothic_1.ttf");
        teachLayout1 = (RelativeLayout) v.findViewById(R.id.layoutTeach1);
        teachUpText = (TextView) v.findViewById(R.id.tvTeachUp);
        teachNextButton = (ImageView) v.findViewById(R.id.ivTeachNext);
        teachLayout2 = (RelativeLayout) v.findViewById(R.id.layoutTeach2);
        teachLeftText = (TextView) v.findViewById(R.id.tvTeachLeft);
        teachRightText = (TextView) v.findViewById(R.id.tvTeachRight);
        teachDownText = (TextView) v.findViewById(R.id.tvTeachDown);
        teachDoneButton = (ImageView) v.findViewById(R.id.ivTeachDone);

        teachUpText.setTypeface(teachFont);
        teachLeftText.setTypeface(teachFont);
        teachRightText.setTypeface(teachFont);
        teachDownText.setTypeface(teachFont);
        teachLayout1.setVisibility(View.GONE);
        teachLayout2.setVisibility(View.GONE);

        // Advances the hint from the first overlay to the second.
        teachNextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {teachLayout1.setVisibility(View.GONE);teachLayout2.setVisibility(View.VISIBLE);}
        });
        teachDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {teachLayout1.setVisibility(View.GONE);teachLayout2.setVisibility(View.GONE);}
        });

        // The list shares the adapter that update() refills from the service queue.
        playlistView = (AudioPlaylistView) v.findViewById(R.id.songs_list);
        playlistView.setAdapter(this.playlistAdapter);

        viewSwitcher = (ViewSwitcher) v.findViewById(R.id.view_switcher);
        //noinspection ConstantConditions
        viewSwitcher.setInAnimation(getActivity(), android.R.anim.fade_in);
        //noinspection ConstantConditions
        viewSwitcher.setOutAnimation(getActivity(), android.R.anim.fade_out);

        setControlFlags(false, false, true, true, true);

        // A tap on the time label flips between elapsed and remaining time.
        time.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {toggleRemainingTime();}});
        playpauseButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {togglePlayPause();}});
        playpauseButton.setOnLongClickListener(new View.OnLongClickListener() {@Override public boolean onLongClick(View v) {stopPlayback(); return true;}});
        playpauseApbButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {togglePlayPause();}});
        playpauseApbButton.setOnLongClickListener(new View.OnLongClickListener() {@Override public boolean onLongClick(View v) {stopPlayback(); return true;}});
        // Arguments are direction, release image, press image and button kind. Kind 0 is the
        // header next button, 1 the main next button and 2 the back button, which is the only one
        // moving backward.
        nextApbButton.setOnTouchListener(new SeekTouchListener(true, R.style.Base_V21_Theme_AppCompat_Light_Dialog, R.style.Base_Widget_AppCompat_ActionBar_TabText, 0));
        nextButton.setOnTouchListener(new SeekTouchListener(true, R.style.TextAppearance_AppCompat_Notification_Line2, R.style.TextAppearance_AppCompat_SearchResult_Subtitle, 1));
        backButton.setOnTouchListener(new SeekTouchListener(false, R.style.Base_Widget_AppCompat_ListMenuView, R.style.Base_Widget_AppCompat_PopupWindow, 2));
        repeatButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {cycleRepeatMode();}});
        spectrumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding resets the arrows and restores the button image. Showing needs
                // RECORD_AUDIO; without it, a request goes out with code 300, which
                // onRequestPermissionsResult matches.
                if(spectrumLayout.getVisibility() == View.VISIBLE) {
                    resetSpectrumControls();
                    spectrumLayout.setVisibility(View.GONE);
                    spectrumButton.setImageResource(R.style.Base_Widget_AppCompat_Button_Small);
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 300);
                    } else {
                        showSpectrumControls();
                    }
                }
            }
        });
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SecondaryActivity with the fragment extra set to equalizer.
                Intent intent = new Intent(VLCApplication.getAppContext(), SecondaryActivity.class);
                intent.putExtra("fragment", "equalizer");
                startActivity(intent);
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // On the playlist page it opens the playlist menu dialog, otherwise the player
                // menu. Each dialog gets empty arguments and the playbackSettings callback.
                if(viewSwitcher.getDisplayedChild() == 1) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    PlaylistMenuDialog dialog = new PlaylistMenuDialog();
                    dialog.callback = playbackSettings;
                    dialog.setArguments(new Bundle());
                    dialog.show(fragmentManager, "dialog_list");
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    PlayerMenuDialog dialog = new PlayerMenuDialog();
                    dialog.callback = playbackSettings;
                    dialog.setArguments(new Bundle());
                    dialog.show(fragmentManager, "dialog_cover");
                }
            }
        });

        playlistSaveButton.setOnClickListener(this);
        playlistSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With two children, showNext alternates pages. The spectrum panel is hidden, and
                // the icon shows playlist-off while the list is displayed and playlist-on on the
                // cover.
                viewSwitcher.showNext();
                resetSpectrumControls();
                spectrumLayout.setVisibility(View.GONE);
                spectrumButton.setImageResource(R.style.Base_Widget_AppCompat_Button_Small);
                if(viewSwitcher.getDisplayedChild() == 1) {
                    playlistSwitchButton.setImageResource(FileDeleter.resolveAttribute(getActivity(), R.attr.ic_playlist_off));
                } else {
                    playlistSwitchButton.setImageResource(FileDeleter.resolveAttribute(getActivity(), R.attr.ic_playlist_on));
                }
            }
        });
        goPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Always lands on the playlist page, hides the spectrum panel, and then runs the
                // same handling as a header tap.
                viewSwitcher.setDisplayedChild(1);
                resetSpectrumControls();
                spectrumLayout.setVisibility(View.GONE);
                spectrumButton.setImageResource(R.style.Base_Widget_AppCompat_Button_Small);
                if(viewSwitcher.getDisplayedChild() == 1) {
                    playlistSwitchButton.setImageResource(FileDeleter.resolveAttribute(getActivity(), R.attr.ic_playlist_off));
                } else {
                    playlistSwitchButton.setImageResource(FileDeleter.resolveAttribute(getActivity(), R.attr.ic_playlist_on));
                }
                headerListener.onHeaderClick();
            }
        });

        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A tap plays the queue entry at that position.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {if(service != null) service.playIndex(position);}
        });
        playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long-press so no item click follows the context menu.
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {getActivity().openContextMenu(view);return true;}
        });
        playlistView.setOnItemDraggedListener(new AudioPlaylistView.OnItemDraggedListener() {
            @Override public void onItemDragged(int from, int to) {
                if(service != null) {
                    final PlaybackService playbackService = service;
                    final MediaItemList list = playbackService.mediaList;
                    // The destination may equal the size, meaning after the last item. The item is
                    // removed before it is inserted, so a move downward inserts at to - 1. For
                    // example, with A B C D, from 1 to 3 gives A C B D, and from 3 to 1 gives A D
                    // B C. Listeners then get type 2 with the original indexes.
                    if (!list.isValidIndex(from) || to < 0 || to > list.items.size()) {
                        throw new IndexOutOfBoundsException("Indexes out of range");
                    }
                    final Song item = list.items.get(from);
                    list.items.remove(from);
                    if (from >= to) {
                        list.items.add(to, item);
                    } else {
                        list.items.add(to - 1, item);
                    }
                    item.location.toString();
                    list.notifyListeners(2, from, to);
                    playbackService.notifyQueueReordered();
                }
            }
        });
        playlistView.setOnItemRemovedListener(new AudioPlaylistView.OnItemRemovedListener() {
            // onItemRemoved also redraws through update(); removeItem only removes from the queue.
            @Override public void onItemRemoved(int position) {if(service != null) service.remove(position);update();}
            @Override public void removeItem(int position) {if(service != null) service.remove(position);}
        });

        registerForContextMenu(playlistView);

        // Hardware volume keys adjust the music stream while the host activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending long-press on the root view, so it cannot fire after the fragment
        // pauses.
        getView().cancelLongPress();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Runtime permissions exist only from Android M, so earlier versions return at once. Code
        // 300 is the one sent by the spectrum button. A grant shows the panel; a refusal offers a
        // dialog that opens this app's details settings page.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        switch (requestCode) {
            case 300:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), R.string.perm_record_audio_grant_toast, Toast.LENGTH_SHORT).show();
                    showSpectrumControls();
                } else {
                    new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.perm_record_audio_not_grant_toast)
                        .setNegativeButton(R.string.perm_record_audio_no, null)
                        .setPositiveButton(R.string.perm_record_audio_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    AudioPlayerFragment.this.startActivityForResult(intent, 200);
                                }
                            })
                        .show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Undoes the addCallback made in onConnected, so service callbacks stop once the fragment
        // is stopped.
        if(this.service != null) this.service.removeCallback(this);
        super.onStop();
    }

    /**
     * onLayoutUpdate reapplies visibility. onShowCover returns to the cover page, and
     * onHeaderClick hands the header to the host's panel logic; both also close the spectrum
     * panel. onSwitch maps position 1 to previous and 3 to next, and ignores other positions and a
     * single-item queue.
     */
    private final HeaderSwitcherListener headerListener = new HeaderSwitcherListener() {
        @Override public void onLayoutUpdate() {AudioPlayerFragment.this.applyVisibilities();}
        @Override public void onShowCover() {
            AudioPlayerFragment.this.viewSwitcher.setDisplayedChild(0);
            resetSpectrumControls();
            spectrumLayout.setVisibility(View.GONE);
            spectrumButton.setImageResource(R.style.Base_Widget_AppCompat_Button_Small);
            playlistSwitchButton.setImageResource(FileDeleter.resolveAttribute(getActivity(), R.attr.ic_playlist_on));
        }
        @Override public void onHeaderClick() {
            ((PlayerActivity) AudioPlayerFragment.this.getActivity()).applyPanelState(AudioPlayerFragment.this.headerSwitcher);
            resetSpectrumControls();
            spectrumLayout.setVisibility(View.GONE);
            spectrumButton.setImageResource(R.style.Base_Widget_AppCompat_Button_Small);
        }
        @Override public void onSwitch(int position) {
            if (AudioPlayerFragment.this.service == null || AudioPlayerFragment.this.service.getQueue().size() == 1) return;
            switch (position) {
                case 1:
                    AudioPlayerFragment.this.service.previous();
                    break;
                case 3:
                    AudioPlayerFragment.this.service.next();
                    break;
            }
        }
    };

    /**
     * Same swipe mapping as the header: position 1 goes to previous, 3 to next, and nothing
     * happens with one queued song.
     */
    private final CoverSwitcherListener coverListener = new CoverSwitcherListener() {
        @Override
        public void onSwitch(int position) {
            if (AudioPlayerFragment.this.service == null || AudioPlayerFragment.this.service.getQueue().size() == 1) return;
            switch (position) {
                case 1:
                    AudioPlayerFragment.this.service.previous();
                    break;
                case 3:
                    AudioPlayerFragment.this.service.next();
                    break;
            }
        }
    };

    /**
     * Handles press-and-hold on the skip buttons. Pressing records the start position, sets
     * seeking and schedules the ticker after 1 s. Releasing within 1000 ms skips a track;
     * otherwise the preview position is applied.
     */
    final class SeekTouchListener implements View.OnTouchListener {
        /**
         * Media length in ms taken on each press, and -1 before the first one. The ticker treats
         * values of 0 or less as unknown and keeps stepping forward.
         */
        long duration;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(AudioPlayerFragment.this.service == null) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Kind 0 swaps its image only when moving forward; kinds 1 and 2 pick next or
                    // back by direction.
                    switch (buttonKind) {
                        case 0:
                            if(isForward) AudioPlayerFragment.this.nextApbButton.setImageResource(pressResId);
                            break;
                        case 1:
                        case 2:
                            (isForward ? AudioPlayerFragment.this.nextButton : AudioPlayerFragment.this.backButton).setImageResource(pressResId);
                            break;
                    }
                    this.seekPosition = (int)AudioPlayerFragment.this.service.mediaPlayer.getTime();
                    // While this flag is set, updateProgress() leaves the time text and progress untouched, so
                    // periodic updates don't overwrite the preview the ticker draws.
                    AudioPlayerFragment.this.seeking = true;
                    this.vibrated = false;
                    this.duration = AudioPlayerFragment.this.service.mediaPlayer.getLength();
                    // The ticker starts after the same 1000 ms used by the tap test, so a quick
                    // tap never moves the preview.
                    this.handler.postDelayed(seekTicker, 1000);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    switch (buttonKind) {
                        case 0:
                            if(isForward) AudioPlayerFragment.this.nextApbButton.setImageResource(releaseResId);
                            break;
                        case 1:
                        case 2:
                            (isForward ? AudioPlayerFragment.this.nextButton : AudioPlayerFragment.this.backButton).setImageResource(releaseResId);
                            break;
                    }
                    this.handler.removeCallbacks(this.seekTicker);
                    AudioPlayerFragment.this.seeking = false;
                    // A cancelled gesture only stops the preview: it neither skips nor seeks.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    // A tap skips a track. On a hold, moving forward from 30000 ms steps to 34000
                    // at 1 s and then adds 4000 every 50 ms until release.
                    if(event.getEventTime() - event.getDownTime() < 1000) {
                        if(isForward) {
                            AudioPlayerFragment.this.playNext();
                        } else {
                            AudioPlayerFragment.this.playPrevious();
                        }
                    } else {
                        if(isForward) {
                            // A forward preview that reached the length skips to the next song
                            // instead of seeking past the end. A backward preview clamped to 0
                            // goes to the previous song.
                            if(this.seekPosition < AudioPlayerFragment.this.service.mediaPlayer.getLength()) {
                                AudioPlayerFragment.this.service.setTime(this.seekPosition);
                            } else {
                                AudioPlayerFragment.this.playNext();
                            }
                        } else {
                            if(this.seekPosition > 0) {
                                AudioPlayerFragment.this.service.setTime(this.seekPosition);
                            } else {
                                AudioPlayerFragment.this.playPrevious();
                            }
                        }
                    }
                    return true;
            }
            return false;
        }

        /**
         * Preview position in ms, starting at the player time on press and changed only by the
         * ticker.
         */
        int seekPosition;
        boolean isForward;
        int releaseResId;
        int pressResId;
        int buttonKind;
        /**
         * Limits vibration to the first tick of each press; it is reset on ACTION_DOWN.
         */
        boolean vibrated;
        /**
         * Created with the view on the thread that builds onCreateView, so the ticker runs there
         * and can touch views.
         */
        Handler handler = new Handler();

        SeekTouchListener(boolean isForward, int releaseResId, int pressResId, int buttonKind) {
            this.isForward = isForward;
            this.releaseResId = releaseResId;
            this.pressResId = pressResId;
            this.duration = -1;
            this.buttonKind = buttonKind;
        }

        /**
         * Forward steps add 4000 while below the duration, so they can overshoot by up to 3999: at
         * 9000 in a 10000 track, it goes to 13000 and stops. Backward steps subtract 4000 down to
         * a floor of 0, so 3000 becomes 0. It reposts itself every 50 ms until release removes it.
         */
        Runnable seekTicker = new Runnable() {
            @Override
            public void run() {
                if(!vibrated) {
                    Vibrator vibrator = (Vibrator) VLCApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(80);
                    vibrated = true;
                }
                if(isForward) {
                    if(duration <= 0 || seekPosition < duration) {
                        seekPosition += 4000;
                    }
                } else {
                    if(seekPosition > 4000) seekPosition -= 4000;
                    else if(seekPosition <= 4000) seekPosition = 0;
                }

                // Draws the preview directly, because updateProgress() skips these views while
                // seeking; in remaining mode it shows the preview minus the duration.
                AudioPlayerFragment.this.time.setText(TimeFormat.format(showRemainingTime ? seekPosition - duration : seekPosition));
                AudioPlayerFragment.this.timeline.setProgress(seekPosition);
                AudioPlayerFragment.this.progressBar.setProgress(seekPosition);

                handler.postDelayed(seekTicker, 50);
            }
        };
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. setProgress calls from updateProgress() and the seek ticker arrive with
            // fromUser false, so they don't feed back into a seek.
            if(fromUser && AudioPlayerFragment.this.service != null) {
                AudioPlayerFragment.this.service.setTime(progress);
                time.setText(TimeFormat.format(showRemainingTime ? progress - AudioPlayerFragment.this.service.mediaPlayer.getLength() : progress));
                header_time.setText(TimeFormat.format(progress));
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    };
}
