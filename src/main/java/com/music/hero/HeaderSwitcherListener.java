/*
 * Callbacks the mini player header makes on its host: layout changes, showing the cover, taps and
 * swipes.
 */
package com.music.hero;

/**
 * Told by the header switcher (mini player) when its layout changed, when the cover should show,
 * when it was tapped, and when it was swiped: onSwitch(1) back, onSwitch(3) forward.
 */
public interface HeaderSwitcherListener {
    void onLayoutUpdate();

    void onShowCover();

    void onHeaderClick();

    void onSwitch(int position);
}
