/*
 * Menu dialog acting on the service's current song. It hands the song to
 * PlaylistDialogs.addSongToPlaylist or MediaArtwork.setAsRingtone, or it opens the sleep-timer or
 * speed dialog. The service is bound between onStart and onStop through PlaybackFragment, and the
 * sleep and speed labels are refreshed only when onConnected runs. The menu's theme comes from the
 * black-theme preference, read once in onCreate.
 */
package com.music.hero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.util.Calendar;

import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;

public final class PlayerMenuDialog extends DialogFragment implements View.OnClickListener, View.OnLongClickListener, PlaybackService.Client.Callback {
    /**
     * Passed unchanged to PlaylistDialogs.addSongToPlaylist; this dialog never calls it itself.
     */
    public DismissCallback callback;
    private TextView sleepView;
    private TextView speedView;
    /**
     * The sleep label's colour at creation, restored when a label loses focus.
     */
    private int defaultTextColor;
    /**
     * Null outside a connection; the add, ringtone and long-press handlers test it before use.
     */
    private PlaybackService service;
    /**
     * Host activity from onAttach to onDetach, used for label formatting, theme attributes and the
     * write-settings check.
     */
    private Activity activity;
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View view, boolean focused) {
            // Only the sleep and speed labels get this listener, and the check still ignores any
            // view that is not a TextView.
            if (!(view instanceof TextView))
                return;
            TextView textView = (TextView) view;
            // Focused labels turn orange300; the others return to defaultTextColor.
            textView.setTextColor(view.hasFocus() ? getResources().getColor(R.color.orange300) : defaultTextColor);
        }
    };

    @Override
    public final void onDisconnected() {
        service = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public final void onConnected(PlaybackService service) {
        this.service = service;
        // The views exist by now, because onStart, which starts the binding, follows onCreateView.
        SleepTimerDialog.updateSleepView(activity, sleepView);
        SleepTimerDialog.updateSpeedView(this.service, activity, speedView);
        // The speed control is enabled, and given the speed icon, only while service.rateChangeable is true.
        speedView.setEnabled(this.service.rateChangeable);
        // resolveAttribute gives 0 when the theme lacks dialog_speed, which leaves no top icon.
        speedView.setCompoundDrawablesWithIntrinsicBounds(0, this.service.rateChangeable ? FileDeleter.resolveAttribute(activity, R.attr.dialog_speed)
                : android.supportp.v7.appcompat.R.style.Theme_AppCompat_Dialog, 0, 0);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onClick(View v) {
        // Every handled action dismisses the menu. Adding to a playlist and setting the ringtone
        // are skipped when no service is bound.
        switch (v.getId()) {
            case R.id.dialog_add:
                if (service != null) {
                    PlaylistDialogs.addSongToPlaylist(getActivity(), service.getCurrentSong(), callback);
                }
                dismiss();
                break;
            case R.id.dialog_set:
                if (service != null) {
                    // When the write-settings check fails, a toast is shown instead, and the menu
                    // still closes.
                    if (WriteSettingsHelper.checkOrRequestWriteSettings(activity)) {
                        MediaArtwork.setAsRingtone(service.getCurrentSong(), getActivity());
                    } else {
                        Toast.makeText(getActivity(), R.string.perm_need_write_setting, Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
                break;
            case R.id.tvSleep:
                SleepTimerDialog.showSleepDialog(getActivity());
                dismiss();
                break;
            case R.id.playback_speed:
                SleepTimerDialog.showSpeedDialog(getActivity());
                dismiss();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar calendar = VLCApplication.sleepTime;
        // VLCApplication.sleepTime is dropped once its time has passed. A null value is left alone.
        if (calendar != null && calendar.before(Calendar.getInstance())) {
            VLCApplication.sleepTime = null;
        }
        // Theme_VLC_Black when the enable_black_theme preference is set, else Theme_VLC.
        int theme = FileDeleter.isBlackTheme() ? R.style.Theme_VLC_Black : R.style.Theme_VLC;
        // STYLE_NO_FRAME draws no frame; the rounded background is set on the window in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, theme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog places the returned view itself.
        View v = inflater.inflate(R.layout.player_dialog_cover, container, false /* attachToRoot */);
        getDialog().setCancelable(true);
        // Back and a touch outside the menu both close it.
        getDialog().setCanceledOnTouchOutside(true);

        sleepView = (TextView) v.findViewById(R.id.tvSleep);
        sleepView.setOnClickListener(this);
        sleepView.setOnFocusChangeListener(focusListener);
        speedView = (TextView) v.findViewById(R.id.playback_speed);
        speedView.setOnFocusChangeListener(focusListener);
        speedView.setOnClickListener(this);
        // Only the speed label takes long presses, which onLongClick handles.
        speedView.setOnLongClickListener(this);
        ((ImageView) v.findViewById(R.id.dialog_add)).setOnClickListener(this);
        ((ImageView) v.findViewById(R.id.dialog_set)).setOnClickListener(this);
        // Taken before any focus colouring, so the focus listener has a base colour.
        defaultTextColor = sleepView.getCurrentTextColor();
        if (getDialog() != null) {
            // The width comes from a dimension resource, and the height wraps the content.
            int dialogWidth = getResources().getDimensionPixelSize(android.supportp.v7.appcompat.R.dimen.disabled_alpha_material_dark);
            getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawableResource(FileDeleter.resolveAttribute(getActivity(), R.attr.rounded_bg));
        }
        return v;
    }

    public final boolean onLongClick(View view) {
        // A long press on speed resets it to 1x at once and refreshes the label, when a service is
        // bound. True consumes the press; other views return false.
        boolean ret = true;
        switch (view.getId()) {
            case R.id.playback_speed:
                if (service != null) {
                    service.setRate(1F);
                    SleepTimerDialog.updateSpeedView(service, activity, speedView);
                }
                break;
            default:
                ret = false;
        }
        return ret;
    }

    public final void onStart() {
        super.onStart();
        // Binding follows the started state, and onStop disconnects.
        PlaybackFragment.connect(this, this);
    }

    public final void onStop() {
        super.onStop();
        PlaybackFragment.disconnect(this, this);
    }
}
