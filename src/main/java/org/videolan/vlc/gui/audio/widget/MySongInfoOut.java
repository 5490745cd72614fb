/*
 * Shows a song's main text and subtext in an inflated layout, the main line in regular Roboto and
 * the subtext in light Roboto, then adds that layout as a child. The parent layout calls setInfo,
 * passing an inflater.
 */
package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.music.hero.SongInfoLayout;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import org.videolan.vlc.VLCApplication;

public class MySongInfoOut extends SongInfoLayout {

    /**
     * Both typefaces are loaded from the application's assets once per instance, when the view is
     * constructed.
     */
    private Typeface regularFont = Typeface.createFromAsset(VLCApplication.getAppContext().getAssets()
            , "fonts/Roboto-Regular.ttf");
    private Typeface lightFont = Typeface.createFromAsset(VLCApplication.getAppContext().getAssets()
            , "fonts/Roboto-Light.ttf");

    public MySongInfoOut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void setInfo(LayoutInflater inflater, String maintext, String subtext) {
        // Passing false keeps the inflated view unattached until addView below, while still
        // letting this view supply its layout params.
        View view = inflater.inflate(R.layout.mysonginfoout, this, false);

        TextView mainview = (TextView) view.findViewById(android.support.v4.R.id.title);
        mainview.setTypeface(regularFont);
        TextView subview = (TextView) view.findViewById(R.color.abc_search_url_text);
        subview.setTypeface(lightFont);
        mainview.setText(maintext);
        subview.setText(subtext);
        // Each call appends a new child; setInfo itself removes no earlier ones.
        addView(view);
    }
}
