/*
 * Dialog that sets the playback rate of the bound service from a seek bar, using speed =
 * 4^(progress / 100 - 1), so progress 0, 100 and 200 give 0.25x, 1x and 4x. The service is bound
 * between onStart and onStop through PlaybackFragment. onConnected places the bar at the current
 * rate, and each progress change then sets the rate, the label and its colour. Tapping the icon or
 * the label returns to 1x.
 */
package com.music.hero;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.videolan.vlc.PlaybackService;

public final class PlaybackSpeedDialog extends DialogFragment implements PlaybackService.Client.Callback
{
    /**
     * Null before onConnected and after onDisconnected; both listeners return early while it is
     * null.
     */
    protected PlaybackService playbackService;
    protected int defaultTextColor;
    private TextView speedValue;
    private SeekBar speedSeek;
    private ImageView speedIcon;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (playbackService == null)
                return;
            // For example, progress 150 gives 4^0.5 = 2.0x, and progress 50 gives 0.5x.
            float speed = (float) Math.pow((double) 4, progress / 100.0 - 1);
            speedValue.setText(TimeFormat.formatSpeed(speed));
            // fromUser is not checked, so setProgress calls made from code also set the rate here.
            playbackService.setRate(speed);
            updateViews();
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (playbackService == null || playbackService.mediaPlayer.getRate() == 1.0f)
                return;
            // When the bar already sits at 100, no progress callback fires, so the direct setRate
            // below is what restores 1x.
            speedSeek.setProgress(100);
            playbackService.setRate(1f);
        }
    };

    public static PlaybackSpeedDialog newInstance() {
        PlaybackSpeedDialog dialog = new PlaybackSpeedDialog();
        Bundle args = new Bundle();
        // The theme travels in the arguments, which onCreate reads; a dialog created any other way
        // has null arguments.
        args.putInt("theme", R.style.Theme_VLC_Black);
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * Needs a bound service. An orange label marks any rate other than 1x, and 1x gets the theme's
     * speed icon and the default colour.
     */
    private void updateViews() {
        if (playbackService.mediaPlayer.getRate() != 1.0f) {
            speedIcon.setImageResource(android.supportp.v7.appcompat.R.style.Base_Theme_AppCompat_CompactMenu);
            speedValue.setTextColor(getResources().getColor(R.color.orange500));
        } else {
            speedIcon.setImageResource(FileDeleter.resolveAttribute(getActivity(), R.attr.dialog_speed));
            speedValue.setTextColor(defaultTextColor);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt("theme"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_playback_speed, container);
        speedValue = (TextView) root.findViewById(R.id.playback_speed_value);
        speedSeek = (SeekBar) root.findViewById(R.id.playback_speed_seek);
        speedIcon = (ImageView) root.findViewById(R.id.playback_speed_icon);
        speedSeek.setOnSeekBarChangeListener(seekListener);
        speedIcon.setOnClickListener(resetListener);
        speedValue.setOnClickListener(resetListener);
        // Taken before any rate colouring, so updateViews can restore it at 1x.
        defaultTextColor = speedValue.getCurrentTextColor();

        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();
        // resolveAttribute gives 0 when the theme lacks rounded_bg.
        window.setBackgroundDrawableResource(FileDeleter.resolveAttribute(getActivity(), R.attr.rounded_bg));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return root;
    }


    @Override
    public final void onDisconnected() {
        playbackService = null;
    }

    public final void onStart() {
        super.onStart();
        // Binding follows the visible lifetime, and onStop undoes it.
        PlaybackFragment.connect(this, this);
    }

    @Override
    public final void onConnected(PlaybackService service) {
        playbackService = service;
        double playbackSpeed = playbackService.mediaPlayer.getRate();
        // Inverse of the seek mapping, truncated to int: 2x gives (0.5 + 1) * 100 = 150. At
        // exactly 1x the bar keeps its layout position. setProgress applies the bar's truncated
        // speed, so the service's own rate and label are put back after it.
        if (playbackSpeed != 1.0) {
            double logOfSpeed = Math.log(playbackSpeed) / Math.log(4.0) + 1;
            speedSeek.setProgress((int) (logOfSpeed * 100.0));
            // For example, 1.5x gives progress 129, whose callback applies about 1.495x, so the
            // exact rate is set again here.
            playbackService.setRate((float) playbackSpeed);
            speedValue.setText(TimeFormat.formatSpeed((float) playbackSpeed));
        }
        updateViews();
    }

    public final void onStop() {
        super.onStop();
        PlaybackFragment.disconnect(this, this);
    }
}
