/*
 * Places the last child, the player panel, by vertical translation only, so its layout stays full
 * size while the state picks how much of it shows. setState stores the state, repositions the
 * panel and then reports the offset and the state reached to the listener. onLayout reruns the
 * placement because it needs this layout's height and the header's height, which are known only
 * after layout. dispatchDraw paints the optional shadow just above the panel's top edge while the
 * panel is not hidden.
 */
package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.musicplayer.mp3player.freemusic.equalizer.R;

/**
 * Lies over the screen content and slides its last child, the player panel: hidden (state 0),
 * shown as its header only, the mini player (state 1), or over the whole content, the full player
 * (state 2). The listener hears the slide offset (0 full .. 1 mini or hidden) and the state
 * reached: onPanelClosed() hidden, onPanelOpened() mini player, onPanelOpenedEntirely() full player.
 */
public class SlidingPaneLayout extends FrameLayout {

    public interface PanelSlideListener {
        void onPanelSlide(float offset);

        void onPanelOpened();

        void onPanelClosed();

        void onPanelOpenedEntirely();
    }

    /**
     * 0, 1 or 2 as in the class comment; it starts at 0, and the panel is first moved off screen
     * when placePanel runs at the first layout.
     */
    private int state;
    private PanelSlideListener listener;
    private Drawable shadow;

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setShadowDrawable(Drawable shadow) {
        this.shadow = shadow;
        invalidate();
    }

    public void setShadowResource(int resId) {
        setShadowDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    /** Opens the full player. */
    public void openPaneEntirely() {
        setState(2);
    }

    /** Hides the player. */
    public void closePane() {
        setState(0);
    }

    /** Shows the mini player. */
    public void openPane() {
        setState(1);
    }

    private void setState(int state) {
        this.state = state;
        placePanel();
        if (listener == null) return;
        // Only two offsets are reported, 0 for the full player and 1 otherwise, because the panel
        // jumps between states with no slide positions in between.
        listener.onPanelSlide(state == 2 ? 0f : 1f);
        if (state == 0) listener.onPanelClosed();
        else if (state == 1) listener.onPanelOpened();
        else listener.onPanelOpenedEntirely();
    }

    private void placePanel() {
        if (getChildCount() == 0) return;
        View panel = getChildAt(getChildCount() - 1);
        View header = panel.findViewById(R.id.header);
        // Falls back to 56 dp when the panel has no R.id.header view or it is not measured yet; at
        // density 2.0 that is 112 px.
        int headerHeight = header != null && header.getHeight() > 0 ? header.getHeight()
                : (int) (56 * getResources().getDisplayMetrics().density);
        // Example: in an 800 px tall layout with a 112 px header, state 1 moves the panel down 688
        // px so only the header shows, state 2 by 0 and state 0 by 800, just past the bottom edge.
        panel.setTranslationY(state == 2 ? 0 : state == 1 ? getHeight() - headerHeight : getHeight());
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placePanel();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && state != 0 && getChildCount() > 0) {
            // getY includes the translation set in placePanel, so the shadow follows the panel's
            // current position.
            int panelTop = (int) getChildAt(getChildCount() - 1).getY();
            // The shadow fills a band of its intrinsic height right above the panel top: with a 10
            // px shadow and the panel top at 688, it covers 678 to 688.
            shadow.setBounds(0, panelTop - shadow.getIntrinsicHeight(), getWidth(), panelTop);
            shadow.draw(canvas);
        }
    }
}
