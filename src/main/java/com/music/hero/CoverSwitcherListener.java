/*
 * Callback through which a cover view reports a swipe direction to its owner.
 */
package com.music.hero;

/**
 * Told when the cover was swiped: onSwitch(1) back, onSwitch(3) forward.
 */
public interface CoverSwitcherListener {
    void onSwitch(int position);
}
