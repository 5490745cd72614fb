package com.music.hero;

/**
 * Transition listener whose callbacks do nothing unless overridden.
 */
public class aq {
    /**
     * Called when the transition has ended.
     */
    public void a(ap transition) {
    }
}
