/*
 * Shows the equalizer screen: one EqBandView per band, a preamp knob built from two circle bars, a
 * preset drop-down and an on/off button, all editing the one MediaPlayer.Equalizer in the
 * equalizer field. onCreateView loads the stored equalizer and treats its absence as disabled,
 * builds the views, then calls updatePanel to push the equalizer, or null when off, to the
 * playback service. Band moves, knob turns and preset picks change that object and resend it only
 * while enabled and connected. onPause hands it, or null when disabled, to EqualizerStore with the
 * preset index.
 */
package com.music.hero;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.hero.eq.CircleBarIn;
import com.music.hero.eq.CircleBarOut;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.vlc.PlaybackService;

public final class EqualizerFragment extends PlaybackFragment {
    private FragmentActivity activity;
    private ImageView backButton;
    private TextView titleView;
    private ImageView onOffButton;
    private TextView presetText;
    private ImageView spinnerArrow;
    private LinearLayout bandsLayout;
    private boolean enabled;
    private int bandCount;
    private int popupOffset;
    /**
     * Index into MediaPlayer.Equalizer's preset list and also the popup row index, since
     * loadPresetNames fills rows in that order.
     */
    private int presetIndex;
    private PresetPopup presetPopup;
    /**
     * Shared by every listener below and never null after onCreateView. A preset pick swaps in a
     * new instance, and BandListener follows it because it reads this field on each change.
     */
    private MediaPlayer.Equalizer equalizer = null;
    private Typeface typeface;
    private CircleBarOut outerCircle;
    private CircleBarIn innerCircle;

    private View.OnClickListener spinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup gets the width of the preset label and is shown lifted above it by
            // popupOffset pixels, since a negative y offset moves it up.
            presetPopup.setWidth((int) (presetText.getWidth() * 1.0f));
            presetPopup.showAsDropDown(presetText, 0, -popupOffset);
        }
    };

    private PresetAdapterBase.OnPresetSelectedListener presetSelectListener = new PresetAdapterBase.OnPresetSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // The popup row position doubles as the preset index because the adapter rows were
            // added in preset order.
            presetIndex = position;
            String preset = translatePreset(MediaPlayer.Equalizer.getPresetName(presetIndex));
            presetText.setText(preset);
            // Without a service only the label changes; the equalizer and the sliders keep their
            // values.
            if (service != null) {
                equalizer = MediaPlayer.Equalizer.createFromPreset(presetIndex);
                // The knob follows the preset's preamp, as in onCreateView.
                int degree = (int)((equalizer.getPreAmp() - -20)*260/40 + 50);
                outerCircle.setDegree(degree);
                innerCircle.setDegree(degree);
                // Each setValue that moves a slider fires that band's BandListener. This writes
                // the preset amp back into the new equalizer and resends it while enabled.
                for (int i=0; i < bandCount; i++) {
                    EqBandView v = (EqBandView)bandsLayout.getChildAt(i);
                    if (v != null) {
                        v.setValue(equalizer.getAmp(i));
                    }
                }
            }
        }
    };

    /**
     * Writes a band's new dB value into equalizer at its own index even while disabled or
     * disconnected, and sends the equalizer to the service only when both enabled and connected.
     */
    final class BandListener implements OnAmpChangedListener{
        private int bandIndex;
        BandListener(int bandIndex) {
            this.bandIndex = bandIndex;
        }

        @Override
        public void onAmpChanged(float value) {
            equalizer.setAmp(bandIndex, value);
            if (enabled && service != null) {
                service.setEqualizer(equalizer);
            }
        }
    }

    private CircleBarIn.OnChangeListener knobListener = new CircleBarIn.OnChangeListener() {
        @Override
        public void onChanged() {
            // The outer ring copies the inner knob's angle so the two stay in step.
            float degree = innerCircle.getDegree();
            outerCircle.setDegree(degree);
            // knob angle 50..310 degrees maps to a preamp of -20..20
            int percent = (int) ((degree - 50)*40/260 + -20);
            // Example: 180 degrees gives 130*40/260 - 20 = 0, and 258 gives 12; the int cast drops
            // fractions. The preamp is stored only while a service is connected.
            if (service != null) {
                equalizer.setPreAmp(percent);
                if(enabled) {
                    service.setEqualizer(equalizer);
                }
            }
        }
    };

    /**
     * Maps the English preset names reported by MediaPlayer.Equalizer to localized strings; any
     * name not listed comes back unchanged.
     */
    private String translatePreset(String preset) {
        switch (preset) {
            case "Flat":
                preset = activity.getString(R.string.presets_flat);
                break;
            case "Classical":
                preset = activity.getString(R.string.presets_classical);
                break;
            case "Club":
                preset = activity.getString(R.string.presets_club);
                break;
            case "Dance":
                preset = activity.getString(R.string.presets_cance);
                break;
            case "Full bass":
                preset = activity.getString(R.string.presets_full_bass);
                break;
            case "Full bass and treble":
                preset = activity.getString(R.string.presets_full_bass_and_treble);
                break;
            case "Full treble":
                preset = activity.getString(R.string.presets_full_treble);
                break;
            case "Headphones":
                preset = activity.getString(R.string.presets_headphones);
                break;
            case "Large Hall":
                preset = activity.getString(R.string.presets_large_hall);
                break;
            case "Live":
                preset = activity.getString(R.string.presets_live);
                break;
            case "Party":
                preset = activity.getString(R.string.presets_party);
                break;
            case "Pop":
                preset = activity.getString(R.string.presets_pop);
                break;
            case "Reggae":
                preset = activity.getString(R.string.presets_reggae);
                break;
            case "Rock":
                preset = activity.getString(R.string.presets_rock);
                break;
            case "Ska":
                preset = activity.getString(R.string.presets_ska);
                break;
            case "Soft":
                preset = activity.getString(R.string.presets_soft);
                break;
            case "Soft rock":
                preset = activity.getString(R.string.presets_soft_rock);
                break;
            case "Techno":
                preset = activity.getString(R.string.presets_techno);
                break;
        }
        return preset;
    }

    /**
     * Dereferences both circle bars, so it may only run once they are assigned, as at the end of
     * onCreateView. When disabled the service receives null instead, while the local equalizer
     * keeps its settings. The knob is editable only while enabled.
     */
    private void updatePanel() {
        if (service != null) {
            service.setEqualizer(enabled ? equalizer : null);
        }
        if (enabled) {
            onOffButton.setImageResource(android.supportp.v7.appcompat.R.style.Base_ThemeOverlay_AppCompat_ActionBar);
            outerCircle.setVisibility(View.VISIBLE);
            innerCircle.setBmp(CircleBarIn.TYPE_SECOND);
        }
        else {
            onOffButton.setImageResource(android.supportp.v7.appcompat.R.style.Base_ThemeOverlay_AppCompat);
            outerCircle.setVisibility(View.INVISIBLE);
            innerCircle.setBmp(CircleBarIn.TYPE_FIRST);
        }
        innerCircle.setEnable(enabled);
    }

    @Override
    public void onConnected(PlaybackService service) {
        super.onConnected(service);
    }

    /**
     * Returns null rather than an empty array when there are no presets; the caller checks for
     * both.
     */
    private String[] loadPresetNames(){
        String[] names = null;
        int presetCount = MediaPlayer.Equalizer.getPresetCount();
        if(presetCount > 0) {
            names = new String[presetCount];
            for (int i = 0; i < names.length; i++) {
                names[i] = translatePreset(MediaPlayer.Equalizer.getPresetName(i));
            }
        }
        return names;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.layout_eq, container, false);
        activity = getActivity();

        // enabled comes from whether EqualizerStore returns an equalizer, matching onPause, which
        // stores null when disabled. With none, a default equalizer is created so band and knob
        // edits still have an object to change.
        equalizer = EqualizerStore.loadEqualizer(activity);
        enabled = equalizer != null;
        if(equalizer == null) {
            equalizer = MediaPlayer.Equalizer.create();
        }

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/gotham-medium.otf");
        backButton = (ImageView)v.findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        titleView = (TextView)v.findViewById(R.id.tvTitle);
        titleView.setTypeface(typeface);
        onOffButton = (ImageView)v.findViewById(R.id.ivOnOff);
        onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag; updatePanel then sends or withdraws the equalizer and
                // redraws.
                enabled = ! enabled;
                updatePanel();
            }
        });

        // Bands are added in index order, so child i of bandsLayout is band i; the preset handlers
        // rely on this when they call getChildAt(i).
        bandCount = MediaPlayer.Equalizer.getBandCount();
        bandsLayout = (LinearLayout)v.findViewById(R.id.layoutEqs);
        for (int i = 0; i < bandCount; i++) {
            float frequency = MediaPlayer.Equalizer.getBandFrequency(i);
            EqBandView bandView = new EqBandView(this.activity, frequency);
            float value = equalizer.getAmp(i);
            // setValue runs before setListener, so this first positioning does not reach
            // BandListener.
            bandView.setValue(value);
            bandView.setListener(new BandListener(i));
            bandsLayout.addView(bandView);
            // With weight 1 each, the bands split the leftover row width equally.
            bandView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        spinnerArrow = (ImageView)v.findViewById(R.id.ivSpinner);
        spinnerArrow.setOnClickListener(spinnerClickListener);
        presetText = (TextView)v.findViewById(R.id.tvSpinner);
        presetText.setTypeface(typeface);
        presetPopup = new PresetPopup(this.activity);
        String[] names = loadPresetNames();
        if (names != null && names.length > 0) {
            presetPopup.adapter.addItems(names);
        }
        presetPopup.selectListener = presetSelectListener;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts 462 dp to pixels with the screen density, e.g. 924 px at density 2.0.
        popupOffset = (int)(dm.density * 462);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The saved preset index falls back to 0 when the key is absent.
        presetIndex = pref.getInt("equalizer_preset", 0);
        // Posted, so it runs on the UI thread after onCreateView returns. Without a service only
        // the label is set. It refills the sliders from the preset, which again runs each
        // BandListener, but it leaves the knob as set below.
        presetText.post(new Runnable() {
            @Override
            public void run() {
                String preset = translatePreset(MediaPlayer.Equalizer.getPresetName(presetIndex));
                presetText.setText(preset);
                if (service != null) {
                    equalizer = MediaPlayer.Equalizer.createFromPreset(presetIndex);
                    for (int i=0; i < bandCount; i++) {
                        EqBandView v = (EqBandView)bandsLayout.getChildAt(i);
                        if (v != null) {
                            v.setValue(equalizer.getAmp(i));
                        }
                    }
                }
            }
        });

        outerCircle = (CircleBarOut)v.findViewById(R.id.cbOut);
        outerCircle.updateShader();
        outerCircle.invalidate();
        outerCircle.setVisibility(View.INVISIBLE);
        innerCircle = (CircleBarIn)v.findViewById(R.id.cbIn);
        innerCircle.setBmp(CircleBarIn.TYPE_FIRST);
        innerCircle.setOnChangeListener(knobListener);
        // preamp of -20..20 maps to a knob angle of 50..310 degrees
        int degree = (int)((equalizer.getPreAmp() - -20)*260/40 + 50);
        // Example: preamp 0 gives 20*260/40 + 50 = 180 and -20 gives 50; both rings get the same
        // angle.
        outerCircle.setDegree(degree);
        innerCircle.setDegree(degree);

        updatePanel();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, storing null in place of the equalizer when disabled so the null
        // check in onCreateView reads it as off; the preset index is saved either way.
        if (enabled) {
            EqualizerStore.saveEqualizer(activity, equalizer, presetIndex);
        } else {
            EqualizerStore.saveEqualizer(activity, null, presetIndex);
        }
    }
}
